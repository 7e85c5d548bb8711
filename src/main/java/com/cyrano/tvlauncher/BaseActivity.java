package com.cyrano.tvlauncher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.cyrano.tvlauncher.utils.Constant;
import com.cyrano.tvlauncher.utils.PrefsUtils;
import com.cyrano.tvlauncher.utils.ToastUtils;
import com.tvduanhjk.top.R;

/**
 * Plain activity without a title bar, with the home pages' checks for the screens that play.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * The home pages' check before a video plays. Returns true only when the user may play; on
     * false it has already shown a toast and opened the sign-in or activation screen.
     */
    protected boolean checkVipAccess() {
        String userName = PrefsUtils.getString(this, "userName", null);
        String vip = PrefsUtils.getString(this, "vip", null);
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(vip)) {
            ToastUtils.showToast(this, R.string.Please_log_in_to_your_account_first, R.drawable.toast_err);
            startActivity(new Intent(this, UserActivity.class));
            return false;
        }
        try {
            if ("999999999".equals(vip)) return true;
            long nowTime = System.currentTimeMillis() / 1000;
            // At or past the stored expiry second, playback is still allowed when "Trystate" is 1.
            if (nowTime >= Long.parseLong(vip)) {
                if (PrefsUtils.getInt(this, "Trystate", 0) == 1) return true;
                ToastUtils.showToast(this, R.string.Account_expiration, R.drawable.toast_err);
                startActivity(new Intent(this, EmpowerActivity.class));
                return false;
            }
            return true;
        } catch (Exception e) {
            ToastUtils.showToast(this, R.string.Please_log_in_to_your_account_first, R.drawable.toast_err);
            startActivity(new Intent(this, UserActivity.class));
            return false;
        }
    }

    /**
     * The home pages' check before live TV: a user, a vip not expired (or "999999999") and the
     * live flag Constant.ogy 1. On false it has already opened the sign-in or activation screen,
     * or shown the "not activated" toast.
     */
    protected boolean checkLiveAccess() {
        if (TextUtils.isEmpty(PrefsUtils.getString(this, "userName", null))) {
            startActivity(new Intent(this, UserActivity.class));
            return false;
        }
        // An unparsable vip counts as 0 (expired).
        long nowTime = System.currentTimeMillis() / 1000;
        long vipTime;
        try {
            vipTime = Long.parseLong(PrefsUtils.getString(this, "vip", "0"));
        } catch (Exception e) {
            vipTime = 0;
        }
        if (nowTime > vipTime && !"999999999".equals(PrefsUtils.getString(this, "vip", ""))) {
            startActivity(new Intent(this, EmpowerActivity.class));
            return false;
        }
        if (PrefsUtils.getInt(this, Constant.ogy, 0) != 1) {
            ToastUtils.showToast(this, R.string.Not_yet_activated, R.drawable.toast_shut);
            return false;
        }
        return true;
    }
}
