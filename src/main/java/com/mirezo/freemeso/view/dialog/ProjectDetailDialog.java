/*
 * Shows a full-width action sheet anchored to the bottom of the screen for one ProjectModel, and
 * carries out the chosen action against the local tables and the remote service. initData chooses
 * which actions appear from the project's status (0, 1 or 2). When the project's created flag is
 * 2, initData also pulls the project's records from the server into the local tables. Upload runs
 * as a chain: register the project if needed and swap its local id for the server id everywhere,
 * send pending media files one at a time, then post the whole project as JSON and mark it status
 * 2. Delete and a finished upload report the model back through OnUpDataListener.
 */
package com.mirezo.freemeso.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirezo.freemeso.R;
import com.mirezo.freemeso.bean.UploadProjectData;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.db.ProjectModel;
import com.mirezo.freemeso.db.ProjectPlanModel;
import com.mirezo.freemeso.db.ProjectPointFileModel;
import com.mirezo.freemeso.db.ProjectPointModel;
import com.mirezo.freemeso.db.ProjectRoadLineModel;
import com.mirezo.freemeso.db.ProjectRoadPointModel;
import com.mirezo.freemeso.db.TraceModel;
import com.mirezo.freemeso.http.callback.ServerCallBack;
import com.mirezo.freemeso.http.parser.FileParser;
import com.mirezo.freemeso.main.WebViewActivity;
import com.mirezo.freemeso.main.tk.TKMapActivity;
import com.mirezo.freemeso.romote.FreemesoServiceUtil;
import com.mirezo.freemeso.romote.GatewayModelParser;
import com.mirezo.freemeso.romote.GatewayModelParser5;
import com.mirezo.freemeso.util.DeviceUtil;
import com.mirezo.freemeso.util.DouglasTraces;
import com.mirezo.freemeso.util.SPLightweightDBUtil;
import com.mirezo.freemeso.util.StringUtil;
import com.mirezo.freemeso.util.ToastUtil;
import com.mirezo.freemeso.view.LodingProgressDialog;
import com.mirezo.threelib.share.ShareCenterDialogV2;

