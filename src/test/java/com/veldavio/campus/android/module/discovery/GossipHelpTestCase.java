package com.veldavio.campus.android.module.discovery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.veldavio.campus.android.AppTestCase;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the revelation and help tests share: fresh students, tapping list rows, and photos from the camera. */
public abstract class GossipHelpTestCase extends AppTestCase {

    /** A new verified student of campus 1 (password 123456). */
    protected static String newStudent() {
        synchronized (backend) {
            String phone = newGuest();
            ObjectNode account = backend.find("accounts", "phoneNumber", phone);
            ObjectNode student = backend.find("accounts", "phoneNumber", STUDENT_PHONE);
            account.put("role", "STUDENT");
            account.put("nickname", "新同学" + account.get("accountId").asInt());
            account.put("bangbangRemind", false);
            account.set("identity", student.get("identity").deepCopy());
            return phone;
        }
    }

    protected static int accountId(String phone) {
        return backend.find("accounts", "phoneNumber", phone).get("accountId").asInt();
    }

    /** The list row (a child of a RecyclerView or ListView) that shows this text, or null. */
    protected static View rowOf(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        while (view != null && !(view.getParent() instanceof RecyclerView) && !(view.getParent() instanceof AdapterView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    /** Waits until a row showing this text is on screen, then taps it as a user does. */
    protected static void tapRow(final Activity activity, final String text) throws Exception {
        waitFor("row " + text, () -> rowOf(activity, text) != null);
        View row = rowOf(activity, text);
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            list.performItemClick(row, list.getPositionForView(row), 0);
        } else {
            row.performClick();
        }
    }

    /** A small picture written to this file. */
    protected static File writePng(File file) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }

    /** Picks "拍照上传" in the upload menu; the camera writes a picture where the screen asked and returns OK. */
    protected static void takePhoto(Activity screen) throws IOException {
        screen.onContextItemSelected(new RoboMenuItem(1));
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull(camera);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePng(new File(output.getPath()));
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }
}
