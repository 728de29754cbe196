/*
 * Keeps the current user's emergency contacts and texts each of them an SOS message with the last
 * known location. initData loads the saved contacts into the list and shows or hides the
 * add-people prompt. The add and delete dialogs change the stored contacts and then call initData
 * again to rebuild the list. Tapping go asks for SEND_SMS; once it is granted, the message is
 * built, duplicate numbers are dropped and sendSMS queues the texts. The send result comes back as
 * a broadcast to sendMessage, which is registered in onCreate and unregistered in onDestroy.
 */
package com.mirezo.freemeso.main.tk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.amap.api.location.AMapLocation;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.adapter.ContactsAdapter;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.db.ContactsModel;
import com.mirezo.freemeso.main.CheckPermissionsActivity;
import com.mirezo.freemeso.permission.PermissionCallback;
import com.mirezo.freemeso.permission.PermissionRequester;
import com.mirezo.freemeso.util.LocationUtil;
import com.mirezo.freemeso.util.StatusBarUtils;
import com.mirezo.freemeso.util.ToastUtil;
import com.mirezo.freemeso.view.MyListView;
import com.mirezo.freemeso.view.dialog.AddPeopleDialog;
import com.mirezo.freemeso.view.dialog.DeleteDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class EmergencyActivity extends CheckPermissionsActivity implements View.OnClickListener {
    /**
     * Set once in onCreate; sendSMS relies on it being assigned before any send.
     */
    private SmsManager sManager;
    /**
     * The same action string is used by the receiver's IntentFilter and by the PendingIntent in
     * sendSMS, so both must change together.
     */
    String SENT_SMS_ACTION="SENT_SMS_ACTION";
    String DELIVERED_SMS_ACTION="DELIVERED_SMS_ACTION";
    public static final Uri SMS_URI = Uri.parse("content://sms/");
    private ImageView iv_img;
    private  ImageView iv_back;
    private TextView tv_title;
    private TextView tv_msg;
    private TextView tv_go,tv_add,tv_add_people;
    private LinearLayout ll_label;
    private MyListView mylist;
    private ContactsAdapter contactsAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(EmergencyActivity.this, R.color.blue);
        StatusBarUtils.setLightStatusBar(EmergencyActivity.this, false);
        setContentView(R.layout.activity_emergency);
        // Assigned before initData runs, so any later tap on go finds the manager ready;
        // getDefault uses the device's default SMS subscription.
        sManager = SmsManager.getDefault();

        initView();
        initData();
        // Registered after the views exist and unregistered in onDestroy, so each onCreate is
        // paired with exactly one unregister. sendSMS attaches a PendingIntent that broadcasts
        // SENT_SMS_ACTION, and this receiver handles it; only those app-own broadcasts reach it.
        ContextCompat.registerReceiver(this, sendMessage, new IntentFilter(SENT_SMS_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void initView() {
        iv_img=(ImageView)findViewById(R.id.iv_img);
        iv_back=(ImageView)findViewById(R.id.iv_back);
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_msg=(TextView)findViewById(R.id.tv_msg);
        tv_go=(TextView)findViewById(R.id.tv_go);
        tv_add=(TextView)findViewById(R.id.tv_add);
        ll_label=(LinearLayout)findViewById(R.id.ll_label);
        tv_add_people=(TextView)findViewById(R.id.tv_add_people);
        mylist=(MyListView)findViewById(R.id.mylist);
        tv_add.setOnClickListener(this);
        tv_go.setOnClickListener(this);
        tv_add_people.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    private void initData() {
        // Reads every contact stored under CURRENT_UID; a null or empty result leaves the
        // add-people prompt visible.
        Vector<ContactsModel>  list=  ContactsModel.quearyAllByUID(ConstantValues.CURRENT_UID);
        if (list!=null&&list.size()>0){
            tv_add_people.setVisibility(View.GONE);
        }else {
            tv_add_people.setVisibility(View.VISIBLE);
        }
        // A new adapter is built on every call, so after an insert or delete the list shows
        // exactly what the database now holds.
        contactsAdapter = new ContactsAdapter(EmergencyActivity.this, list);
        mylist.setAdapter(contactsAdapter);
        mylist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

               // The long-pressed position is captured here; the row is looked up in the adapter's
               // data only when the user confirms the delete.
               final DeleteDialog di=new DeleteDialog(EmergencyActivity.this,getResources().getString(R.string.str_delete_people_msg));
                di.setonStartCallback(new DeleteDialog.Callback() {
                    @Override
                    public void onDelete() {
                        ContactsModel.deleteByid(contactsAdapter.getmDatas().get(position));
                        // Reloading rebuilds the adapter and shows the add-people prompt again if
                        // the last contact was just removed.
                        initData();
                    }
                });
                di.show();
                return false;
            }
        });
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_add:
            case R.id.tv_add_people:
            {
                AddPeopleDialog dialog=new AddPeopleDialog(EmergencyActivity.this);
                dialog.show();
                // The callback runs when the user submits a name and number from the dialog.
                dialog.setICallBack(new AddPeopleDialog.ICallBack() {
                    @Override
                    public void onCall(String name, String number) {

                        ContactsModel model=new ContactsModel();
                        model.setContacts_name(name);
                        model.setContacts_phone_number(number);
                        model.setUid(ConstantValues.CURRENT_UID);
                        // If a stored record already matches this name, number and UID, only a
                        // toast is shown and the dialog stays open.
                        Vector<ContactsModel> list=  ContactsModel.quearyMOdel(model);
                        if (list!=null&&list.size()>0){
                            ToastUtil.showToast(getResources().getString(R.string.str_people_added_msg));
                        }else{
                            // The dialog is dismissed and the list reloaded only after a new
                            // contact is inserted.
                            ContactsModel.insert(model);
                             dialog.dismiss();
                             initData();
                        }
                    }
                });
            }
            break;
            case R.id.tv_go:
                isShowMissingPermissionDialog=true;


                // The builder takes the permission, a purpose text shown to the user and a
                // callback; request() then ends in either onGrant or onDeny.
                new PermissionRequester.Builder(((FragmentActivity) mContext))

                        .addPermission(Manifest.permission.SEND_SMS)
                        .addPurposeTips("遇到紧急情况不能发送短信消息通知")
                        .setCallback(new PermissionCallback() {
                            @Override
                            public void onGrant(List<String> grantedList) {
                                // The location may be null when no fix is cached. In that case the
                                // message is only the fixed greeting. Otherwise the longitude,
                                // latitude and address are appended with their labels and no
                                // separators.
                                AMapLocation location=LocationUtil.getInstance().getmCurrentLocation();
                                String msg="您好：紧急情况发送SOS"+(  location!=null? "东经："+
                                        location.getLongitude()+"北纬:"+
                                        location.getLatitude()+"地址:"+
                                        location.getAddress():"");
                                // Contacts are read again at send time, so anyone added since the
                                // screen opened is included.
                                Vector<ContactsModel>  list=  ContactsModel.quearyAllByUID(ConstantValues.CURRENT_UID);
                                if (list!=null&&list.size()>0){
                                    // Each number is texted once, even when stored under two names.
                                    Set<String> sets=new HashSet<>();
                                    Vector<ContactsModel> sendTos=new Vector<>();
                                    for (ContactsModel model:list){
                                        // The first contact with a given number wins. For example,
                                        // A 123, B 123 and C 456 give the send list A and C.
                                        if (sets.add(model.getContacts_phone_number())) sendTos.add(model);
                                    }
                                    sendSMS(sendTos,msg);
                                        // This toast appears as soon as the texts are queued,
                                        // before any send result comes back.
                                        ToastUtil.showToast(getResources().getString(R.string.str_people_sending_msg));

                                }else{
                                    ToastUtil.showToast(getResources().getString(R.string.str_people_no_msg));
                                }

                            }

                            @Override
                            public void onDeny(List<String> dinedList, boolean doNotAskAgain) {
                                // Nothing is sent when the permission is denied.
                                ToastUtil.showToast("权限被禁止");
                            }
                        })
                        .build()
                        .request();
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        switch (requestCode) {
            case 0:
                if (verifyPermissions(grantResults)) {
                    AMapLocation location=LocationUtil.getInstance().getmCurrentLocation();
                    String msg="您好：紧急情况发送SOS"+(  location!=null? "东经："+
                            location.getLongitude()+"北纬:"+
                            location.getLatitude()+"地址:"+
                            location.getAddress():"");
                    Vector<ContactsModel>  list=  ContactsModel.quearyAllByUID(ConstantValues.CURRENT_UID);
                    if (list!=null&&list.size()>0){
                        Set<String> sets=new HashSet<>();
                        Vector<ContactsModel> sendTos=new Vector<>();
                        for (ContactsModel model:list){
                            if (sets.add(model.getContacts_phone_number())) sendTos.add(model);
                        }
                        sendSMS(sendTos,msg);
                        ToastUtil.showToast(getResources().getString(R.string.str_people_sending_msg));

                    }else{
                        ToastUtil.showToast(getResources().getString(R.string.str_people_no_msg));
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver is released when the screen
        // goes away.
        unregisterReceiver(sendMessage);
    }

    BroadcastReceiver sendMessage = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result code reports the outcome for the message part that fired this broadcast.
            // The first OK closes the screen, and any other code shows the error toast.
            if (getResultCode() == Activity.RESULT_OK) {
                ToastUtil.showToast(getResources().getString(R.string.str_send_success_msg));
                finish();
            } else {
                ToastUtil.showToast(getResources().getString(R.string.str_send_error_msg));
            }


        }
    };
    /**
     * Both PendingIntents use request code 0 and a fixed action, so every call and every recipient
     * reuses the same broadcast. All send results arrive at the one sendMessage receiver, which
     * cannot tell recipients apart. One message is sent per list entry.
     */
    public void sendSMS(Vector<ContactsModel> sendTos, String msg){
        // FLAG_IMMUTABLE is required for PendingIntents on newer Android releases.
        PendingIntent sent = PendingIntent.getBroadcast(EmergencyActivity.this, 0, new Intent(
                SENT_SMS_ACTION), PendingIntent.FLAG_IMMUTABLE);

        PendingIntent delivered = PendingIntent.getBroadcast(EmergencyActivity.this, 0,
                new Intent(DELIVERED_SMS_ACTION), PendingIntent.FLAG_IMMUTABLE);
      // A text longer than one SMS goes in parts, each reporting to the same broadcasts.
      ArrayList<String> parts = sManager.divideMessage(msg);
      // sendMultipartTextMessage expects one intent per part; a message split into 3 parts gets 3
      // copies of the same intent.
      ArrayList<PendingIntent> sents = new ArrayList<>(Collections.nCopies(parts.size(), sent));
      ArrayList<PendingIntent> delivereds = new ArrayList<>(Collections.nCopies(parts.size(), delivered));
      for (ContactsModel model:sendTos){
          // A null service-center address makes the platform use the default SMS center.
          sManager.sendMultipartTextMessage(model.getContacts_phone_number(), null, parts, sents, delivereds);
      }
    }

    /**
     * Opens the user's messaging app with the number and body filled in instead of sending
     * directly. Numbers that fail isGlobalPhoneNumber are skipped without any notice.
     */
    public void doSendSMSTo(String phoneNumber,String message){
        if(PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)){

            Intent intent=new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+ phoneNumber));
            intent.putExtra("sms_body", message);
            startActivity(intent);
        }
    }
}
