/*
 * Checks the Me tab: its header shows the logged-in profile, each row starts its own screen, and
 * the header follows profile changes when the main screen resumes. The tab is reached by tapping
 * the tab view that holds the 我的 label. The MeFragment is then found among the main screen's
 * fragments.
 */
package com.veldavio.campus.android.module.me;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.veldavio.campus.android.AppTestCase;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.MainActivity;
import com.veldavio.campus.android.module.me.view.ExchangedActivity;
import com.veldavio.campus.android.module.me.view.MeFragment;
import com.veldavio.campus.android.module.me.view.MyEventActivity;
import com.veldavio.campus.android.module.me.view.MyInfoActivity;
import com.veldavio.campus.android.module.me.view.MyLikeActivity;
import com.veldavio.campus.android.module.me.view.SettingsActivity;
import com.veldavio.campus.android.module.me.view.inform.InformMainActivity;
import com.veldavio.campus.android.module.me.view.message.MessageActivity;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** ME-01: the Me tab's profile header and its rows. */
public class MeTabTest extends AppTestCase {

    @Test
    public void meTabShowsTheProfileAndItsRowsOpenTheirScreens() throws Exception {
        // The returned profile is used later, both to build the expected grade text and to store a
        // changed nickname.
        UserProfile profile = loginAs(STUDENT_PHONE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The label sits two levels below the clickable tab view, hence two getParent calls.
        View tab = (View) findText(main.findViewById(R.id.tabs), "我的").getParent().getParent();
        tab.performClick();
        // Idling the main looper lets the tab switch and its fragment transaction run.
        shadowOf(Looper.getMainLooper()).idle();
        MeFragment me = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // The loop keeps the last MeFragment found, so `me` stays null only if none is
            // attached.
            me = fragment instanceof MeFragment ? (MeFragment) fragment : me;
        }
        assertNotNull(me);
        View root = me.getView();
        assertEquals("小明", textOf(root, R.id.tvName));
        // The grade line is the profile's level, then /积分, then the score. For a score of 120, it
        // ends in /积分120.
        assertEquals(profile.getScoreLevel() + "/积分" + profile.getScore(), textOf(root, R.id.tvGrade));

        int[] rows = {R.id.llMyInfo, R.id.llMyEvent, R.id.llInform, R.id.llMyMsg, R.id.llExchanged, R.id.llMyLike,
                R.id.llSetting};
        Class<?>[] screens = {MyInfoActivity.class, MyEventActivity.class, InformMainActivity.class,
                MessageActivity.class, ExchangedActivity.class, MyLikeActivity.class, SettingsActivity.class};
        // rows[i] must start screens[i]. getNextStartedActivity takes each recorded Intent off the
        // queue, so every check sees the Intent from its own click.
        for (int i = 0; i < rows.length; i++) {
            root.findViewById(rows[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }

        // back from a screen that changed the profile, the header shows the change
        profile.setNickname("明明");
        PreferenceUtil.getInstance().putObject("userProfile", profile);
        // Pausing and resuming makes the fragment read the stored profile again, which shows the
        // new nickname without rebuilding the screen.
        controller.pause().resume();
        assertEquals("明明", textOf(root, R.id.tvName));
    }
}
