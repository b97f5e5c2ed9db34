/*
 * Tests account settings: rebinding the phone with a texted code, changing the password, opening
 * another user's profile from a chat room, and being signed out when the same chat user logs in
 * elsewhere. Most flows start from openSettings and move screen to screen through waitForNext and
 * recorded intents. Results are checked in the stored preferences, and the phone and password
 * flows finish with a real login through logInWorks. Validation toasts are checked in the order
 * the screens test their inputs.
 */
package com.veldavio.campus.android.module.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.MainActivity;
import com.veldavio.campus.android.module.index.view.ChatRoomActivity;
import com.veldavio.campus.android.module.me.view.SettingsActivity;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.module.user.view.AuthCodeActivity;
import com.veldavio.campus.android.module.user.view.ChangePhoneActivity;
import com.veldavio.campus.android.module.user.view.LoginActivity;
import com.veldavio.campus.android.module.user.view.ModifyPwdActivity;
import com.veldavio.campus.android.module.user.view.OtherUserInfoActivity;
import com.veldavio.campus.android.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ACC-11 change the bound phone, ACC-12 change password, ACC-13 another user's profile, ACC-17 kicked out. */
public class AccountSettingsTest extends UserTestCase {

    /** Settings of a new account, logged in. */
    private static SettingsActivity openSettings(String phone) {
        // Signs in first, so the settings screen opens for this account.
        loginAs(phone);
        return launch(new Intent(), SettingsActivity.class);
    }

