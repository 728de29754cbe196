/*
 * One onboarding page shown inside a pager: getInstance packs the parallel image, title and label
 * lists plus this page's index into the arguments, onCreate reads them back, and onCreateView
 * inflates the layout and has initView bind the entry at that index. The last page shows a button
 * that opens MainActivity and finishes the host activity. reduceBitmap, getScaleRatio, getImgScale
 * and getImageSize are downsampling helpers. reduceBitmap keeps its decoded bitmap in mBitmap,
 * which onDestroy recycles.
 */
package com.mirezo.freemeso.main.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirezo.freemeso.MainActivity;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.base.BaseFragment;
import com.mirezo.freemeso.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class NavigationFragment extends BaseFragment implements View.OnClickListener {
    private View mRootView;
    private TextView tv_label,tv_title,btn;
    private ImageView iv_img;
    private List<Integer> mImgList; //图片集合
    private ArrayList<String> mTitleList;
    private ArrayList<String> mLableList;
    private int position; //当前fragment的位置
    private Bitmap mBitmap;
    private String title,desc;
    private Context mContext;

    /**
     * The lists go into the arguments Bundle rather than fields, so they come back when the system
     * recreates the fragment. Every page receives the full lists and picks its own entry by pos.
     */
    public static NavigationFragment getInstance(ArrayList<Integer> imgs, ArrayList<String> titles, ArrayList<String> lables, int pos){
        NavigationFragment fragment=new NavigationFragment();
        Bundle bundle=new Bundle();
        bundle.putIntegerArrayList("img_list",imgs);
        bundle.putStringArrayList("title_list",titles);
        bundle.putStringArrayList("label_list",lables);
        bundle.putInt("position",pos);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        // position must be a valid index into all three lists, because initView reads titles and
        // labels at it without a bounds check.
        position=bundle.getInt("position");
        mImgList = bundle.getIntegerArrayList("img_list");
        mTitleList=bundle.getStringArrayList("title_list");
        mLableList=bundle.getStringArrayList("label_list");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getImageSize reads display metrics through mContext, so it depends on onCreateView
        // having run first.
        mContext = getActivity();
        // With a null parent and attachToRoot false, the view is returned detached and the pager
        // attaches it.
        mRootView = inflater.inflate(R.layout.frag_navigation, null, false);
        initView();
        initListener();
        return mRootView;
    }

    private void initView() {
        tv_label=mRootView.findViewById(R.id.tv_label);
        tv_title=mRootView.findViewById(R.id.tv_title);
        btn=mRootView.findViewById(R.id.btn);
        iv_img=mRootView.findViewById(R.id.iv_img);
        // For example, with three images only position 2 gets a visible button. When the image
        // list is null or empty, the button keeps its layout visibility and no image is set.
        if(mImgList!=null&&mImgList.size()>0){
            if(position==mImgList.size()-1){
                btn.setVisibility(View.VISIBLE);
            }else{
                btn.setVisibility(View.GONE);
            }
            iv_img.setImageResource(mImgList.get(position));
        }
        // Titles and labels are read outside the image-list check, so both lists need an entry at
        // position.
        tv_title.setText(mTitleList.get(position));
        tv_label.setText(mLableList.get(position));
    }

    /**
     * Decodes in two passes. The bounds-only pass fills outWidth and outHeight without allocating
     * pixels. The second pass decodes subsampled in RGB_565, which uses 2 bytes per pixel against
     * 4 for ARGB_8888. Any exception is printed and swallowed, leaving the ImageView unchanged.
     */
    private void reduceBitmap() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(this.getResources(), mImgList.get(position), options);
            int scaleRatio = getScaleRatio(options);
            options.inSampleSize = scaleRatio;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            mBitmap = BitmapFactory.decodeResource(this.getResources(), mImgList.get(position), options);
            iv_img.setImageBitmap(mBitmap);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Takes the ceiling of image size over screen size on each axis and subsamples only when both
     * axes exceed 1, using the larger ratio. Example: 2160x3840 on a 1080x1920 screen gives 2 and
     * 2, so 2. 1500x1000 gives 2 and 1, so 1.
     */
    public int getScaleRatio(BitmapFactory.Options uriOptions) {
        int screenWidth = DeviceUtil.getScreenWidth();
        int screenHeight = DeviceUtil.getScreenHeight();
        int reSizeW = (int) Math.ceil((float) uriOptions.outWidth / screenWidth);
        int reSizeH = (int) Math.ceil((float) uriOptions.outHeight / screenHeight);
        int realSize = 1;
        if (reSizeH > 1 && reSizeW > 1) {
            if (reSizeH > reSizeW) {
                realSize = reSizeH;
            } else {
                realSize = reSizeW;
            }
        }
        return realSize;
    }


    /**
     * Target display size in pixels, filled by getImageSize and read by getImgScale.
     */
    static class ImageBeanHolder {
        int width;
        int height;
    }

    /**
     * Rounds each axis ratio and takes the larger, only when either dimension exceeds the target.
     * Example: 3000x2000 into 1000x1000 gives round(3)=3 and round(2)=2, so 3.
     */
    private int getImgScale(int outWidth, int outHeight, ImageBeanHolder imageBeanHolder) {
        int round = 1;
        int realWidth = outWidth, realHeight = outHeight;
        // Determine how much to scale down the image
        if (realWidth > imageBeanHolder.width|| realHeight > imageBeanHolder.height) {
            round = Math.max(Math.round(((float) realWidth) / ((float) imageBeanHolder.width)),
                    Math.round(((float) realHeight) / ((float) imageBeanHolder.height)));
        }
        return round;
    }


    private ImageBeanHolder getImageSize(ImageView view) {

        //显示区域大小
        ImageBeanHolder imageSize = new ImageBeanHolder();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int width =view.getWidth();
        int height=view.getHeight();
        // Before layout, getWidth returns 0. Layout params of MATCH_PARENT (-1) or WRAP_CONTENT
        // (-2) are also at most 0, so the chain falls through to max width, then screen width.
        if (width <= 0) width = params.width; // 取布局参数中的宽度
        if (width <= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            width = view.getMaxWidth(); // 检查最大值
        }

        if (width <= 0) width = displayMetrics.widthPixels;

        if (height <= 0) height = params.height; // 取布局参数中的高度
        if (height <= 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            height = view.getMaxHeight(); // 检查最大值
        }

        if (height <= 0) height = displayMetrics.heightPixels;

        imageSize.width = width;
        imageSize.height = height;
        return imageSize;
    }


    private void initListener() {
        btn.setOnClickListener(this);
    }

    /**
     * recycle frees the bitmap's pixel memory; nulling the field keeps a later call from recycling
     * it twice.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBitmap!=null){
            mBitmap.recycle();
            mBitmap=null;
        }
    }

    @Override
    public void onClick(View view) {
        // Finishing the host activity means Back from MainActivity does not return to the guide.
        startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().finish();
    }
}
