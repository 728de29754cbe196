/*
 * Maps Android runtime permissions to their platform permission groups. The member lists for call
 * log and phone depend on the SDK level the app runs on. GROUPS keys each list by its platform
 * group name. getGroup looks up the member list for one permission. getGroups turns a list of
 * permissions into the distinct names of the groups they belong to.
 */
package com.mirezo.freemeso.permission;

import android.Manifest;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class PermissionGroup {

    // 日历权限
    public static final List<String> GROUP_CALENDAR = Arrays.asList(
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    );

    // 通话记录权限
    public static List<String> GROUP_CALL_LOG;

    // 相机权限
    public static final List<String> GROUP_CAMERA = Arrays.asList(
            Manifest.permission.CAMERA
    );

    // 通讯录权限
    public static final List<String> GROUP_CONTACTS = Arrays.asList(
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS
    );

    // 定位权限
    public static final List<String> GROUP_LOCATION = Arrays.asList(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    );

    // 麦克风权限
    public static final List<String> GROUP_MICROPHONE = Arrays.asList(
            Manifest.permission.RECORD_AUDIO
    );

    // 电话权限
    public static List<String> GROUP_PHONE;

    // 身体传感器权限
    public static final List<String> GROUP_SENSORS = Arrays.asList(
            Manifest.permission.BODY_SENSORS
    );

    // 短信权限
    public static final List<String> GROUP_SMS = Arrays.asList(
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.RECEIVE_MMS
    );


    // 存储权限
    public static final List<String> GROUP_STORAGE = Arrays.asList(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    );

    static {
        // Call-log permissions form their own group only from Android P on. Below P this list is
        // empty and those permissions sit in GROUP_PHONE instead, so on every SDK level each
        // permission belongs to one group.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            GROUP_CALL_LOG = Arrays.asList(
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.WRITE_CALL_LOG,
                    Manifest.permission.PROCESS_OUTGOING_CALLS
            );
        } else {
            GROUP_CALL_LOG = Arrays.asList();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            GROUP_PHONE = Arrays.asList(
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_PHONE_NUMBERS,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.ANSWER_PHONE_CALLS,
                    Manifest.permission.ADD_VOICEMAIL,
                    Manifest.permission.USE_SIP
            );
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O up to P, the phone group also carries the call-log permissions, along with
            // READ_PHONE_NUMBERS and ANSWER_PHONE_CALLS.
            GROUP_PHONE = Arrays.asList(
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_PHONE_NUMBERS,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.ANSWER_PHONE_CALLS,
                    Manifest.permission.ADD_VOICEMAIL,
                    Manifest.permission.USE_SIP,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.WRITE_CALL_LOG,
                    Manifest.permission.PROCESS_OUTGOING_CALLS
            );
        } else {
            // Below O the phone group has seven members and lacks READ_PHONE_NUMBERS and
            // ANSWER_PHONE_CALLS.
            GROUP_PHONE = Arrays.asList(
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.ADD_VOICEMAIL,
                    Manifest.permission.USE_SIP,
                    Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.WRITE_CALL_LOG,
                    Manifest.permission.PROCESS_OUTGOING_CALLS
            );
        }
    }

    /**
     * Static initialisers run in textual order, so this map must stay below the static block. If
     * it were declared above it, the CALL_LOG and PHONE entries would be stored as null.
     */
    public static final Map<String, List<String>> GROUPS = new HashMap<String, List<String>>() {{
        put(Manifest.permission_group.CALENDAR, GROUP_CALENDAR);
        put(Manifest.permission_group.CALL_LOG, GROUP_CALL_LOG);
        put(Manifest.permission_group.CAMERA, GROUP_CAMERA);
        put(Manifest.permission_group.CONTACTS, GROUP_CONTACTS);
        put(Manifest.permission_group.LOCATION, GROUP_LOCATION);
        put(Manifest.permission_group.MICROPHONE, GROUP_MICROPHONE);
        put(Manifest.permission_group.PHONE, GROUP_PHONE);
        put(Manifest.permission_group.SENSORS, GROUP_SENSORS);
        put(Manifest.permission_group.SMS, GROUP_SMS);
        put(Manifest.permission_group.STORAGE, GROUP_STORAGE);
    }};


    /**
     * Returns the member list of the group that holds the permission, or null if no group does.
     * HashMap iteration order is unspecified, but the result does not depend on it because each
     * permission sits in only one group.
     */
    public static List<String> getGroup(String permission) {
        for (List<String> group : GROUPS.values()) {
            if (group.contains(permission)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Returns group names, not member lists. [READ_CALENDAR, WRITE_CALENDAR, CAMERA] adds CALENDAR
     * twice and CAMERA once. The HashSet then collapses these to two names in unspecified order.
     * Unknown permissions contribute nothing, so they can yield an empty list.
     */
    public static List<String> getGroups(List<String> permissions) {
        List<String> groups = new ArrayList<>();

        for (String groupKey : GROUPS.keySet()) {
            for (String permission : permissions) {
                if (GROUPS.get(groupKey).contains(permission)) {
                    groups.add(groupKey);
                }
            }
        }
        return new ArrayList<>(new HashSet<>(groups));
    }

}
