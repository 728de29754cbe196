/*
 * Shows and edits the attributes of one survey point, either a plain project point or a road
 * point, and writes them to the local database. onCreate picks the point kind from the "type"
 * extra and builds the views in initView. initData then either loads a stored point by the "pid"
 * extra, with its photos, audio records and a read-only lock taken from the project status, or
 * prepares a new model from the coordinate extras. The two model fields are used in turn according
 * to isRoadPoint, and every handler reads the active one. Save, delete, audio recording and
 * returns from photo screens each update the database and the adapters, and save and delete report
 * back through setResult before finishing.
 */
package com.mirezo.freemeso.main.tk;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.adapter.PointAttPhotoAdapter;
import com.mirezo.freemeso.adapter.PointAttTypeAdapter;
import com.mirezo.freemeso.adapter.RecordAdapter;
import com.mirezo.freemeso.bean.PointAttTypeBean;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.db.ProjectModel;
import com.mirezo.freemeso.db.ProjectPointFileModel;
import com.mirezo.freemeso.db.ProjectPointModel;
import com.mirezo.freemeso.db.ProjectRoadPointModel;
import com.mirezo.freemeso.main.CheckPermissionsActivity;
import com.mirezo.freemeso.permission.PermissionCallback;
import com.mirezo.freemeso.permission.PermissionRequester;
import com.mirezo.freemeso.util.StringUtil;
import com.mirezo.freemeso.util.ToastUtil;
import com.mirezo.freemeso.util.Utilities;
import com.mirezo.freemeso.view.dialog.DeleteDialog;
import com.mirezo.freemeso.view.dialog.RecorderDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Implements View.OnClickListener so the four clickable views registered in initView share one
 * dispatch in onClick.
 */
public class PointAttActivity extends CheckPermissionsActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_delete;
    private TextView tv_title;
    private RecyclerView recycleView_label;
    private TextView tv_lon;
    private TextView tv_lat;
    private TextView tv_alt;
    private RecyclerView recycleView_photo;
    private TextView tv_record;
    private ListView list_record;
    private EditText et_msg;    //备注消息
    private TextView tv_save;
    private PointAttPhotoAdapter attPhotoAdapter;
    private PointAttTypeAdapter attTypeAdapter;
    private EditText et_lable;
    /**
     * Model of a plain project point; it is assigned only when isRoadPoint is false, and otherwise
     * stays null while projectRoadPointModel is used.
     */
    private ProjectPointModel projectPointModel;
    /**
     * Six hint strings for the label field; the type grid's onSelect callback indexes into this
     * list by the selected position.
     */
    private List<String> mlabels;
    /**
     * Three hint strings for road points; only the first one is used, as the initial hint set in
     * onCreate.
     */
    private List<String> mlabels1;
    private RecordAdapter recordAdapter;
    private RadioButton radio0;
    private RadioButton radio1;
    private RadioGroup radioGroup1;
    /**
     * Id of the point being edited, read from the "pid" extra in initData; when StringUtil.notNull
     * rejects it, the form builds a new point instead.
     */
    private String pid;

    /**
     * Photo records shown by attPhotoAdapter; this same list object is passed to the adapter's
     * constructor and to setDatas, cleared and refilled after request 102, and appended to after
     * request 16.
     */
    private List<ProjectPointFileModel> mListPhotos = new ArrayList<>();
    /**
     * Stays true unless initData finds a stored point for pid; it chooses insert or update on save
     * and decides whether delete returns a result.
     */
    private boolean isNewPoint = true;
    /**
     * Selects which of the two model fields every handler reads; set first in onCreate and
     * overridden by initData when a stored point is found.
     */
    private boolean isRoadPoint = false;
    private ProjectRoadPointModel projectRoadPointModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取传过来的类型isRoadPoint=true新增道路页面，isRoadPoint=false（新增公路测点层）
        setContentView(R.layout.activity_point_att);
        // Extra "type" 0 means a plain point and 1 a road point; any other value, including the
        // default -1 when the extra is missing, falls back to checking whether the "pid" extra
        // matches any road point row.
        int type = getIntent().getIntExtra("type", -1);
        if (type == 0) {
            isRoadPoint = false;
        } else if (type == 1) {
            isRoadPoint = true;
        } else {
            Vector<ProjectRoadPointModel> vector = ProjectRoadPointModel.quearyAllByID(getIntent().getStringExtra("pid"));
            isRoadPoint = (vector.size() > 0);
        }
        // Hints for plain points, in the same order as the label resource ids; Arrays.asList gives
        // a fixed-size list.
        mlabels = Arrays.asList(getResources().getString(R.string.str_tk_point_att_label_1)
                ,getResources().getString(R.string.str_tk_point_att_label_2)
                ,getResources().getString(R.string.str_tk_point_att_label_3)
                ,getResources().getString(R.string.str_tk_point_att_label_4)
                ,getResources().getString(R.string.str_tk_point_att_label_5)
                ,getResources().getString(R.string.str_tk_point_att_label_6));

        mlabels1 = Arrays.asList(getResources().getString(R.string.str_tk_point_att_label_7)
                ,getResources().getString(R.string.str_tk_point_att_label_8)
                ,getResources().getString(R.string.str_tk_point_att_label_9));

        // initView must run first because initData writes into the views and adapters it creates;
        // the hint below is set after initData because initData can change isRoadPoint for a
        // stored point.
        initView();
        initData();
        if (isRoadPoint){
            et_lable.setHint(mlabels1.get(0));
        }else {
            et_lable.setHint(mlabels.get(0));
        }

