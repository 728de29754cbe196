/*
 * Tests the share dialogs under Robolectric by finding the latest dialog's platform list, clicking
 * a row and checking what reaches the callbacks. The listener turns every callback into a string
 * in results, so one joined string shows which callbacks ran and in what order.
 */
package com.mirezo.threelib.share;

import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    private final List<String> results = new ArrayList<>();
    private final PlatformActionListener listener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> values) {
            results.add(platform.getName() + " " + values.get("titleUrl"));
        }

        @Override
        public void onError(Platform platform, int action, Throwable error) {
            results.add("error");
        }

        @Override
        public void onCancel(Platform platform, int action) {
            results.add("cancel");
        }
    };

    private static RecyclerView shownPlatforms() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rv = dialog.findViewById(R.id.rv);
        // Rows exist only after measure and layout; the 1000 by 200 box is large enough to lay out
        // the rows these tests click.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 200);
        return rv;
    }

    @Test
    public void aFlagShowsItsOnePlatformAndTheShareReachesTheListener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The flag limits the dialog to one platform, which is why only one row is shown below.
        ShareUtil.getInstance().setPaltFormShowFlag(ShareUtil.FLAG_QZONE);
        ShareUtil.getInstance().shareFromCenter(activity, "http://127.0.0.1/p/1", "FreeMeso", "踏勘报告", null, listener);

        RecyclerView rv = shownPlatforms();
        assertEquals(1, rv.getChildCount());
        rv.getChildAt(0).performClick();
        // Runs the posted share result so the listener has been called before results is read.
        ShadowLooper.idleMainLooper();
        assertEquals("QZone http://127.0.0.1/p/1", String.join(",", results));
    }

    @Test
    public void eachDialogKeepsItsOwnClickListenerAndAllItsAddedItems() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        // The first dialog is built with a click listener but never shown.
        ShareBottomDialog.newBuilder(activity).setFlag(ShareBottomDialog.FLAG_QQ)
                .setOnPlatformClickListener(platform -> clicks.add(platform.getName())).build();
        // The second dialog shows one flagged platform plus the two added items, three rows in
        // all.
        ShareBottomDialog.newBuilder(activity).setFlag(ShareBottomDialog.FLAG_WECHAT).build()
                .addShareItem(R.drawable.qq, "A", null).addShareItem(R.drawable.sina, "B", null).show();

        RecyclerView rv = shownPlatforms();
        assertEquals(3, rv.getChildCount());
        rv.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // A click in the second dialog never reaches the first dialog's listener, so each dialog
        // keeps its own.
        assertEquals(0, clicks.size());
    }
}
