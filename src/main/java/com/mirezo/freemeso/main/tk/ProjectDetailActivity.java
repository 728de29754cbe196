/*
 * Shows one locally stored project and runs its lifecycle against the server: it renders the
 * project's status, times and linked plans, and offers delete, edit, upload, KML and document
 * download, preview and share actions. The project arrives as a serialized ProjectModel in the
 * launching intent and is held in the model field, which click handlers and network callbacks
 * read, change and persist through ProjectModel. Uploading is a chain: create the project remotely
 * if needed and move local rows to the server id, send each pending media file one at a time, then
 * post the whole project payload and mark it status 2. When the created flag is 2, initData
 * instead downloads the project and writes its points, plans, road data, traces and media rows
 * into the local tables on a worker thread, with the loading dialog shown and dismissed through
 * sHandler posts.
 */
package com.mirezo.freemeso.main.tk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alibaba.fastjson.JSON;
import com.mirezo.freemeso.ApplicationEx;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.adapter.ProjectDetailLinkedAdapter;
import com.mirezo.freemeso.base.BaseActivity;
import com.mirezo.freemeso.bean.UploadProjectData;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.db.PlanModel;
import com.mirezo.freemeso.db.ProjectModel;
import com.mirezo.freemeso.db.ProjectPlanModel;
import com.mirezo.freemeso.db.ProjectPointFileModel;
import com.mirezo.freemeso.db.ProjectPointModel;
import com.mirezo.freemeso.db.ProjectRoadLineModel;
import com.mirezo.freemeso.db.ProjectRoadPointModel;
import com.mirezo.freemeso.db.TraceModel;
import com.mirezo.freemeso.http.callback.OkCallback;
import com.mirezo.freemeso.http.callback.ServerCallBack;
import com.mirezo.freemeso.http.parser.FileParser;
import com.mirezo.freemeso.main.WebViewActivity;
import com.mirezo.freemeso.romote.FreemesoServiceUtil;
import com.mirezo.freemeso.romote.GatewayModelParser;
import com.mirezo.freemeso.romote.GatewayModelParser5;
import com.mirezo.freemeso.util.DouglasTraces;
import com.mirezo.freemeso.util.SPLightweightDBUtil;
import com.mirezo.freemeso.util.StringUtil;
import com.mirezo.freemeso.util.ToastUtil;
import com.mirezo.freemeso.view.LodingProgressDialog;
import com.mirezo.freemeso.view.MyListView;
import com.mirezo.freemeso.view.dialog.DeleteDialog;
import com.mirezo.freemeso.view.dialog.RemindDialog;
import com.mirezo.threelib.share.ShareCenterDialogV2;

import gdut.bsx.share2.Share2;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * The activity is its own click listener for every view bound in initView, so all taps are routed
 * through the single switch in onClick by view id.
 */
