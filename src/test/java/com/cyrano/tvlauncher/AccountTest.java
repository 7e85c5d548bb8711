/*
 * Drives the account screens under Robolectric, with the StandIn rule supplying the server and
 * helpers. It covers sign-in and sign-out in UserActivity, refused logins and activation codes,
 * and the favourites tab. Each test checks the screen, through its views and the latest toast. It
 * also checks what ends up in preferences or the album database, so a refused action is shown to
 * store nothing.
 */
package com.cyrano.tvlauncher;

import static com.cyrano.tvlauncher.StandIn.nextStarted;
import static com.cyrano.tvlauncher.StandIn.nextStartedClass;
import static com.cyrano.tvlauncher.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.cyrano.tvlauncher.utils.CacheUtil;
import com.cyrano.tvlauncher.utils.Constant;
import com.cyrano.tvlauncher.utils.PrefsUtils;
import com.cyrano.tvlauncher.vod.dao.AlbumDao;
import com.cyrano.tvlauncher.vod.db.Album;
import com.tvduanhjk.top.R;

import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule
    public StandIn standIn = new StandIn();
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Clears the toast record first, so the latest toast belongs to this submit. values must hold
     * one text per field id, in the same order.
     */
    private static void submit(Activity activity, int buttonId, int[] fieldIds, String... values) throws Exception {
        ShadowToast.reset();
        for (int i = 0; i < fieldIds.length; i++) {
            ((EditText) activity.findViewById(fieldIds[i])).setText(values[i]);
        }
        activity.findViewById(buttonId).performClick();
    }

    private static void login(UserActivity user, String name, String pass) throws Exception {
        submit(user, R.id.user_login_button, new int[]{R.id.user_input, R.id.pass_input}, name, pass);
    }

    @Test
    public void signingInStoresTheUnpaidAccountThatTheHomePagesCheck() throws Exception {
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        login(user, "demo", "123456");
        // Sign-in answers arrive asynchronously, so the test waits for the account panel before
        // checking the rest.
        StandIn.waitFor(() -> user.findViewById(R.id.user_account).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, user.findViewById(R.id.user_login).getVisibility());
        assertEquals("演示用户", text(user, R.id.user_name));
        assertEquals("未开通", text(user, R.id.user_vip));
        // The stored token is encrypted; decrypted with the app's key it must be 32 characters
        // long.
        assertEquals(32, CacheUtil.decrypt(PrefsUtils.getString(app, Constant.TOKEN, ""), Constant.CIPHER_KEY).length());

        // Home is ready once its tvhome hot row has children. Its hero card then applies the VIP
        // check to the account just stored.
        HomeActivity home = StandIn.start(HomeActivity.class, null,
                a -> a.findViewById(R.id.hot_container_tvhome) != null
                        && ((ViewGroup) a.findViewById(R.id.hot_container_tvhome)).getChildCount() > 0);
        home.findViewById(R.id.hero_main_tvhome).performClick();
        // A new account has no VIP, so the hero card gives the expired toast and opens the
        // activation screen instead of details.
        assertEquals("账号已到期，请续费", ShadowToast.getTextOfLatestToast());
        assertEquals(EmpowerActivity.class.getName(), nextStartedClass());

        user.findViewById(R.id.user_logout).performClick();
        assertEquals(View.VISIBLE, user.findViewById(R.id.user_login).getVisibility());
        // After logout, userName is empty or absent; both read as "" here.
        assertEquals("", PrefsUtils.getString(app, "userName", ""));
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldStoresNothing() throws Exception {
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        login(user, "demo", "654321");
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        login(user, "demo", "");
        // There is no wait here, because the empty-field toast appears at once on the click.
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        // A null default shows that userName was never written.
        assertNull(PrefsUtils.getString(app, "userName", null));
        assertEquals(View.VISIBLE, user.findViewById(R.id.user_login).getVisibility());
    }

    @Test
    public void activationCodesAreRefusedAndChangeNothing() throws Exception {
        int[] code = {R.id.empower_code};
        EmpowerActivity empower = Robolectric.buildActivity(EmpowerActivity.class).setup().get();
        assertEquals("未开通", text(empower, R.id.empower_state));
        // An empty code is refused with its own toast.
        submit(empower, R.id.empower_submit, code, "");
        assertEquals("请输入卡密", ShadowToast.getTextOfLatestToast());
        submit(empower, R.id.empower_submit, code, "VIP-2026-0001");
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("卡密无效或已被使用", ShadowToast.getTextOfLatestToast());

        // SettingActActvity shares the empower_code field and the empower_submit button, so the
        // same submit helper drives it.
        SettingActActvity settingAct = Robolectric.buildActivity(SettingActActvity.class).setup().get();
        submit(settingAct, R.id.empower_submit, code, "ACT-0001");
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("卡密无效或已被使用", ShadowToast.getTextOfLatestToast());
        // None of the three values that the home pages' checks read (vip, Constant.ogy and
        // login_type) has been written.
        assertNull(PrefsUtils.getString(app, "vip", null));
        assertEquals(0, PrefsUtils.getInt(app, Constant.ogy, 0));
        assertEquals(0, PrefsUtils.getInt(app, "login_type", 0));
    }

    @Test
    public void theFavouritesTabListsSavedFavourites() throws Exception {
        // A type-1 Album is a favourite. The stored userName makes the user screen treat the user
        // as signed in.
        new AlbumDao(app).save(new Album("流浪星球", null, "HD", "MOVIE", "m1", 0, 0, 1));
        PrefsUtils.putString(app, "userName", "演示用户");
        // The tab extra "collect" opens the favourites grid directly.
        UserActivity user = Robolectric.buildActivity(UserActivity.class,
                new Intent(app, UserActivity.class).putExtra("tab", "collect")).setup().get();
        GridView collect = user.findViewById(R.id.user_collect);
        assertEquals(View.VISIBLE, collect.getVisibility());
        assertEquals(Arrays.asList("流浪星球"), VodTest.names(collect, R.id.user_video_name));
        VodTest.clickItem(collect, 0);
        assertEquals("m1", nextStarted().getStringExtra("nextlink"));

        UserActivity plain = Robolectric.buildActivity(UserActivity.class).setup().get();
        // Without the tab extra, the favourites grid stays hidden.
        assertEquals(View.GONE, plain.findViewById(R.id.user_collect).getVisibility());
    }
}