import gdut.bsx.share2.Share2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class ProjectDetailDialog extends BaseDialog implements View.OnClickListener {


    private TextView tv_title;
    private ImageView iv_back;
    private LinearLayout ll_file_look;
    private LinearLayout ll_kmz_share;
    private LinearLayout ll_file_share;
    private LinearLayout ll_go;
    private LinearLayout ll_upload;
    private LinearLayout ll_delete;
    private LinearLayout ll_content;

    private File fileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/freeMeso/file");
    /**
     * The project being acted on. The model constructor sets it and the theme constructor leaves
     * it null, in which case initData returns before filling any view.
     */
    private ProjectModel model;

    /**
     * Leaves model null, so initData exits without setting the title or any row visibility.
     */
    public ProjectDetailDialog(Context context, int theme) {
        super(context, theme);
    }

    public ProjectDetailDialog(Context context, ProjectModel model) {
        super(context);
        this.model = model;
    }

    /**
     * 初始化view
     */
    @Override
    public void initView() {
        //设置dialog宽度
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rl_bg.getLayoutParams();
        // Zeroing the side margins of the base background lets it span the full window width that
        // initWindowParams sets.
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        rl_bg.setLayoutParams(layoutParams);
        tv_title = findViewById(R.id.tv_title);
        iv_back = findViewById(R.id.iv_back);
        ll_file_look = findViewById(R.id.ll_file_look);
        ll_kmz_share = findViewById(R.id.ll_kmz_share);
        ll_file_share = findViewById(R.id.ll_file_share);
        ll_go = findViewById(R.id.ll_go);
        ll_upload = findViewById(R.id.ll_upload);
        ll_delete = findViewById(R.id.ll_delete);
        ll_content = findViewById(R.id.ll_content);
        //隐藏关闭图标
        iv_cloce.setVisibility(View.GONE);
        // Every action row routes to onClick, which dispatches on the view id.
        ll_upload.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        ll_kmz_share.setOnClickListener(this);
        ll_file_share.setOnClickListener(this);
        ll_go.setOnClickListener(this);
        ll_file_look.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        ll_file_look.setOnClickListener(this);
        // initData runs last because it reads and hides the views looked up above.
        initData();
    }


    /**
     * Strips the decor padding, stretches the window to the screen width with a height that fits
     * its content, and pins it to the bottom edge, so the dialog appears as a sheet along the
     * bottom.
     */
    @Override
    protected void initWindowParams() {
        Window dialogWindow = getWindow();
        if (null != dialogWindow) {
            if (null != dialogWindow.getDecorView()) {
                dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            }
            android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.setGravity(Gravity.BOTTOM);
        }
    }

    private void initData() {
        if (model == null) {
            return;
        }
        tv_title.setText(model.getName());
        // Status 0 hides delete and upload. The go row set visible here is hidden again by the
        // switch below, because 0 falls to its default branch.
        if (model.getStatus() == 0) {
            ll_delete.setVisibility(View.GONE);
            ll_go.setVisibility(View.VISIBLE);
            ll_upload.setVisibility(View.GONE);
        }
        // Status 1 shows upload and go, and status 2 shows go without upload. Any other value, 0
        // included, hides both.
        switch (model.getStatus()) {
            case 1:
                ll_upload.setVisibility(View.VISIBLE);
                ll_go.setVisibility(View.VISIBLE);
                ll_upload.setVisibility(View.VISIBLE);
                break;
            case 2:
                ll_go.setVisibility(View.VISIBLE);
                ll_upload.setVisibility(View.GONE);
                break;
            default:
                ll_go.setVisibility(View.GONE);
                ll_upload.setVisibility(View.GONE);
                break;

        }
        // File viewing and both share rows also follow the status: none for 0, viewing only for 1,
        // all three for 2. Other statuses keep the visibility set in the layout.
        if (model.getStatus() == 0) {
            ll_file_look.setVisibility(View.GONE);
            ll_kmz_share.setVisibility(View.GONE);
            ll_file_share.setVisibility(View.GONE);
        }
        if (model.getStatus() == 1) {
            ll_file_look.setVisibility(View.VISIBLE);
            ll_kmz_share.setVisibility(View.GONE);
            ll_file_share.setVisibility(View.GONE);
        }
        if (model.getStatus() == 2) {
            ll_file_look.setVisibility(View.VISIBLE);
            ll_kmz_share.setVisibility(View.VISIBLE);
            ll_file_share.setVisibility(View.VISIBLE);
        }

        // A created value of 2 marks a project whose records still need pulling from the server.
        // The flag is reset to 0 and saved right away, so a later opening of the dialog does not
        // request the download again.
        if (model.getCreated() == 2) {
            getDataForNet(model.getId());
            model.setCreated(0);
            ProjectModel.update(model);
        }
        // Counts the visible rows in ll_content. Only when there are four or more are their icons
        // resized to share the screen width.
        int childCount = ll_content.getChildCount();
        int visibleNub = 0;
        for (int i = 0; i < childCount; i++) {
            if (ll_content.getChildAt(i).getVisibility() == View.VISIBLE) {
                visibleNub++;
            }
        }
        if (visibleNub >= 4) {
            for (int i = 0; i < childCount; i++) {
                if (ll_content.getChildAt(i).getVisibility() == View.VISIBLE) {
                    ViewGroup viewGroup = (ViewGroup) ll_content.getChildAt(i);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewGroup.getChildAt(0).getLayoutParams();
                    // Each visible row's first child becomes a square. Its side is the screen
                    // width minus one 20dp gap per row plus one extra gap, split evenly: on a
                    // 1080px screen where 20dp is 60px, four rows give (1080 - 60*5) / 4 = 195px.
                    params.width = (DeviceUtil.getScreenWidth() - DeviceUtil.dp2px(20) * (visibleNub + 1)) / visibleNub;
                    params.height = (DeviceUtil.getScreenWidth() - DeviceUtil.dp2px(20) * (visibleNub + 1)) / visibleNub;
                }
            }
        }

    }

    @Override
    public int getContentId() {
        return R.layout.dialog_kmz_progect_detail;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                this.dismiss();
                break;
            // Delete asks for confirmation first. The server request starts only from the
            // DeleteDialog callback.
            case R.id.ll_delete:
                DeleteDialog deleteDialog = new DeleteDialog(mContext.get(), mContext.get().getResources().getString(R.string.str_project_delete_file));
                deleteDialog.show();
                deleteDialog.setonStartCallback(new DeleteDialog.Callback() {
                    @Override
                    public void onDelete() {
                        // Both outcomes remove the local record by id, close this sheet, notify
                        // the listener and show the same toast. A failed server delete therefore
                        // still removes the project on the device.
                        FreemesoServiceUtil.Deleteproject(mContext.get(), model.getId(), new ServerCallBack<Object>((Activity) mContext.get(), new GatewayModelParser(Object.class)) {
                            @Override
                            public void onSuccess(int status, Object result) {
                                super.onSuccess(status, result);
                                ProjectModel.deleteByID(model.getId());
                                ProjectDetailDialog.this.dismiss();
                                if (onUpDataListener != null) {
                                    onUpDataListener.onUpDataListener(model);
                                }
                                ToastUtil.showToast("删除成功");
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                super.onFailure(e);
                                ProjectModel.deleteByID(model.getId());
                                ProjectDetailDialog.this.dismiss();
                                if (onUpDataListener != null) {
                                    onUpDataListener.onUpDataListener(model);
                                }
                                ToastUtil.showToast("删除成功");
                            }
                        });

                    }
                });
                break;

            // Opens the map screen for this project without the isEdit extra that gotoEditProject
            // adds.
            case R.id.ll_file_look:
                Intent intent = new Intent(mContext.get(), TKMapActivity.class);
                intent.putExtra("projectid", model.getId());
                mContext.get().startActivity(intent);
                dismiss();
                break;

            // The sheet closes immediately, and the share panel appears later from shareDoc's
            // server callback.
            case R.id.ll_file_share:
                shareDoc();
                dismiss();
                break;
            // Looks for a project already in progress: first the id stored in preferences, then,
            // if that is empty, the first project in the local table whose status is 0.
            case R.id.ll_go:
                String currentProjectId = SPLightweightDBUtil.getInstance().getCurrentProjectId();
                if (StringUtil.isNull(currentProjectId)) {
                    Vector<ProjectModel> idList = ProjectModel.selectByStatus(0);
                    if (idList.size() > 0) {
                        currentProjectId = idList.get(0).getId();
                    }
                }
                // If such a project exists, the user confirms before this project is switched to
                // editing, and cancelling does nothing. With none, editing starts at once.
                if (StringUtil.notNull(currentProjectId)) {
                    RemindDialog remindDialog = new RemindDialog(mContext.get(), mContext.get().getResources().getString(R.string.str_project_start_tips));
                    remindDialog.setOnCancelClickListener(new RemindDialog.OnClickListener() {
                        @Override
                        public void onSureClick() {
                            gotoEditProject();
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                    remindDialog.show();
                } else {
                    gotoEditProject();
                }
                // The sheet is dismissed right after the reminder is shown, so the reminder's
                // callback runs after this dialog has closed. gotoEditProject relies only on model
                // and mContext.
                dismiss();
                break;
            // As with the document share, the KMZ link is fetched and shared after the sheet has
            // closed.
            case R.id.ll_kmz_share:
                shareKmz();
                dismiss();
                break;
            // Upload continues through server callbacks after dismissal. The listener is told only
            // when the final project post succeeds.
            case R.id.ll_upload:
                upLoadData();
                dismiss();
                break;
            default:
                break;

        }
    }

    /**
     * 转义SQL字符串字面量中的单引号
     */
    private static String sqlEscape(Object value) {
        // Doubles each single quote so the value fits inside a quoted SQL literal; for example
        // it's becomes it''s. A null value gives the text null, which the callers wrap in quotes,
        // so it is stored as that four-letter string rather than as SQL NULL.
        return value == null ? "null" : String.valueOf(value).replace("'", "''");
    }

    /**
     * Pulls one project's record set from the server and writes it into the local tables. The
     * project row itself is not inserted here, only its children, each tagged with the server's
     * project id.
     */
    private void getDataForNet(String id) {
        FreemesoServiceUtil.DownLoadProject(mContext.get(), id, new ServerCallBack<UploadProjectData>((Activity) mContext.get(), new GatewayModelParser(UploadProjectData.class)) {
            @Override
            public void onSuccess(int status, UploadProjectData uploadProjectData) {
                super.onSuccess(status, uploadProjectData);
                // A null body ends the call with nothing written.
                if (uploadProjectData == null) {
                    return;
                }
                // The inserts run on a new worker thread. The loading dialog is shown and
                // dismissed through sHandler posts rather than directly from that thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                LodingProgressDialog.show((Activity) mContext.get(), false, false);
                            }
                        });
                        // Every child record below is re-tagged with this id, replacing whatever
                        // project id it arrived with.
                        String id = uploadProjectData.getProjectData().getId();
                        List<ProjectPointModel> projectPointData = uploadProjectData.getProjectPointData();
                        if (projectPointData != null) {
                            // Points and traces are gathered as raw insert statements and written
                            // with one inserts call per table. Road lines, road points and media
                            // files go through single-row inserts.
                            List<String> sqls = new ArrayList<>();
                            for (ProjectPointModel projectPointModel : projectPointData) {
                                projectPointModel.setProject_id(id);
                                // Text columns are quoted and passed through sqlEscape, numeric
                                // columns are joined unquoted, and not_arrived is written as 1 or
                                // 0. The column list order must match the order of the values that
                                // follow.
                                sqls.add("insert into " +
                                        "tab_project_point " +
                                        " (id,label,status,create_time,lon,lat,alt,project_id,desc,type,is_obstructive,not_arrived,client_id)" +
                                        " values(" + "'" + sqlEscape(projectPointModel.getId()) + "'" + "," +
                                        "'" + sqlEscape(projectPointModel.getLabel()) + "'" + "," +
                                        projectPointModel.getStatus() + "," +
                                        projectPointModel.getCreate_time() + "," +
                                        projectPointModel.getLon() + "," +
                                        projectPointModel.getLat() + "," +
                                        projectPointModel.getAlt() + "," +
                                        "'" + sqlEscape(projectPointModel.getProject_id()) + "'" + "," +
                                        "'" + sqlEscape(projectPointModel.getDesc()) + "'" + "," +
                                        projectPointModel.getType() + "," +
                                        projectPointModel.getIs_obstructive() + "," +
                                        (projectPointModel.isNot_arrived() ? 1 : 0) + "," +
                                        "'" + sqlEscape(projectPointModel.getClient_id()) + "'" +
                                        ")"

                                );
                            }
                            ProjectPointModel.inserts(sqls);
                        }
                        List<ProjectRoadLineModel> roadLineData = uploadProjectData.getRoadLineData();
                        if (roadLineData != null) {
                            for (ProjectRoadLineModel roadLineModel : roadLineData) {
                                roadLineModel.setPid(id);
                                ProjectRoadLineModel.insert(roadLineModel);
                            }
                        }
                        List<ProjectRoadPointModel> roadPointData = uploadProjectData.getRoadPointData();
                        if (roadPointData != null) {
                            for (ProjectRoadPointModel projectRoadPointModel :
                                    roadPointData) {
                                projectRoadPointModel.setProject_id(id);
                                ProjectRoadPointModel.insert(projectRoadPointModel);
                            }
                        }
                        List<TraceModel> traceData = uploadProjectData.getTraceData();
                        if (traceData != null) {
                            List<String> sqls = new ArrayList<>();
                            for (TraceModel traceModel : traceData) {
                                traceModel.setProject_id(id);
                                // The user id is read from the preferences key uid only when the
                                // cached global is empty, and it is then kept in ConstantValues
                                // for later rows and later calls. Every downloaded trace is
                                // stamped with the current user, replacing any uid it carried.
                                if (StringUtil.isNull(ConstantValues.CURRENT_UID)) {
                                    ConstantValues.CURRENT_UID = SPLightweightDBUtil.getInstance().getStringData("uid", null);
                                }
                                traceModel.setUid(ConstantValues.CURRENT_UID);
                                sqls.add("insert into " +
                                        "tab_trace (lon,lat,alt,time,uid,phase_id,project_id,status)" +
                                        " values(" +
                                        traceModel.getLon() + "," +
                                        traceModel.getLat() + "," +
                                        traceModel.getAlt() + "," +
                                        traceModel.getTime() + "," +
                                        "'" + sqlEscape(traceModel.getUid()) + "'," +
                                        "'" + sqlEscape(traceModel.getPhase_id()) + "'," +
                                        "'" + sqlEscape(traceModel.getProject_id()) + "'," +
                                        traceModel.getStatus() +
                                        ")"
                                );
                            }
                            TraceModel.inserts(sqls);
                        }
                        List<ProjectPointFileModel> mediaFileData = uploadProjectData.getMediaFileData();
                        if (mediaFileData != null) {
                            for (ProjectPointFileModel fileModel :
                                    mediaFileData) {
                                fileModel.setProject_id(id);
                                ProjectPointFileModel.insert(fileModel);
                            }
                        }
                        // Posted last, so the loading dialog stays up until all five record sets
                        // have been written.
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

    /**
     * Marks the project as in progress (status 0) and saves it before opening the map screen with
     * isEdit set. A later go action that looks for a status 0 project therefore finds this one.
     */
    private void gotoEditProject() {
        model.setStatus(0);
        ProjectModel.update(model);
        Intent intent = new Intent(mContext.get(), TKMapActivity.class);
        intent.putExtra("projectid", model.getId());
        intent.putExtra("isEdit", true);
        mContext.get().startActivity(intent);
    }

    /**
     * 上传项目
     */
    private void upLoadData() {
        // A created value of 1 means the server already knows this project under its current id,
        // so registration is skipped and the media upload starts directly.
        if (model.getCreated() == 1) {
            Vector<ProjectPointFileModel> projectPointFileModels = ProjectPointFileModel.quearyAllByProjectIdandStatus(model.getId(), 1);
            for (ProjectPointFileModel fileModel :
                    projectPointFileModels) {
                // Files marked done (status 1) but lacking a URL are reset to pending so that
                // uploadPictures sends them again. This includes files that uploadPic skipped
                // because they were missing from disk.
                if (StringUtil.isNull(fileModel.getUrl())) {
                    fileModel.setStatus(0);
                    ProjectPointFileModel.updata(fileModel);
                }
            }
            uploadPictures(model.getId());
        } else {
            // Otherwise the project is registered first, by name and manager, and the reply
            // carries the new server id.
            FreemesoServiceUtil.CreateProject(mContext.get(), model.getName(), model.getManager(), new ServerCallBack<String>((Activity) mContext.get(), new GatewayModelParser5(String.class)) {
                @Override
                public void onSuccess(int status, String s) {
                    super.onSuccess(status, s);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty reply leaves the project unregistered, and nothing further
                            // happens.
                            if (StringUtil.notNull(s)) {
                                sHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LodingProgressDialog.show((Activity) mContext.get(), false, false);
                                    }
                                });
                                JSONObject jsonObject = JSON.parseObject(s);
                                String projectId = jsonObject.getString("projectId");
                                // created becomes 1 before the id swap, so a later upload takes
                                // the other branch.
                                model.setCreated(1);
                                ProjectModel.update(model);
                                // Rewrites the local id to the server id in the project table and
                                // in each of the six child tables. model.setId comes after these
                                // calls because each of them passes model.getId() as the old id.
                                ProjectModel.updateID(model.getId(), projectId);
                                ProjectPointModel.updateID(model.getId(), projectId);
                                TraceModel.updateID(model.getId(), projectId);
                                ProjectPlanModel.updateID(model.getId(), projectId);
                                ProjectPointFileModel.updateID(model.getId(), projectId);
                                ProjectRoadLineModel.updateID(model.getId(), projectId);
                                ProjectRoadPointModel.updateID(model.getId(), projectId);
                                model.setId(projectId);
                                sHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        LodingProgressDialog.dismiss();
                                    }
                                });
                                // Starts the media upload from this worker thread, after the
                                // dismiss of the loading dialog has been posted.
                                uploadPictures(projectId);
                            }

                        }
                    }).start();
                }
            });

        }
    }

    /**
     * 上传媒体文件
     */
    private void uploadPictures(String projectId) {
        // Each call takes the first pending (status 0) file of the project, and when none remain
        // it posts the project data itself. uploadPic calls back here after each file, so files go
        // one at a time until the query comes back empty.
        Vector<ProjectPointFileModel> projectPointFileModels = ProjectPointFileModel.quearyAllByProjectIdandStatus(projectId, 0);
        if (projectPointFileModels != null && projectPointFileModels.size() > 0) {
            uploadPic(projectId, projectPointFileModels.get(0));
        } else {
            uploadProjectData();
        }
    }

    /**
     * 上传图片
     */
    private void uploadPic(String projectId, ProjectPointFileModel fileModel) {
        File pictureFile = new File(fileModel.getPath());
        synchronized (pictureFile) {
            // A file missing from disk is marked done without a URL, so the next query skips it.
            // upLoadData resets such files to pending on a later run with created 1.
            if (!pictureFile.exists()) {
                fileModel.setStatus(1);
                ProjectPointFileModel.updata(fileModel);
                try {
                    // Waits 100 ms before moving on to the next file. An interrupt is only logged.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                uploadPictures(projectId);
                return;
            }
            // The file type is sent as its decimal string, along with the file itself.
            FreemesoServiceUtil.uploadProjectPointMsg(mContext.get(), projectId, fileModel.getType() + "", pictureFile, new ServerCallBack<String>((Activity) mContext.get(), new GatewayModelParser5(String.class)) {
                @Override
                public void onSuccess(int status, String s) {
                    super.onSuccess(status, s);
                    // The reply's key and url are stored and the file is marked done before the
                    // next file starts. An empty reply stops the chain here, leaving the file
                    // pending and the project data unsent.
                    if (StringUtil.notNull(s)) {
                        JSONObject jsonObject = JSON.parseObject(s);
                        String key = jsonObject.getString("key");
                        String url = jsonObject.getString("url");
                        fileModel.setKey(key);
                        fileModel.setUrl(url);
                        fileModel.setStatus(1);
                        ProjectPointFileModel.updata(fileModel);
                        uploadPictures(projectId);
                    }
                }
            });
        }
    }

    /**
     * 上传项目数据
     */
    private void uploadProjectData() {


        // Gathers every local record of the project into one UploadProjectData and posts it as a
        // single JSON string.
        UploadProjectData uploadProjectData = new UploadProjectData();
        uploadProjectData.setProjectData(model);
        Vector<ProjectPointModel> pointModels = ProjectPointModel.quearyAllByProjectID(model.getId());
        uploadProjectData.setProjectPointData(pointModels);
        // Media files are collected per point through each point's id, so files not linked to one
        // of this project's points are not included.
        Vector<ProjectPointFileModel> filesList = new Vector<>();
        for (ProjectPointModel pointModel :
                pointModels) {
            filesList.addAll(ProjectPointFileModel.quearyAllByPId(pointModel.getId()));
        }
        uploadProjectData.setMediaFileData(filesList);
        Vector<TraceModel> traceModels = TraceModel.quearyByProjectId(model.getId());
        // More than ten trace points are thinned with DouglasTraces at tolerance 0.5 before
        // sending. Ten or fewer, or a null list, are sent as they are; for example 11 points are
        // compressed and 10 are not.
        if (traceModels != null && traceModels.size() > 10) {
            uploadProjectData.setTraceData(new DouglasTraces(traceModels, 0.5).compress());
        } else {
            uploadProjectData.setTraceData(traceModels);
        }
        // Plans are sent as their plan ids only.
        Vector<ProjectPlanModel> projectPlanModels = ProjectPlanModel.quearyAllByProjectID(model.getId());
        List<String> plans = new ArrayList<>();
        for (ProjectPlanModel ppm : projectPlanModels) {
            plans.add(ppm.getPlan_id());
        }
        uploadProjectData.setProjectPlanData(plans);
        FreemesoServiceUtil.uploadProject(mContext.get(), JSON.toJSON(uploadProjectData).toString(), new ServerCallBack<Object>((Activity) mContext.get(), new GatewayModelParser5(Object.class)) {
            @Override
            public void onSuccess(int status, Object o) {
                super.onSuccess(status, o);
                // Status 2 shows both share rows the next time initData runs, and the listener
                // receives the updated model.
                model.setStatus(2);
                ProjectModel.update(model);
                if (onUpDataListener != null) {
                    onUpDataListener.onUpDataListener(model);
                }

            }
        });

    }

    /**
     * 获取kml分享链接并分享
     */
    private void shareKmz() {
        // Asks the server for a share link to the project's KML and passes the shareUrl to the
        // system share sheet as plain text. An empty reply shares nothing.
        FreemesoServiceUtil.getProjectKMZShare(mContext.get(), model.getId(), new ServerCallBack<String>((Activity) mContext.get(),new GatewayModelParser5(String.class)) {
            @Override
            public void onSuccess(int status, String s) {
                super.onSuccess(status, s);
                if (StringUtil.notNull(s)) {
                    JSONObject jsonObject = JSON.parseObject(s);
                    String url = jsonObject.getString("shareUrl");
                    ToastUtil.showToast("建议在浏览器打开下载kml文件");
                    new Share2.Builder((Activity) mContext.get())
                            .setContentType("text/plain")
                            .setTextContent(url)
                            .build()
                            .shareBySystem();
                }
            }
        });
    }

    private void downloadKmz() {
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File downLoadFile = new File(fileDir, model.getName() + ".kml");
        if (!downLoadFile.exists()) {
            try {
                downLoadFile.createNewFile();
            } catch (IOException e) {
                ToastUtil.showToast("下载文件创建失败！");
                e.printStackTrace();
            }
        }
        FreemesoServiceUtil.getProjectKMZDownload(mContext.get(), model.getId(), new ServerCallBack<File>((Activity) mContext.get(),new FileParser(downLoadFile)) {
            @Override
            public void onSuccess(int status, File file) {
                super.onSuccess(status, file);
                ToastUtil.showToast("下载成功！");
                new Share2.Builder((Activity) mContext.get())
                        .setContentType("*/*")
                        .setShareFileUri(getFileUri(mContext.get(), file))
                        .build()
                        .shareBySystem();
            }
        });
    }

    public Uri getFileUri(Context context, File file) {

        if (Build.VERSION.SDK_INT < 24) {

            return Uri.fromFile(file);

        } else {
            return FileProvider.getUriForFile(context, "gdut.bsx.videoreverser.fileprovider", file);
        }

    }

    /**
     * 直接分享文档链接
     */
    private void shareDoc() {
        // Fetches a share link for the project's report document and shows the in-app share panel
        // with it. Only a completed share shows a toast; errors and cancels pass silently.
        FreemesoServiceUtil.getProjectKMZShareDoc(mContext.get(), model.getId(), new ServerCallBack<String>((Activity) mContext.get(), new GatewayModelParser5(String.class)) {
            @Override
            public void onSuccess(int status, String s) {
                super.onSuccess(status, s);
                if (StringUtil.notNull(s)) {
                    JSONObject jsonObject = JSON.parseObject(s);
                    String url = jsonObject.getString("shareUrl");
                    ShareCenterDialogV2.newBuilder(mContext.get())
                            .setShareContent("踏勘报告")
                            .setShareUrl(url)
                            .setLocalIcon(R.drawable.ic_launcher)
                            .setPlatformActionListener(new PlatformActionListener() {
                                @Override
                                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                                    ToastUtil.showToast("分享成功");
                                }

                                @Override
                                public void onError(Platform platform, int i, Throwable throwable) {
                                }

                                @Override
                                public void onCancel(Platform platform, int i) {
                                }
                            })
                            .setOnPlatformClickListener(null)
                            .build()
                            .show();

                }
            }
        });


    }

    /**
     * 下载word文件并分享
     */
    private void downloadDoc() {
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File downLoadFile = new File(fileDir, model.getName() + ".docx");
        if (!downLoadFile.exists()) {
            try {
                downLoadFile.createNewFile();
            } catch (IOException e) {
                ToastUtil.showToast("下载文件创建失败！");
                e.printStackTrace();
            }
        }
        FreemesoServiceUtil.getProjectKMZDownLoadDoc(mContext.get(), model.getId(), new ServerCallBack<File>((Activity) mContext.get(),new FileParser(downLoadFile)) {
            @Override
            public void onSuccess(int status, File file) {
                super.onSuccess(status, file);
                new Share2.Builder((Activity) mContext.get()).setContentType("*/*")
                        .setShareFileUri(Uri.fromFile(file))
                        .build()
                        .shareBySystem();
            }
        });
    }

    /**
     * 网络文档预览
     */
    private void lookDoc() {
        FreemesoServiceUtil.getProjectDOCLook(mContext.get(), model.getId(), new ServerCallBack<String>((Activity) mContext.get(),new GatewayModelParser5(String.class)) {
            @Override
            public void onSuccess(int status, String s) {
                super.onSuccess(status, s);
                if (StringUtil.notNull(s)) {
                    JSONObject jsonObject = JSON.parseObject(s);
                    String url = jsonObject.getString("previewUrl");
                    Intent intent = new Intent(mContext.get(), WebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", model.getName() + "文档预览");
                    mContext.get().startActivity(intent);
                }
            }
        });
    }

    /**
     * Receives delete and upload results. When it is null, nobody is told.
     */
    protected ProjectDetailDialog.OnUpDataListener onUpDataListener;

    public void setOnUpDataListener(ProjectDetailDialog.OnUpDataListener callBack) {
        this.onUpDataListener = callBack;
    }

    /**
     * Called with the affected model after a delete, whether or not the server call succeeded, and
     * after the final project upload succeeds. After a delete, the model's local row is already
     * gone.
     */
    public interface OnUpDataListener {
        void onUpDataListener(ProjectModel projectModel);
    }
}
