/*
 * Binds either plan rows or project rows into one RecyclerView, with mType choosing which list is
 * read and how each row looks: types 0 and 2 read planDatas, and types 1 and 3 read projectDatas.
 * The list setters and the pattern setters store their value and redraw the whole list, so rows
 * pick up new data or highlighting on the next bind. Type 0 and type 1 rows color matches of a
 * search pattern in blue and open a detail screen on tap. Type 2 and 3 rows show a show/hide icon
 * and report taps to an optional OnShowLister.
 */
package com.mirezo.freemeso.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import com.mirezo.freemeso.db.ProjectModel;
import com.mirezo.freemeso.main.tk.DesignDetailActivity;
import com.mirezo.freemeso.main.tk.ProjectDetailActivity;
import com.mirezo.freemeso.util.DeviceUtil;
import com.mirezo.freemeso.util.StringUtil;
import com.mirezo.freemeso.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * kmz文件列表
 */
public class KMZFileAdapter extends RecyclerView.Adapter<KMZFileAdapter.ViewHolder> {

    /**
     * Read when mType is 0 or 2; getItemCount treats null as an empty list.
     */
    private List<PlanModel> planDatas;

    /**
     * Read when mType is 1 or 3; neither constructor sets it, so it stays null and the list stays
     * empty until setProjectDatas.
     */
    private List<ProjectModel> projectDatas;
    private Context mContext;
    private int mType = 0;//0表示项目设计，1表示项目，2、3为可显示/隐藏的项目设计和项目
    private LayoutInflater mLiLayoutInflater;
    /**
     * Text to highlight in type 0 rows; highlighting runs only when StringUtil.notNull accepts it.
     */
    private String planPattern = "";
    /**
     * Text to highlight in type 1 rows, under the same StringUtil.notNull test.
     */
    private String projectPattern = "";

    /**
     * Called from type 2 and 3 rows on icon or row taps; while it is null those taps only swap the
     * icon.
     */
    private OnShowLister mOnShowLister;


