/*
 * Robolectric tests of list screens that share a title bar, a hidden search bar and a back arrow.
 * Each activity is opened with no extras, its controls are clicked, and the tests check bar
 * visibility and whether the activity finishes. The last test puts its own listener on the
 * resource adapter to see which index a tapped row reports.
 */
package com.mirezo.freemeso.main.services;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.adapter.ResourceListAdapter;
import com.mirezo.freemeso.main.my.MyCustomActivity;
import com.mirezo.freemeso.main.my.MyGreenStoneActivity;
import com.mirezo.freemeso.main.resources.ResourceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    /**
     * Creates, starts and resumes the activity with no extras, so every screen here is tested in
     * its default mode.
     */
    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    @Test
    public void searchScreensSwitchToTheSearchBarAndCloseOnCancelOnlyWhenEmpty() {
        for (Class<? extends Activity> type : Arrays.asList(ServiceSearchActivity.class, ResourceListActivity.class)) {
            Activity activity = open(type);
            View title = activity.findViewById(R.id.ll_title), search = activity.findViewById(R.id.ll_search);
            assertEquals(View.VISIBLE, title.getVisibility());
            assertEquals(View.GONE, search.getVisibility());
            // The delete control swaps the bars: the title bar goes and the search bar shows.
            activity.findViewById(R.id.tv_delete).performClick();
            assertEquals(View.GONE, title.getVisibility());
            assertEquals(View.VISIBLE, search.getVisibility());

            // While the field has text, this button reads as search, and clicking it keeps the
            // screen open. Only with an empty field does the same button finish the activity.
            TextView cancel = activity.findViewById(R.id.tv_cancel);
            ((EditText) activity.findViewById(R.id.et_search)).setText("风机");
            assertEquals("搜索", cancel.getText().toString());
            cancel.performClick();
            assertFalse(activity.isFinishing());
            ((EditText) activity.findViewById(R.id.et_search)).setText("");
            cancel.performClick();
            assertTrue(type.getSimpleName(), activity.isFinishing());
        }
    }

    @Test
    public void backArrowsCloseTheirScreens() {
        for (Class<? extends Activity> type : Arrays.asList(ServiceSearchActivity.class, ResourceListActivity.class,
                MyCustomActivity.class, MyGreenStoneActivity.class)) {
            Activity activity = open(type);
            activity.findViewById(R.id.iv_back).performClick();
            assertTrue(type.getSimpleName(), activity.isFinishing());
        }
    }

    @Test
    public void aTappedResourceRowReachesTheListenerWithItsIndex() {
        Activity activity = open(ResourceListActivity.class);
        RecyclerView rv = activity.findViewById(R.id.rv_content);
        // A one-element array lets the lambda record the index it was given. The starting value -1
        // means no callback came.
        int[] tapped = {-1};
        ((ResourceListAdapter) rv.getAdapter()).setLayoutTypeLister(index -> tapped[0] = index);
        // Rows exist only after measure and layout. The third row, at index 2, must report index
        // 2.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.getChildAt(2).performClick();
        assertEquals(2, tapped[0]);
    }
}
