/*
 * Robolectric tests of the video screens: category grids, search, the details page with its
 * favourite button and episodes, the player and the watch history. Each test runs against the
 * local API server the StandIn rule starts. Lists load asynchronously, so the tests run the main
 * looper through StandIn.start or waitFor before they read any view. Favourites and history are
 * checked and seeded through AlbumDao; the assertions after collecting and after playing show that
 * type 1 rows hold favourites and type 2 rows hold history. clickItem and names are shared with
 * the settings tests.
 */
package com.cyrano.tvlauncher;

import static com.cyrano.tvlauncher.StandIn.nextStarted;
import static com.cyrano.tvlauncher.StandIn.nextStartedClass;
import static com.cyrano.tvlauncher.StandIn.text;
import static com.cyrano.tvlauncher.StandIn.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyrano.tvlauncher.utils.PrefsUtils;
import com.cyrano.tvlauncher.vod.LivePlayerActivity;
import com.cyrano.tvlauncher.vod.SearchActivity;
import com.cyrano.tvlauncher.vod.VideoDetailsActivity;
import com.cyrano.tvlauncher.vod.VodTypeActivity;
import com.cyrano.tvlauncher.vod.dao.AlbumDao;
import com.cyrano.tvlauncher.vod.db.Album;
import com.tvduanhjk.top.R;

