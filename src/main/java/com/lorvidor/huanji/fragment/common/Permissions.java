/*
 * Requests runtime permissions one at a time from a string array in the intent extras and reports
 * the outcome as this activity's result. onCreate queues every permission not yet granted into
 * needPermissions, and requestPermission asks for the first. Each onRequestPermissionsResult
 * callback records a refusal, advances finishNum and requests the next one, so the prompts come
 * strictly in sequence. After the last answer the activity finishes with RESULT_OK, or with
 * RESULT_CANCELED plus the refused permissions under the same "APP_PERMISSIONS" key. For some
 * permissions an explanation dialog is shown alongside the system prompt.
 */
package com.lorvidor.huanji.fragment.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lorvidor.huanji.fragment.ui.PermissionDesDialog;
import com.lorvidor.util.AndroidUtil;
import com.lorvidor.util.StaticVarUtil;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;

import java.util.ArrayList;

public class Permissions extends AppCompatActivity {

    /**
     * Created on first need in requestPermission and reused for later requests. It is hidden after
     * each answer and dismissed and released in onDestroy.
     */
    public PermissionDesDialog permissionDialog;
    //存放待请求权限
    public ArrayList<String> needPermissions = new ArrayList<>();
    //存放请求失败的权限
    public ArrayList<String> refusePermissions = new ArrayList<>();

    //已完成请求数量
    public int finishNum;

