/*
 * One layout holds both the sign-in form and the account panel, and showAccount picks which one is
 * visible from the stored userName and fills in the name and VIP text. login sends user and
 * password to the login endpoint, and on code 200 storeAccount writes the name, the vip and the
 * ciphered token, then redraws. Logout calls storeAccount with empty strings, which clears all
 * three and shows the form again. vipText is also used by EmpowerActivity.
 */
package com.cyrano.tvlauncher;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyrano.tvlauncher.application.AppImageLoaders;
import com.cyrano.tvlauncher.network.ApiRequest;
import com.cyrano.tvlauncher.utils.CacheUtil;
import com.cyrano.tvlauncher.utils.Constant;
import com.cyrano.tvlauncher.utils.PrefsUtils;
import com.cyrano.tvlauncher.vod.dao.AlbumDao;
import com.google.gson.JsonObject;
import com.tvduanhjk.top.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Sign-in form, or the account with its VIP state and a logout; with extra tab "collect" and a
 * user, the favourites too.
 */
public class UserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        findViewById(R.id.user_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user name is trimmed but the password is not, so spaces in a password are
                // sent as typed.
                login(((EditText) findViewById(R.id.user_input)).getText().toString().trim(),
                        ((EditText) findViewById(R.id.pass_input)).getText().toString());
            }
        });
        findViewById(R.id.user_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank values sign out: an empty userName hides the account panel on the redraw.
                storeAccount("", "", "");
            }
        });
        showAccount();
    }

    private void showAccount() {
        String userName = PrefsUtils.getString(this, "userName", "");
        boolean signedIn = !TextUtils.isEmpty(userName);
        findViewById(R.id.user_login).setVisibility(signedIn ? View.GONE : View.VISIBLE);
        findViewById(R.id.user_account).setVisibility(signedIn ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.user_name)).setText(userName);
        ((TextView) findViewById(R.id.user_vip)).setText(vipText(PrefsUtils.getString(this, "vip", "")));
        GridView collect = findViewById(R.id.user_collect);
        // Favourites show only when signed in and when the activity was opened with the tab extra
        // set to collect; they are the type 1 albums, and HistoryActivity lists type 2.
        boolean showCollect = signedIn && "collect".equals(getIntent().getStringExtra("tab"));
        collect.setVisibility(showCollect ? View.VISIBLE : View.GONE);
        if (showCollect) {
            // The returned adapter is not kept; the favourites are read afresh each time
            // showAccount runs.
            HistoryActivity.showAlbums(this, collect, new AlbumDao(this).queryByType(1));
        }
    }

    private void storeAccount(String userName, String vip, String token) {
        PrefsUtils.putString(this, "userName", userName);
        PrefsUtils.putString(this, "vip", vip);
        // An empty token is stored as an empty string rather than ciphered, so readers see no
        // token at all.
        PrefsUtils.putString(this, Constant.TOKEN, TextUtils.isEmpty(token) ? "" : CacheUtil.encrypt(token, Constant.CIPHER_KEY));
        // Redraws after storing so the panel matches the new values.
        showAccount();
    }

    /**
     * Stores nothing unless the server accepts the user and password.
     */
    private void login(String user, String pass) {
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pass)) {
            Toast.makeText(this, "请输入账号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        AppImageLoaders.getRequestQueue().add(new ApiRequest<JsonObject>("login", JsonObject.class,
                new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        // The vip is stored as the server's string; BaseActivity later parses it
                        // as epoch seconds.
                        if (response.get("code").getAsInt() == 200) {
                            storeAccount(response.get("name").getAsString(), response.get("vip").getAsString(),
                                    response.get("token").getAsString());
                        } else {
                            Toast.makeText(UserActivity.this, response.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(UserActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    }
                }, "user", user, "pass", pass));
    }

    /**
     * The VIP state of a stored vip value: its expiry (epoch seconds) while in the future,
     * "永久" for 999999999, else 未开通.
     */
    static String vipText(String vip) {
        // 999999999 seconds lies in the past, so without this check the expiry test below would
        // report no VIP.
        if ("999999999".equals(vip)) {
            return "VIP 永久";
        }
        try {
            long expiry = Long.parseLong(vip);
            // The stored seconds are compared with the clock in seconds, then multiplied by 1000
            // because Date takes milliseconds; an empty or null vip throws NumberFormatException
            // and ends as 未开通.
            if (expiry > System.currentTimeMillis() / 1000L) {
                // SimpleDateFormat uses the device's default time zone and locale.
                return "VIP 到期 " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(expiry * 1000L));
            }
        } catch (NumberFormatException e) {
            // not a number: no VIP
        }
        return "未开通";
    }
}
