/*
 * Shows the project list like ProgectFrament, but first pulls projects from the server. Each
 * project whose id is not yet in the local database is converted into a ProjectModel and inserted,
 * then the list is reloaded from the database. A failed request still reloads the local rows, and
 * onResume and onHiddenChanged reload again so that changes made elsewhere appear. Server times
 * arrive as ISO-8601 strings and are stored as whole seconds.
 */
package com.mirezo.freemeso.main.tk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.adapter.KMZFileAdapter;
import com.mirezo.freemeso.bean.WebProjectBean;
import com.mirezo.freemeso.db.ProjectModel;
import com.mirezo.freemeso.http.callback.ServerNoLoadingCallBack;
import com.mirezo.freemeso.romote.FreemesoServiceUtil;
import com.mirezo.freemeso.romote.GatewayModelArrayParser2;
import com.mirezo.freemeso.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.threeten.bp.ZonedDateTime;

public class ProjectFrament extends Fragment {

    private RecyclerView recyclerView;
    private View view;
    private KMZFileAdapter adapter;
    private OnDataChangeListener mOnDataChangeListener;
    private ImageView iv_empty;
    private int mType = 0;
    public static ProjectFrament newInstance(int type) {
        ProjectFrament fragment = new ProjectFrament();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.framment_kmz_progect_file, container, false);
        mType = getArguments().getInt("type");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData() {
        recyclerView = (RecyclerView)view.findViewById(R.id.recycleView);
        adapter = new KMZFileAdapter(null,1,getActivity());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        iv_empty = (ImageView)view.findViewById(R.id.iv_empty);
        // The request is asynchronous, so the rows shown until its callback runs come from
        // onResume, which loads the database right after this.
        getDataFromService();
    }

    /**
     * 将日期字符串转换为长整型（毫秒时间戳）
     * @param date 日期字符串
     * @param format 格式
     */
    public static long stringToLong(String date, String format) {
        Date d = null;
        try {
            d = stringToDate(date, format);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (d == null) return 0;
        return dateToLong(d);
    }

    /**
     * 将日期字符串转换成日期，字符串为空时返回当前时间
     *
     * @param date   日期字符串
     * @param format 格式
     */
    public static Date stringToDate(String date, String format) throws ParseException {
        // Empty input short-circuits to the current time rather than throwing.
        if(StringUtil.isNull(date)) return new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.parse(date);
    }
    /**
     * 将Date类型转换为long类型
     */
    public static long dateToLong(Date date) {
        return date.getTime();
    }
    private void getDataFromService() {
        // GatewayModelArrayParser2 is given WebProjectBean.class as the element type of the list
        // that onSuccess receives.
        FreemesoServiceUtil.getProjects(getContext(),new ServerNoLoadingCallBack<List<WebProjectBean>>(getActivity(), new GatewayModelArrayParser2<>(WebProjectBean.class)){
            @Override
            public void onSuccess(int statusCode, List<WebProjectBean> response) {
                super.onSuccess(statusCode, response);
                // Each server project is matched by its id as a string. Rows that already exist
                // are skipped, not updated, so later server-side changes to a known project are
                // not copied.
                for (WebProjectBean bean : response){
                    Vector<ProjectModel> vector = ProjectModel.selectByID(bean.getId()+"");
                    if (vector!=null&&vector.size()!=0)continue;
                    ProjectModel model = new ProjectModel();
                    model.setId(bean.getId()+"");
                    if (StringUtil.notNull(bean.getStartDateTime())) {
                        String start = bean.getStartDateTime();
                        // Epoch milliseconds divided by 1000 give seconds, cast to int as
                        // ProjectModel stores them; for example, 1500 ms becomes 1 s and the
                        // remainder is dropped. parse expects ISO-8601 text with an offset or zone
                        // and throws DateTimeParseException otherwise.
                        int startTime = (int) (ZonedDateTime.parse(start).toInstant().toEpochMilli() / 1000);
                        model.setCreate_time(startTime);
                    }else {
                        // A missing start falls back to the current time in seconds.
                        long time = System.currentTimeMillis();
                        model.setCreate_time((int)(time/1000));
                    }

                    if (StringUtil.notNull(bean.getEndDateTime())) {
                        String end = bean.getEndDateTime();
                        int endTime = (int) (ZonedDateTime.parse(end).toInstant().toEpochMilli() / 1000);
                        model.setEnd_time(endTime);
                    }else {
                        // A missing end also falls back to now, so such a project shows the fetch
                        // time as its end.
                        long time = System.currentTimeMillis();
                        model.setEnd_time((int)(time/1000));
                    }
                    model.setManager(bean.getProjectManager());
                    model.setMiles((float)bean.getMiles());
                    model.setLine_color(bean.getLineColor());
                    model.setLine_width(bean.getLineWidth());
                    model.setUid(bean.getCreateUserId());
                    model.setName(bean.getProjectName());
                    // Status 3 lands in the last branch of ProgectDetailActivity's status display;
                    // created is set to 2 for these imported rows.
                    model.setStatus(3);
                    model.setCreated(2);
                    ProjectModel.insert(model);
                }
                // Reloading after all inserts makes both the list and the listener count include
                // the new rows.
                getDataFormDb();
            }
            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // On failure, only the local rows are shown.
                getDataFormDb();
            }
        });
    }

    private void getDataFormDb() {
        Vector<ProjectModel> vector = ProjectModel.quearyAll();
        adapter.setProjectDatas(vector);
        if (mOnDataChangeListener!=null){
            mOnDataChangeListener.onChange(vector.size());
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onActivityCreated, so the adapter already exists here; this reload
        // picks up changes such as a delete on the detail screen.
        getDataFormDb();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads when a hide/show transaction makes the fragment visible again, since onResume
        // does not run in that case.
        if (!hidden){
            getDataFormDb();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public interface OnDataChangeListener{
        void onChange(int num);

    }
    /**
     * Same as in ProgectFrament: the rows are filtered by name, and the call is dropped before the
     * adapter exists.
     */
    public void setPattern(String pattern){
        if (adapter!=null){
            adapter.setProjectPattern(pattern);
            Vector<ProjectModel> vector = ProjectModel.quearyAllByName(pattern);
            adapter.setProjectDatas(vector);
            if (mOnDataChangeListener!=null){
                mOnDataChangeListener.onChange(vector.size());
            }
        }
    }

    public void setmOnDataChangeListener(OnDataChangeListener mOnDataChangeListener) {
        this.mOnDataChangeListener = mOnDataChangeListener;
    }
}
