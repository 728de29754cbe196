/*
 * Runs a two-step capture. The camera permission is asked for first, and takePhoto runs only once
 * it is granted. The camera writes into mPhoto, and the marking screen is then opened with that
 * path and the compass heading. The heading comes from the orientation listener, which keeps
 * mAzimuth current from onCreate until onDestroy unregisters it. onActivityResult tells the two
 * returns apart by request code and either forwards the marked path, retakes the photo or
 * finishes.
 */
package com.mirezo.freemeso.main.tk;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.base.BaseActivity;
import com.mirezo.freemeso.permission.PermissionCallback;
import com.mirezo.freemeso.permission.PermissionRequester;
import com.mirezo.freemeso.util.SensorCenter;
import com.mirezo.freemeso.util.ToastUtil;

import java.io.File;
import java.util.List;

/**
 * Takes a point photo: the system camera writes it to DCIM/Camera through the FileProvider, then
 * DrawPictureActivity shows it with the compass direction (source 0) and saves the marked copy,
 * whose path goes back as "path" with RESULT_OK. Leaving the marked copy unsaved takes the photo
 * again; cancelling the camera returns nothing.
 */
public class TakePhotoActivity1 extends BaseActivity {
    /**
     * Request codes let onActivityResult tell a camera return from a marking-screen return.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_DRAW = 2;

    private SensorCenter mSensorCenter;
    /**
     * The latest heading in degrees, kept in 0 to 360 so it can be shown directly.
     */
    private float mAzimuth;
    /**
     * Set before each capture and read when the camera returns, because the camera's result Intent
     * is not used for the path.
     */
    private File mPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSensorCenter = new SensorCenter();
        mSensorCenter.init(this);
        mSensorCenter.registerOrientationListener(new SensorCenter.IListener() {
            @Override
            public void onCall(float azimuth) {
                // A negative heading is shifted into range, e.g. -30 becomes 330.
                mAzimuth = azimuth < 0 ? azimuth + 360 : azimuth;
            }
        });
        // Without the camera permission nothing is taken: a denial shows a toast and closes the
        // screen with no result.
        new PermissionRequester.Builder(this)
                .addPermission(Manifest.permission.CAMERA)
                .addPurposeTips("拍摄测点照片")
                .setCallback(new PermissionCallback() {
                    @Override
                    public void onGrant(List<String> grantedList) {
                        takePhoto();
                    }

                    @Override
                    public void onDeny(List<String> deniedList, boolean isAlwaysDenied) {
                        ToastUtil.showToast("权限被禁止");
                        finish();
                    }
                })
                .build()
                .request();
    }

    private void takePhoto() {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // The mkdirs result is ignored, so an existing folder is fine.
        dir.mkdirs();
        // A millisecond timestamp names each capture, so a retake gets a new file.
        mPhoto = new File(dir, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority must match a FileProvider declared for the app, or getUriForFile throws.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "gdut.bsx.videoreverser.fileprovider", mPhoto));
        // Without the write grant, the camera app could not write to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, DrawPictureActivity.class);
            intent.putExtra("path", mPhoto.getAbsolutePath());
            // The heading is rounded to whole degrees before formatting, e.g. 329.6 becomes 330.
            intent.putExtra("direction", getString(R.string.str_photo_direction, Math.round(mAzimuth)));
            intent.putExtra("source", 0);
            startActivityForResult(intent, REQUEST_DRAW);
        } else if (requestCode == REQUEST_DRAW && resultCode == RESULT_OK) {
            // Expects the marking screen to return an Intent carrying "path", which is passed on
            // unchanged.
            setResult(RESULT_OK, new Intent().putExtra("path", data.getStringExtra("path")));
            finish();
        } else if (requestCode == REQUEST_DRAW) {
            // Any non-OK return from the marking screen starts a new capture rather than leaving.
            takePhoto();
        } else {
            // A cancelled or failed camera, or any other request code, ends the screen with no
            // result set.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the orientation updates registered in onCreate.
        mSensorCenter.unregister();
    }
}
