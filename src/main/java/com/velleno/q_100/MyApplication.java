/*
 * Sets up process-wide state when the application starts. The messaging API and crash reporting
 * are set up in every process. Device connection, image loading, account constants, sharing, the
 * native video protocol and the MP4 converter are set up only in the process whose name matches
 * the package. The instance initializer sets share-platform keys at construction, so they are in
 * place before onCreate runs. onTerminate looks up the same process entry to release device
 * resources, and a static helper switches an activity's full-screen flags.
 */
package com.velleno.q_100;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.echosoft.core.Mp4V2Converter;
import com.echosoft.erp.constants.ErpConstants;
import com.echosoft.gcd10000.core.ReceiveSettingListener;
import com.echosoft.gcd10000.core.SettingListenerByProcotol;
import com.echosoft.gcd10000.core.global.ConstantsCore;
import com.echosoft.gcd10000.core.global.DevicesManage;
import com.echosoft.gcd10000.core.global.DevicesOperate;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.p2p.protocol.Protocol_APIs;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tutk.IOTC.Camera;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.velleno.q_100.util.LogManager;

import java.io.File;
import java.util.List;

/**
 * 应用程序入口类
 */
public class MyApplication extends Application {
    /**
     * Assigned in onCreate; until then other code reading it sees null.
     */
    public static MyApplication app;
    /**
     * Holds this process's id so onCreate and onTerminate can find their own entry in the
     * running-process list and read its name.
     */
    private int pid = 0;
    //微信
    public static IWXAPI api;
    /**
     * The same id is passed both to the share-platform config and to createWXAPI and registerApp,
     * so all three must agree.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";//微信APPID



    {
        //QQ
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        //微信
        PlatformConfig.setWeixin(APP_ID, "YOUR_WECHAT_APP_SECRET");
        //Twitter
        PlatformConfig.setTwitter("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
    }

    /**
     * Runs before the main-process check, so every process of the app gets its own api object.
     */
    private void regToWx() {
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        regToWx();
        pid = android.os.Process.myPid();
        // Must be set before initializePPCS and initializeProtocol, which pass app to listener
        // factories; set later, they would receive null.
        app = this;
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // 获取当前包名
        String packageName = getPackageName();
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        // With no process list, onCreate returns before any main-process setup, so devices, image
        // loader, protocol and converter stay uninitialised.
        if (processInfos == null || processInfos.isEmpty()) {
            return;
        }
        // 只在主进程中初始化
        for (ActivityManager.RunningAppProcessInfo process : processInfos) {
            // Entries for other processes are ignored; only the entry with this pid decides
            // whether setup runs.
            if (process.pid != pid) {
                continue;
            }
            // Compared ignoring case; a secondary process named package plus a suffix, such as
            // package + ":Deamon_Service", fails this test and skips all setup below.
            if (process.processName.equalsIgnoreCase(packageName)) {
                initializePPCS();
                initImageLoader(this);
                initEcho();
                //umeng
                UMShareAPI.get(this);
                Config.DEBUG = true;
                initializeProtocol(); //开启协议并设置协议回调
                // The status code from the converter is only logged; setup continues whatever it
                // returns.
                int rec = Mp4V2Converter.initialize();
                LogManager.e("mp4:", "" + rec);
            }
        }

    }

    /**
     * 初始化pps连接库
     */
    private void initializePPCS() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is the per-app heap limit in megabytes. At 256 or more, both limits are
        // ten times larger: 6553600 and 1048576 instead of 655360 and 102400. A device reporting
        // 192 takes the smaller pair.
        if (manager.getMemoryClass() >= 256) {
            ConstantsCore.lMaxVideoBuff = 6553600;
            ConstantsCore.lMaxMemory = 1048576;
        } else {
            ConstantsCore.lMaxVideoBuff = 655360;
            ConstantsCore.lMaxMemory = 102400;
        }
        LogManager.e("MyApplication", "APP正常使用内存大小->" + manager.getMemoryClass());
        LogManager.e("MyApplication", "APP开启largeHeap内存大小->" + manager.getLargeMemoryClass());

