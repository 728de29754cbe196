/*
 * Runs the permission requester end to end under Robolectric on a real resumed activity. Each test
 * builds a requester and then drives its tip dialogs and the system request by idling the main
 * looper, clicking buttons and faking the result fragment's answer. It then checks what the shared
 * callback recorded and the CAMERA flag kept in the "mmkv_permission" preferences. The callback
 * fields are the only path from the requester back to the assertions, and JUnit makes a new test
 * instance per test, so they start empty each time. The last test calls the PermissionGroup
 * lookups directly.
 */
package com.mirezo.freemeso.permission;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {

    private FragmentActivity activity;
    private List<String> granted;
    private List<String> denied;
    private boolean always;

    /**
     * Each call overwrites the previous result, so a test that requests twice must check the first
     * outcome before the second request.
     */
    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void onGrant(List<String> list) {
            granted = list;
        }

        @Override
        public void onDeny(List<String> list, boolean isAlways) {
            denied = list;
            always = isAlways;
        }
    };

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can show dialogs and
        // host fragments.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private void requestCamera() {
        new PermissionRequester.Builder(activity).addPermission(Manifest.permission.CAMERA)
                .addPurposeTips("拍照").setCallback(callback).build().request();
        // Idling runs whatever the request queued on the main looper, so the dialog or callback is
        // in place before the test inspects it.
        ShadowLooper.idleMainLooper();
    }

    private boolean cameraFlag() {
        // An absent entry and a stored true both read as true. The tests expect false after every
        // denial and true after a grant.
        return activity.getSharedPreferences("mmkv_permission", 0).getBoolean(Manifest.permission.CAMERA, true);
    }

    private AlertDialog latestDialog() {
        // The button lookups below need the platform AlertDialog type.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // The idle lets the button's handler, and anything it posts, finish before the next
        // assertion.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void grantedPermissionSkipsThePurposeTip() {
        // With the permission already granted, no purpose tip is shown and onGrant receives only
        // CAMERA.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        requestCamera();
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), granted);
        assertTrue(cameraFlag());
    }

    @Test
    public void cancelledPurposeTipDeniesThenTheNextRequestOffersSettings() {
        requestCamera();
        // The tip's message is the cameraTips string formatted with the purpose text given to
        // addPurposeTips.
        AlertDialog purpose = latestDialog();
        assertEquals(activity.getString(com.mirezo.freemeso.R.string.cameraTips, "拍照"),
                shadowOf(purpose).getMessage().toString());
        // Cancelling the tip counts as a denial that is not permanent, and it stores false for
        // CAMERA.
        click(purpose, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), denied);
        assertFalse(always);
        assertFalse(cameraFlag());

        // With the flag now false, the second request's dialog leads to the app details settings,
        // and no system permission request is made.
        requestCamera();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void confirmedPurposeTipAsksTheSystemAndReportsAPermanentDenial() {
        requestCamera();
        // Under Robolectric the system request shows up as a started activity with
        // ACTION_REQUEST_PERMISSIONS.
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        assertTrue(Arrays.asList(ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                .contains(Manifest.permission.CAMERA));
        // RxPermissions hosts a headless platform fragment tagged "RxPermissions". Feeding it a
        // DENIED result stands in for the user refusing in the system dialog.
        RxPermissions.RequestFragment fragment = (RxPermissions.RequestFragment)
                activity.getFragmentManager().findFragmentByTag("RxPermissions");
        fragment.onRequestPermissionsResult(42, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), denied);
        // A refusal in the system dialog is reported as permanent, unlike the cancelled tip in the
        // previous test.
        assertTrue(always);
        assertFalse(cameraFlag());
    }

    @Test
    public void withTheSecondTipAPermanentDenialOffersTheSettingsBeforeItIsReported() {
        // No purpose tip is added and requestAction is used, so after one idle the fragment
        // already exists and no tip has to be clicked.
        new PermissionRequester.Builder(activity).addPermission(Manifest.permission.CAMERA)
                .setSecondTipEnable(true).setCallback(callback).build().requestAction();
        ShadowLooper.idleMainLooper();
        ((RxPermissions.RequestFragment) activity.getFragmentManager().findFragmentByTag("RxPermissions"))
                .onRequestPermissionsResult(42, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // With the second tip enabled, the callback is held back while a settings dialog is shown.
        assertNull(denied);
        // Declining that dialog is what finally delivers the permanent denial.
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), denied);
        assertTrue(always);
    }

    @Test
    public void combinedRequestJoinsGrantedPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // There is no looper idle after request(), so with both permissions already granted the
        // callback must arrive synchronously.
        new PermissionRequester.Builder(activity).addPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION).setCallback(callback).build().request();
        // The lists are compared as sets, so the order of the granted permissions is not checked.
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)), new HashSet<>(granted));
    }

    @Test
    public void groupsCollectPermissionsByKind() {
        // getGroup maps a permission to its group constant, and an unknown name gives null.
        assertEquals(PermissionGroup.GROUP_SMS, PermissionGroup.getGroup(Manifest.permission.SEND_SMS));
        assertNull(PermissionGroup.getGroup("no.such.permission"));
        // READ_SMS and SEND_SMS fall in the same group. Comparing as sets ignores order and hides
        // any repeats.
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission_group.SMS, Manifest.permission_group.CAMERA)),
                new HashSet<>(PermissionGroup.getGroups(Arrays.asList(Manifest.permission.READ_SMS,
                        Manifest.permission.SEND_SMS, Manifest.permission.CAMERA))));
        assertTrue(PermissionGroup.GROUP_CALL_LOG.contains(Manifest.permission.READ_CALL_LOG));
    }
}
