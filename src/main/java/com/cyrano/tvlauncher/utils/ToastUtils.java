/*
 * Shows short toasts with a custom view holding an icon and text, and produces the request
 * signature that ApiRequest sends.
 */
package com.cyrano.tvlauncher.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Short toast showing the icon left of the text.
     */
    public static void showToast(Context context, int textRes, int iconRes) {
        Toast toast = Toast.makeText(context, textRes, Toast.LENGTH_SHORT);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Padding values are raw pixels, not dp, so the toast looks smaller on denser screens.
        layout.setPadding(24, 16, 24, 16);
        // 0xCC000000 is black at about 80% opacity.
        layout.setBackgroundColor(0xCC000000);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        layout.addView(icon);
        TextView text = new TextView(context);
        text.setText(textRes);
        text.setTextColor(Color.WHITE);
        text.setPadding(16, 0, 0, 0);
        layout.addView(text);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Request signature of a secret: its MD5.
     */
    public static String sign(String text) {
        // The signature is the 32-character hex MD5, so sign(x) equals Md5Encoder.encode(x).
        return Md5Encoder.encode(text);
    }
}
