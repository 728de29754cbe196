/*
 * Shows service types as a horizontal strip of labels and tracks one selected index. Binding
 * writes each type's name, and the row at mCurrentSelectIndex gets a visible cursor and one text
 * colour while the others hide the cursor and get another. A tap, or a call to
 * setmCurrentSelectIndex, moves the selection and rebinds every row so the old and new labels both
 * repaint; a tap also reports the index to LayoutTypeLister. The attached RecyclerView is kept and
 * given a horizontal LinearLayoutManager.
 */
package com.mirezo.freemeso.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.bean.ServiceTypeBean;

import java.util.List;

public class ServiceMainTypeLabelsAdapter extends RecyclerView.Adapter<ServiceMainTypeLabelsAdapter.ViewHolder> implements View.OnClickListener {
    private LayoutInflater mLiLayoutInflater;
    private Context mContext;
    private List<ServiceTypeBean> datas;
    /**
     * Starts at 0, so the first label shows as selected before any tap; the index is not checked
     * against the list size, so a value past the end leaves no label marked.
     */
    private int mCurrentSelectIndex = 0;
    LayoutTypeLister layoutTypeLister;
    public int itemWidth;
    private RecyclerView recyclerView;


    public ServiceMainTypeLabelsAdapter(List<ServiceTypeBean> datas, Context context) {
        this.datas = datas;
        mContext = context;
        mLiLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setDatas(List<ServiceTypeBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setmCurrentSelectIndex(int index) {
        mCurrentSelectIndex = index;
        notifyDataSetChanged();
    }

    public ServiceTypeBean getData(int potion) {
        return datas.get(potion);
    }

    public List<ServiceTypeBean> getDatas() {
        return datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLiLayoutInflater.inflate(R.layout.item_service_type_labels_layouttype, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(ServiceMainTypeLabelsAdapter.ViewHolder holder, int position) {
        //初始化控件
        ServiceTypeBean bean = datas.get(position);
        holder.tv_type.setText(bean.getName());
        // Both branches set visibility and colour because holders are recycled; without the else
        // branch a reused row could keep the selected look.
        if (position == mCurrentSelectIndex) {
            holder.iv_cursor.setVisibility(View.VISIBLE);
            holder.tv_type.setTextColor(mContext.getResources().getColor(R.color.color_ff020433));
        } else {
            holder.iv_cursor.setVisibility(View.GONE);
            holder.tv_type.setTextColor(mContext.getResources().getColor(R.color.color_4e020433));
        }

        new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);

        // The position is stored as a keyed tag so onClick can recover which label was tapped.
        holder.ll_item.setTag(R.layout.item_service_type_labels_layouttype, position);

        holder.ll_item.setOnClickListener(this);
    }


    @Override
    public int getItemCount() {
        // Unlike the two card adapters, this count follows datas, and a null list counts as empty.
        return null == datas ? 0 : datas.size();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_item) {
            int index = (Integer) v.getTag(R.layout.item_service_type_labels_layouttype);
            // The selection is set before the listener runs, so a listener that calls
            // setmCurrentSelectIndex with another index overrides this one.
            mCurrentSelectIndex = index;
            if (layoutTypeLister != null){
                layoutTypeLister.changeSelect(index);
            }
            notifyDataSetChanged();
        }
    }

    public LayoutTypeLister getLayoutTypeLister() {
        return layoutTypeLister;
    }

    public void setLayoutTypeLister(LayoutTypeLister layoutTypeLister) {
        this.layoutTypeLister = layoutTypeLister;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        FrameLayout ll_item;
        TextView tv_type;
        ImageView iv_cursor;

        public ViewHolder(View itemView) {
            super(itemView);
            this.ll_item = itemView.findViewById(R.id.ll_item);
            this.tv_type = itemView.findViewById(R.id.tv_type);
            this.iv_cursor = itemView.findViewById(R.id.iv_cursor);
        }
    }

    public interface LayoutTypeLister {
        void changeSelect(int index);
    }
}
