/*
 * Robolectric tests of the identity form: picking or typing a school, then submitting name and
 * student number. The form checks its fields in order: school, name, number, then the backend
 * match. Each check is shown by its toast. The school pickers finish and hand their value back
 * asynchronously, so the tests poll the school field through schoolIs. Success changes both the
 * saved profile and the backend account.
 */
package com.veldavio.campus.android.module.user;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.MainActivity;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.module.user.view.InputSchoolActivity;
import com.veldavio.campus.android.module.user.view.SelectSchoolActivity;
import com.veldavio.campus.android.module.user.view.VerifyActivity;
import com.veldavio.campus.android.util.PreferenceUtil;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ACC-07 verify identity, ACC-09 pick a school, ACC-10 type a school. */
public class VerifyTest extends UserTestCase {

    private static VerifyActivity openVerify(String phone) {
        loginAs(phone);
        // With isFromRegister false the screen is opened as from the app rather than after
        // registering, and the skip link is hidden.
        return launch(new Intent().putExtra("isFromRegister", false), VerifyActivity.class);
    }

    @Test
    public void pickedSchoolNameAndNumberVerifyTheAccount() throws Exception {
        String phone = newGuest();
        VerifyActivity verify = openVerify(phone);
        assertEquals(View.GONE, verify.findViewById(R.id.llLogin).getVisibility());
        // An empty form is refused first for its missing school.
        click(verify, R.id.tvFinish);
        waitForToast("请选择学校");

        // ACC-09: the campus list, a tap fills the school
        click(verify, R.id.llSchool);
        final SelectSchoolActivity select = launch(shadowOf(verify).getNextStartedActivity(), SelectSchoolActivity.class);
        final RecyclerView list = (RecyclerView) select.findViewById(R.id.rvSchool);
        waitFor("campus list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two rows are read below, so the test waits until at least two are laid out.
                return list.getChildCount() > 1;
            }
        });
        // The list shows one row per campus in the backend.
        assertEquals(backend.table("campuses").size(), list.getAdapter().getItemCount());
        assertEquals("西湖理工学院", textOf(list.getChildAt(1), R.id.tvSchool));
        assertEquals("东山大学", textOf(list.getChildAt(0), R.id.tvSchool));
        // A tap on a row finishes the picker and hands that school back to the form.
        list.getChildAt(0).performClick();
        assertTrue(select.isFinishing());
        waitFor("school filled", schoolIs(verify, "东山大学"));

        click(verify, R.id.tvFinish);
        waitForToast("请填写姓名");
        type(verify, R.id.etName, "张伟");
        click(verify, R.id.tvFinish);
        waitForToast("请填写学号");
        // This number does not match this school and name in the backend, so the match check
        // refuses it.
        type(verify, R.id.etStudentId, "2016009");
        click(verify, R.id.tvFinish);
        waitForToast("身份信息不匹配，请检查学校、姓名和学号");
        type(verify, R.id.etStudentId, "2016002");
        click(verify, R.id.tvFinish);
        waitForToast("身份验证成功");
        waitForNext(verify, MainActivity.class);
        UserProfile profile = PreferenceUtil.getInstance().getObject("userProfile", UserProfile.class);
        // Verifying turns the guest into a STUDENT.
        assertEquals("STUDENT", profile.getRole());
        assertEquals("2016002", profile.getIdentity().getAccountNumber());
        ObjectNode account = backend.find("accounts", "phoneNumber", phone);
        // The backend stores the picked school under identity.campus.
        assertEquals("东山大学", account.path("identity").path("campus").asText());

        // a verified user sees the identity read-only, with nothing to submit
        verify = launch(new Intent().putExtra("isFromRegister", false), VerifyActivity.class);
        assertEquals("东山大学", textOf(verify, R.id.tvSchool));
        assertEquals("张伟", textOf(verify, R.id.etName));
        // assertNotEquals accepts both GONE and INVISIBLE.
        assertNotEquals(View.VISIBLE, verify.findViewById(R.id.tvFinish).getVisibility());
        assertFalse(verify.findViewById(R.id.llSchool).isEnabled());
    }

    @Test
    public void typedSchoolFillsTheFieldAndClosesBothPickers() throws Exception {
        VerifyActivity verify = openVerify(newGuest());
        click(verify, R.id.llSchool);
        SelectSchoolActivity select = launch(shadowOf(verify).getNextStartedActivity(), SelectSchoolActivity.class);
        // The typing screen is opened from the picker, not from the form.
        click(select, R.id.tvInputSchool);
        InputSchoolActivity input = launch(shadowOf(select).getNextStartedActivity(), InputSchoolActivity.class);
        click(input, R.id.tvFinish);
        waitForToast("学校名称不能为空");
        type(input, R.id.etSchool, "北方学院");
        click(input, R.id.tvFinish);
        waitFor("school filled", schoolIs(verify, "北方学院"));
        assertTrue(input.isFinishing());
        // A typed school closes the typing screen and the picker beneath it.
        assertTrue(select.isFinishing());
    }

    private static Callable<Boolean> schoolIs(final VerifyActivity verify, final String school) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return school.equals(textOf(verify, R.id.tvSchool));
            }
        };
    }
}
