package com.cyrano.tvlauncher;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;
import org.junit.rules.ExternalResource;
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
}
