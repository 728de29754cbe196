/*
 * Lists the plans stored in the local PlanModel table and keeps that table in step with the
 * server. Once the activity exists, it fetches the user's plan list. For each id with no local
 * row, it saves a row and starts downloading the plan file into external freeMeso/file, named
 * after the plan. It then reloads the adapter from the database. The list is also reloaded on
 * resume, when the fragment becomes visible again, after a failed download, and through
 * setPattern. Each reload reports the row count to an optional listener.
 */
package com.mirezo.freemeso.main.tk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirezo.freemeso.ApplicationEx;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.adapter.KMZFileAdapter;
import com.mirezo.freemeso.bean.PlanDownLoadData;
import com.mirezo.freemeso.db.PlanModel;
import com.mirezo.freemeso.http.callback.OkCallback;
import com.mirezo.freemeso.http.callback.ServerNoLoadingCallBack;
import com.mirezo.freemeso.http.parser.FileParser;
import com.mirezo.freemeso.romote.FreemesoServiceUtil;
import com.mirezo.freemeso.romote.GatewayModelArrayParser2;
import com.mirezo.freemeso.util.ToastUtil;
import com.mirezo.freemeso.view.LodingProgressDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class DesignFrament extends Fragment {
    private View view;
    private RecyclerView recyclerView;
    private ImageView iv_empty;
    private KMZFileAdapter adapter;
    private OnDataChangeListener mOnDataChangeListener;
    private TextView textView;
    /**
     * Read from the arguments; 1 hides the import button.
     */
    private int mType = 0;

    /**
     * The type is kept in the arguments bundle, which the fragment framework restores on
     * recreation.
     */
    public static DesignFrament newInstance(int type) {
         DesignFrament fragment = new DesignFrament();
         Bundle args = new Bundle();
        args.putInt("type", type);
         fragment.setArguments(args);
         return fragment;
     }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.framment_kmz_design_file, container, false);
        // Needs the fragment to be created through newInstance, which sets the arguments bundle.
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
        // Runs here because initData needs both the view inflated in onCreateView and a non-null
        // getActivity().
        initData();
    }


    private void initData() {
        iv_empty = (ImageView) view.findViewById(R.id.iv_empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        textView = view.findViewById(R.id.tv_import);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), SearchLocalKMZFileActivity.class);
                getActivity().startActivity(intent);
            }
        });

        // The adapter starts with no data; getDataFormDb fills it.
        adapter = new KMZFileAdapter(null,0,getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        if (mType == 1) textView.setVisibility(View.GONE);

        getNetData();
    }




    private void getNetData() {
        FreemesoServiceUtil.getMyKMZ(getContext(),new ServerNoLoadingCallBack<List<PlanDownLoadData>>(getActivity(),new GatewayModelArrayParser2<>(PlanDownLoadData.class)){
            @Override
            public void onSuccess(int code, List<PlanDownLoadData> response) {
                super.onSuccess(code, response);
                // A null list returns at once and leaves the adapter as it is.
                if (response==null)return;
                for (PlanDownLoadData data : response) {
                    // The id is turned into a string to query the table. Plans that already have a
                    // row are skipped, so they are not downloaded again.
                    Vector<PlanModel> planDatas = PlanModel.quearyAllByID(data.getId()+"");
                    if (planDatas!=null&&planDatas.size()!=0) {

                    }else {
                        PlanModel model = new PlanModel();
                        model.setId(data.getId()+"");
                        model.setKmz_url(data.getFileUrl());
                        model.setName(data.getName());
                        model.setWord_url(data.getWordUrl());
                        // Downloads run asynchronously, but downLoadKMLFile inserts the row first,
                        // so the reload below already lists the new plans.
                        downLoadKMLFile(model);
                    }

                }
                LodingProgressDialog.dismiss();
                getDataFormDb();
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                // When the server call fails, whatever is stored locally is shown.
                getDataFormDb();
            }
        });

    }

    private void downLoadKMLFile(PlanModel model) {
        File file = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/freeMeso/file");
        if (!file.exists()) file.mkdirs();
        // The file takes the plan name. The +"" turns a null name into "null".
        File f= new File(file,model.getName()+"");
        // A name such as "../x" resolves outside the folder and is rejected before any row is
        // written.
        if (!isInsideDir(file, f)) {
            ToastUtil.showToast("下载文件创建失败！");
            return;
        }
        // The path is recorded and the row inserted before the file exists, so the list can show
        // the plan while it downloads.
        model.setLocal_url(f.getAbsolutePath());
        PlanModel.insert(model);
        // If a file with this name already exists, no download is started; the new row simply
        // points at that file.
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                ToastUtil.showToast("下载文件创建失败！");
                e.printStackTrace();
            }
            // Uses ApplicationEx.instance as the context instead of the fragment's activity.
            FreemesoServiceUtil.getDownLoadKMZ(ApplicationEx.instance,model.getId(),new OkCallback<File>(new FileParser(f)){

                @Override
                public void onFailure(Throwable e) {
                    // The row and the empty file go, so the next sync downloads the plan again.
                    f.delete();
                    PlanModel.deleteByid(model.getId());
                    // Reloads so the removed row disappears from the list.
                    getDataFormDb();
                }

                @Override
                public void onSuccess(int code, File file) {

                }
            });
        }

    }

    /**
     * Canonical paths resolve ".." and links before comparing. Adding the separator stops a
     * sibling folder such as "file2" from matching "file". Example: dir /s/freeMeso/file and f
     * /s/freeMeso/file/../x resolves to /s/freeMeso/x, which does not start with
     * /s/freeMeso/file/, so the result is false. Any IOException also gives false.
     */
    private static boolean isInsideDir(File dir, File f) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return f.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void getDataFromService() {

    }

    @Override
    public void onResume() {
        super.onResume();
        getDataFormDb();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getDataFormDb();
        }
    }

    /**
     * Shows every stored row. The listener gets the count, for example 3 for three rows.
     */
    private void getDataFormDb() {
        Vector<PlanModel> planDatas = PlanModel.quearyAll();
        adapter.setPlanDatas(planDatas);
        if (mOnDataChangeListener!=null)   mOnDataChangeListener.onChange(planDatas.size());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Ignored until initData has created the adapter. Otherwise it filters rows by name and tells
     * the adapter which pattern is in use.
     */
    public void setPattern(String pattern) {
        if (adapter!=null) {
            adapter.setPlanPattern(pattern);
            Vector<PlanModel> planDatas = PlanModel.quearyAllByName(pattern);
            adapter.setPlanDatas(planDatas);
            if (mOnDataChangeListener!=null)   mOnDataChangeListener.onChange(planDatas.size());
        }

    }

    public void setmOnDataChangeListener(OnDataChangeListener mOnDataChangeListener) {
        this.mOnDataChangeListener = mOnDataChangeListener;
    }

    /**
     * Receives the number of rows shown after each reload or search.
     */
    public interface OnDataChangeListener {
         void onChange(int count);


    }
}
