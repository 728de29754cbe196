/*
 * Lists offline map records, each with a name, an enable switch and a label. Status 0 rows show a
 * downloading label and hide the switch. For other rows, the switch writes status 2 when turned on
 * and 1 when turned off into the record and saves it through OfflineMapModel.updataStatus. Tapping
 * the label on a row whose status is not 0 splits its bounds string into four numbers and works
 * out their centre. It then returns the centre and the bounds to the hosting Activity with result
 * code 128 and finishes that Activity, so the context must be an Activity.
 */
package com.mirezo.freemeso.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.db.OfflineMapModel;

import java.util.List;

public class OfflineMapAdapter extends RecyclerView.Adapter<OfflineMapAdapter.ViewHolder> {
    /**
     * The records are changed in place by the switch listener before they are saved.
     */
    private List<OfflineMapModel> datas;
    private LayoutInflater mLiLayoutInflater;
    private Context mContext;

    public OfflineMapAdapter(List<OfflineMapModel> datas, Context context) {
        this.datas = datas;
        this.mContext = context;
        mLiLayoutInflater = LayoutInflater.from(context);
    }

    public void setDatas(List<OfflineMapModel> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public OfflineMapAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {

        View view = mLiLayoutInflater.inflate(R.layout.item_offline_map, parent, false);
        return new OfflineMapAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OfflineMapAdapter.ViewHolder holder, final int position) {
        holder.tv_content.setText(datas.get(position).getName());
        // detach the recycled row's listener so setChecked doesn't update another item
        holder.switch_lock.setOnCheckedChangeListener(null);
        // Status 0 shows a downloading label in place of the switch; other rows show the switch
        // and the look label.
        if (datas.get(position).getStatus() == 0) {
            holder.tv_look.setText("下载中");
            holder.tv_look.setVisibility(View.VISIBLE);
            holder.switch_lock.setVisibility(View.GONE);
        } else {
            holder.tv_look.setText("查看");
            holder.tv_look.setVisibility(View.VISIBLE);
            holder.switch_lock.setVisibility(View.VISIBLE);
            // A status other than 0, 1 or 2 leaves the switch in whatever checked state the
            // recycled view already had.
            if (datas.get(position).getStatus() == 1) {
                holder.switch_lock.setChecked(false);
            } else if (datas.get(position).getStatus() == 2) {
                holder.switch_lock.setChecked(true);
            }
        }

        // The listener is attached only after setChecked has run, so binding a row never writes
        // its status back.
        holder.switch_lock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    datas.get(position).setStatus(2);
                } else {
                    datas.get(position).setStatus(1);
                }
                // Saves the record right after its in-memory status changes.
                OfflineMapModel.updataStatus(datas.get(position));
            }
        });

        holder.tv_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row that is still downloading ignores taps.
                if (datas.get(position).getStatus() == 0) {
                    return;
                }else {
                    String bounds = datas.get(position).getBounds();
                    // Bounds are read as four comma-separated numbers; any other count of parts
                    // makes the tap do nothing.
                    String[] strs = bounds.split(",");
                    if (strs.length==4){
                        // The first and third values are averaged for lon and the second and
                        // fourth for lat, halving each before adding; for example, "100,20,102,24"
                        // gives lon 101 and lat 22. A part that is not a number makes parseDouble
                        // throw NumberFormatException.
                        double lon = Double.parseDouble(strs[0])/2+Double.parseDouble(strs[2])/2;
                        double lat = Double.parseDouble(strs[1])/2+Double.parseDouble(strs[3])/2;
                        // This intent has no target; it only carries the result data back to the
                        // caller.
                        Intent intent = new Intent();
                        intent.putExtra("lon",lon);
                        intent.putExtra("lat",lat);
                        intent.putExtra("bounds",bounds);
                        ((Activity)mContext).setResult(128,intent);
                        ((Activity)mContext).finish();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return datas == null ? 0 : datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_look, tv_content;
        View v;
        RelativeLayout rl_item;
        Switch switch_lock;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_look = itemView.findViewById(R.id.tv_look);
            tv_content = itemView.findViewById(R.id.tv_content);
            v = itemView.findViewById(R.id.v);
            rl_item = itemView.findViewById(R.id.rl_item);
            switch_lock = itemView.findViewById(R.id.switch_lock);
        }

    }
}