import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VodTest {
    @Rule
    public StandIn standIn = new StandIn();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Works on the same database the screens write, so rows can be seeded or checked directly.
     */
    private final AlbumDao albums = new AlbumDao(app);

    /**
     * Builds the row view from the adapter and hands it to performItemClick, with the position as
     * id, so the grid's item listener fires without any layout or focus.
     */
    static void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Inflates each row afresh from the adapter and reads its nameId text, giving every title in
     * adapter order, whether or not the row is on screen.
     */
    static List<String> names(AdapterView<?> grid, int nameId) {
        String[] names = new String[grid.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(nameId)).getText().toString();
        }
        return Arrays.asList(names);
    }

    /**
     * Opens details as a list or history entry would: the link, the episode to mark and the resume
     * position in milliseconds. Returns once the episode grid has an adapter.
     */
    private VideoDetailsActivity details(String nextlink, int playIndex, int collectionTime) throws Exception {
        Intent intent = new Intent(app, VideoDetailsActivity.class).putExtra("nextlink", nextlink)
                .putExtra("playIndex", playIndex).putExtra("collectionTime", collectionTime);
        return StandIn.start(VideoDetailsActivity.class, intent,
                a -> ((GridView) a.findViewById(R.id.details_episodes)).getAdapter() != null);
    }

    @Test
    public void categoryGridListsItsTypeAndOpensDetails() throws Exception {
        // TYPE picks the list that is requested and TYPENAME the title shown above it.
        Intent intent = new Intent(app, VodTypeActivity.class).putExtra("TYPE", "COMIC").putExtra("TYPENAME", "动漫");
        VodTypeActivity activity = StandIn.start(VodTypeActivity.class, intent,
                a -> ((GridView) a.findViewById(R.id.grid)).getCount() > 0);
        GridView grid = activity.findViewById(R.id.grid);
        assertEquals("动漫", text(activity, R.id.grid_title));
        assertEquals(Arrays.asList("星际少年", "猫咪侦探社", "山海奇谈", "小熊电力站"), names(grid, R.id.video_name));
        // a second grid keeps its own list
        StandIn.start(VodTypeActivity.class, new Intent(app, VodTypeActivity.class).putExtra("TYPE", "MOVIE"),
                a -> ((GridView) a.findViewById(R.id.grid)).getCount() > 0);
        // The first grid is read again after a MOVIE grid has loaded, so each grid must keep its
        // own list and not share one between instances.
        assertEquals(Arrays.asList("星际少年", "猫咪侦探社", "山海奇谈", "小熊电力站"), names(grid, R.id.video_name));
        // The second item must pass its nextlink, the grid's type and its state to the details
        // page.
        clickItem(grid, 1);
        Intent details = nextStarted();
        assertEquals("c2", details.getStringExtra("nextlink"));
        assertEquals("COMIC", details.getStringExtra("vodtype"));
        assertEquals("更新至15集", details.getStringExtra("vodstate"));
    }

    @Test
    public void searchFindsTitlesAndSaysWhenNothingMatches() throws Exception {
        // The predicate is true at once, since a search page loads nothing until it is asked.
        SearchActivity activity = StandIn.start(SearchActivity.class,
                new Intent(app, SearchActivity.class).putExtra("TYPE", "ALL"), a -> true);
        GridView grid = activity.findViewById(R.id.search_grid);
        EditText keyword = activity.findViewById(R.id.search_input);
        View empty = activity.findViewById(R.id.search_empty);
        keyword.setText("电");
        activity.findViewById(R.id.search_button).performClick();
        // Three of the server's titles contain the keyword, so three results show and the empty
        // view stays hidden.
        StandIn.waitFor(() -> grid.getCount() == 3);
        assertEquals(Arrays.asList("长街电影院", "电视台的故事", "小熊电力站"), names(grid, R.id.video_name));
        assertEquals(View.GONE, empty.getVisibility());
        // A second search page with its own keyword must leave the first page's results unchanged.
        SearchActivity second = StandIn.start(SearchActivity.class,
                new Intent(app, SearchActivity.class).putExtra("TYPE", "ALL"), a -> true);
        ((EditText) second.findViewById(R.id.search_input)).setText("江南");
        second.findViewById(R.id.search_button).performClick();
        StandIn.waitFor(() -> ((GridView) second.findViewById(R.id.search_grid)).getCount() == 1);
        assertEquals(Arrays.asList("长街电影院", "电视台的故事", "小熊电力站"), names(grid, R.id.video_name));
        // A keyword with no match empties the grid and shows the empty view.
        keyword.setText("没有这部片");
        activity.findViewById(R.id.search_button).performClick();
        StandIn.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, grid.getCount());
        // A keyword of spaces only also leaves the empty view shown; waitFor with a true condition
        // just idles the looper once so anything posted is handled.
        keyword.setText("  ");
        activity.findViewById(R.id.search_button).performClick();
        StandIn.waitFor(() -> true);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void detailsShowTheVideoKeepAFavouriteAndPlayAnEpisode() throws Exception {
        // A stored user, a vip that runs another day and the live flag let episode clicks pass
        // checkVipAccess.
        StandIn.behindTheChecks();
        // Seeds a history row (last argument 2) for t1 at episode index 1, 5000 ms in, matching
        // the extras passed to details below.
        albums.save(new Album("江南人家", null, "更新至12集", "TVPLAY", "t1", 1, 5000, 2));
        VideoDetailsActivity activity = details("t1", 1, 5000);
        GridView episodes = activity.findViewById(R.id.details_episodes);
        assertEquals("江南人家", text(activity, R.id.details_title));
        // The info line is the type and the state joined by two spaces.
        assertEquals("TVPLAY  更新至12集", text(activity, R.id.details_info));
        assertEquals(3, episodes.getCount());
        // Episode 1, the playIndex passed in, is drawn in the focus colour.
        int focus = app.getResources().getColor(R.color.text_focus);
        assertEquals(focus, ((TextView) episodes.getAdapter().getView(1, null, episodes).findViewById(R.id.tv_menu_item)).getCurrentTextColor());

        // The button toggles: the first click saves a type 1 row with the link and relabels
        // itself, the second click removes that row.
        activity.findViewById(R.id.details_collect).performClick();
        assertEquals("t1", albums.queryByType(1).get(0).getNextLink());
        assertEquals("取消收藏", text(activity, R.id.details_collect));
        activity.findViewById(R.id.details_collect).performClick();
        assertTrue(albums.queryByType(1).isEmpty());

        // Playing episode 1, the index passed in, forwards the saved 5000 ms to the player and
        // writes the episode into history.
        clickItem(episodes, 1);
        Intent play = nextStarted();
        assertEquals(LivePlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(5000, play.getIntExtra("collectionTime", 0));
        Album history = albums.queryByType(2).get(0);
        assertEquals("江南人家", history.getAlbumTitle());
        assertEquals(1, history.getPlayIndex());
        // Another episode starts from 0, because the saved position belongs to episode 1 only.
        clickItem(episodes, 2);
        assertEquals(0, nextStarted().getIntExtra("collectionTime", -1));
    }

    @Test
    public void anEpisodePlaysOnlyForAUserWithAValidVip() throws Exception {
        // No user is stored, so the check fails before any player opens or history is written.
        GridView episodes = details("t1", 0, 0).findViewById(R.id.details_episodes);
        clickItem(episodes, 0);
        assertEquals("请先登录账号", ShadowToast.getTextOfLatestToast());
        // Exactly one activity is started: the sign-in screen, and the null next shows that the
        // player was not opened as well.
        assertEquals(UserActivity.class.getName(), nextStartedClass());
        assertNull(nextStarted());
        assertTrue(albums.queryByType(2).isEmpty());

        PrefsUtils.putString(app, "userName", "演示用户");
        // vip 0 parses as a time long past and no Trystate is stored, so checkVipAccess takes the
        // expired branch.
        PrefsUtils.putString(app, "vip", "0");
        clickItem(episodes, 0);
        assertEquals("账号已到期，请续费", ShadowToast.getTextOfLatestToast());
        assertEquals(EmpowerActivity.class.getName(), nextStartedClass());
        assertNull(nextStarted());
        assertTrue(albums.queryByType(2).isEmpty());
    }

    @Test
    public void playingKeepsTheWatchedPositionWhichTheHistoryShows() throws Exception {
        StandIn.behindTheChecks();
        VideoDetailsActivity activity = details("s1", 0, 0);
        GridView episodes = activity.findViewById(R.id.details_episodes);
        clickItem(episodes, 0);
        // The player is built from the intent the details page started, as the system would launch
        // it.
        ActivityController<LivePlayerActivity> player = Robolectric.buildActivity(LivePlayerActivity.class, nextStarted()).setup();
        VideoView video = player.get().findViewById(R.id.player_video);
        ListView menu = player.get().findViewById(R.id.player_menu);
        // The menu holds two entries for s1; choosing the second switches the video to its address
        // on the server.
        assertEquals(2, menu.getCount());
        clickItem(menu, 1);
        assertEquals(standIn.server.baseUrl() + "/media/sample.mp4", shadowOf(video).getVideoPath());
        // Seek to 125000 ms, then pause and stop; the history row read next must hold that episode
        // and position.
        video.seekTo(125000);
        player.pause().stop();
        Album history = albums.queryByType(2).get(0);
        assertEquals(1, history.getPlayIndex());
        assertEquals(125000, history.getCollectionTime());
        // back in the details, the episode watched resumes where it was left
        clickItem(episodes, 1);
        assertEquals(125000, nextStarted().getIntExtra("collectionTime", 0));
        assertEquals(125000, albums.queryByType(2).get(0).getCollectionTime());

        // The history screen reloads when it resumes: a row saved while it was stopped shows after
        // the restart, listed first as the newest.
        ActivityController<HistoryActivity> list = Robolectric.buildActivity(HistoryActivity.class).setup();
        GridView grid = list.get().findViewById(R.id.grid);
        assertEquals(Arrays.asList("周末歌会"), names(grid, R.id.user_video_name));
        list.pause().stop();
        albums.save(new Album("江南人家", null, "更新至12集", "TVPLAY", "t1", 0, 0, 2));
        list.restart().start().resume();
        assertEquals(Arrays.asList("江南人家", "周末歌会"), names(grid, R.id.user_video_name));
        // Clicking the older entry reopens details with its saved link, episode index and
        // position.
        clickItem(grid, 1);
        Intent reopen = nextStarted();
        assertEquals("s1", reopen.getStringExtra("nextlink"));
        assertEquals(125000, reopen.getIntExtra("collectionTime", 0));
        assertEquals(1, reopen.getIntExtra("playIndex", 0));
        // A long press on position 0 deletes that entry from the screen and from the database,
        // leaving only the s1 row.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertEquals(Arrays.asList("周末歌会"), names(grid, R.id.user_video_name));
        assertEquals("s1", albums.queryByType(2).get(0).getNextLink());
        assertEquals(1, albums.queryByType(2).size());
    }
}
