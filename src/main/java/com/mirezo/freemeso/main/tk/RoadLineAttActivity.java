/*
 * Shows and edits one stored road line chosen by the "pid" extra. initView binds the widgets and
 * the record list adapter, then initData loads the single matching ProjectRoadLineModel into the
 * form and its type-1 file records into the list. The type buttons and setRoadType keep
 * mCurrentRoadType and the highlighted button in step through setTextStyle. Saving writes the form
 * back with update and returns result code 65, while deleting removes the line by ID and returns
 * 49. initView must run before initData, because initData writes into its views and adapter.
 */
package com.mirezo.freemeso.main.tk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.adapter.RecordAdapter;
import com.mirezo.freemeso.base.BaseActivity;
import com.mirezo.freemeso.db.ProjectPointFileModel;
import com.mirezo.freemeso.db.ProjectRoadLineModel;
import com.mirezo.freemeso.util.StringUtil;
import com.mirezo.freemeso.util.ToastUtil;
import com.mirezo.freemeso.view.dialog.DeleteDialog;
import com.mirezo.freemeso.view.dialog.RecorderDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 路线管理
 *
 */
public class RoadLineAttActivity extends BaseActivity implements View.OnClickListener{

    private ImageView iv_back;
    private TextView tv_delete;
    private TextView tv_record;
    private ListView list_record;
    //save
    private EditText et_msg;
    private TextView tv_save;

    private List<ProjectPointFileModel> mListPhotos = new ArrayList<>();
    private RecordAdapter recordAdapter;

   private TextView tv_jcdl;
    private TextView tv_jzdl;
    private TextView tv_xxdl;
    private TextView tv_gzdl;
    private TextView tv_qtdl;

    private LinearLayout ll_mode;


    private EditText et_road_num;
    private EditText et_road_width;
    private TextView tv_start_location;//起点坐标
    private TextView tv_end_location;//终点坐标
    private TextView tv_road_length;//总长度 m
    private LinearLayout ll_save;

