/*
 * Splash screen that waits about three seconds, then opens MainActivity if a profile is cached,
 * otherwise GuideActivity while "needGuide" is true and StartActivity after that. On API 23 and
 * above, onResume checks five runtime permissions and, if any is missing, requests all of them;
 * navigation is then scheduled from the permission result, shortened by the time already spent on
 * screen. permissionRequested stops the request from repeating while the dialog pauses and resumes
 * this screen, and splashPending lets navigation be scheduled at most once. Before scheduling, the
 * image and cache folders are created.
 */
package com.veldavio.campus.android.module.user.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.WindowManager;

import com.veldavio.campus.android.CampusApplication;
import com.veldavio.campus.android.R;
import com.veldavio.campus.android.module.MainActivity;
import com.veldavio.campus.android.module.user.model.entity.UserProfile;
import com.veldavio.campus.android.util.PreferenceUtil;
import com.veldavio.campus.android.util.ToastUtils;

import java.io.File;

/**
 * 欢迎界面
 */

public class WelcomeActivity extends Activity {

    private static final String TAG = WelcomeActivity.class.getSimpleName();
    /**
     * Set on every resume; the permission-result path measures elapsed splash time from the latest
     * value.
     */
    private long startTime;
    /**
     * 是否已请求权限
     */
    private boolean permissionRequested = false;
    /**
     * 是否还未安排跳转
     */
    private boolean splashPending = true;
    /**
     * Read once in onCreate; the navigation decision uses this snapshot even if the stored profile
     * changes later.
     */
    private UserProfile userProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        userProfile = PreferenceUtil.getInstance().getObject("userProfile",UserProfile.class);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        permissionRequested = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        // Starting the count here means a screen that returns from the background waits a full
        // three seconds again.
        startTime = System.currentTimeMillis();

        if (Build.VERSION.SDK_INT >= 23){
            // 从6.0系统开始 必须在运行时申请敏感权限, 就是需要在AndroidManifest.xml中写入的权限
            int writeStorageResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int cameraResult = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int readStorageResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int recordAudioResult = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            int callPhoneResult = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);


            if (writeStorageResult != PackageManager.PERMISSION_GRANTED
                    || cameraResult != PackageManager.PERMISSION_GRANTED
                    || readStorageResult != PackageManager.PERMISSION_GRANTED
                    || recordAudioResult != PackageManager.PERMISSION_GRANTED
                    || callPhoneResult != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 就申请全部权限
                String[] arrayPermissions = new String[]
                        {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.CALL_PHONE
                        };

                // Asked once per visit: the dialog's own pause and resume do not ask again, so a
                // refusal does not bring the dialog straight back. onStop clears the flag, so a
                // return from elsewhere, such as the system settings, asks or navigates anew.
                if (!permissionRequested) {
                    //申请权限
                    ActivityCompat.requestPermissions(this, arrayPermissions,1);
                    permissionRequested = true;
                }
            } else {

                // If a request was made during this visit, this branch does nothing; navigation
                // then comes from handlePermissionResult.
                if (!permissionRequested) {
                    //(api< 23就有存储权限 或者 api >=23已经获取权限了)直接创建图片文件夹
                    createDirs();

                    // Repeated resumes pass here, but only the first schedules navigation.
                    if (splashPending) {
                        navigateAfterDelay(3000);//3秒后跳转界面
                        splashPending = false;
                    }
                }
            }
        }else{
            //api< 23 不需要动态注册权限
            createDirs();

            if (splashPending) {
                navigateAfterDelay(3000); //3秒后跳转界面
                splashPending = false;
            }
        }
    }

    private void createDirs(){

        // The paths come from CampusApplication; mkdirs also creates missing parent folders, and
        // existing folders are left as they are.
        File imgFolder = new File(CampusApplication.imagesDir);
        if(!imgFolder.exists()){
            Log.d(TAG, "create image dir:"+CampusApplication.imagesDir);
            imgFolder.mkdirs();
        }

        File tempFolder = new File(CampusApplication.cacheDir);
        if(!tempFolder.exists()){
            tempFolder.mkdirs();
        }
    }

    /**
     * 发起授权请求后, 系统会弹出对话框, 让用户选择
     *
     * 接着会毁掉此方法, 告知用户是否同意授权:  PackageManager.PERMISSION_GRANTED 为同意, PERMISSION_DENIED 为不同意授权
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        handlePermissionResult(requestCode,grantResults);
    }

    private void handlePermissionResult(int requestCode, int[] grantResults) {
        // 1 matches the request code passed to requestPermissions. Only the first three results,
        // which are write storage, camera and read storage in request order, must be granted; the
        // audio and phone results do not block navigation. On a denial only a toast is shown and
        // no navigation is scheduled, so the splash stays.
        if (requestCode == 1) {
            // 通过 requestCode 来识别是否同一个请求, 勿忘
            if (grantResults != null && grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED ) {
                // 用户同意使用SD卡
                //创建文件夹
                createDirs();
                long currentTime = System.currentTimeMillis();
                if (splashPending) {
                    // Tops the wait up to three seconds: if 1200 ms have passed since startTime,
                    // delay is 3000 - 1200 = 1800; at 3000 ms or more it is 0.
                    long delay = currentTime - startTime>=3000?0:3000- (currentTime- startTime);
                    navigateAfterDelay(delay);//凑满3秒后跳转界面
                    splashPending = false;
                }

            }else {
                // 用户不同意, 向用户展示该权限作用
                ToastUtils.showShort(this,"无法获取SD卡权限, 请允许读写SD卡以保证功能正常");
            }
        }
    }

    /**
     * 欢迎页显示一定时长后跳转到相应的界面
     * @param delay
     */
    private void navigateAfterDelay(long delay){
        // Created from lifecycle and permission callbacks on the main thread, so the runnable also
        // runs there; each branch calls finish so the splash leaves the back stack.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (userProfile != null){
                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    // needGuide defaults to true, so a launch with no stored value and no profile
                    // shows the guide.
                    if (PreferenceUtil.getInstance().getBoolean("needGuide",true)) {
                        Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        Intent intent = new Intent(WelcomeActivity.this, StartActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        },delay);
    }

}
