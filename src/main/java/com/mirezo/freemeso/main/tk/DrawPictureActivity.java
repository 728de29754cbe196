/*
 * Loads an image from the intent's path into a doodle board and lets the user draw on it, type
 * text or place sticker images before saving it. It also stamps a logo near the bottom edge, plus
 * longitude and latitude text when a location fix exists. onCreate calls initView to bind views
 * and read the path and direction extras. It then calls initPicture, which decodes the image,
 * builds the DoodleView with its save callback and the gesture listener, and adds the watermark.
 * The single onClick handles toolbar taps: the draw button (or a source-1 launch) switches to edit
 * mode, and the confirm buttons add a board and direction label and call save, whose callback
 * writes a JPEG and returns its path as the result. mCurrentIndex, mCurrentSelectBg and the pen
 * chosen by the tabs are shared state that the touch callbacks read.
 */
package com.mirezo.freemeso.main.tk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.forward.androids.utils.ImageUtils;
import cn.forward.androids.utils.LogUtil;
import cn.forward.androids.utils.Util;
import cn.hzw.doodle.DoodleBitmap;
import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodleOnTouchGestureListener;
import cn.hzw.doodle.DoodleParams;
import cn.hzw.doodle.DoodlePen;
import cn.hzw.doodle.DoodleShape;
import cn.hzw.doodle.DoodleText;
import cn.hzw.doodle.DoodleTouchDetector;
import cn.hzw.doodle.DoodleView;
import cn.hzw.doodle.IDoodleListener;
import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleSelectableItem;
import cn.hzw.doodle.dialog.DialogController;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.base.BaseActivity;
import com.mirezo.freemeso.util.DeviceUtil;
import com.mirezo.freemeso.util.LocationUtil;
import com.mirezo.freemeso.util.StatusBarUtils;
import com.mirezo.freemeso.util.StringUtil;
import com.mirezo.freemeso.util.Utilities;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class DrawPictureActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back, iv_redo, iv_right, iv_draw;
    private FrameLayout frameLayout;
    private TextView tv_direction;

    private String mPath, mDirection;
    /**
     * Size of the decoded source bitmap; it stays 0 if decoding fails, and every overlay position
     * below is computed from these so items follow the image's bottom edge and centre.
     */
    private int bitmapHeight = 0, bitmapWidth = 0;

    private DoodleView mDoodleView;
    private DoodleParams mDoodleParams;

    /**
     * ll_undo holds the color swatches and ll_label_show the sticker thumbnails; ll_oper is made
     * visible on entering edit mode.
     */
    private LinearLayout ll_picture_do, ll_undo, ll_draw, ll_text, ll_label, ll_oper, ll_label_show, ll_redo;
    private TextView tv_cancel, tv_finish;
    private ImageView iv_image1, iv_image2, iv_image3, iv_image4, iv_image5;
    private DoodleOnTouchGestureListener mTouchGestureListener;
    /**
     * Sticker thumbnail the user last tapped; null until then, in which case createDoodleBitmap
     * falls back to the first thumbnail.
     */
    private ImageView mCurrentSelectBg;

    /**
     * Pen colors as ARGB ints; -1 is 0xFFFFFFFF, opaque white. Index i here matches index i in
     * mCilcleList (unselected circle swatch) and mRectList (selected rectangle swatch), so the
     * three lists must keep the same length and order.
     */
    private List<Integer> mlist = Arrays.asList(-1, 0xff020433, 0xffff3b30, 0xfffdf45d, 0xff3fd979, 0xff0f73ee, 0xffd058f3);
    private List<Integer> mCilcleList = Arrays.asList(R.drawable.bg_shape_cricle_ffffff, R.drawable.bg_shape_cricle_020433, R.drawable.bg_shape_cricle_ff3b30, R.drawable.bg_shape_cricle_fdf45d, R.drawable.bg_shape_cricle_3fd979, R.drawable.bg_shape_cricle_0f73ee, R.drawable.bg_shape_cricle_d058f3);
    private List<Integer> mRectList = Arrays.asList(R.drawable.bg_shape_rectangle_ffffff, R.drawable.bg_shape_rect_020433, R.drawable.bg_shape_rect_ff3b30, R.drawable.bg_shape_rect_fdf45d, R.drawable.bg_shape_rect_3fd979, R.drawable.bg_shape_rect_0f73ee, R.drawable.bg_shape_rect_d058f3);
    /**
     * Index into mlist of the active color; starting at 2 selects 0xffff3b30 and gives that swatch
     * its rectangle when addColorView builds the row.
     */
    private int mCurrentIndex = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarTransparent(this);
        setContentView(R.layout.activity_draw_picture);
        initView();

        // The save callback reads mSavePath and mSavePathIsDir from this object, and each
        // edit-mode switch reads mIsDrawableOutside; only the image path and full-screen flag are
        // set here.
        mDoodleParams = new DoodleParams();
        mDoodleParams.mImagePath = mPath;
        mDoodleParams.mIsFullScreen = true;
        initPicture();
        // A file that cannot be decoded has already finished the screen; there is no board to set up.
        if (mDoodleView == null) {
            return;
        }
        // A caller passing source 1 (with edit left at its default true) opens straight into edit
        // mode, doing what the draw button does except that no direction label is added.
        int source = getIntent().getIntExtra("source", 0);

        boolean edit = getIntent().getBooleanExtra("edit", true);
        if (source == 1 && edit) {
            tv_cancel.setVisibility(View.VISIBLE);
            tv_finish.setVisibility(View.VISIBLE);
            ll_picture_do.setVisibility(View.GONE);
            ll_undo.setVisibility(View.VISIBLE);
            ll_oper.setVisibility(View.VISIBLE);
            // A fresh DoodleTouchDetector routes touches to mTouchGestureListener, so taps select
            // items or create text and stickers through its callbacks.
            DoodleTouchDetector detector = new DoodleTouchDetector(this, mTouchGestureListener);
            mDoodleView.setDefaultTouchDetector(detector);
            // 设置当图片拖到边界时，可拖出边界外
            mDoodleView.setIsDrawableOutside(mDoodleParams.mIsDrawableOutside);
            mDoodleView.refresh();//刷新
            //添加画笔相关字段
            mDoodleView.setColor(new DoodleColor(mlist.get(mCurrentIndex)));
            mDoodleView.setShape(DoodleShape.HAND_WRITE);
            // The color is reset from mlist here because AddTimeWatermark may have left the pen
            // white.
            mDoodleView.setSize(6);
        }


    }

    private void initPicture() {
        // On a null bitmap finish() only schedules closing, so mDoodleView stays null and onCreate
        // has to check it before continuing.
        Bitmap bitmap = ImageUtils.createBitmapFromPath(mPath, this);
        if (bitmap == null) {
            LogUtil.e("TAG", "bitmap is null!");
            finish();
        } else {
            bitmapHeight = bitmap.getHeight();
            bitmapWidth = bitmap.getWidth();
            // The listener's onSaved receives the rendered bitmap once save() is called from
            // either confirm button.
            mDoodleView = new DoodleView(this, bitmap, new IDoodleListener() {
                @Override
                public void onSaved(IDoodle doodle, Bitmap bitmap, Runnable callback) {
                    File file;
                    String savePath = mDoodleParams.mSavePath;
                    boolean savePathIsDir = mDoodleParams.mSavePathIsDir;
                    File dir;
                    // With no save path set, the file goes to DCIM/Doodle on external storage,
                    // named by the current time in milliseconds, e.g. <millis>.jpg.
                    if (TextUtils.isEmpty(savePath)) {
                        dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
                        dir = new File(dir, "Doodle");
                        file = new File(dir, System.currentTimeMillis() + ".jpg");
                    } else {
                        // A directory path gets a time-named file inside it; otherwise the path is
                        // used as the file itself and its parent is the folder to create.
                        if (savePathIsDir) {
                            dir = new File(savePath);
                            file = new File(dir, System.currentTimeMillis() + "" + ".jpg");
                        } else {
                            file = new File(savePath);
                            dir = file.getParentFile();
                        }
                    }
                    // The mkdirs result is ignored; if the folder cannot be made, the
                    // FileOutputStream constructor throws and the catch reports it through
                    // onError.
                    dir.mkdirs();
                    FileOutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 65, outputStream);//以65的质量压缩为JPEG
                        // After compression the file is registered with the media store, then the
                        // new path and the original mPath are returned with RESULT_OK.
                        ImageUtils.addImage(getContentResolver(), file.getAbsolutePath());
                        Intent intent = new Intent();
                        intent.putExtra("path", file.getAbsolutePath());
                        intent.putExtra("oldpath", mPath);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while writing ends in onError, and the finally block closes
                        // the stream on both the success and the failure path.
                        onError(-2, e.getMessage());
                    } finally {
                        Util.closeQuietly(outputStream);
                    }
                }

                @Override
                public void onReady(IDoodle doodle) {
                }

                public void onError(int code, String msg) {
                    // Result code 1 lets the caller tell a failed save apart from RESULT_OK (-1)
                    // and RESULT_CANCELED (0).
                    setResult(1);
                    finish();
                }
            });
            // The gesture listener needs the finished DoodleView, and AddTimeWatermark uses it to
            // select items, so it must be created before that call.
            mTouchGestureListener = new DoodleOnTouchGestureListener(mDoodleView, new DoodleOnTouchGestureListener.ISelectionListener() {
                @Override
                public void onSelectedItem(IDoodle doodle, IDoodleSelectableItem selectableItem, boolean selected) {
                    // Selecting an item copies its color and size into the pen so later strokes
                    // match it; deselecting leaves the pen unchanged.
                    if (selected) {
                        mDoodleView.setColor(selectableItem.getColor());
                        mDoodleView.setSize(selectableItem.getSize());
                    }
                }

                @Override
                public void onCreateSelectableItem(IDoodle doodle, float x, float y) {
                    // Called for a tap on empty canvas: with the TEXT pen a dialog asks for text,
                    // with the BITMAP pen the chosen sticker is placed, and with the BRUSH pen
                    // nothing is created.
                    if (mDoodleView.getPen() == DoodlePen.TEXT) {
                        createDoodleText(null, x, y);
                    } else if (mDoodleView.getPen() == DoodlePen.BITMAP) {
                        createDoodleBitmap(x, y);
                    }
                }
            });
            frameLayout.addView(mDoodleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            //添加画笔相关字段
            mDoodleView.setColor(new DoodleColor(mlist.get(mCurrentIndex)));
            mDoodleView.enableZoomer(true);
            AddTimeWatermark();
        }
    }

    private void createDoodleBitmap(float x, float y) {
        // Falls back to the first thumbnail when the user has not picked one.
        if (mCurrentSelectBg == null) mCurrentSelectBg = iv_image1;

        // The cast requires each thumbnail's drawable to be a BitmapDrawable; any other drawable
        // type would throw ClassCastException here.
        Bitmap bitmap = ((BitmapDrawable) mCurrentSelectBg.getDrawable()).getBitmap();

        if (bitmap != null) {
            // The sticker is created at size 100 at the tap point (x, y) and made the listener's
            // selected item.
            DoodleBitmap item = new DoodleBitmap(mDoodleView, bitmap, 100, x, y);
            mDoodleView.addItem(item);
            mTouchGestureListener.setSelectedItem(item);
        }

        mDoodleView.refresh();
    }

    //在左下角画自己的角标
    private void AddTimeWatermark() {
        // The logo is added at size 80, x 70 and y bitmapHeight - 80; for an image 1920 pixels
        // high that is y 1840.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_freemeso_ps);
        if (bitmap != null) {
            DoodleBitmap item = new DoodleBitmap(mDoodleView, bitmap, 80, 70, bitmapHeight - 80);
            mDoodleView.addItem(item);
            mTouchGestureListener.setSelectedItem(item);
        }
        mDoodleView.refresh();

        // The location text is added only when LocationUtil has a current fix; the pen is switched
        // to white (-1) first because each text takes a copy of the pen color.
        if (LocationUtil.getInstance().getmCurrentLocation() != null) {
            mDoodleView.setColor(new DoodleColor(-1));
            double longitude = LocationUtil.getInstance().getmCurrentLocation().getLongitude();
            double latitude = LocationUtil.getInstance().getmCurrentLocation().getLatitude();
            LatLng gps = new LatLng(latitude, longitude);
            //度分秒
            String longitudeDMS = Utilities.DDtoDMS(gps.getLongitude());
            // Longitude sits at y bitmapHeight - 110 and latitude at bitmapHeight - 60, both at x
            // 240 to the right of the logo; on a 1920-high image that is y 1810 and 1860.
            DoodleText item = new DoodleText(mDoodleView, longitudeDMS + "E", 32, mDoodleView.getColor().copy(), 240, bitmapHeight - 110);
            mDoodleView.addItem(item);
            mTouchGestureListener.setSelectedItem(item);

            String pointLatDMS = Utilities.DDtoDMS(gps.getLatitude());
            DoodleText item1 = new DoodleText(mDoodleView, pointLatDMS + "N", 32, mDoodleView.getColor().copy(), 240, bitmapHeight - 60);
            mDoodleView.addItem(item1);
            mTouchGestureListener.setSelectedItem(item1);

            // A single-space text of size 36 is placed near the right edge, at x bitmapWidth - 20.
            DoodleText item2 = new DoodleText(mDoodleView, " ", 36, mDoodleView.getColor().copy(), bitmapWidth - 20, bitmapHeight - 60);
            mDoodleView.addItem(item2);
            mTouchGestureListener.setSelectedItem(item2);

            mDoodleView.refresh();
        }
    }

    private void createDoodleText(final DoodleText doodleText, final float x, final float y) {
        // Skips the dialog once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        // The dialog is pre-filled with the existing item's text when editing, or empty for a new
        // item; the entered string comes back as the clicked view's tag.
        DialogController.showInputTextDialog(this, doodleText == null ? null : doodleText.getText(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = v.getTag() + "";
                str = str.trim();
                // Blank or whitespace-only input is dropped, so no item is added and nothing
                // changes.
                if (TextUtils.isEmpty(str)) {
                    return;
                }
                if (doodleText == null && mDoodleView.getColor() != null) {
                    // A new item gets size 80 at the tapped point and its own copy of the current
                    // pen color.
                    DoodleText item = new DoodleText(mDoodleView, str, 80, mDoodleView.getColor().copy(), x, y);
                    mDoodleView.addItem(item);
                    mTouchGestureListener.setSelectedItem(item);
                } else {
                    if (doodleText != null) {
                        // When editing, the existing item's text is replaced in place.
                        doodleText.setText(str);
                    }
                }

                mDoodleView.refresh();
            }
        }, null);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Draw button: reveals cancel/finish and the tool bars, hides the picture menu, and stamps
        // the direction text in white, 18dp, at bitmapWidth/2 - 5dp and bitmapHeight - 30dp; at
        // density 3 on a 1080x1920 image that is x 525 and y 1830.
        if (i == R.id.iv_draw) {
            tv_cancel.setVisibility(View.VISIBLE);
            tv_finish.setVisibility(View.VISIBLE);
            ll_picture_do.setVisibility(View.GONE);
            ll_undo.setVisibility(View.VISIBLE);
            ll_oper.setVisibility(View.VISIBLE);
            DoodleTouchDetector detector = new DoodleTouchDetector(this, mTouchGestureListener);
            mDoodleView.setDefaultTouchDetector(detector);
            // 设置当图片拖到边界时，可拖出边界外
            mDoodleView.setIsDrawableOutside(mDoodleParams.mIsDrawableOutside);

            mDoodleView.setColor(new DoodleColor(Color.WHITE));
            DoodleText item = new DoodleText(mDoodleView, tv_direction.getText().toString(), DeviceUtil.dp2px(18), mDoodleView.getColor().copy(), bitmapWidth / 2 - DeviceUtil.dp2px(5), bitmapHeight - DeviceUtil.dp2px(30));
            mDoodleView.addItem(item);
            mTouchGestureListener.setSelectedItem(item);
            mDoodleView.refresh();

            //添加画笔相关字段
            mDoodleView.setColor(new DoodleColor(mlist.get(mCurrentIndex)));
            // After the white label, the pen returns to the selected swatch color, in free-hand
            // shape at width 6.
            mDoodleView.setShape(DoodleShape.HAND_WRITE);
            mDoodleView.setSize(6);

        } else if (i == R.id.iv_redo) {
            finish();
        } else if (i == R.id.iv_right) {

            // 画板输出
            DoodleTouchDetector detector = new DoodleTouchDetector(this, mTouchGestureListener);
            // Confirm: adds the rectangle27 board at size 90dp and then the direction text at the
            // same anchor point, and save() then hands the rendered image to onSaved.
            mDoodleView.setDefaultTouchDetector(detector);
            // 设置当图片拖到边界时，可拖出边界外
            mDoodleView.setIsDrawableOutside(mDoodleParams.mIsDrawableOutside);

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rectangle27);
            DoodleBitmap adaptBoard = new DoodleBitmap(mDoodleView, bitmap, DeviceUtil.dp2px(90), bitmapWidth / 2 - DeviceUtil.dp2px(5), bitmapHeight - DeviceUtil.dp2px(30));
            mDoodleView.addItem(adaptBoard);
            mTouchGestureListener.setSelectedItem(adaptBoard);

            mDoodleView.refresh();

            mDoodleView.setColor(new DoodleColor(Color.WHITE));
            DoodleText item = new DoodleText(mDoodleView, tv_direction.getText().toString(), DeviceUtil.dp2px(18), mDoodleView.getColor().copy(), bitmapWidth / 2 - DeviceUtil.dp2px(5), bitmapHeight - DeviceUtil.dp2px(30));
            mDoodleView.addItem(item);
            mTouchGestureListener.setSelectedItem(item);
            mDoodleView.refresh();

            mDoodleView.save();
        } else if (i == R.id.tv_cancel) {
            finish();
        } else if (i == R.id.tv_finish) {
            // 画板输出
            DoodleTouchDetector detector = new DoodleTouchDetector(this, mTouchGestureListener);
            // This repeats the iv_right branch step for step, so a change to one confirm path must
            // be mirrored in the other.
            mDoodleView.setDefaultTouchDetector(detector);
            // 设置当图片拖到边界时，可拖出边界外
            mDoodleView.setIsDrawableOutside(mDoodleParams.mIsDrawableOutside);

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rectangle27);
            DoodleBitmap adaptBoard = new DoodleBitmap(mDoodleView, bitmap, DeviceUtil.dp2px(90), bitmapWidth / 2 - DeviceUtil.dp2px(5), bitmapHeight - DeviceUtil.dp2px(30));
            mDoodleView.addItem(adaptBoard);
            mTouchGestureListener.setSelectedItem(adaptBoard);

            mDoodleView.refresh();

            mDoodleView.setColor(new DoodleColor(Color.WHITE));
            DoodleText item = new DoodleText(mDoodleView, tv_direction.getText().toString(), DeviceUtil.dp2px(18), mDoodleView.getColor().copy(), bitmapWidth / 2 - DeviceUtil.dp2px(5), bitmapHeight - DeviceUtil.dp2px(30));
            mDoodleView.addItem(item);
            mTouchGestureListener.setSelectedItem(item);
            mDoodleView.refresh();

            mDoodleView.save();
        } else if (i == R.id.ll_text) {
            // The chosen tab gets the highlight background and the other two plain black. Text and
            // draw show the color row, while label hides it and shows the sticker row. The pen set
            // here decides what a tap creates in onCreateSelectableItem.
            ll_draw.setBackgroundResource(R.color.color_000000);
            ll_label.setBackgroundResource(R.color.color_000000);
            ll_text.setBackgroundResource(R.color.color_9a020433);
            ll_undo.setVisibility(View.VISIBLE);
            ll_label_show.setVisibility(View.GONE);
            mDoodleView.setPen(DoodlePen.TEXT);
        } else if (i == R.id.ll_draw) {
            ll_text.setBackgroundResource(R.color.color_000000);
            ll_label.setBackgroundResource(R.color.color_000000);
            ll_draw.setBackgroundResource(R.color.color_9a020433);
            ll_undo.setVisibility(View.VISIBLE);
            ll_label_show.setVisibility(View.GONE);
            mDoodleView.setPen(DoodlePen.BRUSH);
        } else if (i == R.id.ll_label) {
            ll_draw.setBackgroundResource(R.color.color_000000);
            ll_text.setBackgroundResource(R.color.color_000000);
            ll_label.setBackgroundResource(R.color.color_9a020433);
            ll_undo.setVisibility(View.GONE);
            ll_label_show.setVisibility(View.VISIBLE);
            mDoodleView.setPen(DoodlePen.BITMAP);
        } else if (i == R.id.ll_redo) {
            // Removes the single most recent step from the board's history.
            mDoodleView.undo(1);
        } else if (i == R.id.iv_image1 || i == R.id.iv_image2 || i == R.id.iv_image3 || i == R.id.iv_image4 || i == R.id.iv_image5) {
            // Only records the chosen sticker; it is placed on the next empty-canvas tap while the
            // BITMAP pen is active.
            mCurrentSelectBg = (ImageView) view;
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        iv_redo = (ImageView) findViewById(R.id.iv_redo);
        iv_redo.setOnClickListener(this);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setOnClickListener(this);
        iv_draw = (ImageView) findViewById(R.id.iv_draw);
        iv_draw.setOnClickListener(this);
        tv_direction = (TextView) findViewById(R.id.tv_direction);
        // mPath and mDirection are read from the intent here, before onCreate copies mPath into
        // the params.
        mPath = getIntent().getStringExtra("path");
        mDirection = getIntent().getStringExtra("direction");
        tv_direction.setText(mDirection);
        ll_picture_do = (LinearLayout) findViewById(R.id.ll_picture_do);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        tv_finish = (TextView) findViewById(R.id.tv_finish);
        tv_finish.setOnClickListener(this);
        ll_undo = (LinearLayout) findViewById(R.id.ll_undo);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // addColorView fills ll_undo, so ll_undo must be looked up before this call.
        addColorView();
        // When StringUtil.isNull reports no direction, the back button is shown and the picture
        // menu and direction bar are hidden.
        if (StringUtil.isNull(mDirection)) {
            //关闭菜单
            iv_back.setVisibility(View.VISIBLE);
            ll_picture_do.setVisibility(View.GONE);
            findViewById(R.id.ll_direction).setVisibility(View.GONE);
        }
        ll_draw = (LinearLayout) findViewById(R.id.ll_draw);
        ll_draw.setOnClickListener(this);
        ll_text = (LinearLayout) findViewById(R.id.ll_text);
        ll_text.setOnClickListener(this);
        ll_label = (LinearLayout) findViewById(R.id.ll_label);
        ll_label.setOnClickListener(this);
        ll_redo = (LinearLayout) findViewById(R.id.ll_redo);
        ll_redo.setOnClickListener(this);
        ll_label_show = (LinearLayout) findViewById(R.id.ll_label_show);
        ll_oper = (LinearLayout) findViewById(R.id.ll_oper);
        ll_oper.setOnClickListener(this);
        iv_image1 = (ImageView) findViewById(R.id.iv_image1);
        iv_image2 = (ImageView) findViewById(R.id.iv_image2);
        iv_image3 = (ImageView) findViewById(R.id.iv_image3);
        iv_image4 = (ImageView) findViewById(R.id.iv_image4);
        iv_image5 = (ImageView) findViewById(R.id.iv_image5);
        iv_image1.setOnClickListener(this);
        iv_image2.setOnClickListener(this);
        iv_image3.setOnClickListener(this);
        iv_image4.setOnClickListener(this);
        iv_image5.setOnClickListener(this);
    }

    private void addColorView() {
        // Walking from the last index down while inserting each view at position 0 puts swatch i
        // at child position i. For 7 colors, swatch 6 is inserted first and ends up last. The
        // click handler relies on this order in getChildAt(mCurrentIndex).
        for (int i = mlist.size() - 1; i >= 0; i--) {
            final View view = new View(this);
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DeviceUtil.dp2px(30), DeviceUtil.dp2px(30));
            // The selected swatch gets 2dp margins and its rectangle background; the others get
            // their circle with 5dp margins (6dp at the bottom).
            if (i == mCurrentIndex) {
                lp.setMargins(DeviceUtil.dp2px(2), DeviceUtil.dp2px(2), DeviceUtil.dp2px(2), DeviceUtil.dp2px(2));
                view.setBackgroundResource(mRectList.get(i));
            } else {
                lp.setMargins(DeviceUtil.dp2px(5), DeviceUtil.dp2px(5), DeviceUtil.dp2px(5), DeviceUtil.dp2px(6));
                view.setBackgroundResource(mCilcleList.get(i));
            }
            view.setLayoutParams(lp);
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    // Tapping the active swatch does nothing. Otherwise the tapped swatch takes
                    // its rectangle, the previous one reverts to its circle with 5dp margins, and
                    // the pen color changes, while items already on the board keep their own color
                    // copies.
                    if (index != mCurrentIndex) {
                        lp.setMargins(DeviceUtil.dp2px(2), DeviceUtil.dp2px(2), DeviceUtil.dp2px(2), DeviceUtil.dp2px(2));
                        view.setBackgroundResource(mRectList.get(index));
                        View selectView = ll_undo.getChildAt(mCurrentIndex);
                        LinearLayout.LayoutParams selectLp = new LinearLayout.LayoutParams(DeviceUtil.dp2px(30), DeviceUtil.dp2px(30));
                        selectLp.setMargins(DeviceUtil.dp2px(5), DeviceUtil.dp2px(5), DeviceUtil.dp2px(5), DeviceUtil.dp2px(5));
                        selectView.setBackgroundResource(mCilcleList.get(mCurrentIndex));
                        selectView.setLayoutParams(selectLp);
                        mCurrentIndex = index;
                        mDoodleView.setColor(new DoodleColor(mlist.get(mCurrentIndex)));
                    }
                }
            });
            ll_undo.addView(view, 0);
        }
    }

    /**
     * Maps EXIF orientation to degrees: the 90, 180 and 270 rotations give those values, while
     * normal, a missing tag, any other value or an IOException give 0.
     */
    public static int getBitmapDegree(String path) {
        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 将图片按照某个角度进行旋转
     *
     * @param bm     需要旋转的图片
     * @param degree 旋转角度
     * @return 旋转后的图片
     */
    public static Bitmap rotateBitmap(Bitmap bm, int degree) {
        // A zero angle or null input returns the argument itself, without a copy.
        if (degree == 0 || bm == null) {
            return bm;
        }
        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
        Bitmap returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        // The input is recycled after copying, so callers must use only the returned bitmap; at 0
        // degrees the input comes back unrecycled.
        bm.recycle();
        return returnBm;
    }

}
