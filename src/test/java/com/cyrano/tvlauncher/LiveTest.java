/*
 * Robolectric tests for the live-TV screens: voice-command broadcasts that open
 * LivePlayerActivity, the single-channel player, the playlist player with classes, channels, lines
 * and favourites, and the catch-up screen. Every test runs against the StandIn rule's server,
 * whose base URL prefixes the expected media and image addresses. Most tests call
 * StandIn.behindTheChecks before starting an activity. StandIn.start waits on a predicate over a
 * loaded view, such as a video path or an attached adapter, before the assertions begin. rows and
 * clickItem then read and drive the lists the way a user would, and static fields such as
 * LivePlayerActivity.videoIndex are read straight after the UI acts.
 */
package com.cyrano.tvlauncher;

import static com.cyrano.tvlauncher.StandIn.nextStarted;
import static com.cyrano.tvlauncher.StandIn.texts;
import static com.cyrano.tvlauncher.VodTest.clickItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.android.volley.toolbox.ImageLoader;
import com.cyrano.tvlauncher.adapter.TVStationAdapter;
import com.cyrano.tvlauncher.application.AppImageLoaders;
import com.cyrano.tvlauncher.application.MyApplication;
import com.cyrano.tvlauncher.db.CollectStore;
import com.cyrano.tvlauncher.domain.TVStationInfo;
import com.cyrano.tvlauncher.tvback.TVBackActivity;
import com.cyrano.tvlauncher.tvlive.TVLivePlayer;
import com.cyrano.tvlauncher.utils.Constant;
import com.cyrano.tvlauncher.utils.PrefsUtils;
import com.cyrano.tvlauncher.vod.LivePlayerActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tvduanhjk.top.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    @Rule
    public StandIn standIn = new StandIn();
    /**
     * The application used to send broadcasts and to write the preferences the code under test
     * reads.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Takes the first text of each row from a fresh adapter view with no convertView, so the
     * result follows the adapter's data rather than what is on screen; a channel row gives e.g.
     * "001  CCTV1".
     */
    private static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return rows;
    }

    /**
     * Sends one broadcast and reports what it started. An Integer value goes in as an int extra
     * and anything else is cast to String, so another type throws ClassCastException. The answer
     * is the short class name, a colon and the play_channel_name extra, or null if nothing
     * started; a missing extra becomes the text "null" through string concatenation.
     */
    private String voice(String action, String extra, Object value) throws Exception {
        Intent intent = new Intent(action);
        if (value instanceof Integer) {
            intent.putExtra(extra, (Integer) value);
        } else {
            intent.putExtra(extra, (String) value);
        }
        app.sendBroadcast(intent);
        // The condition is already true, so this waits on no state; it only puts a StandIn.waitFor
        // pass between the broadcast and reading nextStarted.
        StandIn.waitFor(() -> true);
        Intent started = nextStarted();
        return started == null ? null : started.getComponent().getShortClassName() + ":" + started.getStringExtra("play_channel_name");
    }

    @Test
    public void voiceCommandsOpenTheLivePlayerOnTheSpokenChannel() throws Exception {
        // The full class name is expected because getShortClassName only drops the package part
        // when the class name starts with the component's package.
        String player = LivePlayerActivity.class.getName();
        // The Chinese-numeral and digit forms of the same spoken channel both resolve to CCTV5,
        // and each action string takes its own extra key.
        assertEquals(player + ":CCTV5", voice("com.iflytek.xiri.action.TV_CHANNEL", "channel_name", "中央五台"));
        assertEquals(player + ":CCTV5", voice("com.iflytek.xiri.action.TV_CHANNEL", "channel_name", "中央5台"));
        assertEquals(player + ":CCTV11", voice("com.iflytek.xiri.action.CHANNEL", "channelName", "CCTV十一"));
        assertEquals(player + ":CCTV13", voice("com.iflytek.xiri.action.CHANNEL", "channel_num", 13));
        // LIVE_PLAY with a number still opens the player but passes no channel name, which voice
        // reports as ":null".
        assertEquals(player + ":null", voice("com.iflytek.xiri.action.LIVE_PLAY", "number", "5"));
        // With voice_live_switch at 0, the request that opened CCTV5 above starts nothing.
        PrefsUtils.putInt(app, "voice_live_switch", 0);
        assertNull(voice("com.iflytek.xiri.action.TV_CHANNEL", "channel_name", "中央五台"));
    }

    @Test
    public void theVoiceOpenedPlayerFinishesWithoutLiveActivation() throws Exception {
        StandIn.behindTheChecks();
        PrefsUtils.putInt(app, Constant.ogy, 0);
        app.sendBroadcast(new Intent("com.iflytek.xiri.action.TV_CHANNEL").putExtra("channel_name", "CCTV5"));
        StandIn.waitFor(() -> true);
        // The activity is built from the very intent the broadcast started, so it gets the same
        // extras.
        LivePlayerActivity player = Robolectric.buildActivity(LivePlayerActivity.class, nextStarted()).setup().get();
        StandIn.waitFor(() -> true);
        assertTrue(player.isFinishing());
        assertEquals("尚未激活", ShadowToast.getTextOfLatestToast());
        // A null lookup shows the layout holding the video view never joined the view hierarchy.
        assertNull(player.findViewById(R.id.player_video));
    }

    @Test
    public void theLivePlayerPlaysTheNamedChannelAndSwitchesOnAClick() throws Exception {
        StandIn.behindTheChecks();
        LivePlayerActivity player = StandIn.start(LivePlayerActivity.class,
                new Intent(app, LivePlayerActivity.class).putExtra("play_channel_name", "CCTV5"),
                a -> shadowOf((VideoView) a.findViewById(R.id.player_video)).getVideoPath() != null);
        VideoView video = player.findViewById(R.id.player_video);
        ListView menu = player.findViewById(R.id.player_menu);
        // CCTV5 is the third channel (videoIndex 2) and its address carries ch=3. Clicking menu
        // row 4 plays ch=5, so ch is the row index plus one in this data.
        assertEquals(standIn.server.baseUrl() + "/media/sample.mp4?ch=3", shadowOf(video).getVideoPath());
        assertEquals(2, LivePlayerActivity.videoIndex);
        clickItem(menu, 4);
        assertEquals(standIn.server.baseUrl() + "/media/sample.mp4?ch=5", shadowOf(video).getVideoPath());
        // onKeyDown is called directly: MENU hides the channel menu and DPAD_CENTER shows it
        // again.
        player.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.GONE, menu.getVisibility());
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(View.VISIBLE, menu.getVisibility());
    }

    @Test
    public void thePlaylistPlayerShowsItsFourMenusAndKeepsFavourites() throws Exception {
        // Empties the favourites store so the favourite asserted below is the only entry.
        CollectStoreTest.freshStore();
        StandIn.behindTheChecks();
        TVLivePlayer player = StandIn.start(TVLivePlayer.class, null,
                a -> ((ListView) a.findViewById(R.id.tvlive_channels)).getAdapter() != null);
        ListView classes = player.findViewById(R.id.tvlive_classes);
        ListView channels = player.findViewById(R.id.tvlive_channels);
        ListView links = player.findViewById(R.id.tvlive_links);
        ListView collects = player.findViewById(R.id.tvlive_collects);
        VideoView video = player.findViewById(R.id.tvlive_video);
        String media = standIn.server.baseUrl() + "/media/sample.mp4";
        assertEquals(Arrays.asList("央视频道", "卫视频道"), rows(classes));
        // A row is the channel number padded to three digits, two spaces, then the name; class 1's
        // channels continue the numbering at 004.
        assertEquals(Arrays.asList("001  CCTV1", "002  CCTV5", "003  CCTV13"), rows(channels));
        clickItem(classes, 1);
        assertEquals(Arrays.asList("004  湖南卫视", "005  浙江卫视"), rows(channels));
        clickItem(channels, 0);
        assertEquals(Arrays.asList("线路1", "线路2"), rows(links));
        assertEquals(media, shadowOf(video).getVideoPath());
        clickItem(links, 1);
        assertEquals(media + "?line=2", shadowOf(video).getVideoPath());

        // Two long clicks on row 1 leave exactly one favourite, so a repeat neither duplicates nor
        // removes it. The stored tvindex 5 is that channel's number, 005.
        channels.getOnItemLongClickListener().onItemLongClick(channels, null, 1, 1);
        channels.getOnItemLongClickListener().onItemLongClick(channels, null, 1, 1);
        assertEquals(Arrays.asList("浙江卫视"), rows(collects));
        assertEquals(5, CollectStore.getInstance(app).findAll().get(0).getTvindex());
        // With class 0 selected, clicking the favourite rebuilds the line list for its channel,
        // which has one line, and plays that line's address.
        clickItem(classes, 0);
        clickItem(collects, 0);
        assertEquals(Arrays.asList("线路1"), rows(links));
        assertEquals(media, shadowOf(video).getVideoPath());

        // With the server stopped, a second player still lists both classes, so its class list
        // does not need a live answer.
        standIn.server.stop();
        TVLivePlayer offline = StandIn.start(TVLivePlayer.class, null,
                a -> ((ListView) a.findViewById(R.id.tvlive_classes)).getAdapter() != null);
        assertEquals(2, ((ListView) offline.findViewById(R.id.tvlive_classes)).getCount());
    }

    @Test
    public void catchUpReplaysAProgrammeAndMarksItPlaying() throws Exception {
        StandIn.behindTheChecks();
        TVBackActivity back = StandIn.start(TVBackActivity.class, null,
                a -> ((AdapterView<?>) a.findViewById(R.id.tvback_stations)).getAdapter() != null);
        assertEquals(4, ((AdapterView<?>) back.findViewById(R.id.tvback_stations)).getCount());
        ListView channels = back.findViewById(R.id.tvback_channels);
        ListView programs = back.findViewById(R.id.tvback_programs);
        clickItem(back.findViewById(R.id.tvback_stations), 0);
        assertEquals(Arrays.asList("CCTV1", "CCTV13"), rows(channels));
        clickItem(channels, 1);
        clickItem(programs, 1);
        assertEquals(standIn.server.baseUrl() + "/media/sample.mp4",
                shadowOf((VideoView) back.findViewById(R.id.tvback_video)).getVideoPath());
        // Playing state is kept both in a static field and in the application, which joins
        // channel, start time and title with no separator: CCTV13 + 21:00 + 新闻1+1.
        assertEquals("CCTV13", TVBackActivity.playingChannel);
        assertEquals("CCTV1321:00新闻1+1", ((MyApplication) back.getApplication()).getPlayingProgram());
        assertEquals(Arrays.asList("21:00", "新闻1+1      （再次点击全屏显示）"),
                texts(programs.getAdapter().getView(1, null, programs)));
        assertTrue(texts(programs.getAdapter().getView(0, null, programs)).contains("新闻直播间"));

        // A second click on the playing programme hides the menu, and onBackPressed shows it
        // again.
        clickItem(programs, 1);
        assertEquals(View.GONE, back.findViewById(R.id.tvback_menu).getVisibility());
        back.onBackPressed();
        assertEquals(View.VISIBLE, back.findViewById(R.id.tvback_menu).getVisibility());

        // a logo cell used again for another station keeps that station's logo when the late logo
        // of the station it showed before arrives
        ImageLoader loader = AppImageLoaders.getImageLoader();
        // Waits until station2's logo is cached, so station 1's logo can be served from the cache.
        StandIn.waitFor(() -> loader.isCached(standIn.server.baseUrl() + "/img/station2.png", 0, 0));
        // Gson's lenient reading accepts the single quotes; only channelpic is set.
        List<TVStationInfo> stations = new Gson().fromJson("[{'channelpic':'/img/logo1.png'},{'channelpic':'/img/station2.png'}]",
                new TypeToken<List<TVStationInfo>>() {}.getType());
        TVStationAdapter adapter = new TVStationAdapter(back, stations, loader);
        // The cell is made for station 0 and then bound to station 1, as a list does when it
        // recycles a view.
        View cell = adapter.getView(0, null, null);
        adapter.getView(1, cell, null);
        // The real-time sleep lets loader threads finish, and idling the main looper then delivers
        // any late response, logo1's included.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // assertSame compares Bitmap instances: a fresh station 1 view takes its bitmap from the
        // cache, so the recycled cell must hold that same object and not logo1's.
        assertSame(logo(adapter.getView(1, null, null)), logo(cell));
    }

    /**
     * Throws ClassCastException if the logo view holds a drawable that is not a BitmapDrawable.
     */
    private static Bitmap logo(View cell) {
        return ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.tvs_item_img_iv)).getDrawable()).getBitmap();
    }
}