//        键盘监听
        tv_save
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Worked example: with a root view 2000 px tall and a visible
                                // frame ending at 1200 px, 2000 minus 1200 is 800, above 300, so
                                // the keyboard counts as open; a frame ending at 1950 gives 50 and
                                // counts as closed.
                                Rect r = new Rect();
                                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                                // 根视图高度比当前可见区域底部大于300，说明键盘显示了
                                boolean isOpen = (getWindow().getDecorView().getRootView().getHeight() - r.bottom) > 300;
                                // The save button is hidden while the soft keyboard is open. This
                                // check runs on every global layout pass, and it shows the button
                                // again only on an editable form (a read-only one disables et_lable).
                                if (isOpen) {
                                    tv_save.setVisibility(View.GONE);
                                } else if (et_lable.isEnabled()) {
                                    tv_save.setVisibility(View.VISIBLE);
                                }
                            }
                        });
    }

    /**
     * Fills the form from a stored point found by pid or from the coordinate extras for a new one,
     * then writes lon, lat and alt into the three labels; the local doubles stay 0 when no branch
     * assigns them.
     */
    private void initData() {
        pid = getIntent().getStringExtra("pid");

        double lon = 0,lat = 0,alt = 0;
        // The road point table is checked first, so a pid found in both tables is treated as a
        // road point.
        if (StringUtil.notNull(pid)) {
            isNewPoint = false;
            Vector<ProjectRoadPointModel> vector = ProjectRoadPointModel.quearyAllByID(pid);
            // Exactly one matching row is required; zero or several road rows fall through to the
            // plain point lookup.
            if (vector.size() == 1) {
                tv_title.setText(getResources().getString(R.string.str_tk_point_att_point));
                isRoadPoint = true;
                projectRoadPointModel = vector.get(0);
                // is_obstructive 1 checks radio0 and any other value checks radio1, so exactly one
                // of the pair ends up checked.
                radio0.setChecked(projectRoadPointModel.getIs_obstructive()==1);
                radio1.setChecked(!radio0.isChecked());
                lon = projectRoadPointModel.getLon();
                lat = projectRoadPointModel.getLat();
                alt = projectRoadPointModel.getAlt();

                et_lable.setText(projectRoadPointModel.getLabel());
                // Restores the saved type into the type grid; the same value is read back with
                // getmCurrentSelect when saving.
                attTypeAdapter.setmCurrentSelect(projectRoadPointModel.getType());
                et_msg.setText(projectRoadPointModel.getDesc());
                // File rows of type 0 are photos and rows of type 1 are audio records, both keyed
                // by the point id; photos go into the shared mListPhotos list.
                Vector<ProjectPointFileModel> vectorPhotos = ProjectPointFileModel.quearyAllByTypeAndPId(0, pid);
                mListPhotos.addAll(vectorPhotos);
                attPhotoAdapter.setDatas(mListPhotos);
                Vector<ProjectPointFileModel> vectorAudios = ProjectPointFileModel.quearyAllByTypeAndPId(1, pid);
                recordAdapter.setmDatas(vectorAudios);

                // A project whose status is 2 or 3 makes this form read-only: inputs are disabled
                // and the save button is hidden.
                Vector<ProjectModel> project_vector = ProjectModel.selectByID(projectRoadPointModel.getProject_id());
                // A null result, or anything other than a single project row, leaves the form
                // editable.
                if (project_vector != null && project_vector.size() == 1) {
                    if (project_vector.get(0).getStatus() == 2 || project_vector.get(0).getStatus() == 3) {
                        recycleView_label.setEnabled(false);
                        recycleView_photo.setEnabled(false);
                        et_lable.setEnabled(false);
                        tv_record.setEnabled(false);
                        et_msg.setEnabled(false);
                        tv_save.setVisibility(View.GONE);
                    }
                }
            } else {
                // Plain point lookup, reached when pid matched no single road point row.
                Vector<ProjectPointModel> v = ProjectPointModel.quearyAllByID(pid);
                if (v.size() == 1) {
                    tv_title.setText(getResources().getString(R.string.str_tk_point_att_point));
                    isRoadPoint = false;
                    projectPointModel = v.get(0);
                    radio0.setChecked(projectPointModel.getIs_obstructive()==1);
                    radio1.setChecked(!radio0.isChecked());
                    lon = projectPointModel.getLon();
                    lat = projectPointModel.getLat();
                    alt = projectPointModel.getAlt();
                    // not_arrived only changes the title text, and that change is applied after
                    // the read-only check below.
                    boolean not_arrived = projectPointModel.isNot_arrived();
                    
                    et_lable.setText(projectPointModel.getLabel());
                    attTypeAdapter.setmCurrentSelect(projectPointModel.getType());
                    et_msg.setText(projectPointModel.getDesc());
                    Vector<ProjectPointFileModel> vectorPhotos = ProjectPointFileModel.quearyAllByTypeAndPId(0, pid);
                    mListPhotos.addAll(vectorPhotos);
                    attPhotoAdapter.setDatas(mListPhotos);
                    Vector<ProjectPointFileModel> vectorAudios = ProjectPointFileModel.quearyAllByTypeAndPId(1, pid);
                    recordAdapter.setmDatas(vectorAudios);

                    // Same read-only rule as in the road branch, keyed by this point's project id.
                    Vector<ProjectModel> project_vector = ProjectModel.selectByID(projectPointModel.getProject_id());
                    if (project_vector != null && project_vector.size() == 1) {
                        if (project_vector.get(0).getStatus() == 2 || project_vector.get(0).getStatus() == 3) {
                            recycleView_label.setEnabled(false);
                            recycleView_photo.setEnabled(false);
                            et_lable.setEnabled(false);
                            tv_record.setEnabled(false);
                            et_msg.setEnabled(false);
                            tv_save.setVisibility(View.GONE);
                        }
                    }
                    if (not_arrived) {
                        tv_title.setText(getResources().getString(R.string.str_tk_point_att_point_new));
                    }
                } else {
                    // finish() only schedules closing, so the code after this branch still runs
                    // and fills the labels with the coordinates left at 0.
                    finish();
                }
            }
        } else {
            // New point: the coordinates come from the "lon", "lat" and "alt" extras, each 0 when
            // missing.
            lon = getIntent().getDoubleExtra("lon", 0);
            lat = getIntent().getDoubleExtra("lat", 0);
            alt = getIntent().getDoubleExtra("alt", 0);
            boolean not_arrived = getIntent().getBooleanExtra("not_arrived", false);

            // Here isRoadPoint still holds the value chosen in onCreate from the "type" extra.
            if(isRoadPoint) {
                // The new road point is tied to the current project and road held in
                // ConstantValues; it is written to the database only on save.
                projectRoadPointModel = new ProjectRoadPointModel();
                projectRoadPointModel.setProject_id(ConstantValues.CURRENT_PROJECT_ID);
                projectRoadPointModel.setRoad_id(ConstantValues.CURRENT_ROAD_ID);
                // The doubles are narrowed to float for the model, which keeps about seven
                // significant digits; the labels below still show the full double values.
                projectRoadPointModel.setAlt((float) alt);
                projectRoadPointModel.setLat((float) lat);
                projectRoadPointModel.setLon((float) lon);

                tv_title.setText(getResources().getString(R.string.str_tk_point_att_point));
            }else {
                projectPointModel = new ProjectPointModel();
                projectPointModel.setProject_id(ConstantValues.CURRENT_PROJECT_ID);
                projectPointModel.setAlt((float) alt);
                projectPointModel.setLat((float) lat);
                projectPointModel.setLon((float) lon);
                // not_arrived from the intent is stored on the model so it is saved with the
                // point, and it also switches the title.
                projectPointModel.setNot_arrived(not_arrived);
                tv_title.setText(getResources().getString(R.string.str_tk_point_att_point));
                if (not_arrived) {
                    tv_title.setText(getResources().getString(R.string.str_tk_point_att_point_new));
                }
            }
            isNewPoint = true;
        }
        // "#0.00" prints exactly two decimals and at least one integer digit, so an altitude of 7
        // shows as 7.00m and 123.456 as 123.46m.
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        tv_alt.setText(getResources().getString(R.string.str_search_hight) + "：" + decimalFormat.format(alt) + "m");
        // Longitude and latitude are formatted by Utilities.DDtoDMS instead of the decimal format
        // used for altitude.
        tv_lon.setText(getResources().getString(R.string.str_search_loc) + "：" + Utilities.DDtoDMS(lon));
        tv_lat.setText(getResources().getString(R.string.str_search_alt) + "：" + Utilities.DDtoDMS(lat));
    }

    /**
     * Binds the views, registers this activity as click listener for back, delete, save and
     * record, and builds the three adapters with their select or long-press callbacks; it must run
     * before initData.
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        tv_title = (TextView) findViewById(R.id.tv_title);
        recycleView_label = (RecyclerView) findViewById(R.id.recycleView_label);
        tv_lon = (TextView) findViewById(R.id.tv_lon);
        tv_lat = (TextView) findViewById(R.id.tv_lat);
        tv_alt = (TextView) findViewById(R.id.tv_alt);
        recycleView_photo = (RecyclerView) findViewById(R.id.recycleView_photo);
        tv_record = (TextView) findViewById(R.id.tv_record);
        list_record = (ListView) findViewById(R.id.list_record);
        et_msg = (EditText) findViewById(R.id.et_msg);
        tv_save = (TextView) findViewById(R.id.tv_save);

        tv_delete.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_record.setOnClickListener(this);
        // Six point types for the grid; the last constructor argument is the stored type value,
        // and the fourth entry carries 5 while the fifth carries 3, so list position and type
        // value differ from the fourth entry on.
        List<PointAttTypeBean> list = new ArrayList<>();
        list.add(new PointAttTypeBean( R.drawable.icon_fj, R.drawable.icon_fj_w,  getResources().getString(R.string.str_tk_point_att_type_fj), 0));
        list.add(new PointAttTypeBean( R.drawable.icon_cft, R.drawable.icon_cft_w,   getResources().getString(R.string.str_tk_point_att_type_cft), 1));
        list.add(new PointAttTypeBean( R.drawable.icon_zaw,  R.drawable.icon_zaw_w,  getResources().getString(R.string.str_tk_point_att_type_zaw), 2));
        list.add(new PointAttTypeBean( R.drawable.icon_dlfjd,  R.drawable.icon_dlfjd_w, getResources().getString(R.string.str_tk_point_att_type_fjd), 5));
        list.add(new PointAttTypeBean( R.drawable.icon_jtdl,  R.drawable.icon_jtdl_w, getResources().getString(R.string.str_tk_point_att_type_jt), 3));
        list.add(new PointAttTypeBean( R.drawable.icon_qt,  R.drawable.icon_qt_w, getResources().getString(R.string.str_tk_point_att_type_qt), 4));
        attTypeAdapter = new PointAttTypeAdapter(list, this);
        // The span count equals the list size, so all six types sit in one row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, list.size());
        recycleView_label.setLayoutManager(gridLayoutManager);
        recycleView_label.setAdapter(attTypeAdapter);
        attTypeAdapter.setmOnSelectedLinter(new PointAttTypeAdapter.OnSelectedLinter() {
            @Override
            public void onSelect(int index) {
                et_lable.setHint(mlabels.get(index));
            }
        });

        // The adapter is given mListPhotos itself, which initData and onActivityResult later fill.
        attPhotoAdapter = new PointAttPhotoAdapter(mListPhotos, this);
        recycleView_photo.setAdapter(attPhotoAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycleView_photo.setLayoutManager(linearLayoutManager);
        attPhotoAdapter.setOnItemLongClick(new PointAttPhotoAdapter.OnItemLongClick() {
            @Override
            public void onClick(ProjectPointFileModel model) {
                // A long press on a photo asks for confirmation; on delete, the record leaves the
                // adapter's list first, then the row with that path is removed from the database.
                DeleteDialog deleteDialog = new DeleteDialog(mContext, getResources().getString(R.string.str_project_delete_photo), model.getPath());
                deleteDialog.show();
                deleteDialog.setonStartCallback(new DeleteDialog.Callback() {
                    @Override
                    public void onDelete() {
                        attPhotoAdapter.getDatas().remove(model);
                        attPhotoAdapter.notifyDataSetChanged();
                        ProjectPointFileModel.deleteByPath(model.getPath());
                    }
                });
            }
        });
        // et_lable is looked up after the type grid's callback is registered; that callback reads
        // it only on a later selection, by which time this assignment has run.
        et_lable = (EditText) findViewById(R.id.et_lable);

        // Created with null data; initData or the recorder's dismiss handler supplies the audio
        // list later.
        recordAdapter = new RecordAdapter(this, null);
        list_record.setAdapter(recordAdapter);
        recordAdapter.setOnLongClickLister(new RecordAdapter.OnLongClickLister() {
            @Override
            public void onLongClick(ProjectPointFileModel model) {
                // A long press on an audio record: a confirmed delete removes the database row by
                // path, then removes the item from the adapter's list.
                DeleteDialog deleteDialog = new DeleteDialog(PointAttActivity.this, getResources().getString(R.string.str_map_line_att_delete_msg), null, model.getPath());
                deleteDialog.show();
                deleteDialog.setonStartCallback(new DeleteDialog.Callback() {
                    @Override
                    public void onDelete() {
                        ProjectPointFileModel.deleteByPath(model.getPath());
                        recordAdapter.getmDatas().remove(model);
                        recordAdapter.notifyDataSetChanged();

                    }
                });
            }
        });

        // radio0 marks the point obstructive on save; initData sets radio1 as its complement.
        radio0 = (RadioButton) findViewById(R.id.radio0);
        radio1 = (RadioButton) findViewById(R.id.radio1);
        radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
    }

    /**
     * Dispatches the four registered views: back closes without a result, delete and save change
     * the database and finish, and record opens the recorder once the audio permission is granted.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_delete:
                // Deletion waits for the dialog's confirm callback; if it is never confirmed, the
                // point is untouched.
                DeleteDialog deleteDialog = new DeleteDialog(this, getResources().getString(R.string.str_project_delete_point_all_msg));
                deleteDialog.show();
                deleteDialog.setonStartCallback(new DeleteDialog.Callback() {
                    @Override
                    public void onDelete() {
                        // Deletes the row of whichever model isRoadPoint selects, by that model's
                        // id.
                        if (isRoadPoint) {
                            ProjectRoadPointModel.deleteByID(projectRoadPointModel.getId());
                        }else {
                            ProjectPointModel.deleteByID(projectPointModel.getId());
                        }
                        if (!isNewPoint) {  //如果不是新增页面
                            // For a stored point the caller receives result code 48 with the
                            // deleted id under "pid"; a new point closes without setting a result.
                            Intent intent = new Intent();
                            intent.putExtra("pid", isRoadPoint?projectRoadPointModel.getId():projectPointModel.getId());
                            setResult(48, intent);
                        }
                        finish();
                    }
                });
                break;
            case R.id.tv_record:
                isShowMissingPermissionDialog = false;
                // Requests RECORD_AUDIO with a purpose tip through PermissionRequester; mContext
                // is cast to FragmentActivity for the builder.
                new PermissionRequester.Builder((FragmentActivity) mContext)
                        .addPermission("android.permission.RECORD_AUDIO")
                        .addPurposeTips("业务填写过程中不能录音")
                        .setCallback(new PermissionCallback() {
                            @Override
                            public void onGrant(List<String> grantedList) {
                                // The recorder is given the active point's id, so its recordings
                                // are tied to that point.
                                RecorderDialog recorderDialog = new RecorderDialog(mContext, isRoadPoint?projectRoadPointModel.getId():projectPointModel.getId());
                                recorderDialog.show();
                                recorderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // After the dialog closes, the audio list is reloaded from
                                        // the database as type 1 files for the same id, which
                                        // picks up anything the recorder saved.
                                        Vector<ProjectPointFileModel> vector = ProjectPointFileModel.quearyAllByTypeAndPId(1, isRoadPoint?projectRoadPointModel.getId():projectPointModel.getId());
                                        recordAdapter.setmDatas(vector);
                                    }
                                });
                            }

                            @Override
                            public void onDeny(List<String> deniedList, boolean isAlwaysDenied) {
                                // Denial only shows a toast; no recorder opens.
                                ToastUtil.showToast("权限被禁止");
                            }
                        })
                        .build()
                        .request();
                break;
            case R.id.tv_save:
                // The label is the only required field; an empty one shows a toast and leaves the
                // form open without saving.
                if (StringUtil.isNull(et_lable.getText().toString())) {
                    ToastUtil.showToast(getResources().getString(R.string.str_map_line_att_add_all_msg));
                    break;
                }
                // Saving a point of a project that is no longer recording sets its status to 1;
                // a recording project (status 0) keeps recording. This happens only when exactly
                // one project row matches, and before the point itself is written.
                Vector<ProjectModel> vector = ProjectModel.selectByID(isRoadPoint ? projectRoadPointModel.getProject_id() : projectPointModel.getProject_id());
                if(vector!=null&& vector.size()==1&& vector.get(0).getStatus()!=0){
                    vector.get(0).setStatus(1);
                    ProjectModel.update(vector.get(0));
                }
                // Copies the label, the selected type, the description and the obstructive flag (1
                // when radio0 is checked, else 0) into the active model.
                if (isRoadPoint) {
                    projectRoadPointModel.setLabel(et_lable.getText().toString());
                    projectRoadPointModel.setType(attTypeAdapter.getmCurrentSelect());
                    projectRoadPointModel.setDesc(et_msg.getText().toString());
                    projectRoadPointModel.setIs_obstructive(radio0.isChecked()?1:0);

                    // New points are inserted and return result code 32; stored points are updated
                    // and return 64. Both results carry the model under "pointModel" and the
                    // "type" value, which is always 1 in this branch and 0 in the plain branch
                    // below.
                    if (isNewPoint) {
                        ProjectRoadPointModel.insert(projectRoadPointModel);
                        Intent intent = new Intent();
                        intent.putExtra("pointModel", projectRoadPointModel);
                        intent.putExtra("type", isRoadPoint?1:0);
                        setResult(32, intent);
                    } else {
                        ProjectRoadPointModel.update(projectRoadPointModel);
                        Intent intent = new Intent();
                        intent.putExtra("pointModel", projectRoadPointModel);
                        intent.putExtra("type", isRoadPoint?1:0);
                        setResult(64, intent);
                    }
                }else {
                    projectPointModel.setLabel(et_lable.getText().toString());
                    projectPointModel.setType(attTypeAdapter.getmCurrentSelect());
                    projectPointModel.setDesc(et_msg.getText().toString());
                    projectPointModel.setIs_obstructive(radio0.isChecked()?1:0);

                    if (isNewPoint) {
                        ProjectPointModel.insert(projectPointModel);
                        Intent intent = new Intent();
                        intent.putExtra("pointModel", projectPointModel);
                        intent.putExtra("type", isRoadPoint?1:0);
                        setResult(32, intent);
                    } else {
                        ProjectPointModel.update(projectPointModel);
                        Intent intent = new Intent();
                        intent.putExtra("pointModel", projectPointModel);
                        intent.putExtra("type", isRoadPoint?1:0);
                        setResult(64, intent);
                    }
                }

                // The toast and finish run only after one of the write paths above; the early
                // break for an empty label skips them.
                ToastUtil.showToast(getResources().getString(R.string.str_save_sucess));
                finish();
                break;
        }
    }


    /**
     * A second way into the recorder: on request code 0, when verifyPermissions accepts the
     * results, this opens the same recorder and the same reload-on-dismiss as the tv_record path.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0 && verifyPermissions(grantResults)) {
            RecorderDialog recorderDialog = new RecorderDialog(this, isRoadPoint?projectRoadPointModel.getId():projectPointModel.getId());
            recorderDialog.show();
            recorderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Vector<ProjectPointFileModel> vector = ProjectPointFileModel.quearyAllByTypeAndPId(1, isRoadPoint?projectRoadPointModel.getId():projectPointModel.getId());
                    recordAdapter.setmDatas(vector);
                }
            });
        }
    }

    /**
     * Handles two returns: 102, from a photo screen that may replace a file path, and 16, which
     * carries a newly taken photo path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // updateByPath runs only when both paths are present; either way the photo list is rebuilt
        // from the database so it matches the stored rows.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            String path = data.getStringExtra("path");
            String oldPath = data.getStringExtra("oldpath");
            if (StringUtil.notNull(path) && StringUtil.notNull(oldPath)) {
                ProjectPointFileModel.updateByPath(path, oldPath);
            }
            // Clearing before addAll keeps mListPhotos from holding duplicates of rows it already
            // shows.
            mListPhotos.clear();
            Vector<ProjectPointFileModel> vector = ProjectPointFileModel.quearyAllByTypeAndPId(0, isRoadPoint ? projectRoadPointModel.getId() : projectPointModel.getId());
            mListPhotos.addAll(vector);
            attPhotoAdapter.setDatas(mListPhotos);

        }
        if (requestCode == 16 && resultCode == RESULT_OK) {
            // A null intent is ignored even when the result is RESULT_OK.
            if (data != null) {
                String camera = data.getStringExtra("path");
                // The new file row is type 0 (photo), linked to the active point and its project,
                // inserted, then appended to the shared list without a reload.
                ProjectPointFileModel projectPointFileModel = new ProjectPointFileModel();
                projectPointFileModel.setPath(camera);
                projectPointFileModel.setType(0);
                if(isRoadPoint){
                    projectPointFileModel.setPid(projectRoadPointModel.getId());
                    projectPointFileModel.setProject_id(projectRoadPointModel.getProject_id());
                    ProjectPointFileModel.insert(projectPointFileModel);
                    mListPhotos.add(projectPointFileModel);
                    attPhotoAdapter.setDatas(mListPhotos);
                }else {
                    projectPointFileModel.setPid(projectPointModel.getId());
                    projectPointFileModel.setProject_id(projectPointModel.getProject_id());
                    ProjectPointFileModel.insert(projectPointFileModel);
                    mListPhotos.add(projectPointFileModel);
                    attPhotoAdapter.setDatas(mListPhotos);
                }
            }
        }
    }



}
