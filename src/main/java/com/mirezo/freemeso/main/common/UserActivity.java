/*
 * User profile screen. On create it fetches the user info and shows name with phone and company
 * with post. One row lists all specification file names in a FileListDialog; another downloads one
 * named file and hands it to an external PDF viewer. Files are cached under freeMeso/file on
 * external storage. getFile keeps the path inside that folder, reuses a non-empty cached copy, and
 * otherwise downloads through FileParser before opening. The account row clears four stored login
 * keys and returns to WelcomeNewActivity.
 */
package com.mirezo.freemeso.main.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.bean.UserInfoBean;
import com.mirezo.freemeso.http.callback.ServerCallBack;
import com.mirezo.freemeso.http.callback.ServerNoLoadingCallBack;
import com.mirezo.freemeso.http.parser.FileParser;
import com.mirezo.freemeso.main.CheckPermissionsActivity;
import com.mirezo.freemeso.romote.FreemesoServiceUtil;
import com.mirezo.freemeso.romote.GatewayModelArrayParser;
import com.mirezo.freemeso.romote.GatewayModelParser;
import com.mirezo.freemeso.util.SPLightweightDBUtil;
import com.mirezo.freemeso.util.ToastUtil;
import com.mirezo.freemeso.view.dialog.FileListDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class UserActivity extends CheckPermissionsActivity implements View.OnClickListener {


    private ImageView iv_back;
    private TextView tv_username;
    private TextView tv_role;
    private LinearLayout ll_user;
    private LinearLayout ll_user_prd;
    /**
     * ll_zhun shows the whole specification list, while ll_user_prd opens a single file directly.
     */
    private LinearLayout ll_zhun , ll_password , ll_account;

    //下载文件保存目录
    private File fileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/freeMeso/file");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        initView();
        getData();
    }

    private void getData() {
        // The result arrives asynchronously and is written into the text views, so initView has to
        // run before getData in onCreate.
        FreemesoServiceUtil.getUserInfo(this, new ServerCallBack<UserInfoBean>(UserActivity.this, new GatewayModelParser(UserInfoBean.class)){
            @Override
            public void onSuccess(int code, UserInfoBean obj) {
                super.onSuccess(code, obj);
                // Plain string concatenation, so a null field shows as the text "null". For
                // example, name A with phone 123 gives "A(123)".
                tv_username.setText(obj.getName() + "(" + obj.getPhone() + ")");
                tv_role.setText(obj.getCompanyName() + "(" + obj.getPostName() + ")");
            }
        });
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_username = findViewById(R.id.tv_username);
        tv_role = findViewById(R.id.tv_role);
        ll_user = findViewById(R.id.ll_user);
        ll_user.setOnClickListener(this);
        ll_user_prd = findViewById(R.id.ll_user_prd);
        ll_user_prd.setOnClickListener(this);
        ll_zhun = findViewById(R.id.ll_zhun);
        ll_zhun.setOnClickListener(this);

        ll_password = findViewById(R.id.ll_password);
        ll_password.setOnClickListener(this);

        ll_account = findViewById(R.id.ll_account);
        ll_account.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_zhun:
                getUserPDF();
                break;
            case R.id.ll_user_prd:
                // Any type other than 0 selects the second file name from the list.
                getUserPDF(1);
                break;
            case R.id.ll_password:
                Intent intent = new Intent(this, ResetPasswordActivity.class);
                // The phone comes from the stored preferences, with an empty string passed as the
                // default when none is saved.
                intent.putExtra("phone" , SPLightweightDBUtil.getInstance().getStringData("phone" , ""));
                startActivity(intent);
                break;
            case R.id.ll_account:
                // Only token, uid, name and phone are set to null. Other keys stored at login,
                // such as oa_token and freemesoUserId, are left as they are.
                SPLightweightDBUtil.getInstance().saveStringData("token" , null);
                SPLightweightDBUtil.getInstance().saveStringData("uid" , null);
                SPLightweightDBUtil.getInstance().saveStringData("name" , null);
                SPLightweightDBUtil.getInstance().saveStringData("phone" , null);
                startActivity(new Intent(this , WelcomeNewActivity.class));
                finish();
                break;
        }
    }

    /**
     * 标准规范
     */
    private void getUserPDF() {

        // The server's list of file names goes unchanged into the dialog, which handles what
        // happens when an entry is picked.
        FreemesoServiceUtil.specification(this, new ServerNoLoadingCallBack<List<String>>(UserActivity.this , new GatewayModelArrayParser(String.class)){
            @Override
            public void onSuccess(int code, List<String> list) {
                super.onSuccess(code, list);
                FileListDialog fileListDialog = new FileListDialog(UserActivity.this , list);
                fileListDialog.show();

            }
        });

    }

    /**
     * 按类型下载并打开规范文件：0 取第一个，其他取第二个
     */
    private void getUserPDF(int type) {
        FreemesoServiceUtil.specification(this, new ServerNoLoadingCallBack<List<String>>(UserActivity.this , new GatewayModelArrayParser(String.class)){
            @Override
            public void onSuccess(int code, List<String> list) {
                super.onSuccess(code, list);
                FileListDialog fileListDialog = new FileListDialog(UserActivity.this , list);
                // Needs at least two entries even when type is 0. With fewer, nothing opens and no
                // message is shown.
                if (list != null && list.size() >= 2){
                    // Worked example: with list [a.pdf, b.pdf], type 0 opens a.pdf and type 1
                    // opens b.pdf.
                    if (type == 0){
                        getFile(list.get(0));
                    }else {
                        getFile(list.get(1));
                    }
                }
            }
        });

    }

    private void getFile(String fileName) {
        if (!fileDir.exists()) {   //是否存在
            // mkdirs also creates any missing parent folders. Its result is not checked; a failure
            // surfaces as the IOException from createNewFile below.
            fileDir.mkdirs();  //目录不存在则创建文件夹
        }
        File file = new File(fileDir, fileName);
        // The file name comes from the server. A name that resolves outside fileDir, such as one
        // with "../", or that resolves to fileDir itself, is rejected with a toast.
        if (!isInsideDir(fileDir, file)) {
            ToastUtil.showToast("下载文件创建失败！");
            return;
        }

        // An empty file is created first as the download target. If the file already exists, it is
        // opened at once and not downloaded again; an empty one, left by a failed download, is.
        if (!file.exists() || file.length() == 0) {
            try {
                // If creation throws, a toast is shown but execution still falls through to the
                // download request below.
                file.createNewFile();
            } catch (IOException e) {
                ToastUtil.showToast("下载文件创建失败！");
                e.printStackTrace();
            }
        } else {
            //文件存在
            openPDFFile(file);
            return;
        }
        // FileParser is given the target file to fill. The File passed to onSuccess is the one
        // that gets opened.
        FreemesoServiceUtil.specificationbyFileName(this, fileName, new ServerCallBack<File>(this , new FileParser(file)){
            @Override
            public void onSuccess(int code, File file) {
                super.onSuccess(code, file);
                openPDFFile(file);
            }
        });
    }

    private boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator stops a sibling folder from matching by prefix. For example,
            // /x/file2/a does not start with /x/file/.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the folder, so getFile refuses it.
            return false;
        }
    }

    private void openPDFFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
            try {
                // A failed grant is ignored and the intent is still sent.
                this.grantUriPermission("com.mirezo.freemeso" , uri , Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }catch (Exception e){
            }
            //放宽 VmPolicy，允许传出 file:// Uri
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            // setVmPolicy replaces the whole VM policy of the process, not just the check on file
            // Uris.
            StrictMode.setVmPolicy(builder.build());
        } else {
            //从文件路径获取Uri
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/pdf");
        // NEW_TASK starts the viewer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // If no app handles application/pdf, the exception is swallowed and the user sees
            // nothing.
            startActivity(intent);
        }catch (Exception e){
        }
    }
}
