/*
 * Runs app-wide startup. onCreate first publishes the application Context through AndroidFactory.
 * It then does the rest of the setup only when the current process name matches the main process,
 * so any other process of the app skips it. getCurProcessName finds that name by matching this
 * process's pid against the running processes that ActivityManager reports.
 */
package smc.ng;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import cn.sharesdk.framework.ShareSDK;

import com.yixia.camera.VCamera;

import smc.ng.activity.camera.service.AssertService;
import smc.ng.data.Public;
import smc.ng.data.manager.UserManager;

public class MyApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();

        Context context = getApplicationContext();
        // Set before the process check, so that code in every process of the app can read it from
        // AndroidFactory.
        AndroidFactory.setApplicationContext(context);

        // 只在主进程初始化
        String processName = getCurProcessName(context);
        // If getCurProcessName returns null, equals yields false and all the setup below is
        // skipped.
        if ("smc.ng.fristvideo".equals(processName)) {
            // 初始化正常字体大小
            Public.textSize_56pt=Public.getTextSize(context,0.05f);
            Public.textSize_30pt=Public.getTextSize(context,0.045f);
            Public.textSize_26pt=Public.getTextSize(context,0.038f);
            Public.textSize_24pt=Public.getTextSize(context,0.036f);
            Public.textSize_18pt=Public.getTextSize(context,0.025f);
            // 网络时间同步
            Public.networkTimeSynchronous();
            ShareSDK.initSDK(this);

            // 自动登录
            UserManager.getInstance().autologin(context);


            // 初始化小视频Sdk
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // 设置视频缓存路径
                VCamera.setVideoCachePath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data/" + getPackageName() + "/cache/camera/");
                // 开启调试模式
                VCamera.setDebugMode(true);
                // 初始化拍摄SDK
                VCamera.initialize(this , 600);

                // 拷贝资源
                Intent intent = new Intent(this , AssertService.class);
                // The asset-copy service starts only after VCamera.initialize, and only when
                // external storage is mounted.
                startService(intent);

            }

        }
    }

    public static String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {

            // Returns the first entry whose pid equals this process's pid; if none matches, the
            // loop ends and null is returned.
            if (appProcess.pid == pid) {

                return appProcess.processName;
            }
        }
        return null;
    }


}
