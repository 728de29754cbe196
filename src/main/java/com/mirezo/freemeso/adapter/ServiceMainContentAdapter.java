/*
 * Supplies a RecyclerView of service cards whose size is computed from the screen width, with a
 * constant count of 100 cards. Each bind gives the card FrameLayout new layout params and stores
 * its position as a keyed tag. The adapter is the click listener: a click forwards the stored
 * position to LayoutTypeLister.changeSelect and rebinds every row. No layout manager is set here,
 * so the RecyclerView's own manager decides the arrangement.
 */
package com.mirezo.freemeso.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.bean.ServiceContentBean;
import com.mirezo.freemeso.util.DeviceUtil;

import java.util.List;

public class ServiceMainContentAdapter extends RecyclerView.Adapter<ServiceMainContentAdapter.ViewHolder> implements View.OnClickListener {
    private LayoutInflater mLiLayoutInflater;
    private Context mContext;
    private List<ServiceContentBean> datas;
    LayoutTypeLister layoutTypeLister;
    /**
     * Two cards share the screen width minus 60dp; e.g. a 1080px screen where 60dp is 180px gives
     * (1080 - 180) / 2 = 450px each.
     */
    public int itemWidth = (DeviceUtil.getScreenWidth() - DeviceUtil.dp2px(60)) / 2;
    /**
     * The height keeps a 158:180 width-to-height ratio; a 450px width gives 450 * 180 / 158 = 512
     * after integer division.
     */
    public int itemHeight = itemWidth * 180 / 158;
    private RecyclerView recyclerView;


    public ServiceMainContentAdapter(List<ServiceContentBean> datas, Context context) {
        this.datas = datas;
        mContext = context;
        mLiLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setDatas(List<ServiceContentBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setmCurrentSelectIndex(int index) {
        notifyDataSetChanged();
    }

    public ServiceContentBean getData(int potion) {
        return datas.get(potion);
    }

    public List<ServiceContentBean> getDatas() {
        return datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLiLayoutInflater.inflate(R.layout.item_service_content_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ServiceMainContentAdapter.ViewHolder holder, int position) {
        //初始化控件

        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemWidth, itemHeight);

        // The params are replaced on every bind, so the computed size overrides any size the item
        // layout gives ll_item.
        holder.ll_item.setLayoutParams(params);

        holder.ll_item.setOnClickListener(this);
        holder.ll_item.setTag(R.layout.item_service_content_layout, position);
    }

    @Override
    public void onClick(View v) {
        // Only the card container is handled, and the tag stored in onBindViewHolder tells which
        // position was tapped.
        if (v.getId() == R.id.ll_item) {
            int index = (Integer) v.getTag(R.layout.item_service_content_layout);
            if (layoutTypeLister != null){
                layoutTypeLister.changeSelect(index);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return 100;
    }

    public LayoutTypeLister getLayoutTypeLister() {
        return layoutTypeLister;
    }

    public void setLayoutTypeLister(LayoutTypeLister layoutTypeLister) {
        this.layoutTypeLister = layoutTypeLister;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        FrameLayout ll_item;
        TextView tv_title,tv_message;
        ImageView iv_cursor;

        public ViewHolder(View itemView) {
            super(itemView);
            this.ll_item = itemView.findViewById(R.id.ll_item);
            this.tv_title = itemView.findViewById(R.id.tv_title);
            this.tv_message = itemView.findViewById(R.id.tv_message);
            this.iv_cursor = itemView.findViewById(R.id.iv_cursor);
        }
    }

    public interface LayoutTypeLister {
        void changeSelect(int index);
    }
}
