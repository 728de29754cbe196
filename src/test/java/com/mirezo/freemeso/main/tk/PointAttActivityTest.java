/*
 * Drives PointAttActivity the way the map does, using Robolectric. An intent with a position
 * creates a point, and an intent with "pid" opens a stored ProjectPointModel or
 * ProjectRoadPointModel. Each test then reads back the result code, the result intent and the
 * database rows. setUp makes a fresh status-0 project current through the static
 * ConstantValues.CURRENT_PROJECT_ID, so new points are filed under it. The static helpers are
 * shared with PointMediaTest, and each helper that triggers work idles the main looper so that
 * posted callbacks have run before the caller asserts.
 */
package com.mirezo.freemeso.main.tk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.db.ProjectModel;
import com.mirezo.freemeso.db.ProjectPointModel;
import com.mirezo.freemeso.db.ProjectRoadPointModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The point screen as the map opens it: a new point at a position, a marker's point by id, and
 * the results the map reads.
 */
@RunWith(RobolectricTestRunner.class)
public class PointAttActivityTest {

    /**
     * Id of the project that setUp creates; assertions check that new points carry it and that its
     * status is unchanged after a save.
     */
    private String projectId;

    /**
     * Inserts a project with a random UUID id and the given status and returns that id. Status 0
     * gives an editable project; the read-only test uses 2.
     */
    static String project(int status) {
        ProjectModel project = new ProjectModel();
        project.setId(UUID.randomUUID().toString());
        project.setStatus(status);
        ProjectModel.insert(project);
        return project.getId();
    }

    /** The map's "point" button (or, with notArrived, a long press on the map). */
    static Intent newPoint(boolean notArrived) {
        // These fixed values are asserted back: lon 116.4 and lat 39.9 reappear on the saved row,
        // and alt 50.5 is shown as 50.50m.
        return new Intent().putExtra("lon", 116.4).putExtra("lat", 39.9).putExtra("alt", 50.5)
                .putExtra("type", 0).putExtra("not_arrived", notArrived);
    }

