/*
 * Handles incoming broadcasts by opening LivePlayerActivity, either with no channel or with a
 * channel name for it to play. onReceive ignores a broadcast whose action is empty, and also
 * ignores every broadcast while the voice_live_switch preference is 0. The LIVE_PLAY action opens
 * the player with no channel. The two channel actions look for a name in several string extras and
 * fall back to a number that CHANNEL_NAMES maps to a name. A name found either way is normalized
 * before launch.
 */
package com.cyrano.tvlauncher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyrano.tvlauncher.utils.PrefsUtils;
import com.cyrano.tvlauncher.vod.LivePlayerActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class XiriLiveReceiver extends BroadcastReceiver {
    /**
     * Only the numbers 1 to 13 have entries, so any other number produces no channel name.
     */
    private static final Map<Integer, String> CHANNEL_NAMES = new HashMap<>();

    static {
        CHANNEL_NAMES.put(1, "CCTV1");
        CHANNEL_NAMES.put(2, "CCTV2");
        CHANNEL_NAMES.put(3, "CCTV3");
        CHANNEL_NAMES.put(4, "CCTV4");
        CHANNEL_NAMES.put(5, "CCTV5");
        CHANNEL_NAMES.put(6, "CCTV6");
        CHANNEL_NAMES.put(7, "CCTV7");
        CHANNEL_NAMES.put(8, "CCTV8");
        CHANNEL_NAMES.put(9, "CCTV9");
        CHANNEL_NAMES.put(10, "CCTV10");
        CHANNEL_NAMES.put(11, "CCTV11");
        CHANNEL_NAMES.put(12, "CCTV12");
        CHANNEL_NAMES.put(13, "CCTV13");
    }

    private void startLivePlayer(Context context, String channelName) {
        Intent i = new Intent(context, LivePlayerActivity.class);
        // A null or empty name leaves out the play_channel_name extra, so the player starts
        // without a channel.
        if (!TextUtils.isEmpty(channelName)) {
            i.putExtra("play_channel_name", channelName);
        }
        // A receiver's context is not an Activity, and Android requires a new task when an
        // activity is started from such a context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Returns -1 for null, empty or non-numeric text, so "5a" gives -1 and "7" gives 7.
     */
    private int parseChannelNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return -1;
        }
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return -1;
        }
    }

    // Turns spoken CCTV names with Chinese or Arabic numerals into "CCTV<n>"; other names are returned trimmed.
    private String normalizeChannelName(String channelName) {
        String name = channelName.trim();
        // For example, "中央五台" becomes "CCTV五台" and then "CCTV五", which leaves the number "5" and
        // the result "CCTV5".
        String upper = name.toUpperCase(Locale.ROOT)
                .replace("中央", "CCTV")
                .replace("台", "")
                .replace("频道", "");
        // Two-character numerals are replaced before single ones: "十一" becomes 11, whereas
        // replacing "一" first would give "101". A "十" before a digit left by the single ones
        // ("十四" is "十4" by then) is the tens digit 1.
        if (upper.startsWith("CCTV")) {
            String number = upper.replace("CCTV", "")
                    .replace("十一", "11")
                    .replace("十二", "12")
                    .replace("十三", "13")
                    .replace("一", "1")
                    .replace("二", "2")
                    .replace("三", "3")
                    .replace("四", "4")
                    .replace("五", "5")
                    .replace("六", "6")
                    .replace("七", "7")
                    .replace("八", "8")
                    .replace("九", "9")
                    .replaceAll("十(?=\\d)", "1")
                    .replace("十", "10");
            // The name is rebuilt only when nothing but digits remains. "cctv 3" leaves " 3", so
            // the trimmed input is returned unchanged.
            if (number.matches("\\d+")) {
                name = "CCTV" + number;
            }
        }
        return name;
    }

    /**
     * Returns null when reading the extra fails, so callers treat that case the same as a missing
     * key.
     */
    private String getStringExtraSafe(Intent intent, String key) {
        try {
            return intent.getStringExtra(key);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // An unset preference defaults to 1, so voice live playback is on until a 0 is stored.
        if (PrefsUtils.getInt(context, "voice_live_switch", 1) == 0) {
            return;
        }
        if ("com.iflytek.xiri.action.LIVE_PLAY".equals(action)) {
            startLivePlayer(context, null);
            return;
        }
        if ("com.iflytek.xiri.action.TV_CHANNEL".equals(action) || "com.iflytek.xiri.action.CHANNEL".equals(action)) {
            // Tries the extras channel_name, channelName and channel in that order and keeps the
            // first non-empty value.
            String channelName = getStringExtraSafe(intent, "channel_name");
            if (TextUtils.isEmpty(channelName)) {
                channelName = getStringExtraSafe(intent, "channelName");
            }
            if (TextUtils.isEmpty(channelName)) {
                channelName = getStringExtraSafe(intent, "channel");
            }
            if (TextUtils.isEmpty(channelName)) {
                // Runs only when no name was found. It tries channel_num, then channelNum, then
                // the string extra number, with -1 meaning missing, so a channelNum of 5 gives
                // "CCTV5".
                int channelNumber = intent.getIntExtra("channel_num", -1);
                if (channelNumber < 0) {
                    channelNumber = intent.getIntExtra("channelNum", -1);
                }
                if (channelNumber < 0) {
                    channelNumber = parseChannelNumber(getStringExtraSafe(intent, "number"));
                }
                // Zero, negative or unmapped numbers such as 14 leave the name empty, which opens
                // the player with no channel.
                if (channelNumber > 0 && CHANNEL_NAMES.containsKey(channelNumber)) {
                    channelName = CHANNEL_NAMES.get(channelNumber);
                }
            }
            if (TextUtils.isEmpty(channelName)) {
                startLivePlayer(context, null);
            } else {
                // Names taken from CHANNEL_NAMES are already in CCTV<n> form, so normalization
                // returns them unchanged.
                startLivePlayer(context, normalizeChannelName(channelName));
            }
        }
    }
}
