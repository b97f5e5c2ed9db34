/*
 * Robolectric tests that drive the profile screen for one logged-in phone and then check three
 * places: the text on screen, the account node that `backend.find` returns, and the `UserProfile`
 * the app keeps under "userProfile". Child screens such as `ModifyInfoActivity`, `VerifyActivity`,
 * the camera and the crop do not start by themselves. The tests catch each intent with
 * `waitForNext` or the shadow's for-result queue, then either launch it or hand a result back with
 * `receiveResult`. The avatar helpers must run in order (`openCamera`, then `takePhoto`, then the
 * crop result), because each one takes the next queued request.
 */
package com.veldavio.campus.android.module.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldavio.campus.android.AppTestCase;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.me.view.ModifyInfoActivity;
import com.veldavio.campus.android.module.me.view.MyInfoActivity;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.module.user.view.VerifyActivity;
import com.veldavio.campus.android.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ME-02 view my profile, ME-03 edit sex, nickname, contact and address, ME-04 change the avatar. */
public class MyInfoTest extends AppTestCase {

    /**
     * Logs in first, so the activity is created with this phone's account as the current user.
     */
    private static MyInfoActivity openMyInfo(String phone) {
        loginAs(phone);
        return launch(new Intent(), MyInfoActivity.class);
    }

    /**
     * This is the app's local copy of the profile; the tests compare it with the server node to
     * show that both were updated.
     */
    private static UserProfile savedProfile() {
        return PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
    }

    @Test
    public void profileShowsWhatIsFilledInAndTheVerifyState() throws Exception {
        // `STUDENT_PHONE` is expected to carry these filled-in, verified values; a fresh guest
        // from `newGuest()` shows the "未填写" placeholders and the unverified state.
        MyInfoActivity student = openMyInfo(STUDENT_PHONE);
        assertEquals("小明", textOf(student, R.id.tvName));
        assertEquals("13800000001", textOf(student, R.id.tvPhone));
        assertEquals("男", textOf(student, R.id.tvSex));
        assertEquals("北苑3号楼", textOf(student, R.id.tvAddress));
        assertEquals("已验证", textOf(student, R.id.tvState));

        MyInfoActivity guest = openMyInfo(newGuest());
        assertEquals("未填写", textOf(guest, R.id.tvPhone));
        assertEquals("未填写", textOf(guest, R.id.tvAddress));
        assertEquals("未验证", textOf(guest, R.id.tvState));
        // The extra is read with a default of true, so `assertFalse` only passes if the verify
        // screen was sent `isFromRegister=false` explicitly.
        click(guest, R.id.llState);
        Intent verify = waitForNext(guest, VerifyActivity.class);
        assertFalse(verify.getBooleanExtra("isFromRegister", true));
    }

    @Test
    public void sexAndNicknameAreChangedOnTheServerAndShown() throws Exception {
        // `account` is the server's own node, so after each request the test reads it directly to
        // see what the app changed.
        ObjectNode account = backend.find("accounts", "phoneNumber", newGuest());
        MyInfoActivity myInfo = openMyInfo(account.get("phoneNumber").asText());

        click(myInfo, R.id.llSex);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // The sex dialog's wheel is found by walking the dialog's view tree; value 2 is the entry
        // expected to show "女" and to be stored as "F".
        NumberPicker wheel = findPicker(picker.getWindow().getDecorView());
        wheel.setValue(2);
        findText(picker.getWindow().getDecorView(), "确定").performClick();
        waitForToast("性别修改成功");
        assertEquals("女", textOf(myInfo, R.id.tvSex));
        assertEquals("F", account.get("sex").asText());
        assertEquals("F", savedProfile().getSex());

        click(myInfo, R.id.llName);
        Intent next = waitForNext(myInfo, ModifyInfoActivity.class);
        // `waitForNext` only yields the intent; launching it builds the edit screen with the same
        // extras the profile screen sent, and the nickname field reuses the id `etSchool`.
        ModifyInfoActivity modify = launch(next, ModifyInfoActivity.class);
        assertEquals(account.get("nickname").asText(), textOf(modify, R.id.etSchool));
        type(modify, R.id.etSchool, "新昵称");
        click(modify, R.id.tvFinish);
        waitForToast("修改昵称成功");
        assertTrue(modify.isFinishing());
        // Runs the queued main-thread work so the profile screen handles the finished edit screen
        // before its name text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("新昵称", textOf(myInfo, R.id.tvName));
        assertEquals("新昵称", account.get("nickname").asText());
        assertEquals("新昵称", savedProfile().getNickname());
    }