        // The device manager is initialised first, then the operate singleton gets a listener
        // built from app, which is why app is assigned earlier in onCreate.
        DevicesManage.getInstance().initAll();
        // 设置设备回调句柄
        DevicesOperate.getInstance().setCallBack(ReceiveSettingListener.getInstance(app));
    }

    /**
     * 初始化图片加载类
     *
     * @param context
     */
    private void initImageLoader(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pictures_no) // 设置图片下载期间显示的图片
                .showImageOnFail(R.drawable.pictures_no) // 设置图片加载或解码过程中发生错误显示的图片
                .resetViewBeforeLoading(false)  // default 设置图片在下载前是否重置，复位
                .delayBeforeLoading(0)
                .cacheInMemory(true) // default 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // default 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // default
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // default 设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565) // default 设置图片的解码类型//
                .displayer(new SimpleBitmapDisplayer()) // default 还可以设置圆角图片
                .handler(new Handler()) // default

                .build();

        // 有外部缓存目录时使用外部缓存目录，否则使用应用内部缓存目录
        ImageLoaderConfiguration config = null;
        // getExternalCacheDir returns null when external storage is unavailable; the else branch
        // then uses the internal cache directory. The two builders differ only in the disk cache
        // directory.
        if (getApplicationContext().getExternalCacheDir() != null) {
            config = new ImageLoaderConfiguration.Builder(context)
                    .memoryCacheExtraOptions(480, 800) // 保存到内存的图片最大尺寸
                    .diskCacheExtraOptions(480, 800, null) // 保存到sdcard里的图片最大尺寸
                    .threadPoolSize(3) // default
                    .threadPriority(Thread.NORM_PRIORITY - 1)
                    .tasksProcessingOrder(QueueProcessingType.FIFO) // default
                    .denyCacheImageMultipleSizesInMemory()
                    // 同一URL不同尺寸的图片在内存中只缓存一份
                    .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                    .memoryCacheSize(2 * 1024 * 1024)
                    .memoryCacheSizePercentage(13)
                    .diskCache(new UnlimitedDiscCache(getApplicationContext().getExternalCacheDir()))
                    .diskCacheSize(50 * 1024 * 1024)
                    .diskCacheFileCount(100) // 可以缓存的文件数量
                    .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                    .imageDownloader(new BaseImageDownloader(context)) // default
                    .imageDecoder(new BaseImageDecoder(true))
                    .defaultDisplayImageOptions(defaultOptions)
                    .writeDebugLogs()
                    .build();
        } else {
            // The internal cache directory is created if absent, so the disk cache has a place to
            // write.
            File cacheFile = getApplicationContext().getCacheDir();
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            }
            config = new ImageLoaderConfiguration.Builder(context)
                    .memoryCacheExtraOptions(480, 800) // 保存到内存的图片最大尺寸
                    .diskCacheExtraOptions(480, 800, null).threadPoolSize(3) // default
                    .threadPriority(Thread.NORM_PRIORITY - 1)
                    .tasksProcessingOrder(QueueProcessingType.FIFO) // default
                    .denyCacheImageMultipleSizesInMemory()
                    // 同一URL不同尺寸的图片在内存中只缓存一份
                    .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                    .memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
                    .diskCache(new UnlimitedDiscCache(cacheFile))
                    .diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100) // 可以缓存的文件数量
                    .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                    .imageDownloader(new BaseImageDownloader(context)) // default
                    .imageDecoder(new BaseImageDecoder(true))
                    .defaultDisplayImageOptions(defaultOptions)
                    .writeDebugLogs()
                    .build();
        }

        // 全局初始化此配置
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Repeats onCreate's process lookup. The platform calls onTerminate only in emulated
        // process environments, not on production devices, so this release step does not run
        // there.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos == null || processInfos.isEmpty()) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo process : processInfos) {
            if (process.pid != pid) {
                continue;
            }
            //释放设备资源
            if (process.processName.equals(getPackageName())) {
                // Device resources are released first, then the camera library is uninitialised.
                DevicesManage.getInstance().deinitAll();
                Camera.uninit();
                LogManager.e("p6spro", "onTerminate");
            } else if (process.processName.equals(getPackageName() + ":Deamon_Service")) {

            }
        }
    }

    /**
     * 全屏模式
     *
     * @param isFlag(true:进入全屏, false:退出全屏)
     */
    public static final void showOrHideFullScreen(Activity activity, boolean isFlag) {
        // true sets the FLAG_FULLSCREEN bit and low-profile system UI. false clears only that bit
        // by ANDing with its complement, so other window flags are kept.
        if (isFlag) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            lp.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            // 设置当前窗体
            activity.getWindow().setAttributes(lp);
        } else {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            lp.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE;
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * 初始化协议
     */
    private void initializeProtocol() {
        // The first reference to Protocol_APIs runs its static block, which loads the two native
        // libraries before this start call. The start result is not checked, and the protocol
        // listener is registered afterwards.
        Protocol_APIs.videoNetClientStart();
        DevicesManage.getInstance().setCallBackByProtocol(SettingListenerByProcotol.getInstance(app));
    }

    private void initEcho() {
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data; the constants then keep
            // their previous values.
            if (appInfo != null && appInfo.metaData != null)
            {
                ErpConstants.ECHOSOFT_APPKEY = appInfo.metaData.getString("ECHOSOFT_APPKEY");
                ErpConstants.ECHOSOFT_USERNAME = appInfo.metaData.getString("ECHOSOFT_USERNAME");//user account
                // The password is read with get and String.valueOf, so a numeric manifest value,
                // stored as an Integer, becomes text; 123456 gives "123456", where getString would
                // return null. A missing key gives the string "null".
                ErpConstants.ECHOSOFT_PASSWORD = String.valueOf(appInfo.metaData.get("ECHOSOFT_PASSWORD"));//user pwd
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package is not expected to fail; if it does, the stack
            // trace is printed and the constants are left unchanged.
            e.printStackTrace();
        }
    }
}
