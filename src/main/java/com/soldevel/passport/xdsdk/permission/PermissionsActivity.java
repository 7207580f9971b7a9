/*
 * Runs a transparent screen that checks and requests runtime permissions for a caller, then
 * finishes with RESULT_OK when all are held; otherwise it finishes with RESULT_CANCELED, or goes
 * to the home screen for necessary permissions. Callers must launch it through the static
 * startActivityForResult, which packs the permission list and two flags into the intent. While
 * isRequireCheck is set, each onResume picks one of three dialogs: a one-time tips dialog, a
 * pre-prompt before the system request, or a dialog leading to app settings.
 * onRequestPermissionsResult then finishes or offers a retry or settings dialog.
 */
package com.soldevel.passport.xdsdk.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.utils.LocaleConfigurationWrapper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;

//为了兼容6.0，创建一个透明的Activity在需要控制权限的地方进行权限判断
//如果用户已经勾选 不再提示，每次进入游戏取检测权限是否通过
public class PermissionsActivity extends Activity {

    private static final String TAG = "PermissionsActivity";
    /**
     * Intent extra keys shared by startActivityForResult and onCreate/getPermissions; changing one
     * side alone breaks the handoff.
     */
    private static final String EXTRA_NECESSARY_PERMISSION = "txwy.permissions.necessary";
    private static final String EXTRA_PERMISSIONS = "txwy.permissions";
    private static final String EXTRA_SHOW_ONE = "txwy.permissions.aler.show.one";

    /**
     * When true, refusal sends the user to the home screen instead of returning RESULT_CANCELED,
     * and the persisted "isOpened" flag is read and written.
     */
    private boolean isNecessaryPermission = false;

    //是否只显示一次性权限提示框
    private boolean ONLY_SHOW_ONE;


    /**
     * The only supported entry point: onCreate throws if EXTRA_PERMISSIONS is absent. The
     * requestCode is the caller's own; the result arrives in the caller's onActivityResult as
     * RESULT_OK or RESULT_CANCELED.
     */
    public static void startActivityForResult(Activity activity, boolean show_once, boolean is_necessary_permission, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        //需要验证的权限表
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        //是否只显示一次性提示
        intent.putExtra(EXTRA_SHOW_ONE, show_once);
        //是否是必要权限
        intent.putExtra(EXTRA_NECESSARY_PERMISSION, is_necessary_permission);
        // The permissions varargs arrive as a String[], so getStringArrayExtra reads them back
        // unchanged in getPermissions.
        activity.startActivityForResult(intent, requestCode);
    }

    //弹框的请求码
    private final int PERMISSION_REQUESR_CODE = 0;
    private PermissionsChecker permissionsChecker;
    /**
     * Cleared after a refused system request so the onResume that follows the system prompt does
     * not restart the flow. It is set again before opening settings so the return from settings
     * rechecks.
     */
    private boolean isRequireCheck = true;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the language stored through SP to this activity's context, so dialog texts and
        // resources follow that language rather than only the device locale.
        String language = SP.getString(newBase, Constants.LANGUAGE, "");
        LogUtil.d(TAG, "PermissionsActivity-->language------: " + language);
        super.attachBaseContext(LocaleConfigurationWrapper.wrapLocale(newBase, LocaleConfigurationWrapper.getLocale(language)));
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails fast when started without the permission list, since every later step reads it
        // through getPermissions.
        if (getIntent() == null || !getIntent().hasExtra(EXTRA_PERMISSIONS)) {
            throw new RuntimeException("PermissionsActivity需要使用静态startActivityForResult方法启动!");
        }
        ONLY_SHOW_ONE = getIntent().getBooleanExtra(EXTRA_SHOW_ONE, false);
        isNecessaryPermission = getIntent().getBooleanExtra(EXTRA_NECESSARY_PERMISSION, false);
        // A full-size transparent view leaves only the dialogs visible over the caller's screen.
        View contentView = new View(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(lp);
        contentView.setBackgroundColor(Color.TRANSPARENT);
        setContentView(contentView);
        permissionsChecker = new PermissionsChecker(this);
        TxwyLayout.init(this);
    }

    /**
     * Stored through SP, so the flag outlives this activity and is shared by every launch
     * regardless of which permissions are asked for.
     */
    private void saveOpenStatus() {
        SP.putString(this, "isOpened", "true");
    }

