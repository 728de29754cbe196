/*
 * Lists local KMZ files as rows showing the file name, its creation time and the name's first
 * character as a letter badge. Tapping a row uploads that file through
 * FreemesoServiceUtil.uploadKMZ. On success the server's ReceivePlanBean is stored as a new
 * PlanModel with status 1, a toast is shown, and TKMapActivity opens with the local path and plan
 * id before the hosting screen finishes. The context must be an Activity, because both the upload
 * callback and the success path cast it.
 */
package com.mirezo.freemeso.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.bean.FileBean;
import com.mirezo.freemeso.bean.ReceivePlanBean;
import com.mirezo.freemeso.db.PlanModel;
import com.mirezo.freemeso.http.callback.ServerCallBack;
import com.mirezo.freemeso.main.tk.TKMapActivity;
import com.mirezo.freemeso.romote.FreemesoServiceUtil;
import com.mirezo.freemeso.romote.GatewayModelParser5;
import com.mirezo.freemeso.util.StringUtil;
import com.mirezo.freemeso.util.ToastUtil;

import java.io.File;
import java.util.List;

public class LocalKMZFileAdapter extends RecyclerView.Adapter<LocalKMZFileAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, so the caller's later edits show up only after a
     * notifyDataSetChanged.
     */
    private List<FileBean> datas;
    private LayoutInflater mLiLayoutInflater;
    /**
     * Cast to Activity when a row is tapped and again after a successful upload, so an adapter
     * built with any other Context fails on the first tap.
     */
    private Context mContext;

    public LocalKMZFileAdapter(List<FileBean> datas, Context context) {
        this.datas = datas;
        this.mContext = context;
        mLiLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the whole list and redraws every row; a null list gives zero rows through
     * getItemCount.
     */
    public void setDatas(List<FileBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public LocalKMZFileAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {

        View view = mLiLayoutInflater.inflate(R.layout.item_local_kmz_file, parent, false);
        return new LocalKMZFileAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LocalKMZFileAdapter.ViewHolder holder, final int position) {
        final FileBean msg = datas.get(position);
        holder.tv_content.setText(msg.getName());
        holder.tv_time.setText(msg.getCreatTime());
        // The check guards the substring call, which needs at least one character; for example, a
        // name "plan.kmz" shows the letter "p".
        if (StringUtil.notNull(msg.getName())) {
            holder.iv_user.setText(msg.getName().substring(0, 1));
        } else {
            // Clears the letter so that a recycled row does not keep the previous file's badge.
            holder.iv_user.setText("");
        }
        holder.rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // msg is captured at bind time, so the tap uploads the file this row was bound to,
                // under its display name.
                FreemesoServiceUtil.uploadKMZ(mContext, msg.getName(), new File(msg.getPath()), new ServerCallBack<ReceivePlanBean>((Activity) mContext, new GatewayModelParser5(ReceivePlanBean.class)) {
                    @Override
                    public void onSuccess(int code, ReceivePlanBean bean) {
                        // The inherited success handling runs before the plan is stored.
                        super.onSuccess(code, bean);
                        PlanModel planModel = new PlanModel();
                        // String concatenation turns the returned id into the text key the
                        // PlanModel holds; for example, 42 becomes "42".
                        planModel.setId(bean.getId() + "");
                        planModel.setName(bean.getName());
                        planModel.setLocal_url(msg.getPath());
                        planModel.setKmz_url(bean.getFileUrl());
                        planModel.setStatus(1);
                        // Concatenating with "" turns a null word URL into the text "null" rather
                        // than leaving the field null.
                        planModel.setWord_url(bean.getWordUrl() + "");
                        PlanModel.insert(planModel);
                        ToastUtil.showToast("导入成功！");
                        // The map screen gets the local KMZ path, not the server file URL, along
                        // with the new plan id.
                        Intent intent = new Intent(mContext, TKMapActivity.class);
                        intent.putExtra("path", planModel.getLocal_url());
                        intent.putExtra("id", planModel.getId());
                        mContext.startActivity(intent);
                        ((Activity) mContext).finish();
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return datas == null ? 0 : datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_user, tv_time, tv_content, iv_user;
        View v;
        RelativeLayout rl_item;

        public ViewHolder(View itemView) {
            super(itemView);
            // iv_user is a TextView that holds the name's first character.
            iv_user = itemView.findViewById(R.id.iv_user);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_user = itemView.findViewById(R.id.tv_user);
            tv_time = itemView.findViewById(R.id.tv_time);
            v = itemView.findViewById(R.id.v);
            rl_item = itemView.findViewById(R.id.rl_item);
        }

    }
}
