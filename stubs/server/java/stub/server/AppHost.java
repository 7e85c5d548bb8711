package stub.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrano.tvlauncher.utils.CacheUtil;
import com.cyrano.tvlauncher.utils.Constant;
import com.cyrano.tvlauncher.utils.PrefsUtils;

import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/*
 * Start runner: Robolectric stands in for the Android host. Starts the server stand-in on a free
 * loopback port, points the app at it, starts HomeActivity (or the activity named by
 * -Dactivity=...), runs until its first answers are shown, prints the texts on screen and saves
 * target/screenshot.png.   mvn -q test -Dtest=AppHost [-Dactivity=com.cyrano.tvlauncher.vod.SearchActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /** Writes the server address and a device id where MyApplication keeps them from its setting. */
    public static void pointAppAt(String baseUrl) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        PrefsUtils.putString(app, Constant.BASE_URL, CacheUtil.encrypt(baseUrl, Constant.CIPHER_KEY));
        PrefsUtils.putString(app, Constant.USER_API_URL, CacheUtil.encrypt(baseUrl, Constant.CIPHER_KEY));
        PrefsUtils.putString(app, Constant.DEVICE_ID, CacheUtil.encrypt("host-device", Constant.CIPHER_KEY));
        Constant.HEARD_URL = baseUrl;
    }

    @Test
    public void run() throws Exception {
        ApiServer server = ApiServer.start(0);
        pointAppAt(server.baseUrl());
        String name = System.getProperty("activity", "com.cyrano.tvlauncher.HomeActivity");
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        View root = activity.getWindow().getDecorView();
        // runs the app until what it shows has stayed the same for half a second (at most 10 s)
        String shown = "";
        for (int stable = 0, i = 0; stable < 10 && i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            StringBuilder texts = new StringBuilder();
            collectTexts(root, texts);
            stable = texts.toString().equals(shown) ? stable + 1 : 0;
            shown = texts.toString();
        }
        System.out.println("== " + name + " shows:" + shown);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/screenshot.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== screenshot: target/screenshot.png");
        server.stop();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
