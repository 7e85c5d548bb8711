/*
 * Robolectric tests of the settings screens. Each test builds a screen, drives it with clicks on
 * its views, then checks what it stored in preferences, the text it shows, the files left behind
 * or the next activity the app started. The StandIn rule starts the local API server before each
 * test and points the app at it. Screens that load lists are opened through StandIn.start, which
 * runs the main looper until their first answer is shown. Item clicks and row names use VodTest's
 * helpers.
 */
package com.cyrano.tvlauncher;

import static com.cyrano.tvlauncher.StandIn.nextStarted;
import static com.cyrano.tvlauncher.StandIn.text;
import static com.cyrano.tvlauncher.VodTest.clickItem;
import static com.cyrano.tvlauncher.VodTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.text.format.Formatter;
import android.widget.GridView;
import android.widget.ImageView;

import com.cyrano.tvlauncher.utils.PrefsUtils;
import com.tvduanhjk.top.R;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * A new server per test, stopped after it, so no test sees another's answers or port.
     */
    @Rule
    public StandIn standIn = new StandIn();
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aChosenWallpaperIsShownBehindTheHomePages() throws Exception {
        // The predicate holds once the wallpaper list has arrived and the grid has an adapter; the
        // three entries counted next come from the server's list.
        SettingWallpaperActivity wallpapers = StandIn.start(SettingWallpaperActivity.class, null,
                a -> ((GridView) a.findViewById(R.id.grid)).getAdapter() != null);
        GridView grid = wallpapers.findViewById(R.id.grid);
        assertEquals(3, grid.getCount());
        // Choosing the second entry must store its full address, the server base plus the path it
        // gave, and close the picker.
        clickItem(grid, 1);
        assertTrue(wallpapers.isFinishing());
        assertEquals(standIn.server.baseUrl() + "/img/wall2.png", PrefsUtils.getString(app, "wallpaper", ""));

        // The home screen reads the stored wallpaper address and loads the image behind its pages;
        // waiting for a drawable covers the download.
        HomeActivity home = StandIn.start(HomeActivity.class, null,
                a -> ((ImageView) a.findViewById(R.id.home_wallpaper)).getDrawable() != null);
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) home.findViewById(R.id.home_wallpaper)).getDrawable();
        // 160 pixels is the width the test expects for the image at that path, so the home page
        // must show the chosen file and not some other drawable.
        assertEquals(160, shown.getBitmap().getWidth());
    }

    @Test
    public void otherAppsListsLaunchableAppsAndLaunchesOne() {
        // Registers one activity with a MAIN and LAUNCHER filter in Robolectric's package manager,
        // so the apps screen has a known app to list.
        ComponentName main = new ComponentName("com.example.player", "com.example.player.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        OtherActivity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
        GridView grid = other.findViewById(R.id.grid);
        // The position is looked up by package name rather than assumed, so the test does not
        // depend on the grid's order.
        int position = names(grid, R.id.packflag).indexOf("com.example.player");
        clickItem(grid, position);
        assertEquals(main, nextStarted().getComponent());
    }

    @Test
    public void clearingReportsTheBytesFreed() throws Exception {
        // 2048 bytes go in a subfolder and 1000 at the top of the cache, so a reported 3048 shows
        // that the sum reaches into subfolders.
        File nested = new File(app.getCacheDir(), "posters");
        nested.mkdirs();
        Files.write(new File(nested, "a.png").toPath(), new byte[2048]);
        Files.write(new File(app.getCacheDir(), "b.tmp").toPath(), new byte[1000]);
        ClearActivity clear = Robolectric.buildActivity(ClearActivity.class).setup().get();
        clear.findViewById(R.id.clear_button).performClick();
        // The expected text is built with Formatter.formatFileSize for 3048 bytes, so it matches
        // whatever units that formatter picks.
        assertEquals("已清理 " + Formatter.formatFileSize(app, 3048), text(clear, R.id.clear_result));
        // Files are deleted but the folders that held them stay.
        assertFalse(new File(nested, "a.png").exists());
        assertTrue(nested.isDirectory());
    }

    @Test
    public void theVoiceSwitchTurnsVoiceControlOffAndOn() {
        SettingPlayActivity play = Robolectric.buildActivity(SettingPlayActivity.class).setup().get();
        Intent voice = new Intent("com.iflytek.xiri.action.TV_CHANNEL").putExtra("channel_name", "CCTV1");
        // The first click turns voice off and stores 0; reading with a default of 1 means an unset
        // value would fail this check.
        play.findViewById(R.id.voice_switch).performClick();
        assertEquals(0, PrefsUtils.getInt(app, "voice_live_switch", 1));
        // Idling the main looper delivers the broadcast; with voice off it must start nothing.
        app.sendBroadcast(voice);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(nextStarted());
        // Switched back on, the same broadcast opens playback with the channel name passed on.
        play.findViewById(R.id.voice_switch).performClick();
        app.sendBroadcast(voice);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("CCTV1", nextStarted().getStringExtra("play_channel_name"));
    }

    @Test
    public void aboutShowsVersionAndDeviceIdAndNetworkOpensTheSystemSettings() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("版本 1.0", text(about, R.id.about_version));
        assertEquals("设备号 host-device", text(about, R.id.about_device));
        // The network entry only hands over to the system wireless settings and finishes itself
        // straight away.
        SettingInvActivity network = Robolectric.buildActivity(SettingInvActivity.class).setup().get();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStarted().getAction());
        assertTrue(network.isFinishing());
    }
}
