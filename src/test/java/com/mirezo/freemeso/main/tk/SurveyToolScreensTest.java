/*
 * Drives the map's detail screens under Robolectric, one test at a time. Each test opens an
 * activity through the shared open helper, presses views with click and type, and checks toasts,
 * result codes, result extras and database rows. Location fixes go through the fix helper into the
 * LocationUtil singleton, which several screens read, so tearDown clears that singleton after
 * every test. Static fields in ConstantValues, such as the user id and line colours, are set
 * inside the tests that need them and are shared with the screens those tests open.
 */
package com.mirezo.freemeso.main.tk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.db.ContactsModel;
import com.mirezo.freemeso.db.ProjectPointFileModel;
import com.mirezo.freemeso.db.ProjectRoadLineModel;
import com.mirezo.freemeso.util.DeviceUtil;
import com.mirezo.freemeso.util.LocationUtil;
import com.mirezo.freemeso.util.SPLightweightDBUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import static com.mirezo.freemeso.main.tk.PointAttActivityTest.click;
import static com.mirezo.freemeso.main.tk.PointAttActivityTest.confirmDelete;
import static com.mirezo.freemeso.main.tk.PointAttActivityTest.open;
import static com.mirezo.freemeso.main.tk.PointAttActivityTest.project;
import static com.mirezo.freemeso.main.tk.PointAttActivityTest.text;
import static com.mirezo.freemeso.main.tk.PointAttActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The map's other detail screens: road lines, colours, emergency contacts and SOS, coordinate
 * transformation, and the record cards.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyToolScreensTest {

    /** Forgets the fixes given here, so that a later test's startLocation starts afresh. */
    @After
    public void tearDown() throws ReflectiveOperationException {
        // Clears the private static instance field by reflection, so the next
        // LocationUtil.getInstance() builds a fresh object that holds no fix from this test.
        Field instance = LocationUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Hands a GPS location to the LocationUtil singleton as if the provider had reported it. Note
     * the argument order here is longitude, then latitude.
     */
    private static void fix(double lon, double lat) {
        Location location = new Location("gps");
        location.setLongitude(lon);
        location.setLatitude(lat);
        LocationUtil.getInstance().onLocationChanged(location);
    }

    @Test
    public void aRoadLineGetsNameWidthTypeRemarkAndVoiceNotesOrIsDeleted() throws InterruptedException {
        // The line row must exist before the screen opens, because the screen receives the row's
        // id as the "pid" extra.
        ProjectRoadLineModel line = new ProjectRoadLineModel();
        line.setPid(project(0));
        ProjectRoadLineModel.insert(line);
        RoadLineAttActivity activity = open(RoadLineAttActivity.class, new Intent().putExtra("pid", line.getId()));
        click(activity, R.id.tv_record);
        // The voice note is recorded in a dialog. Speaking for 10 creates a file row of type 1 for
        // this line, and its path is registered as a WAV before the dialog closes so the record
        // list can show it.
        Dialog recorder = ShadowDialog.getLatestDialog();
        PointMediaTest.speak(recorder.findViewById(R.id.tv_speak), 10);
        PointMediaTest.registerWav(ProjectPointFileModel.quearyAllByTypeAndPId(1, line.getId()).get(0).getPath());
        recorder.dismiss();
        // Running the queued main-looper work lets the dismissal refresh the list, which then
        // holds exactly one record.
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ListView) activity.findViewById(R.id.list_record)).getChildCount());

        // A name alone is not enough: saving shows the fill-everything toast and the screen stays
        // open.
        type(activity, R.id.et_road_num, "进场1号路");
        click(activity, R.id.tv_save);
        assertEquals(activity.getString(R.string.str_map_line_att_add_all_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        type(activity, R.id.et_road_width, "6");
        type(activity, R.id.et_msg, "砂石路面");
        // tv_gzdl picks the road type that both the result intent and the stored row report as 3.
        click(activity, R.id.tv_gzdl);
        click(activity, R.id.tv_save);
        // A complete save returns 65 with the line id and type. It writes name, width 6, type 3,
        // status 1 and the remark to the row.
        assertEquals(65, shadowOf(activity).getResultCode());
        assertEquals(line.getId(), shadowOf(activity).getResultIntent().getStringExtra("roadLineId"));
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("roadLineType", -1));
        ProjectRoadLineModel row = ProjectRoadLineModel.quearyAllByID(line.getId()).get(0);
        assertEquals("进场1号路", row.getName());
        assertEquals(6, row.getRoad_width());
        assertEquals(3, row.getType());
        assertEquals(1, row.getStatus());
        assertEquals("砂石路面", row.getDesc());

        // Reopened on the same line, a confirmed delete returns 49 with the id under "pid", and
        // the row is gone.
        activity = open(RoadLineAttActivity.class, new Intent().putExtra("pid", line.getId()));
        click(activity, R.id.tv_delete);
        confirmDelete();
        assertEquals(49, shadowOf(activity).getResultCode());
        assertEquals(line.getId(), shadowOf(activity).getResultIntent().getStringExtra("pid"));
        assertTrue(ProjectRoadLineModel.quearyAllByID(line.getId()).isEmpty());
    }

    @Test
    public void coloursArePickedPerLineStoredAndReturned() {
        // With nothing picked, confirming returns the current trace colour #F9686E instead of the
        // passed "#FF3B30", and the trace colour stays as it was.
        ConstantValues.CURRENT_TRACE_COLOR = "#F9686E";
        Intent pointColour = new Intent().putExtra("color", "#FF3B30").putExtra("title", "点颜色");
        ColorSelectedActivity activity = open(ColorSelectedActivity.class, pointColour);
        click(activity, R.id.tv_sure);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("#F9686E", shadowOf(activity).getResultIntent().getStringExtra("color"));
        assertEquals("#F9686E", ConstantValues.CURRENT_TRACE_COLOR);

        // Opening with no title and selecting the ll_jcl row makes the next pick apply to that
        // row.
        activity = open(ColorSelectedActivity.class, new Intent().putExtra("color", "#F9686E"));
        click(activity, R.id.ll_jcl);
        // The selected row's light fill differs from the others', and the trace swatch shows on its row.
        int selected = ((GradientDrawable) activity.findViewById(R.id.ll_jcl).getBackground()).getColor().getDefaultColor();
        int other = ((GradientDrawable) activity.findViewById(R.id.ll_tkx).getBackground()).getColor().getDefaultColor();
        assertNotEquals(selected, other);
        assertNotEquals(Color.parseColor("#F9686E"), other);
        // A press at x 0, y 5 on the colour picker gives the colour that the assertions read back
        // as #FF0000.
        activity.findViewById(R.id.cpv_color).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 5, 0));
        click(activity, R.id.tv_sure);
        // The pick is written in three places: lightweight storage under color_jcl,
        // CURRENT_COLOR_JCL, and the result intent. The trace colour stays #F9686E.
        assertEquals("#FF0000", SPLightweightDBUtil.getInstance().getStringData("color_jcl", null));
        assertEquals("#FF0000", ConstantValues.CURRENT_COLOR_JCL);
        assertEquals("#FF0000", shadowOf(activity).getResultIntent().getStringExtra("color"));
        assertEquals("#F9686E", ConstantValues.CURRENT_TRACE_COLOR);
    }

    @Test
    public void contactsAreAddedOnceAndDeleted() {
        // A fresh random user id gives an empty contact list, so the add prompt is visible.
        ConstantValues.CURRENT_UID = UUID.randomUUID().toString();
        EmergencyActivity activity = open(EmergencyActivity.class, new Intent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_add_people).getVisibility());
        // Two rounds with the same contact. Each round first confirms an empty form, which only
        // toasts, then fills name and number. Round 0 saves and closes the dialog. Round 1 is a
        // duplicate, so the dialog stays open and the already-added toast shows, leaving one row.
        for (int i = 0; i < 2; i++) {
            click(activity, R.id.tv_add);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.tv_start).performClick();
            assertEquals(activity.getString(R.string.str_add_all_msg), ShadowToast.getTextOfLatestToast());
            ((EditText) dialog.findViewById(R.id.et_lon)).setText("张三");
            ((EditText) dialog.findViewById(R.id.et_lat)).setText("13800000000");
            dialog.findViewById(R.id.tv_start).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(i == 0, !dialog.isShowing());
        }
        assertEquals(activity.getString(R.string.str_people_added_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ContactsModel.quearyAllByUID(ConstantValues.CURRENT_UID).size());
        // With one contact stored the add prompt hides. It shows again once a long-press delete
        // empties the list.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_add_people).getVisibility());

        ListView list = activity.findViewById(R.id.mylist);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        confirmDelete();
        assertTrue(ContactsModel.quearyAllByUID(ConstantValues.CURRENT_UID).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_add_people).getVisibility());
    }

    @Test
    public void sosGoesOnceToEachNumberWithThePosition() {
        ConstantValues.CURRENT_UID = UUID.randomUUID().toString();
        // Three contacts but only two distinct numbers, because the third repeats the first.
        String[][] contacts = {{"张三", "13800000000"}, {"李四", "13900000000"}, {"张三家", "13800000000"}};
        for (String[] contact : contacts) {
            ContactsModel model = new ContactsModel();
            model.setUid(ConstantValues.CURRENT_UID);
            model.setContacts_name(contact[0]);
            model.setContacts_phone_number(contact[1]);
            ContactsModel.insert(model);
        }
        // Sending needs SEND_SMS granted and a fix, since the message carries the position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        fix(116.4, 39.9);
        // Android 14's rule for apps that target 34: a receiver says whether it is exported
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        EmergencyActivity activity;
        try {
            activity = open(EmergencyActivity.class, new Intent());
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        // Robolectric has no SMS service to name the default subscription, so the screen gets subscription 1's manager.
        SmsManager sms = SmsManager.getSmsManagerForSubscriptionId(1);
        // Overwrites the screen's sManager field so that this manager's shadow records every
        // message sent.
        org.robolectric.util.ReflectionHelpers.setField(activity, "sManager", sms);
        // The long address pushes the text past a single message, so it goes out as a multipart
        // message.
        LocationUtil.getInstance().getmCurrentLocation().setAddress("北京市海淀区清河街道安宁庄东路与小营西路交叉口西北角的院内，测风塔以东约二百米处的风电场施工便道旁");
        click(activity, R.id.tv_go);
        // the third contact repeats the first number, so the last text goes to the second, in two parts
        assertEquals("13900000000", shadowOf(sms).getLastSentMultipartTextMessageParams().getDestinationAddress());
        List<String> parts = shadowOf(sms).getLastSentMultipartTextMessageParams().getParts();
        assertEquals(2, parts.size());
        // The parts joined back together hold longitude 116.4, latitude 39.9 and the start of the
        // address.
        assertTrue(String.join("", parts).contains("东经：116.4北纬:39.9地址:北京市海淀区"));

        // Delivering SENT_SMS_ACTION with RESULT_OK makes the screen show the success toast and
        // finish.
        activity.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null, Activity.RESULT_OK, null, null);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.str_send_success_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void coordinatesAreProjectedFromDegreesOrTheLocationInDmsToEachSystem() {
        ProjTransformActivity activity = open(ProjTransformActivity.class, new Intent());
        // A longitude of 200 is out of range and the field is emptied. Confirming then only shows
        // the fill-everything toast, and no result dialog opens.
        type(activity, R.id.et_lon_d, "200");
        type(activity, R.id.et_lat_d, "39.9");
        assertEquals("", text(activity, R.id.et_lon_d));
        click(activity, R.id.tv_sure);
        assertEquals(activity.getString(R.string.str_add_all_msg), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        type(activity, R.id.et_lon_d, "116.4");
        // Offsets dx 10 and dy -5 are entered, and the result dialog echoes ΔY as -5.
        type(activity, R.id.rt_dx, "10");
        type(activity, R.id.rt_dy, "-5");
        click(activity, R.id.tv_sure);
        Dialog result = ShadowDialog.getLatestDialog();
        // The default system and zone give this title and these X and Y values for 116.4, 39.9
        // with the offsets.
        assertEquals("北京 54", text(result, R.id.tv_transform_name));
        assertEquals("X：39448643.278", text(result, R.id.tv_transform_lon));
        assertEquals("Y：4418638.776", text(result, R.id.tv_transform_lat));
        assertEquals("ΔY：-5", text(result, R.id.tv_dy));
        result.dismiss();

        // The location's longer fraction takes no further digit.
        fix(116.123456789, 39.9);
        click(activity, R.id.tv_my_location);
        ((EditText) activity.findViewById(R.id.et_lon_d)).getText().append("7");
        assertEquals("116.123456789", text(activity, R.id.et_lon_d));

        // In DMS mode the location 116.375 splits as 116°, then 0.375×60 = 22.5 → 22′, then 0.5×60
        // = 30.0″. Latitude 39.875 likewise gives 39°52′30″.
        fix(116.375, 39.875);
        click(activity, R.id.tv_dms);
        click(activity, R.id.tv_my_location);
        assertEquals("116", text(activity, R.id.et_lon_d));
        assertEquals("22", text(activity, R.id.et_lon_m));
        assertEquals("30.0", text(activity, R.id.et_lon_s));
        // tv_2000 and tv_dai_6 switch the system and the zone width, which changes both the title
        // and the coordinates.
        click(activity, R.id.tv_2000);
        click(activity, R.id.tv_dai_6);
        click(activity, R.id.tv_sure);
        result = ShadowDialog.getLatestDialog();
        assertEquals("中国 2000", text(result, R.id.tv_transform_name));
        assertEquals("X：20446541.458", text(result, R.id.tv_transform_lon));
        assertEquals("Y：4415831.821", text(result, R.id.tv_transform_lat));
        result.dismiss();

        // tv_xa_80 switches the system again but keeps the zone width, so X and Y shift by only a
        // few metres.
        click(activity, R.id.tv_xa_80);
        click(activity, R.id.tv_sure);
        result = ShadowDialog.getLatestDialog();
        assertEquals("X：39446541.433", text(result, R.id.tv_transform_lon));
        assertEquals("Y：4415833.881", text(result, R.id.tv_transform_lat));
    }

    @Test
    public void theDimmedRecordCardComesToTheFront() {
        RecordActivity activity = open(RecordActivity.class, new Intent());
        View record = activity.findViewById(R.id.tv_record);
        View stop = activity.findViewById(R.id.tv_stop);
        // Both cards share one parent, and the clicked card is moved to child index 1.
        ViewGroup cards = (ViewGroup) record.getParent();
        stop.performClick();
        assertSame(stop, cards.getChildAt(1));
        // Bringing the record card forward makes it fully opaque and shifts it down 80 dp, while
        // the stop card is dimmed to 0.8.
        record.performClick();
        assertSame(record, cards.getChildAt(1));
        assertEquals(1f, record.getAlpha(), 0);
        assertEquals(DeviceUtil.dp2px(80), record.getTranslationY(), 0);
        assertEquals(0.8f, stop.getAlpha(), 0);
    }
}