    private boolean isOpened() {
        return TextUtils.equals(SP.getString(this, "isOpened", ""), "true");
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "PermissionsActivity--onResume");
        // Read before saveOpenStatus at the end of this method, so on the first run with a
        // necessary permission it is still false and the settings dialog is not chosen.
        boolean isOpened = isOpened();
        if (isRequireCheck) {
            if (ONLY_SHOW_ONE) {
                //一次性提示权限
                showCustomPermissionAlert();
            } else {
                boolean do_show_alert_dialog = false;
                String[] need_permissions = getPermissions();
                for (String permission : need_permissions) {
                    // shouldShowRequestPermissionRationale is false both before a permission was
                    // ever requested and after the user chose not to be asked again. One such
                    // permission is enough to set the flag.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        do_show_alert_dialog = true;
                    }
                }
                // Only a necessary permission on a later run, with a permission the system will no
                // longer prompt for, goes to the settings dialog; every other case goes through
                // the pre-prompt path.
                if (do_show_alert_dialog && isOpened && isNecessaryPermission) {
                    LogUtil.d(TAG, "打开设置提示框");
                    // Finishes with RESULT_OK first if the user granted everything meanwhile, for
                    // example in settings.
                    onResumeCheck();
                    if (!isFinishing()) {
                        showMissingPermissionDialog();
                    }
                } else {
                    showPermissionAlert();
                }
            }
        }
        // Marks the first run so later runs can take the settings-dialog branch above.
        if (!isOpened && isNecessaryPermission) {
            saveOpenStatus();
        }
    }


    private void showPermissionAlert() {
        LogUtil.d(TAG, "showPermissionAlert");
        String[] need_permissions = getPermissions();
        // If nothing is missing, allPermissionsGranted sets RESULT_OK and finishes.
        if (!permissionsChecker.lacksPermissions(need_permissions)) {
            allPermissionsGranted();
            return;
        }
        // Optional permissions skip the explanation and go straight to the system request.
        if (!isNecessaryPermission) {
            eventPermission();
        } else {
            //对于初始化的权限进行提示
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setCancelable(false);
            // The dialog is shown before its window is resized and given the custom view;
            // setLayout and setContentView act on the already created window.
            final Dialog dialog = builder.show();
            XDPermissionAlertView xdPermissionAlertView = new XDPermissionAlertView(this);
            xdPermissionAlertView.setTitle(PermissionsTipsTxetMananger.getInstance(this).getNeccessaryPermissionAlertText());
            xdPermissionAlertView.setContent(PermissionsTipsTxetMananger.getInstance(this).getAppInitFriendlyTips(false, need_permissions));
            xdPermissionAlertView.setOkBtnTextView(PermissionsTipsTxetMananger.getInstance(this).getPositiveText());
            //初始化校验权限弹框的确定按钮
            xdPermissionAlertView.setOkOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The system request starts only after the user acknowledges the explanation.
                    eventPermission();
                }
            });
            dialog.getWindow().setLayout(xdPermissionAlertView.getViewWidth(), xdPermissionAlertView.geViewtHeight());
            dialog.getWindow().setContentView(xdPermissionAlertView);
        }
    }

    /**
     * 单次提示弹窗
     */
    private void showCustomPermissionAlert() {
        LogUtil.d(TAG, "showCustomPermissionAlert");
        String[] need_permissions = getPermissions();
        if (!permissionsChecker.lacksPermissions(need_permissions)) {
            allPermissionsGranted();
            return;
        }
        // This path only shows tips and never calls requestPermission.
        AlertDialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
        alertDialog.show();
        //设置点击弹框之外，按返回键都不能关闭此弹框
        alertDialog.setCancelable(false);
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        Display d = getWindowManager().getDefaultDisplay();
        // Sizes from the display: a 1080x1920 display gives 1920 * 0.7 = 1344 high and 1080 * 0.9
        // = 972 wide, both truncated to int.
        lp.height = (int) (d.getHeight() * 0.7);
        lp.width = (int) (d.getWidth() * 0.9);
        window.setAttributes(lp);
        window.setContentView(new PermissionsAlertView(this, PermissionsTipsTxetMananger.getInstance(this).getAppInitFriendlyTips(permissionsChecker.GetPermissionsList()), new PermissionsAlertView.OkButtonClickListener() {
            @Override
            public void onClick() {
                // Finishes without setResult, so the caller gets the Activity default of
                // RESULT_CANCELED.
                finish();
            }
        }));
        SP.putBoolean(this, Constants.HAS_SHOW_PERMISSIONS_ALERT, true);

    }

    private void onResumeCheck() {
        String[] need_permissions = getPermissions();
        if (!permissionsChecker.lacksPermissions(need_permissions)) {
            allPermissionsGranted();
        }
    }


    /**
     * Requests only when something is missing; otherwise it reports success. With isRequireCheck
     * cleared it just finishes, keeping the earlier result.
     */
    private void eventPermission() {
        LogUtil.d(TAG, "eventPermission");
        if (isRequireCheck) {
            LogUtil.d(TAG, "isRequireCheck == true");
            String[] permissions = getPermissions();
            if (permissionsChecker.lacksPermissions(permissions)) {
                requestPermission(permissions);
            } else {
                allPermissionsGranted();
            }
        } else {
            LogUtil.d(TAG, "isRequireCheck == false");
            finish();
        }
    }

    private String[] getPermissions() {
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // Calls finish for a null or empty list but still returns that value to the caller.
        if (permissions == null || permissions.length == 0) {
            LogUtil.d(TAG, "没有权限请求，退出权限请求页面！");
            finish();
        }

        return permissions;
    }

    private void allPermissionsGranted() {
        LogUtil.d(TAG, "allPermissionsGranted");
        // RESULT_OK must be set before finish so the caller receives it.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 必要权限被拒绝时回到桌面，否则返回取消结果
     */
    private void setPermissionsDeny() {
        // Necessary permissions: the home screen is brought forward and this screen's result stays
        // at its default. Optional ones return RESULT_CANCELED. Every caller finishes afterwards.
        if(isNecessaryPermission){
            LogUtil.d(TAG, "缺少必要权限，退出游戏");
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
        }else{
            setResult(RESULT_CANCELED);
        }
    }

    private void requestPermission(String[] permissions) {
        LogUtil.d(TAG, "requestPermission" + permissions.toString());
        // Uses request code 0, which onRequestPermissionsResult matches against.
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUESR_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An interrupted request gives empty arrays, which hasAllPermissionsGranted counts as not
        // granted.
        if (requestCode == PERMISSION_REQUESR_CODE && hasAllPermissionsGranted(grantResults)) {
            LogUtil.d(TAG, "onRequestPermissionsResult: allPermissionsGranted");
            isRequireCheck = true;
            allPermissionsGranted();
        } else {
            LogUtil.d(TAG, "onRequestPermissionsResult: showMissingPermissionDialog");
            isRequireCheck = false;

            //检测是否勾选不再提示
            // Only the refused permissions count: a granted one has no rationale to show.
            boolean do_show_alert_dialog = true;
            for (int i = 0; i < permissions.length; i++) {

                if (grantResults[i] == PackageManager.PERMISSION_DENIED
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    do_show_alert_dialog = false;
                }
            }

            if (do_show_alert_dialog) {
                // All refused permissions can still be prompted, so a retry is offered with the
                // requested list.
                showRepeatTipsDialog(getPermissions());
            } else {
                showMissingPermissionDialog();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs. Returning from the settings page is handled by onResume, through
        // isRequireCheck being reset.
        LogUtil.d(TAG, "权限结果来了1");
    }

    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            // Example: [PERMISSION_GRANTED, PERMISSION_DENIED] returns false at the second entry.
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        // No results at all: the request was interrupted, not granted.
        return grantResults.length > 0;
    }

    /**
     * 权限拒绝的弹框
     */
    private void showMissingPermissionDialog() {
        // setCancelable(false) stops the default back-key cancel. This listener turns a completed
        // back release into cancel(), which routes through onCancel to the same denial path as the
        // negative button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && !event.isCanceled()) {
                    LogUtil.d(TAG, "showMissingPermissionDialog -- on backpress");
                    dialog.cancel();
                    return true;
                }
                return false;
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtil.d(TAG, "showMissingPermissionDialog --on onCancel");
                setPermissionsDeny();
                finish();
            }
        });


        builder.setMessage(PermissionsTipsTxetMananger.getInstance(this).getOpenPermissionTips());
        // 拒绝, 退出应用
        builder.setNegativeButton(PermissionsTipsTxetMananger.getInstance(this).getCancleText(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPermissionsDeny();
                        LogUtil.d(TAG, "setResult() : 拒绝！设置页面");
                        finish();
                    }
                });
        builder.setPositiveButton(PermissionsTipsTxetMananger.getInstance(this).getSettingText(),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Re-enables the check so the onResume after returning from settings
                        // re-evaluates the permissions.
                        isRequireCheck = true;
                        startAppSetting();

                        // Only the dialog is dismissed; the activity stays open to receive
                        // onResume when the user comes back.
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false);
        builder.show();

    }

    /**
     * 权限被拒绝后再次发起授权时候的提示弹框
     */
    private void showRepeatTipsDialog(final String[] permissions) {
        // Same back-key handling as showMissingPermissionDialog: a back release cancels and
        // onCancel applies the denial.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && !event.isCanceled()) {
                    LogUtil.d(TAG, "showRepeatTipsDialog -- on backpress");
                    dialog.cancel();
                    return true;
                }
                return false;
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtil.d(TAG, "showRepeatTipsDialog -- on onCancel");
                setPermissionsDeny();
                finish();
            }
        });


        builder.setMessage(PermissionsTipsTxetMananger.getInstance(this).getNoPermissionsAlertText());
        // 拒绝, 退出应用
        builder.setNegativeButton(PermissionsTipsTxetMananger.getInstance(this).getCancleText(),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPermissionsDeny();
                        LogUtil.d(TAG, "setResult() : 拒绝！");
                        finish();
                    }
                });
        builder.setPositiveButton(PermissionsTipsTxetMananger.getInstance(this).getPermissionsText(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts another system request with the same permissions. The answer
                        // returns to onRequestPermissionsResult, which can show this dialog again.
                        requestPermission(permissions);
                    }
                });
        builder.setCancelable(false);
        builder.show();

    }

    private void startAppSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Opens this app's own details page in system settings, where the user can grant
        // permissions that can no longer be requested.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

}
