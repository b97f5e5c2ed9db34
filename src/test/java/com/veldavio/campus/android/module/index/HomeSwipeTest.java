/*
 * Swipes the home course card away with a synthetic finger drag and checks that it is gone while
 * the other cards stay. A refresh brings it back, and it can then be swiped again. swipeAway sends
 * one down event, ten moves and an up event to the RecyclerView. It then lets the main looper run
 * so the dismissal can finish.
 */
package com.veldavio.campus.android.module.index;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.MainActivity;
import com.veldavio.campus.android.module.index.view.IndexFragment;

import org.junit.Test;

import java.time.Duration;
import java.time.LocalDate;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** HOME-08 swiping a home card away. */
public class HomeSwipeTest extends HomeTestCase {

    /** Drags the card by its title row from the left edge of the list to the right edge, as a finger does. */
    private static void swipeAway(RecyclerView list, View card) {
        // Touches one eighth of the way down the card, inside its title row, rather than its
        // middle.
        float y = card.getTop() + card.getHeight() / 8f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 16 ms apart, spread evenly; on a 1000 px list, move i lands at 5 + 99 × i,
            // so the tenth lands at 995, the width minus 5.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 16 * i, MotionEvent.ACTION_MOVE,
                    5 + (list.getWidth() - 10) * i / 10f, y, 0));
        }
        // The up event comes at 176 ms, one 16 ms step after the last move at 160 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 176, MotionEvent.ACTION_UP, list.getWidth() - 5, y, 0));
        // One second of main-looper time lets the swipe animation and the removal complete before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aSwipedCardIsGoneUntilTheNextReloadAndSwipingStillWorksAfterIt() throws Exception {
        MainActivity main = startMain(STUDENT_PHONE);
        final View root = main.getWindow().getDecorView();
        final String title = dayTitle(LocalDate.now()) + "课程";
        waitFor("course card", () -> findText(root, title) != null && findText(root, "摄影协会") != null);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);

        swipeAway(list, itemOf(findText(root, title)));
        assertNull(findText(root, title));
        // Only the swiped card goes; the org card stays.
        assertNotNull(findText(root, "摄影协会"));

        IndexFragment home = (IndexFragment) main.getSupportFragmentManager().getFragments().get(0);
        home.onRefresh(SwipyRefreshLayoutDirection.TOP);
        waitFor("course card back", () -> findText(root, title) != null);
        // A second swipe on the reloaded card checks that swiping still works after a reload.
        swipeAway(list, itemOf(findText(root, title)));
        assertNull(findText(root, title));
    }
}