    private static void logInWorks(String phone, String password) throws Exception {
        LoginActivity login = launch(new Intent(), LoginActivity.class);
        // Empty loop body: it drains start requests recorded before the login, so waitForNext
        // below sees only the start made by logging in.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // screens started before this login
        }
        type(login, R.id.etPhoneNumber, phone);
        type(login, R.id.etPassword, password);
        click(login, R.id.btnLogin);
        // A started MainActivity is the sign of a successful login.
        waitForNext(login, MainActivity.class);
    }

    @Test
    public void boundPhoneIsChangedWithTheCodeTextedToTheNewNumber() throws Exception {
        String phone = newGuest();
        SettingsActivity settings = openSettings(phone);
        click(settings, R.id.llChange);
        ChangePhoneActivity change = launch(waitForNext(settings, ChangePhoneActivity.class), ChangePhoneActivity.class);
        // Five digits fail the number check, and the account's own number fails the same-number
        // check after it.
        type(change, R.id.etPhoneNumber, "12345");
        click(change, R.id.btnChangePhone);
        waitForToast("请输入有效手机号码");
        type(change, R.id.etPhoneNumber, phone);
        click(change, R.id.btnChangePhone);
        waitForToast("输入的手机号码与原号码相同，请重新输入");

        String newPhone = freshPhone();
        type(change, R.id.etPhoneNumber, newPhone);
        click(change, R.id.btnChangePhone);
        // The code screen is started for a result, so the change screen waits for its outcome.
        ShadowActivity.IntentForResult forResult = shadowOf(change).getNextStartedActivityForResult();
        assertEquals(AuthCodeActivity.class.getName(), forResult.intent.getComponent().getClassName());
        final AuthCodeActivity auth = launch(forResult.intent, AuthCodeActivity.class);
        final String sent = newPhone;
        waitFor("code texted", () -> smsCode(sent, "rebind") != null);
        String code = smsCode(newPhone, "rebind");
        // The wrong code is chosen to differ from the real one: a texted 000000 gives 111111, and
        // anything else gives 000000.
        type(auth, R.id.etValidateCode, code.equals("000000") ? "111111" : "000000");
        click(auth, R.id.btnFinish);
        waitForToast("验证码错误");
        type(auth, R.id.etValidateCode, code);
        click(auth, R.id.btnFinish);
        waitForToast("重新绑定手机成功");
        assertTrue(auth.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        // Handing RESULT_OK back is what makes the change screen finish.
        shadowOf(change).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        assertTrue(change.isFinishing());
        // Both the stored profile and the separate phoneNumber preference hold the new number.
        assertEquals(newPhone, PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class).getPhoneNumber());
        assertEquals(newPhone, PreferenceUtil.getInstance().getString("phoneNumber", ""));

        logInWorks(newPhone, PASSWORD);
        // The old number finds no account any more, so the existing row was renumbered rather than
        // a second one added.
        assertNull(backend.find("accounts", "phoneNumber", phone));
    }

    @Test
    public void passwordIsChangedOnlyWithTheRightOldOne() throws Exception {
        String phone = newGuest();
        SettingsActivity settings = openSettings(phone);
        click(settings, R.id.llModifyPwd);
        ModifyPwdActivity modify = launch(waitForNext(settings, ModifyPwdActivity.class), ModifyPwdActivity.class);
        type(modify, R.id.etOldPwd, PASSWORD);
        type(modify, R.id.etNewPwd, "abc12");
        type(modify, R.id.etConfirmPwd, "abc12");
        // abc12 has five characters, so the length check (6 to 12) fails first.
        click(modify, R.id.btnModifyPwd);
        waitForToast("请输入6-12新密码");
        type(modify, R.id.etNewPwd, "abc123");
        click(modify, R.id.btnModifyPwd);
        waitForToast("新密码两次输入不一致");
        // With lengths and confirmation now valid, only the wrong old password remains, and the
        // screen stays open.
        type(modify, R.id.etOldPwd, "654321");
        type(modify, R.id.etConfirmPwd, "abc123");
        click(modify, R.id.btnModifyPwd);
        waitForToast("原密码错误");
        assertFalse(modify.isFinishing());

        type(modify, R.id.etOldPwd, PASSWORD);
        click(modify, R.id.btnModifyPwd);
        waitForToast("密码修改成功");
        assertTrue(modify.isFinishing());
        // Logging in with the new password shows the change reached the server.
        logInWorks(phone, "abc123");
    }

    @Test
    public void chatAvatarOpensTheSendersProfile() throws Exception {
        loginAs(TEACHER_PHONE);
        EMMessage fromStudent = EMMessage.createTxtSendMessage("大家好", "room-acc13");
        // This message carries accountId 1, while the second has no accountId, so tapping that
        // sender gives the no-profile toast.
        fromStudent.setFrom("hx1");
        fromStudent.setAttribute("senderNikeName", "小明");
        fromStudent.setAttribute("accountId", 1);
        EMClient.getInstance().chatManager().sendMessage(fromStudent);
        EMMessage fromNobody = EMMessage.createTxtSendMessage("有人吗", "room-acc13");
        fromNobody.setFrom("visitor");
        fromNobody.setAttribute("senderNikeName", "过客");
        EMClient.getInstance().chatManager().sendMessage(fromNobody);

        Intent intent = new Intent().putExtra("userId", "room-acc13").putExtra("chatType", 3)
                .putExtra("isFromFragment", false).putExtra("receiverNickName", "校园聊天室")
                .putExtra("isAnonymous", false).putExtra("accountId", 2);
        ChatRoomActivity room = launch(intent, ChatRoomActivity.class);
        findText(room.getWindow().getDecorView(), "过客").performClick();
        waitForToast("暂无该用户资料");
        findText(room.getWindow().getDecorView(), "小明").performClick();
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(OtherUserInfoActivity.class.getName(), next.getComponent().getClassName());

        final OtherUserInfoActivity other = launch(next, OtherUserInfoActivity.class);
        // A short idle lets the profile screen start its requests before the comments are polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor("comments", () -> findText(other.getWindow().getDecorView(), "加油！") != null);
        ObjectNode student = backend.find("accounts", "accountId", "1");
        assertEquals("小明", textOf(other, R.id.tvName));
        // The score line is built as the account's scoreLevel, "/积分", then its score.
        assertEquals(student.get("scoreLevel").asText() + "/积分" + student.get("score").asInt(), textOf(other, R.id.tvScore));
        assertTrue(findText(other.getWindow().getDecorView(), "摄影协会") != null);
        assertTrue(findText(other.getWindow().getDecorView(), "原文:东山大学举办秋季运动会") != null);
    }

    @Test
    public void loginOfTheSameChatUserElsewhereAsksToLogInAgain() throws Exception {
        String phone = newGuest();
        String hxChat = backend.find("accounts", "phoneNumber", phone).get("hxChat").asText();
        SettingsActivity settings = openSettings(phone);
        // The first login connects this device; the second login of the same chat user, below,
        // stands for another phone and raises the dialog.
        EMClient.getInstance().login(hxChat, "HX_PASSWORD_PLACEHOLDER", NO_CALLBACK);

        // the same user signs in on another phone
        EMClient.getInstance().login(hxChat, "HX_PASSWORD_PLACEHOLDER", NO_CALLBACK);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming the dialog disconnects chat, clears the access token and stored profile, and
        // sends the user to login.
        dialog.findViewById(R.id.llSave).performClick();
        assertFalse(EMClient.getInstance().isConnected());
        assertEquals("", PreferenceUtil.getInstance().getString("accessToken", ""));
        assertNull(PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class));
        waitForNext(settings, LoginActivity.class);
        assertTrue(settings.isFinishing());
    }
}
