/*
 * Walks a first launch from the welcome screen through the guide pager to the start screen and
 * then the login screen. At each hop it asserts which activity the previous screen started, and it
 * saves a PNG of every screen with saveScreen. Each screen is built by startFrom from the intent
 * the previous one fired. The guide step also checks that finishing the guide stores needGuide as
 * false in preferences.
 */
package com.veldavio.campus.android;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.veldavio.campus.android.module.user.view.GuideActivity;
import com.veldavio.campus.android.module.user.view.LoginActivity;
import com.veldavio.campus.android.module.user.view.StartActivity;
import com.veldavio.campus.android.module.user.view.WelcomeActivity;
import com.veldavio.campus.android.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start from the launcher on a first run (ACC-01, ACC-02, ACC-03); it writes a PNG of each screen it shows
 * to target/screens (README: the start command).
 */
public class AppStartTest extends AppTestCase {

    @Test
    public void firstRunGoesFromSplashThroughGuideToStartAndLogin() throws Exception {
        // Granted before setup, so the welcome screen's permission check already finds them
        // allowed when it runs.
        grantPermissions();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        saveScreen(welcome, "1-welcome");
        // Moves the paused main looper three seconds ahead so that work the welcome screen posted
        // with a delay runs; only then does it have a next started activity to read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = startFrom(next, GuideActivity.class);
        saveScreen(guide, "2-guide");
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_welcome);
        // Jumps to page index 5 without animation, and idle() lets the page change run before the
        // text is searched for.
        pager.setCurrentItem(5, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((View) findText(pager, "立即体验").getParent()).performClick();
        assertFalse(PreferenceUtil.getInstance().getBoolean("needGuide", true));
        next = shadowOf(guide).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());

        StartActivity start = startFrom(next, StartActivity.class);
        saveScreen(start, "3-start");
        start.findViewById(R.id.btnLogin).performClick();
        next = shadowOf(start).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        saveScreen(startFrom(next, LoginActivity.class), "4-login");
    }

    /**
     * Builds the activity of the given type from the intent the previous screen fired and runs it
     * through create, start and resume; the test fails if no instance comes back.
     */
    static <T extends Activity> T startFrom(Intent intent, Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        T activity = controller.get();
        assertNotNull(activity);
        return activity;
    }
}
