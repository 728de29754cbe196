/*
 * Dialog that lists file names and, on a tap, opens the chosen file as a PDF from a fixed
 * external-storage folder, downloading it first if no copy is there. initView binds the list
 * passed to the constructor to the ListView. getFile decides between the local copy and a server
 * fetch through FreemesoServiceUtil and FileParser. openPDFFile then hands the file to an external
 * viewer through an ACTION_VIEW intent.
 */
package com.mirezo.freemeso.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.adapter.FileListAdapter;
import com.mirezo.freemeso.http.callback.ServerCallBack;
import com.mirezo.freemeso.http.parser.FileParser;
import com.mirezo.freemeso.romote.FreemesoServiceUtil;
import com.mirezo.freemeso.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 文件列表对话框
 */

public class FileListDialog extends BaseDialog {
    /**
     * Local cache folder; every listed file name is resolved inside it.
     */
    private File fileDir = new File(Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/freeMeso/file");

    private List<String> list;

    private Callback mCallback;

    private ListView listView;

    public FileListDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The list is set only by this constructor, and both the adapter and the click handler read
     * it.
     */
    public FileListDialog(Context context, List<String> list) {
        super(context);
        this.list = list;
    }

    @Override
    public void initView() {

        listView = (ListView) findViewById(R.id.list);
        FileListAdapter adapter = new FileListAdapter(mContext.get(),
                android.R.layout.simple_list_item_1, android.R.id.text1, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes the same list the adapter displays.
                getFile(list.get(position));
            }
        });

    }

    /**
     * A non-empty file already on disk is opened directly with no download. Otherwise an empty
     * file is created, FileParser fills it from the server, and it is then opened.
     */
    private void getFile(String fileName) {
        // The folder must exist before createNewFile can create the target file in it.
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        final File file = new File(fileDir, fileName);
        // An empty file, left by a download that failed, is fetched again.
        if (!file.exists() || file.length() == 0) {
            try {
                // If creation fails, a toast is shown and execution still continues to the
                // download request.
                file.createNewFile();
            } catch (IOException e) {
                ToastUtil.showToast("下载文件创建失败！");
                e.printStackTrace();
            }
        } else {
            // Cached copy: open it, close the dialog and skip the network.
            openPDFFile(file);
            dismiss();
            return;
        }


        // FileParser is built around the target file and hands it to onSuccess. The dialog closes
        // and the PDF opens only on success, so on failure the dialog stays open.
        FreemesoServiceUtil.specificationbyFileName(mContext.get(), fileName, new ServerCallBack<File>((Activity) mContext.get(), new FileParser(file)) {

            @Override
            public void onSuccess(int code, File para) {
                super.onSuccess(code, para);
                dismiss();
                openPDFFile(para);
            }
        });
    }


    private void openPDFFile(File file) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        Uri fileUri = null;

        if (Build.VERSION.SDK_INT >= 24) {
            fileUri = Uri.fromFile(file);
            // Errors from granting URI permissions are ignored, and the intent is still sent.
            try {
                mContext.get().grantUriPermission("com.mirezo.freemeso", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (Exception e) {
            }

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        } else {
            fileUri = Uri.fromFile(file);
        }
        // The MIME type is always PDF, whatever the file name's extension.
        it.setDataAndType(fileUri, "application/pdf");
        // NEW_TASK allows starting the viewer from a context that is not an Activity.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // If no app can open the intent, the exception is swallowed and nothing is shown.
        try {
            mContext.get().startActivity(it);
        } catch (Exception e) {
        }
    }


    public void setonStartCallback(Callback callback) {
        this.mCallback = callback;
    }


    public interface Callback {
        void onStart(String name, String value);
    }

    @Override
    public int getContentId() {
        return R.layout.dialog_file_list;
    }
}
