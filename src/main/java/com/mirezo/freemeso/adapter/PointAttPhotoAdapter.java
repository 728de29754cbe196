/*
 * Shows a point's attached photos followed by one extra add cell, so the row count is always the
 * photo count plus one. Tapping a photo opens DrawPictureActivity with request code 102, passing
 * the photo's path and an edit flag that is true when the status is 0. Tapping the add cell opens
 * TakePhotoActivity1 with request code 16. Long-pressing a photo hands its record to the optional
 * OnItemLongClick listener. Results come back to the hosting Activity, so the context must be an
 * Activity.
 */
package com.mirezo.freemeso.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.db.ProjectPointFileModel;
import com.mirezo.freemeso.main.tk.DrawPictureActivity;
import com.mirezo.freemeso.main.tk.TakePhotoActivity1;
import com.mirezo.freemeso.util.DeviceUtil;
import com.mirezo.freemeso.util.StringUtil;

import java.io.File;
import java.util.List;

public class PointAttPhotoAdapter extends RecyclerView.Adapter<PointAttPhotoAdapter.ViewHolder> {
    /**
     * May be null, in which case only the add cell is shown.
     */
    private List<ProjectPointFileModel> datas;
    private LayoutInflater mLiLayoutInflater;
    private Context mContext;
    private OnItemLongClick onItemLongClick;

    public PointAttPhotoAdapter(List<ProjectPointFileModel> datas, Context context) {
        this.datas = datas;
        this.mContext = context;
        mLiLayoutInflater = LayoutInflater.from(context);
    }

    public void setDatas(List<ProjectPointFileModel> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ProjectPointFileModel> getDatas() {
        return datas;
    }

    @Override
    public PointAttPhotoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                              int viewType) {

        View view = mLiLayoutInflater.inflate(R.layout.item_point_att_photo, parent, false);
        return new PointAttPhotoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PointAttPhotoAdapter.ViewHolder holder, final int position) {
        // the last position is the "add photo" item
        if (datas != null && position != datas.size()) {
            ProjectPointFileModel addFileBean = datas.get(position);
            Uri picUri = null;
            // Prefers the local file when it exists and otherwise falls back to the remote URL. If
            // neither is set, the image is cleared so a recycled view drops its previous picture.
            if (StringUtil.notNull(addFileBean.getPath()) && new File(addFileBean.getPath()).exists()) {
                picUri = Uri.fromFile(new File(addFileBean.getPath()));
            }else if (addFileBean != null && StringUtil.notNull(addFileBean.getUrl())) {
                picUri = Uri.parse(addFileBean.getUrl());
            }
            // Photo cells get 6dp rounded corners. The hierarchy is set before the image, because
            // setting it on an attached view releases the request that is already running.
            GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder
                    .newInstance(mContext.getResources())
                    .setRoundingParams(RoundingParams.fromCornersRadius(DeviceUtil.dp2px(6f)))
                    .build();
            holder.iv_icon.setHierarchy(hierarchy);
            if (picUri != null) {
                holder.iv_icon.setImageURI(picUri);
            } else {
                holder.iv_icon.setImageURI((Uri) null);
            }
            // Shows the image and hides the placeholder, because a recycled add cell may have them
            // the other way round.
            holder.iv_icon.setVisibility(View.VISIBLE);
            holder.iv_empoty.setVisibility(View.GONE);
        } else {
            // Reached for the add cell and also when the list is null, where getItemCount gives
            // exactly that one cell.
            holder.iv_icon.setVisibility(View.GONE);
            holder.iv_empoty.setVisibility(View.VISIBLE);
        }
        holder.rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same test as binding, with the position captured when the row was
                // bound.
                if (datas != null && position != datas.size()) {
                    Intent intent = new Intent(mContext, DrawPictureActivity.class);
                    // Passes the local path even when the cell shows the picture from its remote
                    // URL.
                    intent.putExtra("path", datas.get(position).getPath());
                    intent.putExtra("source", 1);
                    // Editing is allowed only for records whose status is 0.
                    intent.putExtra("edit", datas.get(position).getStatus() == 0);
                    ((Activity) mContext).startActivityForResult(intent, 102);
                } else {
                    Intent intent = new Intent(mContext, TakePhotoActivity1.class);
                    ((Activity) mContext).startActivityForResult(intent, 16);
                }

            }
        });
        holder.rl_item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (datas != null && position != datas.size()) {
                    if (onItemLongClick != null) {
                        onItemLongClick.onClick(datas.get(position));
                    }
                }
                // A handled long press is consumed, so no click follows on release.
                return datas != null && position != datas.size();
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra row for the add cell; for example, 3 photos give 4 rows, where positions 0 to
        // 2 are photos and position 3 is the add cell.
        return datas != null ? datas.size() + 1 : 1;
    }

    public void setOnItemLongClick(OnItemLongClick onItemLongClick) {
        this.onItemLongClick = onItemLongClick;
    }

    /**
     * Called with the long-pressed photo's record; the add cell never triggers it.
     */
    public interface OnItemLongClick {
        void onClick(ProjectPointFileModel bean);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView iv_icon;
        ImageView iv_empoty;
        LinearLayout rl_item;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            iv_empoty = itemView.findViewById(R.id.iv_empoty);
            rl_item = itemView.findViewById(R.id.rl_item);
        }

    }
}