    /**
     * Binds the intent to the screen class and runs create, start and resume through setup(). It
     * then idles the main looper so that work posted while starting has run before the caller
     * asserts.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Clicks, then drains the main looper, so that finishing, toasts or dialogs caused by the
     * click are visible to the next assertion.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Sets text without idling the looper; the value only matters when a later click saves it.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Confirms the DeleteDialog that is showing. */
    static void confirmDelete() {
        // Takes the most recent dialog, so it must follow directly the action that shows the
        // delete dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Before
    public void setUp() {
        // CURRENT_PROJECT_ID is static and outlives a test, so each test points it at its own new
        // project.
        projectId = project(0);
        ConstantValues.CURRENT_PROJECT_ID = projectId;
    }

    @Test
    public void aNewNotArrivedPointIsSavedAtItsPositionWithTypeLabelRemarkAndFlag() {
        // not_arrived is true and no pid is given, so the title must be the new-point string.
        PointAttActivity activity = open(PointAttActivity.class, newPoint(true));
        assertEquals(activity.getString(R.string.str_tk_point_att_point_new), text(activity, R.id.tv_title));
        assertEquals("高程：50.50m", text(activity, R.id.tv_alt));

        RecyclerView types = activity.findViewById(R.id.recycleView_label);
        // Picks the third type cell: the label hint becomes label_3 and the saved type becomes 2,
        // counting from zero.
        types.getChildAt(2).performClick();
        EditText label = activity.findViewById(R.id.et_lable);
        assertEquals(activity.getString(R.string.str_tk_point_att_label_3), label.getHint().toString());
        type(activity, R.id.et_lable, "障碍A");
        type(activity, R.id.et_msg, "高压线");
        ((RadioButton) activity.findViewById(R.id.radio0)).setChecked(true);
        // radio0 is checked just before saving, and that choice is what gives is_obstructive 1 on
        // the row.
        click(activity, R.id.tv_save);

        // A saved new point answers 32, keeps the intent's type extra 0, and carries the saved
        // model so its id can be looked up.
        assertEquals(32, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(0, data.getIntExtra("type", -1));
        String id = ((ProjectPointModel) data.getSerializableExtra("pointModel")).getId();
        ProjectPointModel row = ProjectPointModel.quearyAllByID(id).get(0);
        assertEquals("障碍A", row.getLabel());
        assertEquals(2, row.getType());
        assertEquals("高压线", row.getDesc());
        assertEquals(1, row.getIs_obstructive());
        // Compared as floats with zero tolerance, so the row holds float coordinates: the 116.4
        // double comes back as 116.4f.
        assertEquals(116.4f, row.getLon(), 0);
        assertEquals(39.9f, row.getLat(), 0);
        assertTrue(row.isNot_arrived());
        assertEquals(projectId, row.getProject_id());
        assertEquals(0, ProjectModel.selectByID(projectId).get(0).getStatus());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMarkersRoadPointIsUpdatedAndAPlainPointDeleted() {
        ProjectRoadPointModel road = new ProjectRoadPointModel();
        road.setProject_id(projectId);
        road.setLabel("路口");
        road.setType(1);
        ProjectRoadPointModel.insert(road);
        // Opening by pid loads the road point, shown by its label in et_lable. Saving it answers
        // 64 with type 1, and the row keeps type 1 with the new label.
        PointAttActivity activity = open(PointAttActivity.class, new Intent().putExtra("pid", road.getId()));
        assertEquals("路口", text(activity, R.id.et_lable));
        type(activity, R.id.et_lable, "路口2");
        click(activity, R.id.tv_save);
        assertEquals(64, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("type", -1));
        assertEquals("路口2", ProjectRoadPointModel.quearyAllByID(road.getId()).get(0).getLabel());
        assertEquals(1, ProjectRoadPointModel.quearyAllByID(road.getId()).get(0).getType());

        ProjectPointModel point = new ProjectPointModel();
        point.setProject_id(projectId);
        point.setLabel("风机1");
        ProjectPointModel.insert(point);
        // A plain point opened by pid. Deleting it asks for confirmation, then answers 48 with the
        // deleted pid, and the row is gone.
        activity = open(PointAttActivity.class, new Intent().putExtra("pid", point.getId()));
        click(activity, R.id.tv_delete);
        confirmDelete();
        assertEquals(48, shadowOf(activity).getResultCode());
        assertEquals(point.getId(), shadowOf(activity).getResultIntent().getStringExtra("pid"));
        assertTrue(ProjectPointModel.quearyAllByID(point.getId()).isEmpty());
    }

    @Test
    public void aPointOfAnUploadedProjectStaysReadOnly() {
        ProjectPointModel point = new ProjectPointModel();
        // Under a status-2 project the point is read-only: the label is disabled and save is
        // hidden.
        point.setProject_id(project(2));
        point.setLabel("风机1");
        ProjectPointModel.insert(point);
        PointAttActivity activity = open(PointAttActivity.class, new Intent().putExtra("pid", point.getId()));
        View save = activity.findViewById(R.id.tv_save);
        assertFalse(activity.findViewById(R.id.et_lable).isEnabled());
        assertEquals(View.GONE, save.getVisibility());
        // Forces a global layout pass to check that no layout listener shows the save button
        // again.
        save.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, save.getVisibility());
    }

    @Test
    public void aPointWithoutLabelIsNotSaved() {
        // Position only, no label: save stops with a toast, the screen stays open and the project
        // gets no point.
        PointAttActivity activity = open(PointAttActivity.class, newPoint(false));
        click(activity, R.id.tv_save);
        assertEquals(activity.getString(R.string.str_map_line_att_add_all_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(ProjectPointModel.quearyAllByProjectID(projectId).isEmpty());
    }
}
