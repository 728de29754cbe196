/*
 * Shows plan entries as rows with the name, its first character and a link icon that reflects each
 * plan's isShow flag. Tapping the icon flips that flag on the PlanModel held in the list, redraws
 * the icon to match and then passes the plan to an optional OnShowLister.
 */
package com.mirezo.freemeso.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.db.PlanModel;
import com.mirezo.freemeso.util.StringUtil;

import java.util.List;

/**
 * 联络文件列表
 */
public class LinkFileAdapter extends RecyclerView.Adapter<LinkFileAdapter.ViewHolder> {

    private List<PlanModel> datas;
    private Context mContext;
    private LayoutInflater mLiLayoutInflater;

    private OnShowLister mOnShowLister;



    /**
     * The list is stored as given, and icon taps change its PlanModel objects in place.
     */
    public LinkFileAdapter(List<PlanModel> datas, Context mContext) {
        this.datas = datas;
        this.mContext = mContext;
        this.mLiLayoutInflater = LayoutInflater.from(mContext);
    }


    /**
     * Replaces the list and redraws all rows.
     */
    public void setDatas(List<PlanModel> datas){
        this.datas=datas;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(mLiLayoutInflater.inflate(R.layout.item_link_file, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        PlanModel planModel=datas.get(position);
        holder.tv_content.setText(planModel.getName());
        if (StringUtil.notNull(planModel.getName())) {
            // The avatar text is the name's first character, or empty when StringUtil.notNull
            // rejects the name.
            holder.iv_user.setText(planModel.getName().substring(0, 1));
        } else {
            holder.iv_user.setText("");
        }
        // The icon is set in both branches on every bind, so a recycled holder never keeps another
        // plan's icon.
        if (planModel.isShow()){
            holder.iv_link.setImageResource(R.drawable.icon_link);
        }else{
            holder.iv_link.setImageResource(R.drawable.icon_link_un);
        }

        holder.iv_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before OnShow runs, so the listener sees the new value.
                planModel.setShow(!planModel.isShow());
                if (planModel.isShow()){
                    holder.iv_link.setImageResource(R.drawable.icon_link);
                }else{
                    holder.iv_link.setImageResource(R.drawable.icon_link_un);
                }

                if (mOnShowLister!=null) {
                    mOnShowLister.OnShow(planModel);
                }
            }
        });

    }




    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return datas == null ? 0 : datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the name's first character as text.
         */
        TextView iv_user;
        TextView tv_content;
        View v;
        ImageView iv_link;
        RelativeLayout rl_item;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_user = itemView.findViewById(R.id.iv_user);
            tv_content = itemView.findViewById(R.id.tv_content);
            v = itemView.findViewById(R.id.v);
            iv_link = itemView.findViewById(R.id.iv_link);
            rl_item = itemView.findViewById(R.id.rl_item);
        }
    }



    /**
     * The listener is checked at tap time, so it can be set after rows are bound.
     */
    public void setmOnShowLister(OnShowLister lister){
        this.mOnShowLister=lister;
    }



    public interface OnShowLister{
        public void OnShow(PlanModel po);

    }
}
