/*
 * Lets the user link stored plans to one project. It loads all plans, sets the show flag on each
 * plan that has a link row for the project, and hands the list to LinkFileAdapter. Each toggle
 * reported by the adapter is written straight to the link table. There is no save step, and the
 * table follows the flags as they change.
 */
package com.mirezo.freemeso.main.tk;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.adapter.LinkFileAdapter;
import com.mirezo.freemeso.base.BaseActivity;
import com.mirezo.freemeso.db.PlanModel;
import com.mirezo.freemeso.db.ProjectPlanModel;

import java.util.Vector;

/**
 * Links plans to the project of the "id" extra: every plan is listed, the linked ones marked,
 * and the link icon adds or removes the row in tab_project_plan.
 */
public class LinkKMZActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_kmz);
        final String projectId = getIntent().getStringExtra("id");
        ((TextView) findViewById(R.id.tv_title)).setText("关联方案");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Vector<PlanModel> plans = PlanModel.quearyAll();
        // The nested loops compare every link with every plan, a links-times-plans cost. A link
        // whose plan_id matches no plan is ignored.
        for (ProjectPlanModel link : ProjectPlanModel.quearyAllByProjectID(projectId)) {
            for (PlanModel plan : plans) {
                if (plan.getId().equals(link.getPlan_id())) {
                    plan.setShow(true);
                }
            }
        }
        LinkFileAdapter adapter = new LinkFileAdapter(plans, this);
        adapter.setmOnShowLister(new LinkFileAdapter.OnShowLister() {
            @Override
            public void OnShow(PlanModel plan) {
                // The flag as it stands when the adapter calls is taken as the wanted state: true
                // inserts a link for this project and plan, and false deletes it.
                if (plan.isShow()) {
                    ProjectPlanModel link = new ProjectPlanModel();
                    link.setProject_id(projectId);
                    link.setPlan_id(plan.getId());
                    ProjectPlanModel.insert(link);
                } else {
                    ProjectPlanModel.delete(plan.getId(), projectId);
                }
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }
}
