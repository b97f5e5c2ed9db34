/*
 * One long Robolectric test covers registering from the start screen, entering the texted code and
 * skipping verification. It uses the backend's accounts and texted codes and the saved
 * preferences. Robolectric's main looper is paused, so idleFor moves the clock and runs the
 * 60-second resend countdown without real waiting. Each screen is launched by hand from the intent
 * the previous one recorded.
 */
package com.veldavio.campus.android.module.user;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.MainActivity;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.module.user.view.AuthCodeActivity;
import com.veldavio.campus.android.module.user.view.RegisterActivity;
import com.veldavio.campus.android.module.user.view.StartActivity;
import com.veldavio.campus.android.module.user.view.VerifyActivity;
import com.veldavio.campus.android.util.PreferenceUtil;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ACC-03's register button, ACC-05 register, ACC-08 skip verification after registering. */
public class RegisterTest extends UserTestCase {

    @Test
    public void registerWithTheTextedCodeThenSkipVerification() throws Exception {
        StartActivity start = launch(new Intent(), StartActivity.class);
        click(start, R.id.btnRegister);
        // final because the polling callables below read it.
        final RegisterActivity register = launch(shadowOf(start).getNextStartedActivity(), RegisterActivity.class);
        assertEquals("注册", textOf(register, R.id.tvTitle));

        // a number that has an account: the tip shows and the button is off
        type(register, R.id.etPhoneNumber, STUDENT_PHONE);
        // The number is checked against existing accounts asynchronously, so the test polls for
        // the tip instead of asserting at once.
        waitFor("number taken", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return register.findViewById(R.id.lyTips).getVisibility() == View.VISIBLE;
            }
        });
        // While the number is taken, the button stays disabled.
        assertFalse(register.findViewById(R.id.btnRegister).isEnabled());
        // freshPhone gives a number with no account, so the tip must go away and the button
        // enable.
        final String phone = freshPhone();
        type(register, R.id.etPhoneNumber, phone);
        waitFor("number free", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return register.findViewById(R.id.btnRegister).isEnabled();
            }
        });
        // The tip is hidden with INVISIBLE rather than GONE, and the exact value is asserted.
        assertEquals(View.INVISIBLE, register.findViewById(R.id.lyTips).getVisibility());
        type(register, R.id.etPassword, "12345");
        click(register, R.id.btnRegister);
        // The refused 5-character password starts no screen, so the intent read below comes from
        // the valid attempt.
        waitForToast("请输入6-12位密码");
        type(register, R.id.etPassword, "pass1234");
        click(register, R.id.btnRegister);
        Intent next = shadowOf(register).getNextStartedActivity();
        // The "register" purpose is also the key suffix smsCode uses for this phone.
        assertEquals("register", next.getStringExtra("type"));

        // the code is texted and the resend link counts down from 60 s
        AuthCodeActivity auth = launch(next, AuthCodeActivity.class);
        assertEquals(phone, textOf(auth, R.id.tvPhoneNumber));
        LoginTest.waitForCode(auth, phone, "register");
        // Advancing the paused looper by 1 s runs the countdown's first tick, so 60 becomes 59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59S", textOf(auth, R.id.tvTime));
        // Another 60 s, 61 in all, runs past the end of the countdown, so the link turns back into
        // the resend text and is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取", textOf(auth, R.id.tvTime));
        assertTrue(auth.findViewById(R.id.tvTime).isEnabled());
        // The first code is kept to prove that resending replaces it.
        String first = smsCode(phone, "register");
        click(auth, R.id.tvTime);
        LoginTest.waitForCode(auth, phone, "register");
        // A resend stores a new code under the same phone and purpose key, so the lookup now gives
        // a different value.
        assertNotEquals(first, smsCode(phone, "register"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59S", textOf(auth, R.id.tvTime));

        click(auth, R.id.btnFinish);
        // An empty code is refused before anything reaches the backend.
        waitForToast("请输入验证码");
        type(auth, R.id.etValidateCode, smsCode(phone, "register"));
        click(auth, R.id.btnFinish);
        waitForToast("用户注册成功");
        // A new registration leads to VerifyActivity, not to MainActivity.
        next = waitForNext(auth, VerifyActivity.class);
        assertTrue(start.isFinishing());
        ObjectNode account = backend.find("accounts", "phoneNumber", phone);
        // New accounts start with the GUEST role.
        assertEquals("GUEST", account.get("role").asText());
        assertEquals(phone, PreferenceUtil.getInstance().getString("phoneNumber", ""));

        // ACC-08: 先进入 without verifying
        VerifyActivity verify = launch(next, VerifyActivity.class);
        // Arriving from registration shows the skip link; VerifyTest opens the screen with
        // isFromRegister false and finds it GONE.
        assertEquals(View.VISIBLE, verify.findViewById(R.id.llLogin).getVisibility());
        click(verify, R.id.llLogin);
        waitForNext(verify, MainActivity.class);
        UserProfile profile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
        assertEquals(phone, profile.getPhoneNumber());
        // Skipping leaves the profile without an identity.
        assertNull(profile.getIdentity());
    }
}