    public KMZFileAdapter(List<PlanModel> planDatas, int type, Context mContext) {
        this.planDatas = planDatas;
        this.mContext = mContext;
        this.mType = type;
        this.mLiLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Leaves both lists unset, so getItemCount reports 0 until a setter supplies data.
     */
    public KMZFileAdapter(int type, Context mContext) {
        this.mContext = mContext;
        this.mType = type;
        this.mLiLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Every row is redrawn, since any row's name may now match differently.
     */
    public void setPlanPattern(String planPattern) {
        this.planPattern = planPattern;
        notifyDataSetChanged();
    }

    public void setProjectPattern(String projectPattern) {
        this.projectPattern = projectPattern;

        notifyDataSetChanged();
    }

    public void setPlanDatas(List<PlanModel> datas) {
        this.planDatas = datas;
        notifyDataSetChanged();
    }

    public void setProjectDatas(List<ProjectModel> datas) {
        this.projectDatas = datas;
        notifyDataSetChanged();
    }

    public List<ProjectModel> getProjectDatas() {
        // Returns the stored list itself, so changes made through it reach this adapter on the
        // next redraw.
        return this.projectDatas;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every type inflates the same row layout; onBindViewHolder hides the parts a type does
        // not use.
        return new ViewHolder(mLiLayoutInflater.inflate(R.layout.item_kmz_file, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Type 0 shows only the first character and the name, with the name given a fixed 35dp
        // height.
        if (mType == 0) {
            PlanModel planModel = planDatas.get(position);
            if (StringUtil.notNull(planModel.getName())) {
                holder.iv_user.setText(planModel.getName().substring(0, 1));
            }
            holder.tv_user.setVisibility(View.GONE);
            holder.tv_status.setVisibility(View.GONE);
            holder.tv_time.setVisibility(View.GONE);
            holder.iv_delete.setVisibility(View.GONE);
            holder.tv_content.setText(planModel.getName());
            holder.tv_content.getLayoutParams().height = DeviceUtil.dp2px(35);
            if (StringUtil.notNull(planPattern)) {
                String content = planModel.getName();
                // The pattern is quoted for String.split, so it matches as plain text and each
                // match is exactly planPattern.length() characters. Example: "abXabXc" with "X"
                // splits into ab, ab, c. The spans are 2..3, then 5..6.
                String[] strs = content.split(Pattern.quote(planPattern));
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(content);
                int index = 0;
                // Every piece but the last is followed by one match, so each pass colors the match
                // after piece i and moves index past both the piece and the match.
                for (int i = 0; i < strs.length - 1; i++) {
                    stringBuilder.setSpan(new ForegroundColorSpan(Color.BLUE),
                            strs[i].length() + index,
                            strs[i].length() + index + planPattern.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    index = index + strs[i].length() + planPattern.length();
                }
                // split drops trailing empty strings, so a name whose only match sits at its end
                // gives one piece and the loop colors nothing; this branch colors from the first
                // match to the end instead. Example: "abX" with "X" gives ab, indexOf is 2 and the
                // span is 2..3. With no match, indexOf is -1 and nothing is added.
                if (strs.length == 1 && content.indexOf(planPattern) > 0) {
                    stringBuilder.setSpan(new ForegroundColorSpan(Color.BLUE),
                            content.indexOf(planPattern),
                            content.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.tv_content.setText(stringBuilder);
            }
            // Deletes the plan from storage by id, then from the shared list, then redraws all
            // rows; the icon that carries this listener is set GONE above for type 0.
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlanModel.deleteByid(planModel.getId());
                    planDatas.remove(planModel);
                    notifyDataSetChanged();
                    ToastUtil.showToast("删除成功");
                }
            });
        } else if (mType == 1) {
            // Type 1 shows the project's status and creation date next to the name.
            ProjectModel projectModel = projectDatas.get(position);
            if (StringUtil.notNull(projectModel.getName())) {
                holder.iv_user.setText(projectModel.getName().substring(0, 1));
            }
            holder.tv_user.setVisibility(View.GONE);
            holder.tv_status.setVisibility(View.VISIBLE);
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.iv_delete.setVisibility(View.GONE);
            holder.tv_user.setText(projectModel.getManager());
            holder.tv_content.setText(projectModel.getName());
            // Statuses 0 and 1 each get their own label and color, and any other value falls to
            // the third label. Colors are ARGB ints, so 0x4E020433 is drawn partly transparent.
            if (projectModel.getStatus() == 0) {
                holder.tv_status.setText("状态：" + mContext.getResources().getString(R.string.str_project_status1));
                holder.tv_status.setTextColor(0xFF014397);
            } else if (projectModel.getStatus() == 1) {
                holder.tv_status.setText("状态：" + mContext.getResources().getString(R.string.str_project_status2));
                holder.tv_status.setTextColor(0xFFFF3B30);
            } else {
                holder.tv_status.setText("状态：" + mContext.getResources().getString(R.string.str_project_status3));
                holder.tv_status.setTextColor(0x4E020433);
            }
            // The creation time goes through text, and timeStamp2Date reads it as seconds. If
            // getCreate_time yields null, the concatenation gives "null", which comes back as an
            // empty string.
            String times = timeStamp2Date(projectModel.getCreate_time() + "", null);
            holder.tv_time.setText(times);
            // Highlights matches in the project name with projectPattern, using the same
            // split-and-span steps as type 0.
            if (StringUtil.notNull(projectPattern)) {
                String content = projectModel.getName();
                String[] strs = content.split(Pattern.quote(projectPattern));
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(content);
                int index = 0;
                for (int i = 0; i < strs.length - 1; i++) {
                    stringBuilder.setSpan(new ForegroundColorSpan(Color.BLUE),
                            strs[i].length() + index,
                            strs[i].length() + index + projectPattern.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    index = index + strs[i].length() + projectPattern.length();
                }
                if (strs.length == 1 && content.indexOf(projectPattern) > 0) {
                    stringBuilder.setSpan(new ForegroundColorSpan(Color.BLUE),
                            content.indexOf(projectPattern),
                            content.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.tv_content.setText(stringBuilder);
            }
        } else if (mType == 2) {
            // Type 2 hides the initial letter and shows an icon that reflects the plan's isShow
            // flag.
            PlanModel planModel = planDatas.get(position);
            if (StringUtil.notNull(planModel.getName())) {
                holder.iv_user.setText(planModel.getName().substring(0, 1));
            }
            holder.iv_user.setVisibility(View.GONE);
            holder.tv_user.setVisibility(View.GONE);
            holder.tv_status.setVisibility(View.GONE);
            holder.tv_time.setVisibility(View.GONE);
            holder.iv_delete.setVisibility(View.VISIBLE);
            if (planModel.isShow()) {
                holder.iv_delete.setImageResource(R.drawable.icon_show1);
            } else {
                holder.iv_delete.setImageResource(R.drawable.icon_hide1);
            }
            holder.tv_content.getLayoutParams().height = DeviceUtil.dp2px(35);
            holder.tv_content.setText(planModel.getName());
            holder.tv_content.getPaint().setFakeBoldText(false);
            // The tap swaps the icon to the opposite of the model's current flag but does not
            // change isShow here; OnShow receives the model.
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!planModel.isShow()) {
                        holder.iv_delete.setImageResource(R.drawable.icon_show1);
                    } else {
                        holder.iv_delete.setImageResource(R.drawable.icon_hide1);
                    }
                    if (mOnShowLister != null) {
                        mOnShowLister.OnShow(planModel);
                    }
                }
            });
        } else if (mType == 3) {
            // Type 3 mirrors type 2 for project rows and calls the ProjectModel overload of
            // OnShow.
            ProjectModel projectModel = projectDatas.get(position);
            if (StringUtil.notNull(projectModel.getName())) {
                holder.iv_user.setText(projectModel.getName().substring(0, 1));
            }
            holder.iv_user.setVisibility(View.GONE);
            holder.tv_user.setVisibility(View.GONE);
            holder.tv_status.setVisibility(View.GONE);
            holder.tv_time.setVisibility(View.GONE);
            holder.iv_delete.setVisibility(View.VISIBLE);
            if (projectModel.isShow()) {
                holder.iv_delete.setImageResource(R.drawable.icon_show1);
            } else {
                holder.iv_delete.setImageResource(R.drawable.icon_hide1);
            }
            holder.tv_content.getLayoutParams().height = DeviceUtil.dp2px(35);
            holder.tv_content.setText(projectModel.getName());
            holder.tv_content.getPaint().setFakeBoldText(false);
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!projectModel.isShow()) {
                        holder.iv_delete.setImageResource(R.drawable.icon_show1);
                    } else {
                        holder.iv_delete.setImageResource(R.drawable.icon_hide1);
                    }
                    if (mOnShowLister != null) {
                        mOnShowLister.OnShow(projectModel);
                    }
                }
            });
        }

