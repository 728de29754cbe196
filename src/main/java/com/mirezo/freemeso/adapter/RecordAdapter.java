/*
 * Lists recorded audio files as bubbles whose width grows with recording length, with the length
 * shown beside each. Each bind asks RecordTools for the file's duration, and a tap on the bubble
 * plays the file's path through the same RecordTools instance. A long press hands the row's model
 * to the listener set through setOnLongClickLister. Rows are recycled via a ViewHolder in the view
 * tag, and setmDatas replaces the list and rebinds.
 */
package com.mirezo.freemeso.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.db.ProjectPointFileModel;
import com.mirezo.freemeso.main.record.RecordTools;
import com.mirezo.freemeso.util.DeviceUtil;

import java.util.List;

/**
 * 录音播放适配器
 */
public class RecordAdapter extends BaseAdapter {

    private Context mContext;
    private List<ProjectPointFileModel> mDatas;
    private OnLongClickLister onLongClickLister;

    public RecordAdapter(Context context, List<ProjectPointFileModel> mDatas) {
        mContext = context;
        this.mDatas = mDatas;

    }

    public void setmDatas(List<ProjectPointFileModel> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    public List<ProjectPointFileModel> getmDatas() {
        return mDatas;
    }

    @Override
    public int getCount() {
        return null == mDatas ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View mview = null;
        ViewHolder mViewHolder = null;
        if (null == convertView) {
            mViewHolder = new ViewHolder();
            mview = LayoutInflater.from(mContext).inflate(R.layout.item_point_att_record,
                    null);
            mViewHolder.tv_time = (TextView) mview.findViewById(R.id.tv_time);
            mViewHolder.iv_icon = (ImageView) mview.findViewById(R.id.iv_icon);
            mview.setTag(mViewHolder);
        } else {
            mview = convertView;
            mViewHolder = (ViewHolder) mview.getTag();
        }
        final ProjectPointFileModel bean = mDatas.get(position);
        long duration = RecordTools.getInstance().getDuration(bean.getPath());
        // The duration is divided by 1,000,000, truncated and raised by one, so the shown count is
        // never below 1; e.g. 2,500,000 gives 2 + 1 = 3.
        int time = (int) (duration / 1000000) + 1;
        mViewHolder.tv_time.setText(time + "″");
        // Below 2 the bubble is 45dp wide and above 30 it is held at 180dp; in between it is 45 +
        // 4 per unit, e.g. 10 gives 85dp and 30 gives 165dp.
        if (time < 2) {
            mViewHolder.iv_icon.getLayoutParams().width = DeviceUtil.dp2px(45);
        } else if (time > 30) {
            mViewHolder.iv_icon.getLayoutParams().width = DeviceUtil.dp2px(180);
        } else {
            mViewHolder.iv_icon.getLayoutParams().width = DeviceUtil.dp2px(45 + time * 4);
        }

        // Listeners are set again on each bind, so a recycled bubble acts on its current model and
        // not on the one it was first built for.
        mViewHolder.iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordTools.getInstance().startPlayRecord(bean.getPath());
            }
        });
        mViewHolder.iv_icon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(onLongClickLister != null){
                    // The list is read at press time with the captured position, so the model
                    // passed is whatever sits at that index in the current list.
                    onLongClickLister.onLongClick(mDatas.get(position));
                }

                // The long press is consumed, so playback does not also start on release.
                return true;
            }
        });
        return mview;
    }

    public void setOnLongClickLister(OnLongClickLister onLongClickLister) {
        this.onLongClickLister = onLongClickLister;
    }

    public class ViewHolder {
        TextView tv_time;
        ImageView iv_icon;
    }

    ;

    public interface OnLongClickLister {
        void onLongClick(ProjectPointFileModel bean);
    }
}
