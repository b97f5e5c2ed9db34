package com.veldavio.campus.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hyphenate.EMCallBack;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.JsonUtil;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.stub.BackendServer;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, started once in this JVM on 127.0.0.1:21310.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {

    /** The seeded accounts' password, as a user types it. */
    protected static final String PASSWORD = "123456";
    protected static final String STUDENT_PHONE = "13800000001";
    protected static final String TEACHER_PHONE = "13800000002";

    protected static BackendServer backend;

    /** A chat callback for calls whose outcome the test reads elsewhere. */
    protected static final EMCallBack NO_CALLBACK = new EMCallBack() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onProgress(int progress, String status) {
        }

        @Override
        public void onError(int code, String error) {
        }
    };

    @BeforeClass
    public static void startBackend() throws IOException {
        backend = BackendServer.start();
    }

    /** Each test starts as a fresh install: PreferenceUtil keeps one instance for the whole JVM, so empty it. */
    @org.junit.Before
    public void clearPreferences() throws Exception {
        java.lang.reflect.Field field = PreferenceUtil.class.getDeclaredField("preferences");
        field.setAccessible(true);
        ((android.content.SharedPreferences) field.get(PreferenceUtil.getInstance())).edit().clear().commit();
    }

    /**
     * Lets the app's background work of this test end here (TaskManager's workers, OkHttp's calls), so that none
     * of it reaches the main looper while the next test sets up.
     */
    @org.junit.After
    public void letBackgroundWorkFinish() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        boolean working = true;
        while (working && System.currentTimeMillis() < end) {
            working = false;
            for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                boolean appWork = entry.getKey().getName().startsWith("OkHttp http");
                for (StackTraceElement frame : entry.getValue()) {
                    appWork |= frame.getClassName().startsWith("com.veldavio.campus.android.base.http.TaskManager");
                }
                if (appWork) {
                    working = true;
                    entry.getKey().join(Math.max(1, end - System.currentTimeMillis()));
                }
            }
            // what the finished work handed to the main looper runs now, and may start more
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int serial;

    /** A phone number no account has yet. */
    protected static String freshPhone() {
        synchronized (backend) {
            String phone;
            do {
                phone = String.format("139%08d", (System.currentTimeMillis() / 10 + serial++) % 100000000L);
            } while (backend.find("accounts", "phoneNumber", phone) != null);
            return phone;
        }
    }

    /** A new unverified account (password 123456), as one just registered. */
    protected static String newGuest() {
        synchronized (backend) {
            String phone = freshPhone();
            ObjectNode account = backend.find("accounts", "phoneNumber", "13800000003").deepCopy();
            int id = backend.nextId("accounts", "accountId");
            account.put("accountId", id);
            account.put("phoneNumber", phone);
            account.put("hxChat", "hx" + id);
            backend.table("accounts").add(account);
            return phone;
        }
    }

    /**
     * Signs the account in as a finished login leaves it: the stand-in issues a token, and the app's
     * preferences hold it with the profile.
     */
    protected static UserProfile loginAs(String phone) {
        ObjectNode account = backend.find("accounts", "phoneNumber", phone);
        PreferenceUtil.getInstance().putString("accessToken", backend.issueToken(account));
        PreferenceUtil.getInstance().putString("phoneNumber", phone);
        UserProfile profile = JsonUtil.parseObject(account.toString(), UserProfile.class);
        PreferenceUtil.getInstance().putObject("userProfile", profile);
        return profile;
    }

    /** Grants what WelcomeActivity asks for, as a user taps Allow. */
    protected static void grantPermissions() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.CALL_PHONE);
    }

    /** Lets the main looper and the app's worker threads run until the condition holds (10 s at most). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(40);
        }
        fail("timed out waiting for " + what);
    }

    protected static <T extends Activity> T launch(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the activity has started another one, and returns that intent. */
    protected static Intent waitForNext(final Activity from, Class<? extends Activity> expected) throws Exception {
        waitFor(expected.getSimpleName() + " started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ShadowToast.reset();
    }

    protected static String textOf(Activity activity, int id) {
        return textOf(activity.getWindow().getDecorView(), id);
    }

    protected static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The first TextView under root that shows this text, or null. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Writes what the activity shows to target/screens/<name>.png. */
    protected static void saveScreen(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
