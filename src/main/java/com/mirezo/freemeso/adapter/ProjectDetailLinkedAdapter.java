/*
 * Feeds a ListView with one row per PlanModel, each showing the plan name and a one-letter avatar
 * taken from that name. The list is held by reference; setmDatas swaps it and triggers a rebind,
 * and getView reuses recycled rows through a ViewHolder kept in the view's tag.
 */
package com.mirezo.freemeso.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.db.PlanModel;
import com.mirezo.freemeso.util.StringUtil;

import java.util.List;

/**
 * 项目详情连接适配器
 */
public class ProjectDetailLinkedAdapter extends BaseAdapter {

    private Context mContext;
    private List<PlanModel> mDatas;

    public ProjectDetailLinkedAdapter(Context context, List<PlanModel> mDatas) {
        mContext = context;
        this.mDatas = mDatas;
    }

    public void setmDatas(List<PlanModel> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    public List<PlanModel> getmDatas() {
        return mDatas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing; getItem and
        // getView index the list directly and depend on this count to stay in range.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View mview = null;
        ViewHolder mViewHolder = null;
        // A row is inflated only when no recycled view is offered, and its looked-up TextViews are
        // cached in a ViewHolder on the tag, so later reuse skips findViewById.
        if (null == convertView) {
            mViewHolder = new ViewHolder();
            mview = LayoutInflater.from(mContext).inflate(R.layout.item_link_file, null);
            mViewHolder.iv_user = (TextView) mview.findViewById(R.id.iv_user);
            mViewHolder.tv_content = (TextView) mview.findViewById(R.id.tv_content);
            mview.setTag(mViewHolder);
        } else {
            mview = convertView;
            mViewHolder = (ViewHolder) mview.getTag();
        }
        final PlanModel bean = mDatas.get(position);
        mViewHolder.tv_content.setText(bean.getName());
        // The first character of the name is used as the avatar text, e.g. "Plan A" gives "P". A
        // null or empty name gets no avatar text, so that substring cannot throw.
        if (StringUtil.notNull(bean.getName()))
            mViewHolder.iv_user.setText(bean.getName().substring(0, 1));
        else
            mViewHolder.iv_user.setText("");

        return mview;
    }

    public class ViewHolder {
        TextView iv_user;
        TextView tv_content;
    }
}
