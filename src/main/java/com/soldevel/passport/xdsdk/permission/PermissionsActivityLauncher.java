/*
 * Holds the host app's startup until it has write access to external storage. A black full-screen
 * activity checks the permission and, if it is held, forwards to the main activity named in its
 * own manifest meta-data. Otherwise onResume picks a prompt. It weighs the system rationale flag
 * against an "isOpened" flag kept in the "setting" preferences. onRequestPermissionsResult then
 * sends a denial either to a retry dialog or to a dialog that opens the system settings page. The
 * isRequireCheck field is shared by these callbacks, and every path ends in finish() with
 * RESULT_OK on grant or RESULT_CANCELED on refusal.
 */
package com.soldevel.passport.xdsdk.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.LocaleConfigurationWrapper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;
import com.soldevel.passport.xdsdk.utils.Utils;

/**
 * 动态权限获取的主Activiy。
 */
public class PermissionsActivityLauncher extends Activity{

    private static final String TAG = "SDK PermissionsActivityLauncher";

    /**
     * Resolved in attachBaseContext before onCreate runs, then passed to every text lookup so all
     * dialogs use the same language.
     */
    String language;
    private PermissionsChecker permissionsChecker; // 权限检测器
    /**
     * Chooses between the custom multi-permission alert and the single-permission flow in
     * onResume; onCreate resets it to false.
     */
    private boolean ONLY_SHOW_ONE = false; // 多权限请求为true
    /**
     * Compared in onRequestPermissionsResult to match the answer to the request made by
     * requestPermission.
     */
    private final int PERMISSION_REQUESR_CODE = 0; // 权限请求码
    /**
     * Cleared when a request is denied so that the onResume which follows the system prompt adds
     * no second prompt over the deny dialogs; set back to true on grant, and eventPermission goes
     * straight to finishGoMain while it is false.
     */
    private boolean isRequireCheck = true; // 是否需要系统权限检测, 防止和系统提示框重叠

    @Override
    protected void attachBaseContext(Context newBase) {
        // An empty stored value falls back to the system language, and the base context is then
        // wrapped with that locale so resources resolve in it.
        language = SP.getString(newBase, Constants.LANGUAGE, "");
        LogUtil.d(TAG,"PermissionsActivity-->language------: "+language);
        if(TextUtils.isEmpty(language)){
            language= Utils.getSystemLanguage(this);
        }
        super.attachBaseContext(LocaleConfigurationWrapper.wrapLocale(newBase, LocaleConfigurationWrapper.getLocale(language)));

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 缺少权限时, 进入权限配置页面

        if(getIntent() == null) {
            throw new RuntimeException("PermissionsActivity需要使用静态startActivityForResult方法启动!");
        }

       // Before Android 6.0 permissions come with installation, so there is nothing to ask and the
       // activity forwards to the main activity.
       if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LogUtil.d(TAG, "version < 6.0");
            finishGoMain();
            return;
        }

        ONLY_SHOW_ONE = false;
        // A plain black view fills the screen behind the dialogs, since the activity has no layout
        // of its own.
        View contentView = new View(this);
        final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(lp);
        contentView.setBackgroundColor(Color.BLACK);
        setContentView(contentView);

