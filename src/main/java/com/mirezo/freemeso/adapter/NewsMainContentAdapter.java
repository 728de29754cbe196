/*
 * Shows news items as rows with a rounded picture, a title chosen by the current language and a
 * combined author-and-time line. A tap on a row passes the row's position and item to an optional
 * LayoutTypeLister and then redraws the list. Callers replace the list with setDatas or append
 * pages with addDatas, and both redraw every row. View type 0 inflates the content row and any
 * other type inflates the footer row, which binds nothing. When attached, the adapter installs its
 * own vertical LinearLayoutManager on the RecyclerView.
 */
package com.mirezo.freemeso.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.bean.NewsContentBean;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.util.DeviceUtil;
import com.mirezo.freemeso.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NewsMainContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * May be null until data arrives. addDatas appends into this same list object, so a list
     * handed in through the constructor or setDatas is changed as well.
     */
    private List<NewsContentBean> datas;
    private LayoutInflater mLiLayoutInflater;
    /**
     * Package-visible and null by default; taps still redraw the list when it is unset.
     */
    LayoutTypeLister layoutTypeLister;
    private Context mContext;

    public NewsMainContentAdapter(List<NewsContentBean> datas, Context context) {
        this.datas = datas;
        this.mContext = context;
        mLiLayoutInflater = LayoutInflater.from(context);
    }

    public void setDatas(List<NewsContentBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * A null page is ignored. A null backing list is created first so the first page can be
     * appended; for example, 10 held items plus a page of 5 gives 15 rows.
     */
    public void addDatas(List<NewsContentBean> list) {
        if (list == null)
            return;
        if (datas == null) {
            datas = new ArrayList<>();
        }
        datas.addAll(list);
        notifyDataSetChanged();
    }

    public void setmCurrentSelectIndex(int selectId) {
        notifyDataSetChanged();
    }

    /**
     * Reads straight from the backing list, so a position outside it throws
     * IndexOutOfBoundsException.
     */
    public NewsContentBean getData(int position) {
        return datas.get(position);
    }

    /**
     * Returns the live list, not a copy; changes made through it show only after a notify call.
     */
    public List<NewsContentBean> getDatas() {
        return datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Type 0 is the news row; every other type gets the footer layout and FooterHolder.
        if (viewType == 0) {
            View view = mLiLayoutInflater.inflate(R.layout.item_news_content_layout, parent, false);
            viewHolder = new ViewHolder(view);
        } else {
            View view = mLiLayoutInflater.inflate(R.layout.item_news_footer_layout, parent, false);
            viewHolder = new FooterHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Replaces whatever layout manager the RecyclerView had, each time this adapter is
        // attached.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final NewsContentBean msg = datas.get(position);
            // A null item returns early, so the row keeps whatever the recycled view last showed.
            if (msg == null)
                return;
            ViewHolder viewHolder = (ViewHolder) holder;
            // The adapter itself handles the click. The bound position is stored as a tag keyed by
            // the layout id, so onClick can read it back from the view.
            viewHolder.ll_item.setOnClickListener(this);
            viewHolder.ll_item.setTag(R.layout.item_news_content_layout, position);
            // A fresh hierarchy with 4dp rounded corners is built on each bind and set before the
            // image URI.
            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setCornersRadius(DeviceUtil.dp2px(4f));
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(mContext.getResources()).build();
            hierarchy.setRoundingParams(roundingParams);
            viewHolder.iv_image.setHierarchy(hierarchy);
            viewHolder.iv_image.setImageURI(msg.getPicPath());
            // English shows titleEn when it is present and falls back to title; every other
            // language shows title.
            if ("en".equals(ConstantValues.CURRENT_LANGUAGE)) {
                if (StringUtil.notNull(msg.getTitleEn())) {
                    viewHolder.tv_title.setText(msg.getTitleEn());
                } else {
                    viewHolder.tv_title.setText(msg.getTitle());
                }
            } else {
                viewHolder.tv_title.setText(msg.getTitle());
            }
            // Author name and time are joined with no separator, and a missing part becomes empty;
            // for example, "Editor" and "09:30" give "Editor09:30".
            viewHolder.tv_author.setText(String.format("%s%s", StringUtil.isNull(msg.getModifiedName()) ? "" : msg.getModifiedName(),
                    StringUtil.isNull(msg.getCreateTime()) ? "" : msg.getCreateTime()));
        } else if (holder instanceof FooterHolder) {

        }
    }

    /**
     * Returns footer type 1 only for a position equal to the list size, and 0 for every position
     * below it.
     */
    @Override
    public int getItemViewType(int position) {
        //找到最后一个item的position，告诉checkitem这个位置设置item为footer viewtype
        if (position == datas.size()) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_item:
                // This is the position stored at bind time; a view without that tag would fail on
                // the int cast.
                int position = (int) v.getTag(R.layout.item_news_content_layout);
                if (null != layoutTypeLister) {
                    layoutTypeLister.changeSelect(position, datas.get(position));
                }
                // Redraws every row after each item tap, whether or not a listener is set.
                notifyDataSetChanged();

                break;

            default:
                break;
        }
    }

    /**
     * Receives the tapped position together with its item.
     */
    public interface LayoutTypeLister {
        void changeSelect(int position, NewsContentBean news);
    }

    public LayoutTypeLister getLayoutTypeLister() {
        return layoutTypeLister;
    }

    public void setLayoutTypeLister(LayoutTypeLister layoutTypeLister) {
        this.layoutTypeLister = layoutTypeLister;
    }

    public class FooterHolder extends RecyclerView.ViewHolder {
        TextView tv_load;

        public FooterHolder(View itemView) {
            super(itemView);
            tv_load = itemView.findViewById(R.id.tv_msg);
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView iv_image;
        private TextView tv_title, tv_read_count, tv_author;
        private LinearLayout ll_item;

        public ViewHolder(View itemView) {
            super(itemView);

            ll_item = itemView.findViewById(R.id.ll_item);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_read_count = itemView.findViewById(R.id.tv_read_count);
            tv_author = itemView.findViewById(R.id.tv_author);
            iv_image = itemView.findViewById(R.id.iv_image);

        }

    }
}