        // position is captured at bind time. Types 0 and 1 open the detail screen, and types 2
        // and 3 act like the show/hide icon.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mType == 0) {
                    // The model rides in the "model" extra, so PlanModel and ProjectModel go into
                    // the Intent as Serializable or Parcelable extras.
                    mContext.startActivity(new Intent(mContext, DesignDetailActivity.class).putExtra("model", planDatas.get(position)));
                } else if (mType == 1) {
                    mContext.startActivity(new Intent(mContext, ProjectDetailActivity.class).putExtra("model", projectDatas.get(position)));
                } else if (mType == 2) {
                    if (!planDatas.get(position).isShow()) {
                        holder.iv_delete.setImageResource(R.drawable.icon_show1);
                    } else {
                        holder.iv_delete.setImageResource(R.drawable.icon_hide1);
                    }
                    if (mOnShowLister != null) {
                        mOnShowLister.OnShow(planDatas.get(position));
                    }
                } else if (mType == 3) {
                    if (!projectDatas.get(position).isShow()) {
                        holder.iv_delete.setImageResource(R.drawable.icon_show1);
                    } else {
                        holder.iv_delete.setImageResource(R.drawable.icon_hide1);
                    }
                    if (mOnShowLister != null) {
                        mOnShowLister.OnShow(projectDatas.get(position));
                    }

                }
            }
        });

    }

    /**
     * 将时间戳转为字符串
     *
     * @param cc_time
     * @return
     */
    public String timeStamp2Date(String cc_time, String formatStr) {
        // Null, empty and the text "null" all give an empty string.
        if (cc_time == null || cc_time.isEmpty() || cc_time.equals("null")) {
            return "";
        }
        if (formatStr == null || formatStr.isEmpty()) {
            // The default pattern keeps a trailing space after the day.
            formatStr = "yyyy-MM-dd ";
        }
        // A new formatter per call, using the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        // Appending "000" turns seconds into milliseconds without arithmetic; for example "60"
        // becomes 60000 ms. The input must be decimal digits, or Long.valueOf throws
        // NumberFormatException.
        return sdf.format(new Date(Long.valueOf(cc_time + "000")));
    }


    @Override
    public int getItemCount() {
        // Types 1 and 3 count projects, and every other value, including 0 and 2, counts plans.
        if (mType == 1 || mType == 3) {
            return projectDatas != null ? projectDatas.size() : 0;
        } else {
            return planDatas != null ? planDatas.size() : 0;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the name's first character as text.
         */
        TextView iv_user;
        TextView tv_content;
        TextView tv_user;
        TextView tv_status;
        TextView tv_time;
        View v;
        ImageView iv_delete;
        RelativeLayout rl_item;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_user = itemView.findViewById(R.id.iv_user);
            tv_content = itemView.findViewById(R.id.tv_content);
            tv_user = itemView.findViewById(R.id.tv_user);
            tv_status = itemView.findViewById(R.id.tv_status);
            tv_time = itemView.findViewById(R.id.tv_time);
            v = itemView.findViewById(R.id.v);
            iv_delete = itemView.findViewById(R.id.iv_delete);
            rl_item = itemView.findViewById(R.id.rl_item);
        }
    }


    /**
     * The taps read the field when they happen, so the listener can be set after rows are bound.
     */
    public void setmOnShowLister(OnShowLister lister) {
        this.mOnShowLister = lister;
    }

    /**
     * Plan rows call the PlanModel overload and project rows call the ProjectModel overload.
     */
    public interface OnShowLister {
        public void OnShow(PlanModel po);

        public void OnShow(ProjectModel po);
    }
}
