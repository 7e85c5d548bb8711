/*
 * Robolectric tests for ScheduleActivity, which shows a list of days and a grid of videos for the
 * chosen day, loaded from the StandIn rule's server. Each test opens the activity and waits for
 * the loading indicator to be hidden. openDay then scrolls to a day, clicks it and waits again,
 * and shownTitles reads titles only once every grid item has a view. The poster test drives
 * VideoListAdapter directly to check a rebound view against a late image. The last two tests cover
 * an empty day and a stopped server through the toast text.
 */
package com.cyrano.tvlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrano.tvlauncher.adapter.VideoListAdapter;
import com.cyrano.tvlauncher.vod.VideoDetailsActivity;
import com.cyrano.tvlauncher.vod.domain.VodDataInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tvduanhjk.top.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {
    @Rule
    public StandIn standIn = new StandIn();
    /**
     * Set up afresh before each test along with the two lists found in it.
     */
    private ScheduleActivity activity;
    private RecyclerView days;
    private RecyclerView grid;

    @Before
    public void openOnToday() throws Exception {
        activity = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        days = activity.findViewById(R.id.rv_schedule_days);
        grid = activity.findViewById(R.id.rv_schedule_content);
        waitLoaded();
    }

    private void waitLoaded() throws Exception {
        // A load counts as finished when pb_loading is GONE; every helper relies on this one
        // signal.
        StandIn.waitFor(() -> activity.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
    }

    private void openDay(int day) throws Exception {
        // Scrolling first makes the RecyclerView create a holder for that day, since
        // findViewHolderForAdapterPosition returns null for positions not laid out.
        days.scrollToPosition(day);
        StandIn.waitFor(() -> days.findViewHolderForAdapterPosition(day) != null);
        days.findViewHolderForAdapterPosition(day).itemView.performClick();
        waitLoaded();
    }

    private List<String> shownTitles() throws Exception {
        List<String> titles = new ArrayList<>();
        // Waits until the child count matches the item count, so the titles cover the whole day
        // rather than part of it.
        StandIn.waitFor(() -> grid.getChildCount() == grid.getAdapter().getItemCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.video_name)).getText().toString());
        }
        return titles;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void eachDayShowsItsOwnVideosAndAPosterOpensTheirDetails() throws Exception {
        // Day 0 carries the Monday title, and the subtitle counts its videos, 2 here.
        openDay(0);
        assertEquals("周一推荐", text(R.id.tv_schedule_title));
        assertEquals(Arrays.asList("江南人家", "星际少年"), shownTitles());
        assertEquals("今日精选2部佳片，精彩不容错过", text(R.id.tv_schedule_subtitle));

        openDay(1);
        assertEquals(Arrays.asList("刑侦档案", "周末歌会"), shownTitles());
        // Clicking the second poster starts VideoDetailsActivity with that video's link, its name
        // and a picture address on the test server.
        grid.getChildAt(1).performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("s1", details.getStringExtra("nextlink"));
        assertEquals("周末歌会", details.getStringExtra("vodname"));
        assertTrue(details.getStringExtra("albumPic").startsWith(standIn.server.baseUrl() + "/img/"));
    }

    @Test
    public void aPosterUsedAgainForAVideoWithoutPictureKeepsTheDefaultPoster() throws Exception {
        String late = standIn.server.baseUrl() + "/img/logo2.png";
        List<VodDataInfo> videos = new Gson().fromJson("[{'title':'A','pic':'" + late + "'},{'title':'B','pic':''}]",
                new TypeToken<List<VodDataInfo>>() {}.getType());
        // One holder is bound first to A, whose picture loads from the server, then to B with an
        // empty pic, as a scrolled grid reuses a view. After the sleep and the looper idle, A's
        // image has had time to arrive. The poster must still show default_film_img, which is
        // checked through the resource the drawable was created from.
        VideoListAdapter adapter = new VideoListAdapter(activity, videos);
        VideoListAdapter.VideoViewHolder holder = adapter.onCreateViewHolder(grid, 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ImageView poster = holder.itemView.findViewById(R.id.video_poster);
        assertEquals(R.drawable.default_film_img, shadowOf(poster.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aDayWithoutVideosSaysSo() throws Exception {
        // Day 6 carries the Sunday title and has no videos, so the grid is empty and a toast
        // reports no data.
        openDay(6);
        assertEquals("周日推荐", text(R.id.tv_schedule_title));
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedRequestSaysLoadingFailed() throws Exception {
        // With the server stopped, the day request fails and the failure toast appears. The
        // loading indicator must still be hidden, since openDay waits for it.
        standIn.server.stop();
        openDay(2);
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }
}
