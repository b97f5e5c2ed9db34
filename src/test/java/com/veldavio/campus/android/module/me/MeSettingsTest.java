/*
 * Tests the settings screen's push switch and its log-out. The switch state is read from the
 * toggle's private toggleOn field. Push state is read from the push agent's enabled field and from
 * the stored notifition_flag preference. Turning push off needs a confirming alert; cancelling or
 * pressing back leaves push on, while turning it back on needs no alert. Log-out is confirmed in a
 * dialog and must clear the stored token and profile, disconnect chat and finish every screen.
 */
package com.veldavio.campus.android.module.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.hyphenate.chat.EMClient;
import com.umeng.message.PushAgent;
import com.veldavio.campus.android.AppTestCase;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.MainActivity;
import com.veldavio.campus.android.module.me.view.SettingsActivity;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.module.user.view.LoginActivity;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.zcw.togglebutton.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ME-11 push notifications on and off, ME-12 log out (ACC-11/12 from the same screen: AccountSettingsTest). */
public class MeSettingsTest extends AppTestCase {

    /** A private flag of a stand-in, read as the user would see it (the switch drawn on, push arriving). */
    private static boolean flag(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so the named field must
        // be declared there and not in a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getBoolean(owner);
    }

    private static boolean pushEnabled() throws Exception {
        // Push is read from the agent instance for the running test application.
        return flag(PushAgent.getInstance(RuntimeEnvironment.getApplication()), "enabled");
    }

    private static boolean pushFlag() {
        // An unset preference reads as true, so push counts as on until it is turned off.
        return PreferenceUtil.getInstance().getBoolean("notifition_flag", true);
    }

    /**
     * Turning push off is checked three ways: cancel, back press and confirm. The first two must
     * leave every flag on.
     */
    @Test
    public void pushIsTurnedOffOnlyAfterConfirmingAndOnAtOnce() throws Exception {
        loginAs(newGuest());
        SettingsActivity settings = launch(new Intent(), SettingsActivity.class);
        ToggleButton toggle = (ToggleButton) settings.findViewById(R.id.toggleNotifiction);
        assertTrue(flag(toggle, "toggleOn"));

        toggle.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("关闭推送提醒将无法接收推送信息,确定关闭?", shadowOf(ask).getMessage().toString());
        // The main looper is idled after each choice so any work posted by the dialog runs before
        // the flags are read.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(flag(toggle, "toggleOn"));
        assertTrue(pushEnabled());
        toggle.performClick();
        // Dismissing with back must behave like the negative button.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(flag(toggle, "toggleOn"));
        assertTrue(pushEnabled());

        toggle.performClick();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(flag(toggle, "toggleOn"));
        assertFalse(pushEnabled());
        // Confirming also stores false, and the next visit to the screen reads that value.
        assertFalse(pushFlag());

        // the next visit shows it off; turning it on asks nothing
        SettingsActivity again = launch(new Intent(), SettingsActivity.class);
        toggle = (ToggleButton) again.findViewById(R.id.toggleNotifiction);
        assertFalse(flag(toggle, "toggleOn"));
        toggle.performClick();
        // Turning push on shows no alert: the latest alert is still the one from the earlier
        // confirmation.
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(pushEnabled());
        assertTrue(pushFlag());
    }

    @Test
    public void logOutAsksFirstThenClosesEveryScreenAndForgetsTheAccount() throws Exception {
        // The seeded student's chat id is looked up so the chat client can be logged in before
        // leaving.
        String hxChat = backend.find("accounts", "phoneNumber", STUDENT_PHONE).get("hxChat").asText();
        loginAs(STUDENT_PHONE);
        // MainActivity is built and kept so the test can check that log-out also finishes it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logging in to chat first makes the disconnect on log-out observable.
        EMClient.getInstance().login(hxChat, "HX_PASSWORD_PLACEHOLDER", NO_CALLBACK);
        SettingsActivity settings = launch(new Intent(), SettingsActivity.class);

        click(settings, R.id.tvExit);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您确定要退出程序吗？", textOf(ask.getWindow().getDecorView(), R.id.tvTips));
        // Cancel only dismisses the dialog; the settings screen stays open.
        ask.findViewById(R.id.llCancle).performClick();
        assertFalse(ask.isShowing());
        assertFalse(settings.isFinishing());

        click(settings, R.id.tvExit);
        // llSave is clicked on the dialog from the first tap, so the screen must reuse one dialog
        // for both taps.
        ask.findViewById(R.id.llSave).performClick();
        assertFalse(ask.isShowing());
        // Both the token and the stored profile must be gone after log-out.
        assertEquals("", PreferenceUtil.getInstance().getString("accessToken", ""));
        assertNull(PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class));
        assertFalse(EMClient.getInstance().isConnected());
        waitForNext(settings, LoginActivity.class);
        assertTrue(settings.isFinishing());
        // Every open screen finishes, including the main screen built earlier.
        assertTrue(main.isFinishing());
    }
}