        // Must exist before checkPermission and onResume, which both query it.
        permissionsChecker = new PermissionsChecker(this);
        checkPermission();
        TxwyLayout.init(this);
    }
    /**
     * Records that the user accepted the first explanation dialog; commit writes synchronously, so
     * the flag is stored before the permission request starts.
     */
    private void saveOpenStatus(){
        SharedPreferences settings = getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("isOpened","true");
        editor.commit();
    }
    /**
     * A missing key reads as "", which does not equal "true", so a fresh install reports false.
     */
    private boolean isOpened(){
        String result = getSharedPreferences("setting",Context.MODE_PRIVATE).getString("isOpened","");
        return TextUtils.equals(result,"true");
    }

    /**
     * When the permission is already held, the user goes to the main activity with no dialog;
     * otherwise the activity stays open so onResume can prompt.
     */
    private void checkPermission() {
        if(!permissionsChecker.lacksPermissions(getPermission())){
            finishGoMain();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "PermissionsActivityLauncher--onResume");
        // On older versions onCreate has already forwarded, so prompts are only built from Android
        // 6.0 on.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isOpened = isOpened();
            if(isRequireCheck) {
                if (ONLY_SHOW_ONE) {
                    showCustomPermissionAlert();
                } else {
                    //这里兼容 已经打开过的用户，已经打开过又拒绝的用户，分别显示不同的引导页
                    boolean onlyShowSetting = false;
                    // The rationale flag is false before the first request, after a denial with
                    // "don't ask again" and once granted; a granted permission goes through
                    // showPermissionAlert to the main activity, and isOpened tells the other two
                    // apart. Never asked gives isOpened false and the first-time alert; asked and
                    // then blocked gives isOpened true and the settings dialog.
                    if(!ActivityCompat.shouldShowRequestPermissionRationale(this,getPermission())
                            && permissionsChecker.lacksPermissions(getPermission())){
                        Log.d("myLog", "跳转设置页面");
                        onlyShowSetting = true;
                    }
                    if(onlyShowSetting && isOpened){
                        showMissingPermissionDialog();
                    }else {
                        showPermissionAlert();
                    }
                }
            }

        }
    }

    //首次申请权限提示，弹框可取消
    private void showPermissionAlert(){
        // OK dismisses the dialog, marks the explanation as seen and hands off to eventPermission,
        // which makes the system request; the back key goes to onKeyListener instead of closing
        // the dialog.
        LogUtil.d(TAG, "showPermissionAlert");
        if (!permissionsChecker.lacksPermissions(getPermission())) {
            allPermissionsGranted();
            return;
        }
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialogBuilder.setOnKeyListener(onKeyListener);
        alertDialogBuilder.setCancelable(true);
        // The dialog is shown first, and its window is then resized to the alert view's own width
        // and height and given that view as content.
        final Dialog dialog = alertDialogBuilder.show();
        // A touch outside would close the alert and leave only the black screen; back is handled
        // by onKeyListener.
        dialog.setCanceledOnTouchOutside(false);
        XDPermissionAlertView mPermissionAlertView = new XDPermissionAlertView(this);
        mPermissionAlertView.setTitle(PermissionsTipsTxetMananger.getInstance(this).getNeccessaryPermissionAlertTextByLanguage(language));
        mPermissionAlertView.setContent(PermissionsTipsTxetMananger.getInstance(this).getAppInitFriendlyTipsByLanguage(language,
                false,
                new String[]{getPermission()}));
        mPermissionAlertView.setOkBtnTextView(PermissionsTipsTxetMananger.getInstance(this).getPositiveTextByLanguage(language));
        mPermissionAlertView.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if(!isOpened()){
                    saveOpenStatus();
                }
                eventPermission();
            }
        });
        dialog.getWindow().setLayout(mPermissionAlertView.getViewWidth(), mPermissionAlertView.geViewtHeight());
        dialog.getWindow().setContentView(mPermissionAlertView);
    }
    //多权限请求时的自定义弹框，点击后申请权限
    private void showCustomPermissionAlert(){
        // Builds a non-cancelable dialog listing the checker's permissions; its button requests
        // only the single permission from getPermission.
        LogUtil.d(TAG, "showCustomPermissionAlert");
        final String permission = getPermission();
        if (!permissionsChecker.lacksPermissions(permission)) {
            allPermissionsGranted();
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        Display d = getWindowManager().getDefaultDisplay();
        // Sized from the display, e.g. a 1080x1920 display gives 1344 pixels of height and 972 of
        // width.
        lp.height = (int) (d.getHeight()*0.7);
        lp.width = (int) (d.getWidth()*0.9);
        window.setAttributes(lp);
        window.setContentView(new PermissionsAlertView(this,PermissionsTipsTxetMananger.getInstance(this).
                getAppInitFriendlyTipsByLanguage(language,permissionsChecker.GetPermissionsList()),
                    new PermissionsAlertView.OkButtonClickListener() {
                @Override
                public void onClick() {
                    requestPermission(new String[]{permission});
                }
            }));
    }

    /**
     * 先检查，后请求
     */
    private void eventPermission() {
        // Checks again just before asking, because the permission may have been granted while the
        // alert was open.
        LogUtil.d(TAG, "eventPermission");
        if (isRequireCheck) {
            LogUtil.d(TAG, "isRequireCheck == true");
            String permission = getPermission();
            if (permissionsChecker.lacksPermissions(permission)) {
                requestPermission(new String[]{permission});
            } else {
                allPermissionsGranted();
            }
        } else {
            LogUtil.d(TAG, "isRequireCheck == false");
            finishGoMain();
        }
        return;
    }
    /**
     * The only permission this activity handles; every check, rationale query and request in the
     * file uses it.
     */
    private String getPermission(){
        return Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }
    /**
     * 用户已经初始化完，重复启动时需要主动结束自己
     */
    private void allPermissionsGranted() {
        // RESULT_OK is set before finishGoMain so that the caller, if any, sees success when this
        // activity finishes.
        LogUtil.d(TAG,"allPermissionsGranted");
        setResult(Activity.RESULT_OK);
        finishGoMain();
    }

    /**
     * Reads the "permissionAct.turnTo.mainAct" meta-data from this activity's manifest entry,
     * starts that class and finishes. Without the entry it only finishes; the exception is thrown
     * and caught only to print a stack trace.
     */
    public void finishGoMain(){
        String actName="";
        String mainActivityName = "";
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                actName = info.metaData.getString("permissionAct.turnTo.mainAct");
            }
            mainActivityName = actName;
            LogUtil.d(TAG, "mainActivityName = "+mainActivityName);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d(TAG, "mainActivityName 获取失败");
            e.printStackTrace();
        }
        if(TextUtils.isEmpty(actName)){
            LogUtil.d(TAG,"严重错误，缺少游戏主ActivityName配置！！！");
            try {
                finish();
                throw new Exception("严重错误，缺少游戏主ActivityName配置");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{

            Intent mainAct = new Intent();
            // The meta-data value is used as a class name inside this app's own package.
            mainAct.setComponent(new ComponentName(getPackageName(), mainActivityName));
            startActivity(mainAct);
            finish();
        }
    }

    /**
     * 权限被拒绝时设置结果为取消
     */
    private void setPermissionsDeny() {
        // Only sets the result; each caller follows it with finish().
        setResult(Activity.RESULT_CANCELED);
    }

    // 请求权限兼容低版本
    private void requestPermission(String[] checkPermission) {
        LogUtil.d(TAG, "requestPermission" + checkPermission.toString());
        // The system answers through onRequestPermissionsResult with the same request code.
        ActivityCompat.requestPermissions(this, checkPermission,
                PERMISSION_REQUESR_CODE);
    }

    //按返回键时弹出退出确认框，确认后回到桌面
    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            // Acts only on the key-up of a non-repeated back press and shows a quit confirmation.
            // Returning true consumes the key, so the cancelable alert stays open behind the
            // confirmation until the user confirms going home.
            final DialogInterface alert = dialogInterface;
            boolean isBack = false;
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    LogUtil.d(TAG, "KEYCODE_BACK----");
                    Dialog confirmDialog = new AlertDialog.Builder(PermissionsActivityLauncher.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                            .setMessage(
                                    XDHelper.getStringByLanguage(PermissionsActivityLauncher.this, "MSG_QUIT_ALERT_INFO", language))
                            .setPositiveButton(
                                    XDHelper.getStringByLanguage(PermissionsActivityLauncher.this, "ERROR_CONFIRM", language),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Intent home = new Intent(
                                                    Intent.ACTION_MAIN);
                                            home.addCategory(Intent.CATEGORY_HOME);
                                            // Confirming sends the user to the home screen; this
                                            // activity is not finished and remains in the task,
                                            // and onResume shows the alert again on return.
                                            alert.dismiss();
                                            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(home);
                                        }
                                    })
                            .setNegativeButton(
                                    XDHelper.getStringByLanguage(PermissionsActivityLauncher.this, "MESSAGE_UPDATE_CANCEL", language),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    })
                            .create();
                    confirmDialog.show();
                    isBack= true;
                }
            }
            return isBack;
        }

    };

    /**
     * 回调权限检测的结果
     * requestCode 请求程序的code
     * permissions 请求的权限（多个时为数组）
     * grantResults 请求权限的结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An interrupted request gives empty arrays, which hasAllPermissionsGranted counts as not
        // granted.
        if (requestCode == PERMISSION_REQUESR_CODE && hasAllPermissionsGranted(grantResults)) {
            LogUtil.d(TAG, "onRequestPermissionsResult: allPermissionsGranted");
            isRequireCheck = true;
            allPermissionsGranted();
        } else {
            LogUtil.d(TAG, "onRequestPermissionsResult: showMissingPermissionDialog");
            // Stops the onResume that follows the system prompt from showing the first-time alert
            // over the deny dialogs.
            isRequireCheck = false;
            boolean showMissDialog = true;
            // A retry is offered only if the system would still show its prompt for every
            // permission; one "don't ask again" means only the settings page can grant it.
            for (String permission:permissions) {
                if(!ActivityCompat.shouldShowRequestPermissionRationale(this,permission))
                    showMissDialog = false;
            }
            if(showMissDialog){
                showRepeatTipsDialog(new String[]{getPermission()});
            } else{
                showMissingPermissionDialog();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "权限结果来了1");
    }

    // 含有全部的权限
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // Returns false at the first PERMISSION_DENIED, and for no results at all.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }


    //默认勾选"不再提醒",弹框2--跳转到设置页面开启权限
    private void showMissingPermissionDialog() {
        // Shown when the system will no longer ask; the only way forward is the app settings page,
        // and every other choice ends the activity with RESULT_CANCELED.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                boolean isBack = false;
                // Back is taken only on key-up and not when the event was canceled, so one press
                // cancels once; cancel() then runs the cancel listener.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    LogUtil.d(TAG, "showMissingPermissionDialog -- on backpress");
                    arg0.cancel();
                    isBack = true;
                }
                return isBack;
            }

        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtil.d(TAG, "showMissingPermissionDialog -- on onCancel");
                // Cancellation is treated like the refuse button: cancelled result, then finish.
                setPermissionsDeny();
                finish();
            }
        });
        builder.setMessage(PermissionsTipsTxetMananger.getInstance(this).getOpenPermissionTipsByLanguage(language));

        // 拒绝, 退出应用
        builder.setNegativeButton(PermissionsTipsTxetMananger.getInstance(this).getCancleTextByLanguage(language),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        setPermissionsDeny();
                        LogUtil.d(TAG, "setResult() : 拒绝！设置页面");
                        finish();
                    }
                });

        builder.setPositiveButton(PermissionsTipsTxetMananger.getInstance(this).getSettingTextByLanguage(language),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        startAppSetting();
                        // The activity finishes right after opening settings, so returning from
                        // settings does not return to this dialog.
                        finish();
                    }
                });

        // Touches outside the dialog do nothing; only the buttons or the back key handled above
        // close it.
        builder.setCancelable(false);
        builder.show();
    }
    //首次拒绝  弹框3--第二次需要重新申请权限
    /**
     * 弹出重复提示权限的对话框（首次）
     */
    private void showRepeatTipsDialog(final String[] checkPermissions) {
        // Shown after a plain denial: the positive button asks the system again, and that answer
        // returns to onRequestPermissionsResult, which may show this dialog or the settings dialog
        // again.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                boolean backpress = false;
                // Same back-key rule as the settings dialog: one key-up that was not canceled
                // turns into a cancel.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    LogUtil.d(TAG, "showRepeatTipsDialog -- on backpress");
                    arg0.cancel();
                    backpress = true;

                }
                return backpress;
            }

        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtil.d(TAG, "showRepeatTipsDialog -- on onCancel");
                setPermissionsDeny();
                finish();
            }
        });
        builder.setMessage(PermissionsTipsTxetMananger.getInstance(this).getNoPermissionsAlertTextByLanguage(language));

        // 拒绝, 退出应用
        builder.setNegativeButton(PermissionsTipsTxetMananger.getInstance(this).getCancleTextByLanguage(language),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        setPermissionsDeny();
                        LogUtil.d(TAG, "setResult() : 拒绝！");
                        finish();
                    }
                });

        builder.setPositiveButton(PermissionsTipsTxetMananger.getInstance(this).getPermissionsTextByLanguage(language),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes on the click; the activity stays open while the system
                        // prompt is up.
                        requestPermission(checkPermissions);
                    }
                });

        builder.setCancelable(false);
        builder.show();
    }
    // 启动应用的设置页面
    private void startAppSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI points the settings screen at this app's own details page.
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

}
