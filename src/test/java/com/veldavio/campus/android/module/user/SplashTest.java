package com.veldavio.campus.android.module.user;

import android.content.pm.PackageManager;
import android.os.Looper;

import com.veldavio.campus.android.module.MainActivity;
import com.veldavio.campus.android.module.user.view.StartActivity;
import com.veldavio.campus.android.module.user.view.WelcomeActivity;
import com.veldavio.campus.android.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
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
        grantPermissions();
        PreferenceUtil.getInstance().putBoolean("needGuide", false);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(StartActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        loginAs(STUDENT_PHONE);
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedPermissionsKeepTheSplash() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        int[] refused = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        welcome.onRequestPermissionsResult(1, request.requestedPermissions, refused);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("无法获取SD卡权限, 请允许读写SD卡以保证功能正常", ShadowToast.getTextOfLatestToast());
        // the only screen it started is the system's permission dialog
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(welcome).getNextStartedActivity().getAction());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertFalse(welcome.isFinishing());
    }
}