public class ProjectDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_delete;
    private TextView tv_title;
    private LinearLayout ll_file_look;
    private LinearLayout ll_file_share;
    private TextView tv_look_example;
    private LinearLayout ll_look;
    private LinearLayout ll_download;
    private LinearLayout ll_share;
    private LinearLayout ll_file_download;
    private TextView tv_manage;
    private MyListView recycleView;
    private ProjectDetailLinkedAdapter adapter;
    private TextView tv_status;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private ImageView iv_eye;
    private ImageView iv_download;
    private ImageView iv_share;
    private TextView tv_ex;
    private ImageView iv_look;
    private ImageView iv_download_1;
    private ImageView iv_share_1;
    private TextView tv_user;
    /**
     * Project being shown, taken from the "model" intent extra; handlers change it in place
     * (status, created, id) and write it back with ProjectModel.update, so it always reflects the
     * latest local state.
     */
    private ProjectModel model;
    private TextView tv_go;
    private LinearLayout ll_botton;
    private TextView tv_upload;
    /**
     * Download target for the KML and DOCX exports, resolved once from the external storage root
     * when the activity is constructed; getKmz builds the same path separately.
     */
    private File fileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/freeMeso/file");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kmz_progect_detail);
        model = (ProjectModel) getIntent().getSerializableExtra("model");
        // initView must run before initData because initData dereferences the bound views; if the
        // "model" extra is missing, initData and onResume both return early and the screen keeps
        // its layout defaults.
        initView();
        initData();
    }

    /**
     * Applies the project's status (0, 1 or 2) to the title bar, status label, dates and action
     * buttons; it is called again after a successful upload, so every status branch sets each
     * control it depends on instead of relying on earlier state.
     */
    private void initData() {
        if (model == null) {
            return;
        }
        // With status 0 the delete action is hidden, and the end time shows a placeholder because
        // the project has no end time yet.
        if (model.getStatus() == 0) {
            tv_delete.setVisibility(View.GONE);
        }
        // Status 1 is the only state that shows the bottom bar with the upload and continue
        // buttons; status 2 and any other value hide the bar.
        if (model.getStatus() == 1) {
            tv_upload.setVisibility(View.VISIBLE);
            tv_go.setVisibility(View.VISIBLE);
            ll_botton.setVisibility(View.VISIBLE);
        } else if (model.getStatus() == 2) {
            tv_go.setVisibility(View.GONE);
            tv_upload.setVisibility(View.GONE);
            ll_botton.setVisibility(View.GONE);
        } else {
            ll_botton.setVisibility(View.GONE);
        }
        tv_title.setText(model.getName());
        tv_user.setText(model.getManager());
        // create_time is passed as text; timeStamp2Date treats it as seconds, so a value of
        // 1600000000 becomes 1600000000000 milliseconds.
        tv_start_time.setText(timeStamp2Date("" + model.getCreate_time(), null));
        if (model.getStatus() == 0) {
            tv_status.setText(getResources().getString(R.string.str_project_status1));
            tv_status.setTextColor(0xff0f73ee);
            tv_end_time.setText("...");
            tv_status.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_timing_1), null, null, null);

        } else if (model.getStatus() == 1) {
            tv_status.setText(getResources().getString(R.string.str_project_status2));
            tv_status.setTextColor(0xffff3b30);
            tv_status.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_timing_2), null, null, null);
            tv_end_time.setText(timeStamp2Date( "" + model.getEnd_time(), null));
        } else {
            tv_status.setText(getResources().getString(R.string.str_project_status3));
            tv_status.setTextColor(0xff020433);
            tv_status.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_timing), null, null, null);
            tv_end_time.setText(timeStamp2Date( "" + model.getEnd_time(), null));
        }

        // Enable matrix: status 0 disables all six icons, status 1 enables only the map view icon,
        // status 2 enables all of them; any other status leaves the enabled states as the layout
        // set them.
        if (model.getStatus() == 0) {
            iv_eye.setEnabled(false);
            iv_share.setEnabled(false);
            iv_download.setEnabled(false);
            iv_download_1.setEnabled(false);
            iv_share_1.setEnabled(false);
            iv_look.setEnabled(false);
        }
        if (model.getStatus() == 1) {
            iv_eye.setEnabled(true);
            iv_share.setEnabled(false);
            iv_download.setEnabled(false);
            iv_download_1.setEnabled(false);
            iv_share_1.setEnabled(false);
            iv_look.setEnabled(false);
        }
        if (model.getStatus() == 2) {
            iv_eye.setEnabled(true);
            iv_share.setEnabled(true);
            iv_download.setEnabled(true);
            iv_download_1.setEnabled(true);
            iv_share_1.setEnabled(true);
            iv_look.setEnabled(true);
        }
        // A created flag of 2 triggers a download of the project's data from the server; the flag
        // is reset to 0 and saved right after the request is issued, not when it finishes, so
        // reopening the screen does not start the download again.
        if (model.getCreated() == 2) {
            getDataForNet(model.getId());
            model.setCreated(0);
            ProjectModel.update(model);
        }
    }

    // Escapes a value for use inside a single-quoted SQL literal
    private static String sqlText(Object value) {
        // String.valueOf turns a null field into the four-letter text null, so such values are
        // stored as that text rather than SQL NULL; doubling quotes keeps the literal intact, for
        // example it's becomes it''s.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Fetches the full project bundle for the given id and rebuilds the local rows for it; the
     * inserts run on a new thread while the loading dialog is shown on the main thread through
     * sHandler.
     */
    private void getDataForNet(String id) {
        FreemesoServiceUtil.DownLoadProject(this, id, new ServerCallBack<UploadProjectData>(this, new GatewayModelParser(UploadProjectData.class)) {
            @Override
            public void onSuccess(int code, UploadProjectData model) {
                super.onSuccess(code, model);
                // Inside this callback the parameter named model is the downloaded bundle and
                // hides the activity's model field; an empty response leaves the local tables
                // unchanged.
                if (model == null) {
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                LodingProgressDialog.show(ProjectDetailActivity.this, false, false);
                            }
                        });
                        // Move the project's existing local records aside before inserting the
                        // downloaded ones; the project's own row keeps its id.
                        String pid = model.getProjectData().getId();
                        // Each child table's rows for pid are given the project id pid with _old
                        // appended, for example abc becomes abc_old, so the fresh rows inserted
                        // below do not mix with the previous ones.
                        ProjectPointModel.updateID(pid, pid + "_old");
                        TraceModel.updateID(pid, pid + "_old");
                        ProjectPlanModel.updateID(pid, pid + "_old");
                        ProjectPointFileModel.updateID(pid, pid + "_old");
                        ProjectRoadLineModel.updateID(pid, pid + "_old");
                        ProjectRoadPointModel.updateID(pid, pid + "_old");

                        // Points are written as a batch of raw INSERT statements; text fields go
                        // through sqlText and are single-quoted, numbers are concatenated
                        // unquoted, and the not_arrived boolean is stored as 1 or 0.
                        List<ProjectPointModel> pointData = model.getProjectPointData();
                        if (pointData != null) {
                            List<String> temp = new ArrayList<>();
                            for (ProjectPointModel ppm : pointData) {
                                ppm.setProject_id(pid);
                                // The column list and the value list must stay in the same order;
                                // adding a field to one without the other shifts every later value
                                // into the wrong column.
                                String sql = "insert into tab_project_point  (id,label,status,create_time,lon,lat,alt,project_id,desc,type,is_obstructive,not_arrived,client_id) values('"
                                        + sqlText(ppm.getId()) + "','" + sqlText(ppm.getLabel()) + "'," + ppm.getStatus() + "," + ppm.getCreate_time() + ","
                                        + ppm.getLon() + "," + ppm.getLat() + "," + ppm.getAlt() + ",'" + sqlText(ppm.getProject_id()) + "','" + sqlText(ppm.getDesc())
                                        + "'," + ppm.getType() + "," + ppm.getIs_obstructive() + "," + (ppm.isNot_arrived() ? 1 : 0) + ",'" + sqlText(ppm.getClient_id()) + "')";
                                temp.add(sql);
                            }
                            ProjectPointModel.inserts(temp);
                        }

                        // Plan data arrives as bare plan ids, so one link row is created per id to
                        // tie the plan to this project.
                        List<String> planData = model.getProjectPlanData();
                        if (planData != null) {
                            for (String planId : planData) {
                                ProjectPlanModel ppm = new ProjectPlanModel();
                                ppm.setProject_id(pid);
                                ppm.setPlan_id(planId);
                                ProjectPlanModel.insert(ppm);
                            }
                        }

                        List<ProjectRoadLineModel> roadLineData = model.getRoadLineData();
                        if (roadLineData != null) {
                            for (ProjectRoadLineModel prlm : roadLineData) {
                                // Road lines carry their project id in a field set through setPid,
                                // unlike the other child records, which use setProject_id.
                                prlm.setPid(pid);
                                ProjectRoadLineModel.insert(prlm);
                            }
                        }

                        List<ProjectRoadPointModel> roadPointData = model.getRoadPointData();
                        if (roadPointData != null) {
                            for (ProjectRoadPointModel prpm : roadPointData) {
                                prpm.setProject_id(pid);
                                ProjectRoadPointModel.insert(prpm);
                            }
                        }

                        List<TraceModel> traceData = model.getTraceData();
                        if (traceData != null) {
                            List<String> temp = new ArrayList<>();
                            for (TraceModel tm : traceData) {
                                tm.setProject_id(pid);
                                // The current user id is loaded lazily from lightweight storage
                                // under the key uid and cached in the static field, so later
                                // traces in the loop reuse it without another read.
                                if (StringUtil.isNull(ConstantValues.CURRENT_UID)) {
                                    ConstantValues.CURRENT_UID = SPLightweightDBUtil.getInstance().getStringData("uid", null);
                                }
                                tm.setUid(ConstantValues.CURRENT_UID);
                                // Traces are batched the same way as points; uid, phase_id and
                                // project_id are quoted text, while coordinates, time and status
                                // are written as plain numbers.
                                String sql = "insert into tab_trace (lon,lat,alt,time,uid,phase_id,project_id,status) values("
                                        + tm.getLon() + "," + tm.getLat() + "," + tm.getAlt() + "," + tm.getTime() + ",'"
                                        + sqlText(tm.getUid()) + "','" + sqlText(tm.getPhase_id()) + "','" + sqlText(tm.getProject_id()) + "',"
                                        + tm.getStatus() + ")";
                                temp.add(sql);
                            }
                            TraceModel.inserts(temp);
                        }

                        List<ProjectPointFileModel> mediaFileData = model.getMediaFileData();
                        if (mediaFileData != null) {
                            for (ProjectPointFileModel ppfm : mediaFileData) {
                                ppfm.setProject_id(pid);
                                ProjectPointFileModel.insert(ppfm);
                            }
                        }
                        // The dialog is dismissed only when the thread reaches this point; an
                        // exception thrown by an insert above would skip it and leave the dialog
                        // showing.
                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                LodingProgressDialog.dismiss();
                            }
                        });
                    }
                }).start();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Deletion asks for confirmation first, then asks the server to delete the project.
            case R.id.tv_delete:
                DeleteDialog deleteDialog = new DeleteDialog(this, getResources().getString(R.string.str_project_delete_file));
                deleteDialog.show();
                deleteDialog.setonStartCallback(new DeleteDialog.Callback() {
                    @Override
                    public void onDelete() {
                        // Both the success and the failure callback delete the local row, close
                        // the screen and show the same success toast, so the local copy is removed
                        // whatever the server returns.
                        FreemesoServiceUtil.Deleteproject(ProjectDetailActivity.this, model.getId(), new ServerCallBack<Object>(ProjectDetailActivity.this, new GatewayModelParser(Object.class)) {
                            @Override
                            public void onSuccess(int code, Object model) {
                                super.onSuccess(code, model);
                                // The callback's own model parameter hides the field, hence the
                                // explicit ProjectDetailActivity.this.model to reach the project.
                                ProjectModel.deleteByID(ProjectDetailActivity.this.model.getId());
                                finish();
                                ToastUtil.showToast(getResources().getString(R.string.str_project_delete_file_success));
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                super.onFailure(e);
                                ProjectModel.deleteByID(ProjectDetailActivity.this.model.getId());
                                finish();
                                ToastUtil.showToast(getResources().getString(R.string.str_project_delete_file_success));
                            }
                        });
                    }
                });
                break;
            // Opens the map for this project in view mode; only the project id is passed.
            case R.id.iv_eye:
                Intent intent = new Intent(ProjectDetailActivity.this, TKMapActivity.class);
                intent.putExtra("projectid", model.getId());
                startActivity(intent);
                break;
            case R.id.iv_download:
                downloadKmz();
                break;
            case R.id.iv_share:
                shareKmz();
                break;
            case R.id.tv_upload:
                upLoadData();
                break;
            // When another project is already stored as the current one, the user must confirm in
            // a dialog before editing this one; cancelling does nothing.
            case R.id.tv_go:
                if (StringUtil.notNull(SPLightweightDBUtil.getInstance().getCurrentProjectId())) {
                    RemindDialog remindDialog = new RemindDialog(ProjectDetailActivity.this, getResources().getString(R.string.str_project_start_tips));
                    remindDialog.setOnCancelClickListener(new RemindDialog.OnClickListener() {
                        @Override
                        public void onCancelClick() {

                        }

                        @Override
                        public void onSureClick() {
                            gotoEditProject();
                        }
                    });
                    remindDialog.show();
                } else {
                    gotoEditProject();
                }
                break;
            // Only the case without a template URL is handled, with a toast; when a URL exists the
            // tap has no effect.
            case R.id.tv_look_example:
                if (StringUtil.isNull(model.getTemplate_url())) {
                    ToastUtil.showToast("暂无模板");
                }
                break;
            case R.id.iv_look:
                lookDoc();
                break;
            case R.id.iv_download_1:
                downloadDoc();
                break;
            case R.id.iv_share_1:
                shareDoc();
                break;
            // The project id is passed under both the projectId and the id keys.
            case R.id.tv_manage:
                Intent managerKmz = new Intent(ProjectDetailActivity.this, LinkKMZActivity.class);
                managerKmz.putExtra("projectId", model.getId());
                managerKmz.putExtra("id", model.getId());
                startActivity(managerKmz);
                break;
        }
    }

    /**
     * Resets the project to status 0 and saves it before opening the map in edit mode, so the
     * project shows status 0 when this screen is next loaded.
     */
    private void gotoEditProject() {
        model.setStatus(0);
        ProjectModel.update(model);
        Intent intent = new Intent(ProjectDetailActivity.this, TKMapActivity.class);
        intent.putExtra("projectid", model.getId());
        intent.putExtra("isEdit", true);
        startActivity(intent);
    }

    /**
     * Opens the project's KML on the map, downloading it first if it is not already cached on
     * external storage.
     */
    private void getKmz() {
        File filefolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/freeMeso/file");
        if (!filefolder.exists()) {
            filefolder.mkdirs();
        }
        // The cache file is named after the project id, so its existence is what decides between
        // the cached and the download branch.
        File file = new File(filefolder, model.getId() + ".kml");
        if (!file.exists()) {
            try {
                // If the empty file cannot be created a toast is shown, but the download request
                // below is still issued.
                file.createNewFile();
            } catch (IOException e) {
                ToastUtil.showToast(getResources().getString(R.string.str_map_download_error));
                e.printStackTrace();
            }
            // FileParser writes the response body into the given file, and the map is opened with
            // that path on success; a failed download does nothing visible, and the file created
            // above stays on disk.
            FreemesoServiceUtil.getProjectKMZDownload(ApplicationEx.instance, model.getId(), new OkCallback<File>(new FileParser(file)) {
                @Override
                public void onSuccess(int code, File response) {
                    Intent intent = new Intent(ProjectDetailActivity.this, TKMapActivity.class);
                    intent.putExtra("path", response.getAbsolutePath());
                    intent.putExtra("id", ProjectDetailActivity.this.model.getId());
                    startActivity(intent);
                }

                @Override
                public void onFailure(Throwable e) {
                }
            });
        } else {
            // The cached branch passes the path, the id and the projectid extras to the map.
            Intent intent = new Intent(ProjectDetailActivity.this, TKMapActivity.class);
            intent.putExtra("path", file.getAbsolutePath());
            intent.putExtra("id", model.getId());
            intent.putExtra("projectid", model.getId());
            startActivity(intent);
        }
    }

    /**
     * Starts an upload: a project already created on the server goes straight to the media upload,
     * while a new one is first created remotely and its local rows are moved to the
     * server-assigned id.
     */
    private void upLoadData() {
        // Files marked as uploaded (status 1) but without a URL are set back to 0 so
        // uploadPictures sends them again.
        if (model.getCreated() == 1) {
            Vector<ProjectPointFileModel> temp = ProjectPointFileModel.quearyAllByProjectIdandStatus(model.getId(), 1);
            for (ProjectPointFileModel ppfm : temp) {
                if (StringUtil.isNull(ppfm.getUrl())) {
                    ppfm.setStatus(0);
                    ProjectPointFileModel.updata(ppfm);
                }
            }
            uploadPictures(model.getId());
        } else {
            // The server is asked to create the project from its name and manager; the response is
            // a JSON string with the new projectId.
            FreemesoServiceUtil.CreateProject(ProjectDetailActivity.this, model.getName(), model.getManager(), new ServerCallBack<String>(ProjectDetailActivity.this, new GatewayModelParser5(String.class)) {
                @Override
                public void onSuccess(int code, String model) {
                    super.onSuccess(code, model);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty response ends the flow here without showing the dialog or
                            // touching any rows.
                            if (StringUtil.notNull(model)) {
                                sHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LodingProgressDialog.show(ProjectDetailActivity.this, false, false);
                                    }
                                });
                                // Replace the local project id with the one assigned by the server
                                String pid = JSON.parseObject(model).getString("projectId");
                                // Order matters: the project row is saved with created 1 under its
                                // old id, then each table is renamed from model.getId() to pid,
                                // and setId runs last because every rename call reads the old id
                                // from model.
                                ProjectDetailActivity.this.model.setCreated(1);
                                ProjectModel.update(ProjectDetailActivity.this.model);
                                ProjectModel.updateID(ProjectDetailActivity.this.model.getId(), pid);
                                ProjectPointModel.updateID(ProjectDetailActivity.this.model.getId(), pid);
                                TraceModel.updateID(ProjectDetailActivity.this.model.getId(), pid);
                                ProjectPlanModel.updateID(ProjectDetailActivity.this.model.getId(), pid);
                                ProjectPointFileModel.updateID(ProjectDetailActivity.this.model.getId(), pid);
                                ProjectRoadLineModel.updateID(ProjectDetailActivity.this.model.getId(), pid);
                                ProjectRoadPointModel.updateID(ProjectDetailActivity.this.model.getId(), pid);
                                ProjectDetailActivity.this.model.setId(pid);
                                sHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LodingProgressDialog.dismiss();
                                    }
                                });
                                // The media upload chain is started from this worker thread.
                                uploadPictures(pid);
                            }
                        }
                    }).start();
                }
            });
        }
    }

    /**
     * Picks the first media file with status 0 for the project and uploads it; each completed
     * upload calls back here, so files go one at a time until none remain, then the project
     * payload is sent.
     */
    private void uploadPictures(String pid) {
        Vector<ProjectPointFileModel> temp = ProjectPointFileModel.quearyAllByProjectIdandStatus(pid, 0);
        if (temp != null && temp.size() > 0) {
            uploadPic(pid, temp.get(0));
        } else {
            uploadProjectData();
        }
    }

    /**
     * Uploads a single media file and, on success, stores the returned key and URL with status 1
     * before moving to the next pending file.
     */
    private void uploadPic(String pid, ProjectPointFileModel ppfm) {
        File file = new File(ppfm.getPath());
        synchronized (file) {
            // A file missing from disk is marked status 1 without a URL, so the next query skips
            // it; the thread pauses 100 ms before continuing the chain.
            if (!file.exists()) {
                ppfm.setStatus(1);
                ProjectPointFileModel.updata(ppfm);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                uploadPictures(pid);
                return;
            }
            // The upload is tagged with the file's numeric type sent as text.
            FreemesoServiceUtil.uploadProjectPointMsg(ProjectDetailActivity.this, pid, ppfm.getType() + "", file,
                    new ServerCallBack<String>(ProjectDetailActivity.this, new GatewayModelParser5(String.class)) {
                        @Override
                        public void onSuccess(int code, String model) {
                            super.onSuccess(code, model);
                            // Without a response body the record keeps status 0 and the chain
                            // stops; no failure handler is defined, so a failed request also stops
                            // it.
                            if (StringUtil.notNull(model)) {
                                String key = JSON.parseObject(model).getString("key");
                                String url = JSON.parseObject(model).getString("url");
                                ppfm.setKey(key);
                                ppfm.setUrl(url);
                                ppfm.setStatus(1);
                                ProjectPointFileModel.updata(ppfm);
                                uploadPictures(pid);
                            }
                        }
                    });
        }
    }

    /**
     * Assembles the full project payload from the local tables, posts it as JSON and, on success,
     * marks the project as status 2.
     */
    private void uploadProjectData() {
        UploadProjectData uploadProjectData = new UploadProjectData();
        uploadProjectData.setProjectData(model);
        Vector<ProjectPointModel> pointModelVector = ProjectPointModel.quearyAllByProjectID(model.getId());
        uploadProjectData.setProjectPointData(pointModelVector);
        Vector<ProjectPointFileModel> ppfms = new Vector<>();
        // Media files are looked up per point id rather than per project, so only files attached
        // to one of the project's points are sent.
        for (ProjectPointModel ppm : pointModelVector) {
            Vector<ProjectPointFileModel> temp = ProjectPointFileModel.quearyAllByPId(ppm.getId());
            ppfms.addAll(temp);
        }
        uploadProjectData.setMediaFileData(ppfms);
        Vector<TraceModel> traces = TraceModel.quearyByProjectId(model.getId());
        // More than 10 trace points are simplified with DouglasTraces at tolerance 0.5 before
        // upload; 10 or fewer are sent as stored, and a null result is passed through unchanged.
        if (traces != null && traces.size() > 10) {
            uploadProjectData.setTraceData(new DouglasTraces(traces, 0.5).compress());
        } else {
            uploadProjectData.setTraceData(traces);
        }
        Vector<ProjectPlanModel> planModels = ProjectPlanModel.quearyAllByProjectID(model.getId());
        List<String> pms = new ArrayList<>();
        // Plan links are reduced to their plan ids, the same plain-id form that getDataForNet
        // reads back on download.
        for (ProjectPlanModel ppm : planModels) {
            pms.add(ppm.getPlan_id());
        }
        uploadProjectData.setProjectPlanData(pms);
        FreemesoServiceUtil.uploadProject(ProjectDetailActivity.this, JSON.toJSON(uploadProjectData).toString(), new ServerCallBack<Object>(ProjectDetailActivity.this, new GatewayModelParser5(Object.class)) {
            @Override
            public void onSuccess(int code, Object model) {
                super.onSuccess(code, model);
                // After the upload the project is saved as status 2 and initData redraws the
                // screen; created is 1 by this point, so the redraw does not start a download.
                ProjectDetailActivity.this.model.setStatus(2);
                ProjectModel.update(ProjectDetailActivity.this.model);
                initData();
            }
        });

    }

    /**
     * Asks the server for a share link to the project's KML and hands it to the system share sheet
     * as plain text; an empty response does nothing.
     */
    private void shareKmz() {
        FreemesoServiceUtil.getProjectKMZShare(this, model.getId(), new ServerCallBack<String>(this, new GatewayModelParser5(String.class)) {
            @Override
            public void onSuccess(int code, String model) {
                super.onSuccess(code, model);
                if (StringUtil.notNull(model)) {
                    String url = JSON.parseObject(model).getString("shareUrl");
                    ToastUtil.showToast(getResources().getString(R.string.str_project_kml_download_tips));
                    new Share2.Builder(ProjectDetailActivity.this).setContentType("text/plain").setTextContent(url).build().shareBySystem();
                }
            }
        });
    }

    /**
     * Downloads the project's KML into fileDir and offers the file through the system share sheet.
     */
    private void downloadKmz() {
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // The file is named after the project name, so two projects with the same name write to
        // the same file, and each download overwrites it.
        File file = new File(fileDir, model.getName() + ".kml");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                ToastUtil.showToast(getResources().getString(R.string.str_map_download_error));
                e.printStackTrace();
            }
        }
        // FileParser fills the target file from the response, and the callback's file parameter is
        // what gets shared.
        FreemesoServiceUtil.getProjectKMZDownload(this, model.getId(), new ServerCallBack<File>(this, new FileParser(file)) {
            @Override
            public void onSuccess(int code, File file) {
                super.onSuccess(code, file);
                Share2.Builder builder = new Share2.Builder(ProjectDetailActivity.this).setContentType("*/*");
                builder.setShareFileUri(getFileUri(ProjectDetailActivity.this, file)).build().shareBySystem();
            }
        });
    }

    public Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        } else {
            return FileProvider.getUriForFile(context, "gdut.bsx.videoreverser.fileprovider", file);
        }
    }

    /**
     * Fetches a share URL for the project document and opens the third-party share dialog with
     * fixed text and the app icon; only a completed share shows a toast, while errors and cancels
     * are ignored.
     */
    private void shareDoc() {
        FreemesoServiceUtil.getProjectKMZShareDoc(ProjectDetailActivity.this, model.getId(), new ServerCallBack<String>(ProjectDetailActivity.this, new GatewayModelParser5(String.class)) {
            @Override
            public void onSuccess(int code, String model) {
                super.onSuccess(code, model);
                if (StringUtil.notNull(model)) {
                    String shareUrl = JSON.parseObject(model).getString("shareUrl");
                    ShareCenterDialogV2.newBuilder(mContext)
                            .setShareContent(getResources().getString(R.string.str_project_tk_words))
                            .setShareUrl(shareUrl)
                            .setLocalIcon(R.drawable.ic_launcher)
                            .setPlatformActionListener(new PlatformActionListener() {
                                @Override
                                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                    ToastUtil.showToast(getResources().getString(R.string.str_project_share_success));
                                }

                                @Override
                                public void onError(Platform platform, int i, Throwable throwable) {

                                }

                                @Override
                                public void onCancel(Platform platform, int i) {

                                }
                            })
                            .setOnPlatformClickListener(null)
                            .build().show();
                }
            }
        });
    }

    /**
     * Same flow as downloadKmz but with the document endpoint and a .docx file named after the
     * project.
     */
    private void downloadDoc() {
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File file = new File(fileDir, model.getName() + ".docx");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                ToastUtil.showToast(getResources().getString(R.string.str_map_download_error));
                e.printStackTrace();
            }
        }
        FreemesoServiceUtil.getProjectKMZDownLoadDoc(this, model.getId(), new ServerCallBack<File>(this, new FileParser(file)) {
            @Override
            public void onSuccess(int code, File file) {
                super.onSuccess(code, file);
                Share2.Builder builder = new Share2.Builder(ProjectDetailActivity.this).setContentType("*/*");
                builder.setShareFileUri(getFileUri(ProjectDetailActivity.this, file)).build().shareBySystem();
            }
        });
    }

    /**
     * Requests a preview URL for the project document and opens it in WebViewActivity, titled with
     * the project name followed by a fixed suffix.
     */
    private void lookDoc() {
        FreemesoServiceUtil.getProjectDOCLook(ProjectDetailActivity.this, model.getId(), new ServerCallBack<String>(ProjectDetailActivity.this, new GatewayModelParser5(String.class)) {
            @Override
            public void onSuccess(int code, String model) {
                super.onSuccess(code, model);
                if (StringUtil.notNull(model)) {
                    String url = JSON.parseObject(model).getString("previewUrl");
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", ProjectDetailActivity.this.model.getName() + "文档预览");
                    startActivity(intent);
                }

            }
        });
    }


    /**
     * Binds the layout views and sets this activity as the click listener; the views that only
     * show information (status, times, user, the example text) have no case in onClick, so tapping
     * them does nothing.
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_file_look = (LinearLayout) findViewById(R.id.ll_file_look);
        ll_file_share = (LinearLayout) findViewById(R.id.ll_file_share);
        tv_look_example = (TextView) findViewById(R.id.tv_look_example);
        ll_look = (LinearLayout) findViewById(R.id.ll_look);
        ll_download = (LinearLayout) findViewById(R.id.ll_download);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        ll_file_download = (LinearLayout) findViewById(R.id.ll_file_download);
        tv_manage = (TextView) findViewById(R.id.tv_manage);
        recycleView = (MyListView) findViewById(R.id.recycleView);


        iv_back.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        tv_look_example.setOnClickListener(this);
        tv_manage.setOnClickListener(this);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_status.setOnClickListener(this);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_start_time.setOnClickListener(this);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_end_time.setOnClickListener(this);
        iv_eye = (ImageView) findViewById(R.id.iv_eye);
        iv_eye.setOnClickListener(this);
        iv_download = (ImageView) findViewById(R.id.iv_download);
        iv_download.setOnClickListener(this);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_share.setOnClickListener(this);
        tv_ex = (TextView) findViewById(R.id.tv_ex);
        tv_ex.setOnClickListener(this);
        iv_look = (ImageView) findViewById(R.id.iv_look);
        iv_look.setOnClickListener(this);
        iv_download_1 = (ImageView) findViewById(R.id.iv_download_1);
        iv_download_1.setOnClickListener(this);
        iv_share_1 = (ImageView) findViewById(R.id.iv_share_1);
        iv_share_1.setOnClickListener(this);
        tv_user = (TextView) findViewById(R.id.tv_user);
        tv_user.setOnClickListener(this);
        tv_go = (TextView) findViewById(R.id.tv_go);
        tv_go.setOnClickListener(this);
        ll_botton = (LinearLayout) findViewById(R.id.ll_botton);
        tv_upload = (TextView) findViewById(R.id.tv_upload);
        tv_upload.setOnClickListener(this);
    }

    /**
     * Rebuilds the linked-plan list on every resume, so changes to the plan links made while
     * another screen was on top show up when this one returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (model == null) {
            return;
        }
        List<PlanModel> plans = new ArrayList<>();
        Vector<PlanModel> planModels = PlanModel.quearyAll();
        Vector<ProjectPlanModel> pms = ProjectPlanModel.quearyAllByProjectID(model.getId());
        // Plans keep the order of PlanModel.quearyAll; a plan linked twice appears twice, and
        // links to plans missing from the local plan table are dropped.
        for (PlanModel pmi : planModels) {
            for (ProjectPlanModel ppm : pms) {
                if (pmi.getId().equals(ppm.getPlan_id())) {
                    plans.add(pmi);
                }
            }
        }
        adapter = new ProjectDetailLinkedAdapter(this,plans);
        recycleView.setAdapter(adapter);
    }

    // The timestamp is given in seconds
    public String timeStamp2Date(String seconds, String format) {
        // A blank value or the text null yields an empty string; string concatenation of a null
        // object gives exactly that text, so such timestamps show as blank.
        if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
            return "";
        }
        if (format == null || format.isEmpty()) {
            // The default pattern shows only the date and ends with a space.
            format = "yyyy-MM-dd ";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Appending three zeros turns seconds into milliseconds without arithmetic, for example
        // 1600000000 becomes 1600000000000; a non-numeric value makes Long.valueOf throw.
        return sdf.format(new Date(Long.valueOf(seconds + "000")));
    }
}