    // 权限检查状态 1: 拒绝获取权限，需要给用户解释缘由
    //             2: 未获取且无需解释(尚未申请或已被永久禁用)
    //             3: 已经获取权限
    static public int checkPermissionState(String permission, Activity activity) {

        // State 2 is returned both for a permission never requested and for one permanently
        // denied, because the rationale flag is false in both cases.
        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity, permission)) {
            // 是否需要向用户解释申请缘由
            boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                    activity, permission);
            if (!shouldShowRationale) {
                // 尚未申请或已被永久禁用
                return 2;
            } else {
                // 已经拒绝(并非永久禁止)
                return 1;
            }
        }
        return 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        // With the app-list check required and no extras at all, getInstalledPackages is called
        // and its result discarded. A non-cancelable dialog then asks the user to confirm, and
        // confirming finishes the activity without calling setResult.
        if (AndroidUtil.needAppListPermission() && data == null) {
            StaticVarUtil.context.getPackageManager().getInstalledPackages(0);
            new MaterialDialog.Builder(this)
                    .title("权限提示")
                    .cancelable(false)
                    .content("请确认已允许‘读取已安装应用列表’权限！")
                    .positiveText("好的")
                    .onPositive(this::onDialogConfirmed)
                    .show();
        } else {
            String permissions[] = data != null ? data.getStringArray("APP_PERMISSIONS") : null;
            if (permissions != null) {
                //检查权限状态，如果需要申请就放入待申请数组
                int needCnt = 0;
                // States 1 and 2 are both queued, in the order they appear in the input array, so
                // needCnt always equals needPermissions.size().
                for (String permission : permissions) {
                    int specChkResult = checkPermissionState(permission, this);
                    if (specChkResult != 3) {
                        needCnt++;
                        needPermissions.add(permission);
                    }
                }
                // When everything is already granted, the activity finishes at once with no
                // prompt.
                if (needCnt == 0) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Only the first permission is requested here; each later one is requested
                    // from onRequestPermissionsResult.
                    requestPermission(needPermissions.get(0));
                }
            } else {
                // A missing array, or no extras at all, is reported as success so the caller can go on.
                Toast.makeText(this, "没有申请任何权限", Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private void onDialogConfirmed(MaterialDialog dialog, DialogAction which) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestPermission always uses request code 0, so only that case is handled; other codes
        // are ignored.
        switch (requestCode) {
            case 0:
                if (this.permissionDialog != null) {
                    this.permissionDialog.hide();
                }
                // Only index 0 is read, because every request issued by requestPermission carries
                // exactly one permission.
                String permission = permissions[0];
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    refusePermissions.add(permission);
                }

                // For needPermissions [CAMERA, READ_SMS]: the first answer makes finishNum 1,
                // which is not 2, so READ_SMS at index 1 is requested. The second answer makes
                // finishNum 2, which equals the size, so the activity finishes.
                if (++finishNum == needPermissions.size()) {
                    if (refusePermissions.size() == 0) {
                        setResult(Activity.RESULT_OK);
                    } else {
                        // The refused permissions go back under the same key the input array
                        // arrived under, in the order they were asked.
                        String[] refusePermissionStrings = new String[refusePermissions.size()];
                        refusePermissions.toArray(refusePermissionStrings);
                        Intent data = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putStringArray("APP_PERMISSIONS", refusePermissionStrings);
                        data.putExtras(bundle);
                        setResult(Activity.RESULT_CANCELED, data);
                    }
                    finish();
                } else {
                    requestPermission(needPermissions.get(finishNum));
                }
        }
    }

    /**
     * For the eight permissions listed here, an explanation dialog is shown and its texts are set
     * after show. Any other permission is requested without a dialog.
     */
    public void requestPermission(String permission) {
        if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            if (permissionDialog == null) {
                permissionDialog = new PermissionDesDialog(this);
            }
            permissionDialog.show();
            permissionDialog.setTitleText("读取设备状态说明");
            permissionDialog.setContentText("用于读取设备状态以加载产品服务信息");
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            if (permissionDialog == null) {
                permissionDialog = new PermissionDesDialog(this);
            }
            permissionDialog.show();
            permissionDialog.setTitleText("读写文件说明");
            permissionDialog.setContentText("用于读取需转移的文件资料");
        } else if (Manifest.permission.READ_CONTACTS.equals(permission)) {
            if (permissionDialog == null) {
                permissionDialog = new PermissionDesDialog(this);
            }
            permissionDialog.show();
            permissionDialog.setTitleText("读取联系人说明");
            permissionDialog.setContentText("用于读取需转移的联系人信息");
        } else if (Manifest.permission.READ_CALL_LOG.equals(permission)) {
            if (permissionDialog == null) {
                permissionDialog = new PermissionDesDialog(this);
            }
            permissionDialog.show();
            permissionDialog.setTitleText("读取通话记录说明");
            permissionDialog.setContentText("用于读取需转移的通话记录");
        } else if (Manifest.permission.READ_SMS.equals(permission)) {
            if (permissionDialog == null) {
                permissionDialog = new PermissionDesDialog(this);
            }
            permissionDialog.show();
            permissionDialog.setTitleText("读取短信彩信说明");
            permissionDialog.setContentText("用于读取需转移的短信和彩信信息");
        } else if (Manifest.permission.CAMERA.equals(permission)) {
            if (permissionDialog == null) {
                permissionDialog = new PermissionDesDialog(this);
            }
            permissionDialog.show();
            permissionDialog.setTitleText("拍摄录制说明");
            permissionDialog.setContentText("用于扫描二维码服务");
        } else if (Manifest.permission.WRITE_CALL_LOG.equals(permission)) {
            if (permissionDialog == null) {
                permissionDialog = new PermissionDesDialog(this);
            }
            permissionDialog.show();
            permissionDialog.setTitleText("修改通话记录");
            permissionDialog.setContentText("用于转移通话数据");
        } else if (Manifest.permission.WRITE_CONTACTS.equals(permission)) {
            if (permissionDialog == null) {
                permissionDialog = new PermissionDesDialog(this);
            }
            permissionDialog.show();
            permissionDialog.setTitleText("修改联系人说明");
            permissionDialog.setContentText("用于转移联系人数据");
        }
        // The request is issued in every case, with code 0, which onRequestPermissionsResult
        // matches.
        ActivityCompat.requestPermissions(this, new String[]{permission}, 0);
    }
}