    /**
     * Set by initData only when exactly one row matches the "pid" extra; the click handlers and
     * onActivityResult read its ID.
     */
    private ProjectRoadLineModel roadLineModel;
    /**
     * Road type chosen in the form, 0 to 4 in the order of the five type buttons; it is written to
     * the model only on save.
     */
    private int mCurrentRoadType= 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roadline_att);
        initView();
        initData();
    }


    /**
     * A missing or empty "pid", or a query that returns zero rows or more than one, finishes the
     * activity instead of filling the form.
     */
    private void initData() {
        Intent intent=getIntent();
        String id=intent.getStringExtra("pid");
        if (StringUtil.notNull(id)){
            Vector<ProjectRoadLineModel> mListLinks = ProjectRoadLineModel.quearyAllByID(id);
            if (mListLinks.size()==1){
                //获取进入数据
                roadLineModel=mListLinks.get(0);
                if (StringUtil.notNull(roadLineModel.getName())){
                    et_road_num.setText(roadLineModel.getName());
                }
                // A stored width of 0 leaves the field empty, so the save check makes the user
                // enter a width.
                if (roadLineModel.getRoad_width()!=0){
                    et_road_width.setText(""+roadLineModel.getRoad_width());
                }
                // Coordinates are shown as longitude, a semicolon, then latitude; the length gets
                // an "m" suffix.
                tv_start_location.setText(roadLineModel.getStart_lon()+"  "+";"+"  "+roadLineModel.getStart_lat());
                tv_end_location.setText(roadLineModel.getEnd_lon()+"    "+";"+"    "+roadLineModel.getEnd_lat());
                tv_road_length.setText(roadLineModel.getRoad_length()+"m");
                if (StringUtil.notNull(roadLineModel.getDesc())){
                    et_msg.setText(roadLineModel.getDesc());
                }
                // An unknown stored type falls back to type 0 inside setRoadType.
                setRoadType(roadLineModel.getType());

                //修改记录
                Vector<ProjectPointFileModel> mListFiles = ProjectPointFileModel.quearyAllByTypeAndPId(1, id);
                // Only file rows of type 1 for this line ID are listed; onActivityResult stores
                // its files as type 0, so those rows do not appear here.
                recordAdapter.setmDatas(mListFiles);
            }else {
                finish();
            }

        }else {
            finish();
        }
    }

    private void initView() {
        iv_back =findViewById(R.id.iv_back);
        tv_delete=findViewById(R.id.tv_delete);
        //record
        tv_record=findViewById(R.id.tv_record);
        list_record=findViewById(R.id.list_record);
       // save
        et_msg=findViewById(R.id.et_msg);
        tv_save=findViewById(R.id.tv_save);

        tv_delete.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_record.setOnClickListener(this);
        //record
        recordAdapter = new RecordAdapter(this,null);
        list_record.setAdapter(recordAdapter);
        recordAdapter.setOnLongClickLister(new RecordAdapter.OnLongClickLister() {

            @Override
            public void onLongClick(final ProjectPointFileModel model) {
                // A long press asks for confirmation; on confirm the row is deleted from storage
                // by its path and the same object is removed from the adapter list, so the view
                // matches without a new query.
                final DeleteDialog dialog = new DeleteDialog(RoadLineAttActivity.this,getResources().getString(R.string.str_map_line_att_delete_msg),null,model.getPath());
                dialog.show();
                dialog.setonStartCallback(new DeleteDialog.Callback() {
                    @Override
                    public void onDelete() {
                        ProjectPointFileModel.deleteByPath(model.getPath());

                        recordAdapter.getmDatas().remove(model);
                        recordAdapter.notifyDataSetChanged();
                    }
                });
            }
        });


        // 道路类型
        tv_jcdl=findViewById(R.id.tv_jcdl);
        tv_jzdl=findViewById(R.id.tv_jzdl);
        tv_xxdl=findViewById(R.id.tv_xxdl);
        tv_gzdl=findViewById(R.id.tv_gzdl);
        tv_qtdl=findViewById(R.id.tv_qtdl);
        tv_jcdl.setOnClickListener(this);
        tv_jzdl.setOnClickListener(this);
        tv_xxdl.setOnClickListener(this);
        tv_gzdl.setOnClickListener(this);
        tv_qtdl.setOnClickListener(this);

        et_road_num=findViewById(R.id.et_road_num);
        et_road_width=findViewById(R.id.et_road_width);
        tv_start_location=findViewById(R.id.tv_start_location);
        tv_end_location=findViewById(R.id.tv_end_location);
        tv_road_length=findViewById(R.id.tv_road_length);
        ll_save=findViewById(R.id.ll_save);
        ll_save.setOnClickListener(this);
        ll_mode = findViewById(R.id.ll_mode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_delete:
                // Deleting the whole line removes it by ID and returns result code 49 with that ID
                // under "pid", so the caller knows which line is gone.
                final DeleteDialog dialog = new DeleteDialog(this,getResources().getString(R.string.str_map_line_att_delete_all_msg));
                dialog.show();
                dialog.setonStartCallback(new DeleteDialog.Callback() {
                    @Override
                    public void onDelete() {
                        ProjectRoadLineModel.deleteByID(roadLineModel.getId());

                        Intent intent = new Intent();
                        intent.putExtra("pid",roadLineModel.getId());
                        setResult(49,intent);
                        finish();
                    }
                });
                break;
            case R.id.tv_record:
                // The recorder dialog gets the line ID; whenever it closes the list is queried
                // again, so new recordings show up.
                final RecorderDialog recorderDialog = new RecorderDialog(this,roadLineModel.getId());
                recorderDialog.show();
                recorderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Vector<ProjectPointFileModel> mListFiles = ProjectPointFileModel.quearyAllByTypeAndPId(1, roadLineModel.getId());
                        recordAdapter.setmDatas(mListFiles);
                    }
                });
                break;
            case R.id.tv_save:
                    // Name and width must both be non-empty; otherwise a toast is shown and
                    // nothing is saved.
                    if (StringUtil.isNull(et_road_num.getText().toString())||StringUtil.isNull(et_road_width.getText().toString())){
                        ToastUtil.showToast(getResources().getString(R.string.str_map_line_att_add_all_msg));
                        return;
                    }

                roadLineModel.setName(et_road_num.getText().toString());
                try {
                    // Integer.parseInt takes only whole numbers, so input such as "3.5", or a
                    // number beyond int range, is saved as width 0.
                    roadLineModel.setRoad_width(Integer.parseInt(et_road_width.getText().toString()));
                }catch (Exception e){
                    roadLineModel.setRoad_width(0);
                }

                    roadLineModel.setDesc(et_msg.getText().toString());
               // Status 1 is written on every save, together with the selected type.
               roadLineModel.setStatus(1);
                    roadLineModel.setType(mCurrentRoadType);
                    ProjectRoadLineModel.update(roadLineModel);
                    Intent intent=new Intent();
                    intent.putExtra("roadLineId",roadLineModel.getId());
                    intent.putExtra("roadLineType",roadLineModel.getType());
                    // Result code 65 carries the saved ID and type back to the caller before the
                    // activity closes.
                    setResult(65, intent);
                    ToastUtil.showToast(getResources().getString(R.string.str_save_sucess));
                    finish();

                break;
                //道路类型
            case R.id.tv_jcdl:
                // Each type button stores its index and restyles the row; the model is not touched
                // until save.
                mCurrentRoadType= 0;
                setTextStyle(v);
                break;
            case R.id.tv_jzdl:
                mCurrentRoadType= 1;
                setTextStyle(v);
                break;
            case R.id.tv_xxdl:
                mCurrentRoadType= 2;
                setTextStyle(v);
                break;
            case R.id.tv_gzdl:
                mCurrentRoadType= 3;
                setTextStyle(v);
                break;
            case R.id.tv_qtdl:
                mCurrentRoadType= 4;
                setTextStyle(v);
                break;

        }
    }

    /**
     * Used when loading a line: it stores the type and highlights its button. For example, a
     * stored type of 7 hits the default branch, becomes type 0, and the first button is
     * highlighted.
     */
    private void setRoadType(int type) {
        mCurrentRoadType=type;
        switch (type){
            case 0:
                setTextStyle(tv_jcdl);
                break;
            case 1:
                setTextStyle(tv_jzdl);
                break;
            case 2:
                setTextStyle(tv_xxdl);
                break;
            case 3:
                setTextStyle(tv_gzdl);
                break;
            case 4:
                setTextStyle(tv_qtdl);
                break;
            default:
                mCurrentRoadType=0;
                setTextStyle(tv_jcdl);
                break;
        }
    }

    //修改选中样式
    private void setTextStyle(View v) {

        // Walks every child of ll_mode. The TextView that matches gets white text on a filled
        // background, and every other TextView is reset. Children that are not TextViews are left
        // alone, and a view that is not a direct child of ll_mode is never highlighted.
        for (int i = 0; i < ll_mode.getChildCount(); i++) {
            View view = ll_mode.getChildAt(i);
            if (view instanceof TextView) {
                if (view == v) {
                    ((TextView) view).setTextColor(Color.parseColor("#ffffff"));
                    view.setBackgroundColor(Color.parseColor("#014397"));
                }else {
                    ((TextView) view).setTextColor(Color.parseColor("#014397"));
                    view.setBackgroundColor(Color.parseColor("#00ffffff"));
                }

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 16 with RESULT_OK stores the returned "path" as a type-0 file row under
        // this line ID; the record list on screen is not reloaded.
        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String path = data.getStringExtra("path");
                ProjectPointFileModel model = new ProjectPointFileModel();
                model.setPath(path);

                model.setType(0);
                model.setPid(roadLineModel.getId());

                ProjectPointFileModel.insert(model);
                mListPhotos.add(model);
            }
        }
    }

}
