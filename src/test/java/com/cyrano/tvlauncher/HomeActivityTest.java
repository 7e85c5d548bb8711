/*
 * Exercises HomeActivity under Robolectric against the StandIn rule's server, whose config chooses
 * the home style and the settings page. Each test waits until a style's hot row holds its expected
 * cards, then clicks views. It reads the Intent that would have started through nextStarted, and
 * checks the toasts and preferences that gate VIP and live access. The default style and styles 2
 * and 4 use the tvhome views, and styles 6 and 7 use the starry ones. One test runs its own HTTP
 * server to check that leaving home before the answers arrive is harmless.
 */
package com.cyrano.tvlauncher;

import static com.cyrano.tvlauncher.StandIn.nextStarted;
import static com.cyrano.tvlauncher.StandIn.nextStartedClass;
import static com.cyrano.tvlauncher.StandIn.text;
import static com.cyrano.tvlauncher.StandIn.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.cyrano.tvlauncher.utils.CacheUtil;
import com.cyrano.tvlauncher.utils.Constant;
import com.cyrano.tvlauncher.utils.PrefsUtils;
import com.cyrano.tvlauncher.vod.LivePlayerActivity;
import com.cyrano.tvlauncher.vod.SearchActivity;
import com.cyrano.tvlauncher.vod.VideoDetailsActivity;
import com.cyrano.tvlauncher.vod.VodTypeActivity;
import com.cyrano.tvlauncher.vod.dao.AlbumDao;
import com.cyrano.tvlauncher.vod.db.Album;
import com.tvduanhjk.top.R;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Rule
    public StandIn standIn = new StandIn();
    private final Context app = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    /**
     * Returns once the given hot row exists and holds exactly cards children (6 for tvhome, 10 for
     * starry), so later checks see a finished page.
     */
    private HomeActivity startHome(int hotRowId, int cards) throws Exception {
        home = StandIn.start(HomeActivity.class, null, activity -> {
            ViewGroup hot = activity.findViewById(hotRowId);
            return hot != null && hot.getChildCount() == cards;
        });
        return home;
    }

    /** The view's rectangle in the window. */
    private static Rect placed(View view) {
        // Window coordinates let rectangles of views with different parents be compared directly.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private void click(int id) {
        home.findViewById(id).performClick();
    }

    @Test
    public void tvHomeStyleShowsTheServersContentAndOpensItsScreens() throws Exception {
        // With no style config, the server gives the tvhome style with six hot cards.
        startHome(R.id.hot_container_tvhome, 6);
        assertEquals("欢迎使用本地测试服务器，所有内容均为占位数据。", text(home, R.id.tv_notice_tvhome));
        assertEquals(Arrays.asList("🔥推荐", "电影", "电视剧", "动漫", "综艺", "直播"),
                texts(home.findViewById(R.id.category_container_tvhome)));
        assertEquals("流浪星球", text(home, R.id.hero_title_tvhome));
        assertEquals(Arrays.asList("电影", "星际少年"), texts(home.findViewById(R.id.side_card_1_tvhome)));
        assertEquals(Arrays.asList("TOP 1", "江南人家", "35.6万次播放"),
                texts(((ViewGroup) home.findViewById(R.id.hot_container_tvhome)).getChildAt(0)));
        assertTrue(text(home, R.id.tv_time_tvhome).matches("\\d\\d:\\d\\d"));
        assertNotNull(((ImageView) home.findViewById(R.id.iv_wifi_tvhome)).getDrawable());

        ((ViewGroup) home.findViewById(R.id.category_container_tvhome)).getChildAt(1).performClick();
        // Category child 1 is the movie category. Its click passes the type code MOVIE and its
        // label as TYPE and TYPENAME.
        Intent category = nextStarted();
        assertEquals(VodTypeActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("MOVIE", category.getStringExtra("TYPE"));
        assertEquals("电影", category.getStringExtra("TYPENAME"));
        click(R.id.quick_search_tvhome);
        // Quick search opens SearchActivity with TYPE "ALL", the value that searches every type.
        assertEquals("ALL", nextStarted().getStringExtra("TYPE"));
        click(R.id.quick_rank_tvhome);
        assertEquals(ScheduleActivity.class.getName(), nextStartedClass());
        click(R.id.quick_setting_tvhome);
        assertEquals(SettingPlayActivity.class.getName(), nextStartedClass());
        // Without a userName, history sends the user to sign in. Once a name is stored, the same
        // button opens HistoryActivity.
        click(R.id.quick_history_tvhome);
        assertEquals(UserActivity.class.getName(), nextStartedClass());
        PrefsUtils.putString(app, "userName", "演示用户");
        click(R.id.quick_history_tvhome);
        assertEquals(HistoryActivity.class.getName(), nextStartedClass());
        click(R.id.quick_vip_tvhome);
        assertEquals(EmpowerActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void leavingHomeBeforeTheRecommendAnswerArrivesLeavesNoCallbackBehind() throws Exception {
        // the notice fails only when told to, so each home builds its page after it has started
        Semaphore noticeAnswers = new Semaphore(0);
        // Port 0 lets the system pick a free port, which is read back below for the API address.
        HttpServer noticeServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noticeServer.createContext("/", exchange -> {
            // Only notice requests block, each waiting for one permit. Every request then gets a
            // 503 with no body, so all answers fail.
            if (exchange.getRequestURI().toString().contains("act=notice")) {
                noticeAnswers.acquireUninterruptibly();
            }
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        noticeServer.start();
        // The API address is stored encrypted with the app's key and points home at this server.
        PrefsUtils.putString(app, Constant.USER_API_URL, CacheUtil.encrypt("http://127.0.0.1:" + noticeServer.getAddress().getPort(), Constant.CIPHER_KEY));
        // Each pair is an Interface_Style value and the hot row id whose presence shows that the
        // style's page was built.
        int[][] styles = {{4, R.id.hot_container_tvhome}, {6, R.id.hot_container_starry}, {7, R.id.hot_container_starry}};
        for (int[] style : styles) {
            PrefsUtils.putInt(app, "Interface_Style", style[0]);
            ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
            // One permit per home: this home's notice request fails only now, and the loop below
            // then builds the page.
            noticeAnswers.release();
            // one task at a time: home is left right after its page has sent its requests
            long end = System.currentTimeMillis() + 10000;
            // Running one task and then sleeping lets background answers land between tasks. The
            // loop gives up after ten seconds, and the assert below then fails.
            while (controller.get().findViewById(style[1]) == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                Thread.sleep(2);
            }
            assertNotNull(controller.get().findViewById(style[1]));
            // Destroyed while the page's own requests may still be waiting for their answers.
            controller.pause().stop().destroy();
            // Leaves time for those answers to arrive before the main looper runs again.
            Thread.sleep(1000);
            // an answer delivered to the page that is gone would throw here
            StandIn.waitFor(() -> true);
        }
        noticeServer.stop(0);
    }

    @Test
    public void withoutTheServerThePagesAreStillBuilt() throws Exception {
        // With the server stopped, every request fails. Home must still build its pages, and the
        // about icon proves that the settings page exists.
        standIn.server.stop();
        home = StandIn.start(HomeActivity.class, null, a -> a.findViewById(R.id.setting_iv_about) != null);
        assertEquals("", text(home, R.id.tv_notice_tvhome));
        // Only the fixed recommend category remains when the category list cannot load.
        assertEquals(Arrays.asList("🔥推荐"), texts(home.findViewById(R.id.category_container_tvhome)));
    }

    @Test
    public void starryStyleShowsHistoryRankAndWeather() throws Exception {
        standIn.server.setConfig("style", 6);
        // The weather text comes from this cached preference.
        PrefsUtils.putString(app, "weather_cache", "晴 25°C");
        // A history row for episode index 1 with 600000 ms shows as episode 2 and 10 watched
        // minutes, since 600000 / 60000 = 10.
        new AlbumDao(app).save(new Album("江南人家", null, "更新至12集", "TVPLAY", "t1", 1, 600000, 2));
        startHome(R.id.hot_container_starry, 10);
        assertEquals("流浪星球", text(home, R.id.hero_title_starry));
        assertEquals("推荐", texts(home.findViewById(R.id.category_container_starry)).get(0));
        assertEquals("晴 25°C", text(home, R.id.tv_weather_starry));
        assertEquals(Arrays.asList("第2集", "江南人家", "已观看 10 分钟"), texts(home.findViewById(R.id.history_container_starry)));
        assertEquals(Arrays.asList("🔥1", "江南人家", "35.6万次播放"),
                texts(((ViewGroup) home.findViewById(R.id.hot_container_starry)).getChildAt(0)));
        click(R.id.func_favorite_starry);
        // The favourites button opens a screen with no tab extra.
        assertNull(nextStarted().getStringExtra("tab"));
        click(R.id.btn_history_more_starry);
        assertEquals(HistoryActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void starryAdvancedStyleAddsRecommendRowsAndMoreButtons() throws Exception {
        standIn.server.setConfig("style", 7);
        startHome(R.id.hot_container_starry, 10);
        // The variety recommend row fills later than the hot row, so it gets its own wait for four
        // cards.
        StandIn.waitFor(() -> ((ViewGroup) home.findViewById(R.id.recommended_container_variety_starry)).getChildCount() == 4);
        assertEquals(Arrays.asList("SVIP", "流浪星球"),
                texts(((ViewGroup) home.findViewById(R.id.recommended_container_starry)).getChildAt(0)));
        // Style 7 hides the history strip that style 6 shows.
        assertEquals(View.GONE, home.findViewById(R.id.hsv_history_starry).getVisibility());
        click(R.id.btn_recommend_tv_more_starry);
        // The TV more button opens the TVPLAY type list.
        assertEquals("TVPLAY", nextStarted().getStringExtra("TYPE"));
        click(R.id.func_about_starry);
        assertEquals(AboutActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void settingsPageOpensItsEightScreensAndMovesTheFocusFrame() throws Exception {
        // with the remote, as on a TV: out of touch mode, the icons take the focus
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        startHome(R.id.hot_container_tvhome, 6);
        ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(1, false);
        // The seven icons and their screens pair by index. The network icon is checked separately,
        // because it depends on login_type.
        int[] icons = {R.id.setting_iv_remote, R.id.setting_iv_play, R.id.setting_iv_clean, R.id.setting_iv_wallpaper,
                R.id.setting_iv_other, R.id.setting_iv_act, R.id.setting_iv_about};
        Class<?>[] screens = {SettingRemoteActivity.class, SettingPlayActivity.class, ClearActivity.class,
                SettingWallpaperActivity.class, OtherActivity.class, SettingActActvity.class, AboutActivity.class};
        for (int i = 0; i < icons.length; i++) {
            click(icons[i]);
            assertEquals(screens[i].getName(), nextStartedClass());
        }
        click(R.id.setting_iv_network);
        // With login_type unset, the network icon starts nothing and only shows a toast.
        assertNull(nextStarted());
        assertEquals("尚未激活", ShadowToast.getTextOfLatestToast());
        PrefsUtils.putInt(app, "login_type", 2);
        click(R.id.setting_iv_network);
        assertEquals(SettingInvActivity.class.getName(), nextStartedClass());

        // All eight icons, network included, are used for the focus check.
        int[] all = {R.id.setting_iv_remote, R.id.setting_iv_network, R.id.setting_iv_play, R.id.setting_iv_clean,
                R.id.setting_iv_wallpaper, R.id.setting_iv_other, R.id.setting_iv_act, R.id.setting_iv_about};
        // Positions are taken before any focus, because each focus change must leave every icon
        // where it was.
        Rect[] before = new Rect[all.length];
        for (int i = 0; i < all.length; i++) {
            before[i] = placed(home.findViewById(all[i]));
        }
        for (int focused : all) {
            assertTrue(home.findViewById(focused).requestFocus());
            StandIn.waitFor(() -> true);
            for (int i = 0; i < all.length; i++) {
                assertEquals(before[i], placed(home.findViewById(all[i])));
            }
            assertEquals(View.VISIBLE, home.focusShadow.getVisibility());
            // The focus frame must cover the whole rectangle of the focused icon.
            assertTrue(placed(home.focusShadow).contains(placed(home.findViewById(focused))));
        }
        ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(0);
        // Leaving the settings page hides the frame.
        assertEquals(View.GONE, home.focusShadow.getVisibility());
    }

    @Test
    public void otherSettingsPageMapsFourIconsAndStylesZeroToThreeHideTheFrame() throws Exception {
        // Settings page 1 uses the same icon ids for a different set of screens; for example, the
        // remote icon opens SettingPlayActivity.
        standIn.server.setConfig("settings_page", 1);
        standIn.server.setConfig("style", 2);
        startHome(R.id.hot_container_tvhome, 6);
        ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(1);
        int[] icons = {R.id.setting_iv_remote, R.id.setting_iv_play, R.id.setting_iv_wallpaper, R.id.setting_iv_act};
        Class<?>[] screens = {SettingPlayActivity.class, ClearActivity.class, SettingActActvity.class, AboutActivity.class};
        for (int i = 0; i < icons.length; i++) {
            click(icons[i]);
            assertEquals(screens[i].getName(), nextStartedClass());
        }
        click(R.id.setting_iv_other);
        // The other icon has no screen on this page.
        assertNull(nextStarted());
        home.findViewById(R.id.setting_iv_play).requestFocus();
        // Style 2 shows no focus frame, even on a focused icon.
        assertEquals(View.GONE, home.focusShadow.getVisibility());
    }

    @Test
    public void detailsOpenOnlyForAUserWithValidOrTrialVip() throws Exception {
        startHome(R.id.hot_container_tvhome, 6);
        // With no userName, the hero card asks for sign-in and opens UserActivity.
        click(R.id.hero_main_tvhome);
        assertEquals("请先登录账号", ShadowToast.getTextOfLatestToast());
        assertEquals(UserActivity.class.getName(), nextStartedClass());

        PrefsUtils.putString(app, "userName", "演示用户");
        // vip "1000" with no trial gives the expired toast.
        PrefsUtils.putString(app, "vip", "1000");
        click(R.id.hero_main_tvhome);
        assertEquals("账号已到期，请续费", ShadowToast.getTextOfLatestToast());
        assertEquals(EmpowerActivity.class.getName(), nextStartedClass());

        // Trystate 1 lets the same expired account open details, which get the hero's link m1 and
        // type MOVIE.
        PrefsUtils.putInt(app, "Trystate", 1);
        click(R.id.hero_main_tvhome);
        Intent details = nextStarted();
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("m1", details.getStringExtra("nextlink"));
        assertEquals("MOVIE", details.getStringExtra("vodtype"));

        PrefsUtils.putInt(app, "Trystate", 0);
        // With the trial off, vip "999999999" opens details again.
        PrefsUtils.putString(app, "vip", "999999999");
        click(R.id.hero_main_tvhome);
        assertEquals(VideoDetailsActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void liveNeedsAUserAValidVipAndLiveActivation() throws Exception {
        startHome(R.id.hot_container_tvhome, 6);
        // Category child 5 is live, the last of the six tvhome categories.
        View live = ((ViewGroup) home.findViewById(R.id.category_container_tvhome)).getChildAt(5);
        live.performClick();
        assertEquals(UserActivity.class.getName(), nextStartedClass());

        PrefsUtils.putString(app, "userName", "演示用户");
        PrefsUtils.putString(app, "vip", "1000");
        live.performClick();
        assertEquals(EmpowerActivity.class.getName(), nextStartedClass());

        // A vip one day ahead, in seconds (current milliseconds / 1000 + 86400), passes the VIP
        // step.
        PrefsUtils.putString(app, "vip", String.valueOf(System.currentTimeMillis() / 1000 + 86400));
        live.performClick();
        assertNull(nextStarted());
        // A valid VIP without live activation starts nothing and shows a toast.
        assertEquals("尚未激活", ShadowToast.getTextOfLatestToast());

        // Setting Constant.ogy to 1 activates live, and LivePlayerActivity opens.
        PrefsUtils.putInt(app, Constant.ogy, 1);
        live.performClick();
        assertEquals(LivePlayerActivity.class.getName(), nextStartedClass());
    }
}
