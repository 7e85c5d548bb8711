/*
 * Shows the stored VIP state and sends a typed card code to the server through the shared Volley
 * queue. On an answer with code 200 it copies into preferences the vip string and those of the
 * three integer flags that the answer carries. It then redraws the state from the stored vip, and
 * BaseActivity's checkVipAccess and checkLiveAccess read these same keys. Other codes show the
 * server's msg, and a network error shows a fixed toast.
 */
package com.cyrano.tvlauncher;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyrano.tvlauncher.application.AppImageLoaders;
import com.cyrano.tvlauncher.network.ApiRequest;
import com.cyrano.tvlauncher.utils.Constant;
import com.cyrano.tvlauncher.utils.PrefsUtils;
import com.google.gson.JsonObject;
import com.tvduanhjk.top.R;

/**
 * VIP state and activation by card code. Only an answer with code 200 stores the vip,
 * Trystate, login_type and live activation values that it carries.
 */
public class EmpowerActivity extends BaseActivity {
    /**
     * Kept as a field so the response callback can redraw the state after activation.
     */
    private TextView stateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empower);
        stateView = findViewById(R.id.empower_state);
        stateView.setText(UserActivity.vipText(PrefsUtils.getString(this, "vip", "")));
        findViewById(R.id.empower_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a code made only of spaces counts as empty and is refused before any
                // request.
                activate(((EditText) findViewById(R.id.empower_code)).getText().toString().trim());
            }
        });
    }

    private void activate(String card) {
        if (TextUtils.isEmpty(card)) {
            Toast.makeText(this, "请输入卡密", Toast.LENGTH_SHORT).show();
            return;
        }
        AppImageLoaders.getRequestQueue().add(new ApiRequest<JsonObject>("card", JsonObject.class,
                new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        // Any code other than 200 leaves every stored value untouched.
                        if (response.get("code").getAsInt() != 200) {
                            Toast.makeText(EmpowerActivity.this, response.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A success without vip keeps the old expiry.
                        if (response.has("vip")) {
                            PrefsUtils.putString(EmpowerActivity.this, "vip", response.get("vip").getAsString());
                        }
                        // Each flag is stored as an int and only when present; Constant.ogy is the
                        // flag that checkLiveAccess requires to be 1.
                        for (String key : new String[]{"Trystate", "login_type", Constant.ogy}) {
                            if (response.has(key)) {
                                PrefsUtils.putInt(EmpowerActivity.this, key, response.get(key).getAsInt());
                            }
                        }
                        // Re-read from preferences rather than from the response, so it still
                        // shows the old state when the answer had no vip.
                        stateView.setText(UserActivity.vipText(PrefsUtils.getString(EmpowerActivity.this, "vip", "")));
                        Toast.makeText(EmpowerActivity.this, "激活成功", Toast.LENGTH_SHORT).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(EmpowerActivity.this, "激活失败", Toast.LENGTH_SHORT).show();
                    }
                }, "card", card));
    }
}