    @Test
    public void emptyValuesAndBadPhonesAreNotSent() throws Exception {
        ObjectNode account = backend.find("accounts", "phoneNumber", newGuest());
        MyInfoActivity myInfo = openMyInfo(account.get("phoneNumber").asText());
        click(myInfo, R.id.llPhone);
        ModifyInfoActivity contact = launch(waitForNext(myInfo, ModifyInfoActivity.class), ModifyInfoActivity.class);
        // First finish with the field untouched (empty), then with "12345", which is too short to
        // count as a phone number; each is refused with its own toast.
        click(contact, R.id.tvFinish);
        waitForToast("手机号码不能为空");
        type(contact, R.id.etSchool, "12345");
        click(contact, R.id.tvFinish);
        waitForToast("请输入有效手机号码");
        // The screen stays open and the server's contact is still "", so neither bad value was
        // sent.
        assertFalse(contact.isFinishing());
        assertEquals("", account.get("contact").asText());
    }

    /**
     * Depth-first search that returns the first `NumberPicker` in child order, or null when the
     * tree holds none; a picker is matched before its own children are searched.
     */
    private static NumberPicker findPicker(View root) {
        if (root instanceof NumberPicker) {
            return (NumberPicker) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                NumberPicker found = findPicker(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the camera from the avatar menu; returns its request. */
    private static ShadowActivity.IntentForResult openCamera(MyInfoActivity myInfo) {
        // The avatar row offers a menu; selecting item id 1 is expected to start the camera, as
        // the asserted action confirms.
        click(myInfo, R.id.llAvatar);
        myInfo.onContextItemSelected(new RoboMenuItem(1));
        // Taking the request removes it from the shadow's queue, so the crop request read later is
        // the next one.
        ShadowActivity.IntentForResult camera = shadowOf(myInfo).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        return camera;
    }

    /** Takes the photo: a small PNG written where the camera was told to put it; returns the crop request. */
    private static ShadowActivity.IntentForResult takePhoto(MyInfoActivity myInfo, ShadowActivity.IntentForResult camera)
            throws Exception {
        // The app names the output file in `EXTRA_OUTPUT`; the test acts as the camera by writing
        // a PNG there, creating the parent folder first in case it is missing.
        File file = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        file.getParentFile().mkdirs();
        // A 40×40 solid red bitmap, compressed losslessly as PNG.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The result carries no data intent, so the app has to use the file it named rather than
        // anything returned.
        shadowOf(myInfo).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(myInfo).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop is told to write to the same file, so the cropped output replaces the photo in
        // place.
        assertEquals(Uri.fromFile(file), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        return crop;
    }

    @Test
    public void avatarPhotoIsCroppedUploadedAndShown() throws Exception {
        ObjectNode account = backend.find("accounts", "phoneNumber", newGuest());
        final MyInfoActivity myInfo = openMyInfo(account.get("phoneNumber").asText());
        // No drawable before the change, so the later check can only pass through the upload.
        assertNull(((ImageView) myInfo.findViewById(R.id.ivAvatar)).getDrawable());
        ShadowActivity.IntentForResult crop = takePhoto(myInfo, openCamera(myInfo));
        File photo = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The crop "returns" without touching the file, so the uploaded bytes are exactly the PNG
        // written in `takePhoto`.
        shadowOf(myInfo).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitForToast("头像修改成功");

        String avatar = account.get("avatar").asText();
        // The message argument shows the actual URL if the prefix check fails.
        assertTrue(avatar, avatar.startsWith("http://upload.example:"));
        assertEquals(avatar, savedProfile().getAvatar());
        // Downloads the uploaded file and compares it byte for byte with the local photo, proving
        // the upload kept the content intact.
        InputStream served = new URL(avatar).openStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Reads one byte at a time until `read` returns -1 at end of stream.
        for (int b; (b = served.read()) >= 0; ) {
            bytes.write(b);
        }
        served.close();
        assertArrayEquals(Files.readAllBytes(photo.toPath()), bytes.toByteArray());
        // The image loads asynchronously, so the test polls until the view has a drawable.
        waitFor("avatar shown", () -> ((ImageView) myInfo.findViewById(R.id.ivAvatar)).getDrawable() != null);
    }

    @Test
    public void avatarIsKeptWhenTheCameraLeavesNoPhoto() throws Exception {
        ObjectNode account = backend.find("accounts", "phoneNumber", newGuest());
        MyInfoActivity myInfo = openMyInfo(account.get("phoneNumber").asText());
        ShadowActivity.IntentForResult camera = openCamera(myInfo);
        // The camera reports success but no file was ever written.
        shadowOf(myInfo).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitForToast("图片不存在");
        // Without a photo the app starts no crop and leaves the server's avatar at "".
        assertNull(shadowOf(myInfo).getNextStartedActivityForResult());
        assertEquals("", account.get("avatar").asText());
    }
}
