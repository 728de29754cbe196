/*
 * Lists every project stored in the local database in a RecyclerView through KMZFileAdapter and
 * reports the row count to an optional OnDataChangeListener. newInstance stores a type in the
 * arguments, onCreateView inflates the layout and reads that type back, and onActivityCreated then
 * builds and loads the list, so the view field must be set before that call. setPattern replaces
 * the rows with projects matched by name and has no effect until the adapter exists.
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
import com.mirezo.freemeso.db.ProjectModel;

import java.util.Vector;

public class ProgectFrament extends Fragment {

    private RecyclerView recyclerView;
    private View view;
    private KMZFileAdapter adapter;
    private OnDataChangeListener mOnDataChangeListener;
    private ImageView iv_empty;
    private int mType = 0;
    /**
     * The type travels in the argument Bundle under "type", so it is restored along with the
     * fragment.
     */
    public static ProgectFrament newInstance(int type) {
        ProgectFrament fragment = new ProgectFrament();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.framment_kmz_progect_file, container, false);
        // getArguments() is null if the fragment was created without newInstance, and this line
        // would then throw.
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
        // The adapter starts with no data and mode 1; getDataFormDb fills it right after.
        adapter = new KMZFileAdapter(null,1,getActivity());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        iv_empty = (ImageView)view.findViewById(R.id.iv_empty);
        getDataFormDb();
    }

    private void getDataFormDb() {
        // All rows are read at once, and the count is passed on even when it is zero, so a
        // listener can react to an empty list.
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public interface OnDataChangeListener{
        void onChange(int num);

    }
    /**
     * The pattern goes to the adapter as well, and the rows come from quearyAllByName; before
     * onActivityCreated the adapter is null and the call is dropped.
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

    /**
     * Set this before onActivityCreated to receive the first count.
     */
    public void setmOnDataChangeListener(OnDataChangeListener mOnDataChangeListener) {
        this.mOnDataChangeListener = mOnDataChangeListener;
    }

    private void getDataFromService() {
    }
}
