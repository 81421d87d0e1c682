/*
 * Sets up the application process at startup. Every process clears old app data once, installs
 * LeakCanary and prepares a crash directory. Only the main process then registers models, routes
 * events and configures push, scanning, analytics, sharing and the downloader. Session, push
 * service and map SDK setup run in every process. The companion object holds process-wide state
 * that other code reads. MultiDex is installed in attachBaseContext, which runs before onCreate,
 * so extra dex classes are loadable by the time onCreate uses the libraries.
 */
package mail139.launcher.application

import android.content.Context
import android.os.Process
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication

import cn.evledex.push.PushInitializer
import cn.evledex.downloaderutils.library.DownloaderUtils
import cn.evledex.downloaderutils.library.connection.ConnectionConfiguration
import cn.evledex.downloaderutils.library.utils.DownloadLog
import cn.evledex.pns.sdk.PushManager

import com.baidu.mapapi.SDKInitializer
import com.chinaMobile.smsmm.MobileAgent
import com.cmcc.sso.sdk.util.LogUtil
import com.evledex.scanlib.sdk.ScanManager
import com.squareup.leakcanary.LeakCanary
import com.squareup.leakcanary.RefWatcher
import com.umeng.socialize.Config
import com.umeng.socialize.PlatformConfig

import event.ContextReceiver
import event.LaunchEventListener
import event.MainEventListener
import event.base.DefaultEventRouter

import ezy.boost.update.UpdateManager

import java.net.Proxy

import mail139.launcher.model.base.manager.ModelManager
import mail139.launcher.model.folder.FolderModel
import mail139.launcher.model.folder.LoginModel
import mail139.launcher.model.folder.MainModel
import mail139.launcher.utils.AppInfo
import mail139.launcher.utils.AppSession
import mail139.launcher.utils.DataCleaner
import mail139.launcher.utils.FileUtils
import mail139.launcher.utils.Logger
import mail139.launcher.utils.Preferences
import mail139.launcher.utils.ProcessUtils

open class MailLauncherApplication:MultiDexApplication(){
    private val TAG = "MailLauncherApplication"

    /**
     * Runs when the instance is constructed, before attachBaseContext and onCreate, so
     * globalContext is already set for everything initialized later in this process.
     */
    init {
        globalContext = this
    }

    override fun onCreate() {
        super.onCreate()
        ///clear old data
        val isClean = Preferences.getInstance().getBoolean("key_finish_clear_old_data_300", false)
        // The persisted flag is written only after clearAppData returns, whatever result is
        // logged. If the process dies during the cleanup, it runs again on the next start.
        if(isClean.not()) {
            val clearApp = DataCleaner.clearAppData(this, arrayOf(""))
            Logger.info(TAG, ">>>>>clean app data result = $clearApp<<<<<<")
            Preferences.getInstance().putBoolean("key_finish_clear_old_data_300", true)
        }

        ///安装内存泄露捕获工具
        refWatcher = LeakCanary.install(this)
        // Set to true on every start of every process; other code reads and may change it through
        // the companion object.
        needBindPush = true

        //初始化Crash目录
        var initResult = false
        // getExternalFilesDir returns null when external storage is unavailable. In that case the
        // single-argument initCrashDir overload is used instead of a path built as the files
        // directory, SEPARATOR, "crash", SEPARATOR.
        val absolutePath = this.getExternalFilesDir(null)?.absolutePath
        if (absolutePath != null){
            val filePath = absolutePath + FileUtils.SEPARATOR + "crash" + FileUtils.SEPARATOR
            initResult = FileUtils.initCrashDir(this,filePath)
        }else{
            initResult = FileUtils.initCrashDir(this)
        }
        // A failed crash directory is only logged; startup continues.
        if(initResult.not())
            Logger.error(TAG,">>>>>init crash failed<<<<<")

        ///判断是否处于主进程,如果是, 进行工具组件初始化
        val processName = ProcessUtils.getProcessName(this, Process.myPid())
        val mainProcessName = AppInfo.getMainProcessName(this)
        // Other processes of the app also create this class. This block runs only when the current
        // process name equals the main process name, and a null process name never matches.
        if(mainProcessName.equals(processName)) {
            //升级日志开关
            UpdateManager.setDebuggable(false)
            //初始化推送
            PushInitializer.getInstance().init(this)
            //注册任务处理中心（model）
            ModelManager.getInstance().register(this, MainModel::class.java, "main_mode")
            ModelManager.getInstance().register(this, LoginModel::class.java, "login_model")
            // Models are registered before the router below. Route 0 gets ModelManager's consumer
            // factory and MainEventListener, and route 1 gets ContextReceiver's factory and
            // LaunchEventListener.
            ModelManager.getInstance().register(this, FolderModel::class.java,"folder_model")
            //注册消息中心（event）
            DefaultEventRouter.getRegistry().registerConsumerFactory(0, ModelManager.getConsumerFactory())
                .registerProcessor(0, MainEventListener())
                .registerConsumerFactory(1, ContextReceiver.getConsumerFactory())
                .registerProcessor(1, LaunchEventListener())

            //初始化扫描
            ScanManager.getInstance(this).init()
            ScanManager.getInstance(this).setDebugMode(false)
            //MobileAgent初始化,参数1：context  参数2：appKey  参数3：channel
            MobileAgent.init(this, AppInfo.getMetaData(this, "MOBILE_APPKEY"), AppInfo.getMetaData(this, "UMENG_CHANNEL"))
            //设置日志信息打印 true 为开启日志
            MobileAgent.setDebug(false)

            MobileAgent.setAutoListenCrash(false)

            //umeng 分享登录
            PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET")
            PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY")
            Config.DEBUG = false
            //日志开关
            DownloaderUtils.setLog(false)
            // Downloader logging is switched off both through the setter and through the static
            // flag.
            DownloadLog.NEED_LOG = false // debug downloader log
            // Proxy.NO_PROXY makes downloads bypass any system proxy; the two 30000 values go to
            // the connection configuration.
            DownloaderUtils.setupOnApplicationOnCreate(this, ConnectionConfiguration(Proxy.NO_PROXY, 30000, 30000))
            // Unlike the libraries above, LogUtil logging is switched on.
            LogUtil.enableLog()
        }
        //初始化session
        AppSession.getInstance().init(this)

        //初始化推送服务
        PushManager.getInstance(this).init()
        // Unlike PushInitializer, which only runs in the main process, this push service is
        // initialized in every process.
        PushManager.getInstance(this).setDebugMode(false)
        SDKInitializer.initialize(getApplicationContext())
    }

    /**
     * Static state is kept per process, so each process of the app has its own copies.
     */
    companion object {
        var globalContext:Context? = null
            /**
             * Only this class can assign globalContext, while refWatcher and needBindPush can be
             * written from anywhere.
             */
            private set
        var refWatcher :RefWatcher? = null
        var needBindPush:Boolean = false
    }

    /**
     * The platform does not call onTerminate on real devices, so these resets cannot be relied on
     * for cleanup.
     */
    override fun onTerminate() {
        globalContext = null
        refWatcher = null
        super.onTerminate()
    }

    /**
     * Calls super first so the base context exists before MultiDex.install uses it.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        //分包
        MultiDex.install(this)
    }
}
