package com.veldavio.campus.android.module.discovery;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veldavio.campus.android.AppTestCase;
import com.veldavio.campus.android.module.MainActivity;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** What the roll call and score tests share: opening a screen from the main tabs, and list rows. */
abstract class RollScoreTestCase extends AppTestCase {

    /** Signs in, starts the main screen and taps the row with this id on its tabs; returns the screen it opens. */
    static Intent tapOnMain(String phone, int rowId) {
        loginAs(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(rowId).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Waits until the list under root shows at least n rows, and returns it. */
    static RecyclerView rows(View root, int id, final int n) throws Exception {
        final RecyclerView list = (RecyclerView) root.findViewById(id);
        waitFor(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= n
                && list.getChildCount() >= n);
        return list;
    }

    static View row(RecyclerView list, int position) {
        return list.getLayoutManager().findViewByPosition(position);
    }
}
