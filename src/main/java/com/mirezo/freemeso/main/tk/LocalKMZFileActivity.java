/*
 * Searches storage for KML and KMZ files and lists them. The type extra chooses a title and a set
 * of folders. The recursive search runs on an IO pool thread, and the files it finds reach the
 * adapter on the UI thread only after the whole search ends. The adapter starts with no data, so
 * the list is empty while the search runs.
 */
package com.mirezo.freemeso.main.tk;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.adapter.LocalKMZFileAdapter;
import com.mirezo.freemeso.base.BaseActivity;
import com.mirezo.freemeso.bean.FileBean;
import com.mirezo.freemeso.util.ThreadPoolUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists the .kml and .kmz files found for the source of the "type" extra: 0 the whole storage,
 * 1 WeChat, 2 QQ, 3 e-mail, 4 DingTalk (their download folders). Tapping a file uploads it
 * (LocalKMZFileAdapter).
 */
public class LocalKMZFileActivity extends BaseActivity {

    /**
     * Download folders of each source, relative to the external storage root.
     */
    private static final String[][] FOLDERS = {
            {""},
            {"tencent/MicroMsg/Download", "Android/data/com.tencent.mm/MicroMsg/Download"},
            {"tencent/QQfile_recv", "Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"},
            {"Download/Mail", "Android/data/com.tencent.androidqqmail/files", "netease/mail"},
            {"DingTalk", "Android/data/com.alibaba.android.rimet/files/DingTalk"}};
    /**
     * Titles by type, in the same order as FOLDERS.
     */
    private static final String[] TITLES = {"本机文件", "微信文件", "QQ文件", "邮件附件", "钉钉文件"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_kmz_file);
        // type indexes both TITLES and FOLDERS, so it must lie in 0 to 4.
        final int type = getIntent().getIntExtra("type", 0);
        ((TextView) findViewById(R.id.tv_title)).setText(TITLES[type]);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final LocalKMZFileAdapter adapter = new LocalKMZFileAdapter(null, this);
        RecyclerView recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        ThreadPoolUtils.getInstance().executeIO(new Runnable() {
            @Override
            public void run() {
                // The list is filled only on the worker thread and given to the adapter after the
                // loop, so the UI never sees it half filled.
                final List<FileBean> files = new ArrayList<>();
                for (String folder : FOLDERS[type]) {
                    // The empty name of type 0 resolves to the storage root itself, so that choice
                    // walks the whole external storage.
                    find(new File(Environment.getExternalStorageDirectory(), folder), files);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setDatas(files);
                    }
                });
            }
        });
    }

    private static void find(File dir, List<FileBean> into) {
        // listFiles returns null for a folder that is missing or unreadable, and that branch ends
        // without adding anything.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            // Lower-cased with Locale.ROOT so the check ignores case the same way in every locale:
            // "Site.KMZ" matches, and the listed name keeps its case.
            String name = f.getName().toLowerCase(Locale.ROOT);
            if (f.isDirectory()) {
                find(f, into);
            } else if (name.endsWith(".kml") || name.endsWith(".kmz")) {
                FileBean bean = new FileBean();
                bean.setName(f.getName());
                bean.setPath(f.getPath());
                // The file's last-modified time, formatted to the minute.
                bean.setCreatTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(f.lastModified())));
                // Files are added in the order listFiles returns them, unsorted, with each
                // subfolder searched where it is met.
                into.add(bean);
            }
        }
    }
}
