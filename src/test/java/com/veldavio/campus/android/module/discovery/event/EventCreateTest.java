/*
 * Walks the personal-event creation screen as a student would, starting from page 1 of the events
 * main screen, then checks what the backend stored. pick and collect drive the picker dialogs:
 * pick taps a field, gathers the NumberPickers in the latest dialog, sets the last ones to the
 * given values, and confirms. The photo is supplied by writing a small PNG to the path the camera
 * intent names, then handing back RESULT_OK. A second test checks that a guest is stopped before
 * the creation screen opens.
 */
package com.veldavio.campus.android.module.discovery.event;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.fasterxml.jackson.databind.JsonNode;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.discovery.view.event.CreateEventActivity;
import com.veldavio.campus.android.module.discovery.view.event.EventMainActivity;
import com.veldavio.campus.android.module.index.model.entity.OrgTag;
import com.veldavio.campus.android.module.index.view.org.SelectOrgTagActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** EVENT-13 create a personal event, with a photo, from 校园活动. */
public class EventCreateTest extends EventTestCase {

    /** Taps the row's field, then 确定 on the picker it opens, after setting the wheels to these values (if any). */
    private static void pick(Activity create, int field, int... wheels) {
        click(create, field);
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> found = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), found);
        // Values go to the last wheels.length pickers in layout order. For example, if the dialog
        // had five wheels, 23 and 59 would go to found.get(3) and found.get(4). With no values,
        // the dialog's defaults are confirmed.
        for (int i = 0; i < wheels.length; i++) {
            found.get(found.size() - wheels.length + i).setValue(wheels[i]);
        }
        findText(picker.getWindow().getDecorView(), "确定").performClick();
    }

    /**
     * Depth-first in child order, so the list follows the order the wheels appear in the layout; a
     * NumberPicker's own children are not searched.
     */
    private static void collect(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * Needs a student account. Finishing with an empty form first is expected to give the
     * title-required toast.
     */
    @Test
    public void studentCreatesAnEventWithAPictureAndTheListShowsIt() throws Exception {
        String phone = newStudent();
        loginAs(phone);
        final EventMainActivity main = launch(new Intent(), EventMainActivity.class);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Add is tapped only after the pager is moved to page 1.
        click(main, R.id.ivAdd);
        final CreateEventActivity create = launch(waitForNext(main, CreateEventActivity.class), CreateEventActivity.class);
        click(create, R.id.tvFinish);
        waitForToast("活动标题为必填项");

        type(create, R.id.et_event_title, "湖边写生");
        type(create, R.id.et_event_address, "西湖边");
        final Intent[] tags = new Intent[1];
        // Taps llType again until the intent it starts carries a non-empty tag list; each try
        // takes a fresh intent from the shadow.
        waitFor("the types", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                click(create, R.id.llType);
                tags[0] = shadowOf(create).getNextStartedActivity();
                return !((List<?>) tags[0].getSerializableExtra("tag")).isEmpty();
            }
        });
        // The first type is expected to be 运动; the one picked is 娱乐, whose actTypeId is later
        // expected to be 3.
        assertEquals("运动", ((OrgTag) ((List<?>) tags[0].getSerializableExtra("tag")).get(0)).getLabel());
        SelectOrgTagActivity select = launch(tags[0], SelectOrgTagActivity.class);
        waitForRow((RecyclerView) select.findViewById(R.id.rvOrgTag), "娱乐").performClick();
        // Feeds the selection screen's result code and intent back to create as the result for
        // tags[0].
        shadowOf(create).receiveResult(tags[0], shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("娱乐", textOf(create, R.id.tv_event_type));

        // Only the end time's last two wheels are set, to 23 and 59. The others keep their
        // defaults, which for invited and cost type are expected to be 男生 and AA制.
        pick(create, R.id.llStartTime);
        pick(create, R.id.llEndTime, 23, 59);
        pick(create, R.id.llJoinEndTime);
        pick(create, R.id.llInvitedType);
        pick(create, R.id.llCostType);
        assertEquals("男生", textOf(create, R.id.tvInvitedType));
        assertEquals("AA制", textOf(create, R.id.tvCostType));
        type(create, R.id.et_event_num, "12");
        type(create, R.id.et_event_comment, "带上画板");

        // 拍照上传: the camera writes its picture where the screen asked (the gallery path decodes with
        // BitmapFactory.decodeFile, which this JVM refuses without --add-opens java.base/java.io).
        create.onContextItemSelected(new RoboMenuItem(1));
        Intent camera = shadowOf(create).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picture must exist at the EXTRA_OUTPUT path before the result arrives, so its
        // folders are created and an 8x8 PNG is written there.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The data intent is null; the screen has to find the picture at the path it chose.
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
        // One child in the upload area shows the photo was taken in.
        assertEquals(1, ((ViewGroup) create.findViewById(R.id.lyUploadImage)).getChildCount());

        click(create, R.id.tvFinish);
        waitForToast("活动创建成功");
        assertTrue(create.isFinishing());
        assertTrue(earned(phone, "createevent"));
        JsonNode event;
        // Holds the backend's lock while searching studentEvents.
        synchronized (backend) {
            event = backend.find("studentEvents", "title", "湖边写生");
        }
        assertEquals(idOf(phone), event.path("creatorId").asInt());
        assertEquals(3, event.path("actTypeId").asInt());
        assertEquals("男生", event.path("sex").asText());
        assertEquals(12, event.path("limit").asInt());
        // Only the start of the address is fixed; the part after the colon is not checked.
        assertTrue(event.path("picture").asText().startsWith("http://upload.example:"));
        // The creator is recorded as a member of the event with joinStatus CREATOR.
        assertEquals("CREATOR", membership(event.path("actId").asInt(), phone).path("joinStatus").asText());
        waitForRow((RecyclerView) main.findViewById(R.id.rvStudentEvent), "湖边写生");
    }

    /**
     * A guest who taps add gets a toast, and no activity is started.
     */
    @Test
    public void guestsCannotCreateEvents() throws Exception {
        loginAs(newGuest());
        EventMainActivity main = launch(new Intent(), EventMainActivity.class);
        click(main, R.id.ivAdd);
        waitForToast("游客不能发布活动，请先验证身份");
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
