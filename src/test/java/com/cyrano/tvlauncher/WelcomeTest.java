package com.cyrano.tvlauncher;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void welcomeScreenShowsTheWelcomeLayout() {
        MainActivity4 activity = Robolectric.buildActivity(MainActivity4.class).setup().get();
        FrameLayout content = activity.findViewById(android.R.id.content);
        TextView welcome = (TextView) ((FrameLayout) content.getChildAt(0)).getChildAt(0);
        assertEquals(activity.getString(com.tvduanhjk.top.R.string.welcome), welcome.getText().toString());
    }
}
