package com.cyrano.tvlauncher;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrano.tvlauncher.utils.Constant;
import com.cyrano.tvlauncher.utils.PrefsUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stub.server.AppHost;
import stub.server.ApiServer;

/** Starts the server stand-in on a free port and points the app at it, as the start runner does. */
public class StandIn extends ExternalResource {
    public ApiServer server;

    @Override
    protected void before() throws Exception {
        server = ApiServer.start(0);
        AppHost.pointAppAt(server.baseUrl());
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Starts the activity and runs the main looper until its first answers are shown. */
    public static <T extends Activity> T start(Class<T> type, Intent intent, Predicate<T> shown) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitFor(() -> shown.test(activity));
        return activity;
    }

    /** Stores a signed-in user, a vip that runs another day and live activation, as a paid user has. */
    public static void behindTheChecks() {
        Context app = RuntimeEnvironment.getApplication();
        PrefsUtils.putString(app, "userName", "演示用户");
        PrefsUtils.putString(app, "vip", String.valueOf(System.currentTimeMillis() / 1000 + 86400));
        PrefsUtils.putInt(app, Constant.ogy, 1);
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Class name of the next activity the app started, or null. */
    public static String nextStartedClass() {
        Intent intent = nextStarted();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the text views under the view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
