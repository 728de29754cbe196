/*
 * Drives a vertical RecyclerView of resource rows built from item_resource_layout, with a constant
 * count of 100 rows. Binding only wires a click listener and stores the row position as a keyed
 * tag. The adapter itself is that listener: on a click it reads the position back, reports it
 * through LayoutTypeLister.changeSelect and rebinds all rows. The NewsContentBean list is held and
 * exposed through setDatas and the getters, but binding does not read it.
 */
package com.mirezo.freemeso.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.bean.NewsContentBean;

import java.util.List;

/**
 * 资源列表
 */
public class ResourceListAdapter extends RecyclerView.Adapter<ResourceListAdapter.ViewHolder> implements View.OnClickListener {
    private LayoutInflater mLiLayoutInflater;
    private Context mContext;
    private List<NewsContentBean> datas;
    LayoutTypeLister layoutTypeLister;

    public ResourceListAdapter(List<NewsContentBean> datas, Context context) {
        this.datas = datas;
        mContext = context;
        mLiLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setDatas(List<NewsContentBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void setmCurrentSelectIndex(int index) {
        notifyDataSetChanged();
    }

    public NewsContentBean getData(int potion) {
        return datas.get(potion);
    }

    public List<NewsContentBean> getDatas() {
        return datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLiLayoutInflater.inflate(R.layout.item_resource_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Attaching the adapter also installs a vertical LinearLayoutManager on the RecyclerView,
        // replacing any manager set before, so the caller need not set one.
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLinearLayoutManager);
    }

    @Override
    public void onBindViewHolder(ResourceListAdapter.ViewHolder holder, int position) {
        //初始化控件
        holder.rl_item.setOnClickListener(this);
        // The position is stored under a keyed tag, whose key must be a resource id, so onClick
        // can cast it back to Integer and tell which row was tapped.
        holder.rl_item.setTag(R.layout.item_resource_layout, position);
    }

    @Override
    public void onClick(View v) {
        // Only clicks on a row (rl_item) are handled, and other views are ignored. The listener is
        // told first, then every row is rebound.
        if (v.getId() == R.id.rl_item) {
            int index = (Integer) v.getTag(R.layout.item_resource_layout);
            if (layoutTypeLister != null){
                layoutTypeLister.changeSelect(index);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Returns a constant 100, so the view shows 100 rows whether datas is null, empty or holds
        // any other number of items.
        return 100;
    }

    public LayoutTypeLister getLayoutTypeLister() {
        return layoutTypeLister;
    }

    public void setLayoutTypeLister(LayoutTypeLister layoutTypeLister) {
        this.layoutTypeLister = layoutTypeLister;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout ll;
        private TextView tv_user, tv_content, tv_time;
        private ImageView iv_more;
        private View v;
        private RelativeLayout rl_item;

        /**
         * Every child view is looked up once per created holder; only rl_item is used when
         * binding.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            this.rl_item = itemView.findViewById(R.id.rl_item);
            this.tv_user = itemView.findViewById(R.id.tv_user);
            this.tv_content = itemView.findViewById(R.id.tv_content);
            this.tv_time = itemView.findViewById(R.id.tv_time);
            this.iv_more = itemView.findViewById(R.id.iv_more);
            this.v = itemView.findViewById(R.id.v);
        }
    }

    public interface LayoutTypeLister {
        void changeSelect(int index);
    }
}
