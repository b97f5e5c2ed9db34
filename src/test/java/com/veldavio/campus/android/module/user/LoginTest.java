/*
 * Robolectric tests that sign in and reset a forgotten password by driving the screens as a user
 * would. Each step types into fields, taps a button, then waits for a toast or for the next
 * screen. A started activity is only recorded, not run, so every next screen is launched by hand
 * from the intent the previous one fired. Each test makes its own guest through newGuest. A
 * successful login leaves a profile in PreferenceUtil, and the texted codes are read back from the
 * backend through smsCode. waitForCode is shared with RegisterTest.
 */
package com.veldavio.campus.android.module.user;

import android.content.Intent;

import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.MainActivity;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.module.user.view.AuthCodeActivity;
import com.veldavio.campus.android.module.user.view.LoginActivity;
import com.veldavio.campus.android.module.user.view.RegisterActivity;
import com.veldavio.campus.android.module.user.view.StartActivity;
import com.veldavio.campus.android.util.PreferenceUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ACC-04 log in, ACC-06 reset a forgotten password. */
public class LoginTest extends UserTestCase {

    /** Types the number and password and taps 登录. */
    private static void logIn(LoginActivity login, String phone, String password) {
        // Both fields are filled before the tap, because the tap submits whatever they hold at
        // that moment.
        type(login, R.id.etPhoneNumber, phone);
        type(login, R.id.etPassword, password);
        click(login, R.id.btnLogin);
    }

    @Test
    public void loginSavesTheProfileAndOpensMain() throws Exception {
        // The guest's password is PASSWORD, which the successful login below relies on.
        String phone = newGuest();
        StartActivity start = launch(new Intent(), StartActivity.class);
        click(start, R.id.btnLogin);
        // Robolectric only records the intent the start screen fired, so launching it here runs
        // the login screen just as the app would reach it.
        LoginActivity login = launch(shadowOf(start).getNextStartedActivity(), LoginActivity.class);
        logIn(login, phone, PASSWORD);
        waitForNext(login, MainActivity.class);
        assertTrue(login.isFinishing());
        // The start screen finishes as well once the login succeeds, so neither earlier screen is
        // left behind MainActivity.
        assertTrue(start.isFinishing());
        UserProfile profile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
        assertEquals(phone, profile.getPhoneNumber());
        // Matching the backend's accountId shows the saved profile was built from the server's
        // reply, not only from what was typed.
        assertEquals(backend.find("accounts", "phoneNumber", phone).get("accountId").asInt(), profile.getAccountId());

        // the next time, the login screen offers what was typed
        login = launch(new Intent(), LoginActivity.class);
        // This is a new instance launched with an empty intent, so the prefilled number and
        // password can only come from what the first login stored.
        assertEquals(phone, textOf(login, R.id.etPhoneNumber));
        assertEquals(PASSWORD, textOf(login, R.id.etPassword));
    }

    @Test
    public void loginRefusesBadInputAndAWrongPassword() throws Exception {
        String phone = newGuest();
        LoginActivity login = launch(new Intent(), LoginActivity.class);
        // The four attempts go from the earliest check to the last: empty number, bad format,
        // short password, then a password the backend refuses.
        logIn(login, "", PASSWORD);
        waitForToast("手机号码不能为空");
        logIn(login, "12345678901", PASSWORD);
        waitForToast("请输入有效手机号码");
        // Five characters is one below the 6 to 12 range the toast names.
        logIn(login, phone, "12345");
        waitForToast("请输入6-12位密码");
        // Six characters passes the length check, so only the backend can reject this one.
        logIn(login, phone, "654321");
        waitForToast("手机号或密码错误");
        // None of the four attempts may start a screen, save a profile or close the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class));
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetWithTheTextedCode() throws Exception {
        String phone = newGuest();
        LoginActivity login = launch(new Intent(), LoginActivity.class);
        // The reset link opens RegisterActivity again, and its title tells the reset mode apart
        // from registering.
        click(login, R.id.tvResetPwd);
        Intent next = shadowOf(login).getNextStartedActivity();
        RegisterActivity reset = launch(next, RegisterActivity.class);
        assertEquals("重置密码", textOf(reset, R.id.tvTitle));
        type(reset, R.id.etPhoneNumber, phone);
        type(reset, R.id.etPassword, "abc12345");
        click(reset, R.id.btnRegister);
        next = shadowOf(reset).getNextStartedActivity();
        // The same "resetpwd" purpose is used below to look up the texted code, so the two must
        // agree.
        assertEquals("resetpwd", next.getStringExtra("type"));

        AuthCodeActivity auth = launch(next, AuthCodeActivity.class);
        waitForCode(auth, phone, "resetpwd");
        // This picks a code that is sure to differ from the texted one: a texted 482913 gives
        // 000000, and only a texted 000000 gives 111111.
        type(auth, R.id.etValidateCode, "000000".equals(smsCode(phone, "resetpwd")) ? "111111" : "000000");
        click(auth, R.id.btnFinish);
        waitForToast("验证码错误");
        type(auth, R.id.etValidateCode, smsCode(phone, "resetpwd"));
        click(auth, R.id.btnFinish);
        waitForToast("重置密码成功");
        // The intent returned for LoginActivity is launched next, so the new password is tried on
        // the screen the app goes to.
        next = waitForNext(auth, LoginActivity.class);

        login = launch(next, LoginActivity.class);
        logIn(login, phone, PASSWORD);
        // The old password must now be refused.
        waitForToast("手机号或密码错误");
        logIn(login, phone, "abc12345");
        waitForNext(login, MainActivity.class);
    }

    /** Waits until the code is sent: the resend link is off while it counts down. */
    static void waitForCode(final AuthCodeActivity auth, final String phone, final String type) throws Exception {
        waitFor("code sent", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are required: a stored code shows the backend sent it, and the
                // disabled link shows the screen has started its countdown, which callers then
                // time.
                return smsCode(phone, type) != null && !auth.findViewById(R.id.tvTime).isEnabled();
            }
        });
    }
}
