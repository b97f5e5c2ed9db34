/*
 * Robolectric tests of where WelcomeActivity leads after its 3-second delay, and of its permission
 * request. ActivityController drives the lifecycle by hand, and idleFor on the paused main looper
 * runs the delayed navigation. The outcome depends on granted permissions, the needGuide
 * preference and whether a profile is saved.
 */
package com.veldavio.campus.android.module.user;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.veldavio.campus.android.module.MainActivity;
import com.veldavio.campus.android.module.user.view.GuideActivity;
import com.veldavio.campus.android.module.user.view.StartActivity;
import com.veldavio.campus.android.module.user.view.WelcomeActivity;
import com.veldavio.campus.android.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** ACC-01: where the splash leads after its 3 seconds. (The first run, to the guide, is AppStartTest's.) */
public class SplashTest extends UserTestCase {

    @Test
    public void savedProfileGoesToMainElseGuideSeenGoesToStart() {
        // Granting first keeps the splash from stopping at the permission request the second test
        // exercises.
        grantPermissions();
        // Without this, as in the second test, the splash leads to GuideActivity.
        PreferenceUtil.getInstance().putBoolean("needGuide", false);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Idling exactly the 3 s delay runs the posted navigation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(StartActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // needGuide is still false, so a saved profile alone turns the route from StartActivity to
        // MainActivity.
        loginAs(STUDENT_PHONE);
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedPermissionsKeepTheSplashUntilGrantedInTheSettings() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = controller.get();
        // The refusal below is delivered against this request.
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        Intent dialog = shadowOf(welcome).getNextStartedActivity();
        // Robolectric records a permission request as a started activity with this action, and its
        // result carries the names and results extras built below.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", dialog.getAction());
        // One DENIED per requested permission, in the same order as the names.
        int[] refused = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // the system's dialog pauses the splash, and its answer comes before the splash resumes
        controller.pause();
        shadowOf(welcome).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", refused));
        controller.resume();
        // Five seconds is past the 3-second delay, so any move to the next screen would already
        // have happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("无法获取SD卡权限, 请允许读写SD卡以保证功能正常", ShadowToast.getTextOfLatestToast());
        // neither asked again at once nor moved on
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertFalse(welcome.isFinishing());

        // the user allows everything in the system settings and comes back
        controller.pause().stop();
        grantPermissions();
        // The return through restart, start and resume must be enough for the splash to see the
        // grant and begin its 3-second count.
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // needGuide was never set false in this test, so the splash leads to the guide.
        assertEquals(GuideActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
