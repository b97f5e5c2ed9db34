/*
 * Walks through creating an organisation and through buying an organisation icon. The create test
 * submits the form after each field to hit each required-field toast in turn. It fills the tag and
 * icon through their picker screens, passing each picker's result back with returnTo, then checks
 * the stored org in the backend. The buy test starts a 60-point student on a 500-point icon, which
 * is refused, then buys a cheaper one. It checks the score, the owner row and the picker's
 * own-icon count afterwards. iconPicker repeats the icon tap until the started intent carries both
 * icon lists.
 */
package com.veldavio.campus.android.module.index;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.index.model.entity.OrgTag;
import com.veldavio.campus.android.module.index.view.org.AllOrgActivity;
import com.veldavio.campus.android.module.index.view.org.CreateOrgActivity;
import com.veldavio.campus.android.module.index.view.org.SelectOrgIconActivity;
import com.veldavio.campus.android.module.index.view.org.SelectOrgTagActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrgCreateTest extends OrgTestCase {

    /** ORG-16 with ORG-17: the form asks for each field, the tag and icon pickers fill it, the org is created. */
    @Test
    public void createOrganisationWithPickedTagAndIcon() throws Exception {
        // The new student has score 0.
        ObjectNode student = newStudent(0);
        loginAs(student.get("phoneNumber").asText());
        AllOrgActivity all = launch(new Intent(), AllOrgActivity.class);
        // Waits until the org list has shown 摄影协会 before using the add button.
        waitForText(all, "摄影协会");
        click(all, R.id.ivAdd);
        CreateOrgActivity create = launch(waitForNext(all, CreateOrgActivity.class), CreateOrgActivity.class);
        click(create, R.id.tvFinish);
        waitForToast("组织名称为必填项");
        // The name 摄影协会 already exists, but it is only refused at the final submit, after every
        // other field is filled.
        type(create, R.id.etOrgName, "摄影协会");
        click(create, R.id.tvFinish);
        waitForToast("组织标签为必选项");

        click(create, R.id.llOrgTag);
        Intent pickTag = waitForNext(create, SelectOrgTagActivity.class);
        // The tag picker receives 4 tags in its "tag" extra.
        assertEquals(4, ((List<?>) pickTag.getSerializableExtra("tag")).size());
        SelectOrgTagActivity tags = launch(pickTag, SelectOrgTagActivity.class);
        clickRow(tags, "学术");
        // Picking a row finishes the picker at once, with the picked OrgTag under "orgTag" in its
        // result.
        assertTrue(tags.isFinishing());
        assertEquals("学术", ((OrgTag) shadowOf(tags).getResultIntent().getSerializableExtra("orgTag")).getLabel());
        // Robolectric does not pass results between activities by itself, so returnTo hands this
        // one back.
        returnTo(create, pickTag, tags);
        assertEquals("学术", textOf(create, R.id.tvOrgTagValue));
        click(create, R.id.tvFinish);
        waitForToast("组织图标为必选项");

        Intent pickIcon = iconPicker(create);
        SelectOrgIconActivity icons = launch(pickIcon, SelectOrgIconActivity.class);
        GridView own = icons.findViewById(R.id.gvOwnIcon);
        // A new student's own-icon grid holds 2 icons.
        waitFor("own icons", () -> own.getChildCount() == 2);
        // Position 1 is the second icon, which the check at the end matches to the orgIcons row
        // with iconId "2".
        own.performItemClick(own.getChildAt(1), 1, 1);
        assertTrue(icons.isFinishing());
        returnTo(create, pickIcon, icons);
        click(create, R.id.tvFinish);
        waitForToast("组织描述为必填项");

        type(create, R.id.etOrgContent, "仰望星空");
        // The cipher is stored as the org's watchword, as the check at the end shows.
        type(create, R.id.etOrgCipher, "2046");
        click(create, R.id.tvFinish);
        waitForToast("该组织名称已存在");
        type(create, R.id.etOrgName, "天文爱好者");
        click(create, R.id.tvFinish);
        waitForToast("创建成功");
        assertTrue(create.isFinishing());
        // A successful create posts a single 1 to homeMessages.
        assertEquals(Arrays.asList(1), homeMessages);
        JsonNode org = backend.find("organizations", "orgName", "天文爱好者");
        assertEquals("学术", org.get("label").asText());
        assertEquals(backend.find("orgIcons", "iconId", "2").get("icon").asText(), org.get("orgIcon").asText());
        assertEquals("2046", org.get("watchword").asText());
        // statusIn reads the student's membership status in the stored org; the creator must get
        // CREATOR.
        assertEquals("CREATOR", statusIn((ObjectNode) org, student));
    }

    /** ORG-18: buying an icon needs enough score; a bought icon is paid with score and returned as the pick. */
    @Test
    public void buyOrganisationIcon() throws Exception {
        // 60 points covers the cheaper icon, which costs 50 since 10 are left after buying it, but
        // not the 500-point one.
        ObjectNode student = newStudent(60);
        loginAs(student.get("phoneNumber").asText());
        CreateOrgActivity create = launch(new Intent(), CreateOrgActivity.class);
        Intent pickIcon = iconPicker(create);
        SelectOrgIconActivity icons = launch(pickIcon, SelectOrgIconActivity.class);
        GridView buy = icons.findViewById(R.id.gvBuyIcon);
        waitFor("icons to buy", () -> buy.getChildCount() == 2);
        assertEquals("500", textOf(buy.getChildAt(1), R.id.tv_team_icon_score));
        // The 500-point icon is refused with a toast.
        buy.performItemClick(buy.getChildAt(1), 1, 1);
        waitForToast("积分不够");

        buy.performItemClick(buy.getChildAt(0), 0, 0);
        // The affordable icon opens a confirm dialog, and llSave confirms the purchase.
        ShadowDialog.getLatestDialog().findViewById(R.id.llSave).performClick();
        waitForToast("图标购买成功");
        Intent result = shadowOf(icons).getResultIntent();
        // The result marks a bought pick, isSelectOwn false, at position 0 of the buy list.
        assertFalse(result.getBooleanExtra("isSelectOwn", true));
        assertEquals(0, result.getIntExtra("selectPos", -1));
        // Reads the student node and the owner table under the backend's lock.
        synchronized (backend) {
            assertEquals(10, student.get("score").asInt());
            // The bought icon is recorded under iconId 3 for this account.
            assertEquals(3, backend.find("orgIconOwners", "accountId", student.get("accountId").asText())
                    .get("iconId").asInt());
        }
        returnTo(create, pickIcon, icons);
        // The own-icon list grows from 2 to 3 with the bought icon.
        assertEquals(3, ((List<?>) iconPicker(create).getSerializableExtra("ownOrgIconList")).size());
    }

    /** Taps llOrgIcon once the icons are loaded; returns the picker's intent. */
    private static Intent iconPicker(final CreateOrgActivity create) throws Exception {
        final Intent[] started = new Intent[1];
        // Each poll taps again and takes the newest started intent; it succeeds once that intent
        // carries both icon lists.
        waitFor("icons loaded", () -> {
            click(create, R.id.llOrgIcon);
            started[0] = shadowOf(create).getNextStartedActivity();
            return started[0].getSerializableExtra("ownOrgIconList") != null
                    && started[0].getSerializableExtra("buyOrgIconList") != null;
        });
        return started[0];
    }

    /** Hands a picker's result back to the screen that started it. */
    private static void returnTo(Activity caller, Intent request, Activity picker) {
        // Copies the picker's result code and result intent into the caller's result handling.
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
