/*
 * Shows attachment type options, each an icon and a label, and tracks one selected type by the
 * bean's pos value rather than by its list index. The row whose pos equals mCurrentSelect shows
 * its selected icon and every other row shows its normal icon. Tapping an unselected row makes its
 * pos current, redraws all rows and reports the new pos to the optional OnSelectedLinter. Tapping
 * the row that is already selected does nothing.
 */
package com.mirezo.freemeso.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.bean.PointAttTypeBean;

import java.util.List;

public class PointAttTypeAdapter extends RecyclerView.Adapter<PointAttTypeAdapter.ViewHolder> {
    private List<PointAttTypeBean> datas;
    private LayoutInflater mLiLayoutInflater;
    /**
     * Holds a bean's pos value, not an adapter position; starting at 0 selects the bean whose pos
     * is 0.
     */
    private int mCurrentSelect = 0;
    private Context mContext;
    private PointAttTypeAdapter.OnSelectedLinter mOnSelectedLinter;

    public PointAttTypeAdapter(List<PointAttTypeBean> datas, Context context) {
        this.datas = datas;
        this.mContext = context;
        mLiLayoutInflater = LayoutInflater.from(context);
    }

    public void setDatas(List<PointAttTypeBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public int getmCurrentSelect() {
        return mCurrentSelect;
    }

    /**
     * Redraws the rows but does not notify the listener, unlike a tap.
     */
    public void setmCurrentSelect(int mCurrentSelect) {
        this.mCurrentSelect = mCurrentSelect;
        notifyDataSetChanged();
    }

    @Override
    public PointAttTypeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {

        View view = mLiLayoutInflater.inflate(R.layout.item_point_att_type, parent, false);
        return new PointAttTypeAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PointAttTypeAdapter.ViewHolder holder, final int position) {
        final PointAttTypeBean msg = datas.get(position);
        holder.tv_label.setText(msg.getLabel());
        // Compares against the bean's pos, so the selection follows the value even if the list
        // order changes.
        if(mCurrentSelect==msg.getPos()){
            holder.iv_icon.setImageResource(msg.getSelectIcon());
        }else {
            holder.iv_icon.setImageResource(msg.getIcon());
        }
        holder.rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with 0 current, tapping the pos 2 row makes 2 current, redraws and
                // reports 2; tapping it again does nothing.
                if(msg.getPos()!=mCurrentSelect){
                    int oldPos = mCurrentSelect;
                    mCurrentSelect = msg.getPos();
                    // A full redraw is needed so the previously selected row goes back to its
                    // normal icon.
                    notifyDataSetChanged();
                    if(null!=mOnSelectedLinter){
                        mOnSelectedLinter.onSelect(mCurrentSelect);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return datas == null?0:datas.size();
    }

    public void setmOnSelectedLinter(PointAttTypeAdapter.OnSelectedLinter mOnSelectedLinter) {
        this.mOnSelectedLinter = mOnSelectedLinter;
    }

    public interface OnSelectedLinter {
        void onSelect(int pos);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView  tv_label;
        LinearLayout rl_item;
        public ViewHolder(View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_label = itemView.findViewById(R.id.tv_label);
            rl_item = itemView.findViewById(R.id.rl_item);
        }

    }
}
