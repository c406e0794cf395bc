/*
 * Hosts the services and broadcast receivers of a loaded plugin APK inside this real Android
 * service, and answers cross-process Messenger requests. Start, bind and whole-stop requests are
 * queued as tasks on this service's handler rather than run at once. Each plugin service class
 * gets one ServiceRecord, created on first use and destroyed only when its start count is at most
 * zero and no client is bound. apkInfo must be set through loadApk or setApkInfo before any plugin
 * service or receiver is touched. The ApkInfo load and launch callbacks drive a one-time
 * launch-time measurement.
 */
package com.renrivik.mpkrunner;

import android.app.ActivityThread;
import android.app.Application;
import android.app.IActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.Toast;

import app.hook.LocationContextWrapper;
import com.renrivik.mpkrunner.tracker.DataPointReporter;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 托管插件APK中的Service(启动/绑定/停止)与广播, 并处理多进程消息, 详见:{@link #handleMessage(Message)}.
 */
public class ManagerService extends Service implements Handler.Callback, ApkLoadListener {
    /**
     * These are the actions onStartCommand accepts; INTENT_KEY_APKPATH names the extra that
     * carries the path for INTENT_ACTION_LOADAPK.
     */
    public static final String  INTENT_ACTION_LOADAPK = "loadApk";
    public static final String  INTENT_ACTION_START = "handleStartService";
    public static final String  INTENT_ACTION_BROADCAST = "com.example.apkrunner.broadcast";
    public static final String  INTENT_KEY_APKPATH = "apkPath";

    /**
     * Static and shared by all instances: it maps the MessengerFetcher key to the provider that
     * onBind consults.
     */
    private static final HashMap messengerProviders = new HashMap();
    /**
     * Set in onCreate and cleared nowhere here, so getInstance returns null until the first
     * onCreate.
     */
    private static ManagerService instance;

    /**
     * The current plugin, null until loadApk or setApkInfo runs; most paths below use it without a
     * null check.
     */
    private ApkInfo             apkInfo;
    // className -> ServiceRecord
    private final HashMap       services = new HashMap();
    // bound client key -> ServiceRecord
    private final HashMap       boundClients = new HashMap();

    /**
     * Returned for single-process binds, while the messenger below serves multi-process ones.
     */
    private final IBinder       binder = new LocalBinder(this);
    /**
     * Posted tasks and incoming Messenger messages both run on this handler's thread; messages
     * reach handleMessage.
     */
    private final Handler       handler = new Handler(this);
    private final Messenger     messenger = new Messenger(handler);
    /**
     * loadTime holds the start timestamp between onLoad and onLoadFinish, then the load duration,
     * then -1 once the launch time has been reported.
     */
    private long                loadTime = 0;
    private long                launchStartTime = 0;

    public ManagerService() { }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        QlLogger.debug("ManagerService", "onStartCommand( "+ intent+ ", flags="+ flags+ ", startId="+ startId);
        if (intent == null) {
            // Without an intent there is nothing to run, so the system is told not to recreate the
            // service.
            return START_NOT_STICKY;
        } else {
            return handleCommand(intent, startId);
        }
    }
    
    // handle start command
    private int handleCommand(Intent intent, int startId) {
        String action = intent.getAction();
        // Each handled branch calls stopSelf(startId), which stops this service only if no newer
        // start request has arrived; unknown actions are ignored.
        if (INTENT_ACTION_START.equals(action)) {
            // The plugin's own intent is wrapped in the extra "intent"; starting it is only queued
            // here.
            Intent origIntent = intent.getParcelableExtra("intent");
            doStartService(origIntent);
            stopSelf(startId);
        } else if (INTENT_ACTION_BROADCAST.equals(action)) {
            try {
                // A fresh receiver is built from the plugin class loader for every broadcast and
                // called synchronously with a wrapped context. Any failure, including a missing
                // extra, is printed and then stopSelf still runs.
                Intent qlIntent = intent.getParcelableExtra("ql_intent");
                ComponentName comp = qlIntent.getComponent();
                BroadcastReceiver receiver = (BroadcastReceiver) this.apkInfo.loadClass(comp.getClassName()).newInstance();
                Context context = ContextHelper.resolve(this.getApplication().getBaseContext());
                LocationContextWrapper wrapper = new LocationContextWrapper(context);
                receiver.onReceive(wrapper, qlIntent);
                stopSelf(startId);
            } catch (Exception e) {
                e.printStackTrace();
                stopSelf(startId);
            }
        } else if (INTENT_ACTION_LOADAPK.equals(action)){
            String apkPath = intent.getStringExtra(INTENT_KEY_APKPATH);
            // Loads the APK at the path from the apkPath extra, or reuses it, and makes it the
            // current one.
            loadApk(apkPath);
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }
    
    // =====处理绑定SERVICE START=====
    public void doBindService(Intent intent, Object key) {
        // The key identifies the client; doUnbindService later uses it to find the record.
        handler.post(new BindServiceTask(this, intent, key));
    }
       
    public void doStartService(Intent intent) {
        handler.post(new StartServiceTask(this, intent));
    }
    
    /**
     * Undoes one start. The count drops by one, and the service is destroyed only if no start
     * remains and no client is bound; with create false, an unknown class is ignored.
     */
    public void doStopService(ComponentName name, int startId) {
        String className = name.getClassName();
        ServiceRecord record = this.getOrCreateService(className, false);
        if (record != null) {
            QlLogger.debug("ManagerService", "stop service "+ name);
            --record.refCount;
            if (record.refCount <= 0 && record.boundClients.size() == 0) {
                this.destroyService(record);
            }
        }
    }
    
    public void doStopWholeService(ComponentName name) {
        // Drops all starts at once, but the service is still destroyed only after every bound
        // client has left.
        handler.post(new StopServiceTask(this, name));
    }
    
    /**
     * Returns false for a key that is not bound. The key is removed from both the record and the
     * service-wide map so the two stay consistent.
     */
    public boolean doUnbindService(Object key) {
        boolean result = false;
        ServiceRecord record = (ServiceRecord) boundClients.get(key);
        if (record != null) {
            record.boundClients.remove(key);
            boundClients.remove(key);
            if (record.refCount <= 0 && record.boundClients.size() == 0) {
                destroyService(record);
            }
            result = true;
        }
        return result;
    }
    
    public IActivityManager getActivityManager() {
        // These three read private fields of android.app.Service on this real service by
        // reflection, so that plugin services can be attached with the same thread, token and
        // activity manager; each returns null if its field cannot be read.
        return (IActivityManager) getServiceField("mActivityManager");
    }
    
    public ActivityThread getActivityThread() {
        return (ActivityThread) getServiceField("mThread");
    }
    
    public IBinder getToken() {
        return (IBinder) getServiceField("mToken");
    }
    
    /**
     * The plugin service is created on first use. onBind runs once per record and its binder is
     * cached, so later clients share it; binding a key that is already bound does nothing.
     */
    public void handleBindService(Intent intent, Object key) {
        ComponentName comp = intent.getComponent();
        String className = comp.getClassName();
        ServiceRecord record = this.getOrCreateService(className, true);
        if (record != null) {
            QlLogger.debug("ManagerService", "bind service "+ comp +", "+ key);
            if(boundClients.get(key) == record || record.boundClients.contains(key)) { // already bound
                return;
            }

            if (record.binder == null) {
                QlLogger.info("ManagerService", ">>> call onBind on "+ comp.getClassName());
                record.binder = record.service.onBind(intent);
                QlLogger.info("ManagerService", "binder="+ record.binder +" <<<");
            }
            HandlerProvider.connect(key, comp, record.binder);
            record.boundClients.add(key);
            boundClients.put(key, record);
        }
    }
    
    public void handleStartService(Intent intent) {
        ComponentName component = intent.getComponent();
        String className = component.getClassName();
        ServiceRecord record = this.getOrCreateService(className, true);
        if (record != null) {
            // The extras are read with the plugin's class loader so that plugin Parcelables can be
            // unpacked.
            intent.setExtrasClassLoader(record.service.getClassLoader());
            QlLogger.info("ManagerService", ">>> call onStartCommand on "+ component.getClassName() +", startId="+ record.startId);
            // startId counts per record, so the first start of a new service passes 1, leaves
            // startId at 2 and refCount at 1.
            int ret = record.service.onStartCommand(intent, 0, record.startId++);
            QlLogger.info("ManagerService", "start ret="+ ret +" <<<");
            ++record.refCount;
        }
    }
    
    public void handleStopWholeService(ComponentName name) {
        String className = name.getClassName();
        ServiceRecord record = this.getOrCreateService(className, false);
        if (record != null) {
            QlLogger.debug("ManagerService", "stop service "+ name);
            // With the count forced to zero, the last doUnbindService on this record will destroy
            // it.
            record.refCount = 0;
            if (record.boundClients.size() == 0) {
                this.destroyService(record);
            }
        }
    }
    
    /**
     * Looks up the record by class name. With create true, a missing service is instantiated from
     * the plugin loader, attached, given onCreate and only then stored, so a service whose setup
     * throws is never recorded and the caller gets null. The services lock is held across
     * onCreate.
     */
    private ServiceRecord getOrCreateService(String className, boolean create) {
        ServiceRecord record;
        synchronized(services) {
            record = (ServiceRecord) services.get(className);
            if (record == null && create) {
                try {
                    record = new ServiceRecord();
                    record.service = (Service) apkInfo.loadClass(className).newInstance();
                    try {
                        // Because createPackageContext is overridden below, the plugin service's
                        // base context is the plugin Application's base context wrapped in a
                        // LocationContextWrapper.
                        record.service.attach(
                                new LocationContextWrapper(createPackageContext(apkInfo.getPackageName(), Context.CONTEXT_INCLUDE_CODE)),
                                getActivityThread(),
                                className,
                                getToken(),
                                apkInfo.getApplication(),
                                getActivityManager()
                                );
                    } catch (PackageManager.NameNotFoundException e) {
                        // This lands in the outer catch, so the caller just sees null.
                        throw new RuntimeException("attach service fail! " + e.getMessage());
                    }
                    record.service.onCreate();
                    
                    record.className = className;
                    services.put(className, record);
                } catch (Exception e) {
                    e.printStackTrace();
                    record = null;
                }
            }
        }
        return record;
    }
    
    /**
     * The loaded game is not installed, so its package context is its Application's base context
     * (the game's package and class loader); other packages are asked of the system.
     */
    @Override
    public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
        if (apkInfo != null && packageName.equals(apkInfo.getPackageName())) {
            return apkInfo.getApplication().getBaseContext();
        }
        return super.createPackageContext(packageName, flags);
    }

    /**
     * Any reflection failure is swallowed and yields null.
     */
    private Object getServiceField(String name) {
        Object result = null;
        try {
            Field field = Service.class.getDeclaredField(name);
            field.setAccessible(true);
            result = field.get(this);
        } catch (Exception e) {
        }
        return result;
    }
    
    private void destroyService(ServiceRecord record) {
        QlLogger.info("ManagerService", "destroy service " + record.className);
        // onDestroy runs outside the lock; only the removal from the map is synchronized.
        record.service.onDestroy();
        synchronized(services) {
            services.remove(record.className);
        }
    }
    // =====处理绑定SERVICE END=====
    
    
    // =====处理消息 START=====
    private boolean sendReply(Messenger toMessenger, int what, int arg1, int arg2, Bundle data) {
        // Returns false when there is no reply target or when the send throws RemoteException.
        if (toMessenger == null) {
            QlLogger.error("ManagerService", "who am I talking with? remote lost!");
            return false;
        }

        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = 0;
        msg.obj = null;
        // replyTo carries this service's messenger so the peer can send follow-up messages here.
        msg.replyTo = this.messenger;

        try {
            toMessenger.send(msg);
            return true;
        } catch (RemoteException e) {
        }
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Bundle data = null;
        switch (msg.what) {
        case 4097: // 初始化
            ApkRunner.setCurrentProcIndex(msg.arg1);
            sendReply(msg.replyTo, msg.what, android.os.Process.myPid(), 0, data);
            break;
        case 4113:
            data = (Bundle) msg.obj;
            // A missing Bundle is fatal, and the exception propagates out of the handler.
            if (data == null) {
                throw new RuntimeException("who eat my cake? remote data lost!");
            }

            String apkPath = data.getString("apkPath");
            loadApk(apkPath);
            apkInfo.launch();
            break;
        case 4114:
            break;
        case 4115: // 缺省的启动
            // apkInfo must already be set, for example by an earlier 4113 or loadApk.
            apkInfo.launch();
            sendReply(msg.replyTo, msg.what, 0, 0, data);
            break;
        case 4116: // 进程退出
            QlLogger.info("ManagerService", "byby!");
            break;
        default:
            return false;
        }
        return true;
    }
    // =====处理消息 END=====
    
    
    public void loadApk(String apkPath) {
        // This service is passed as the load listener, then registered with the ApkInfo and marked
        // as the currently running APK.
        apkInfo = ApkRunner.getApkInfo(this, apkPath, this);
        apkInfo.setManagerService(this);
        ApkRunner.setCurrentRunning(apkInfo);
    }
    
    // =====处理Apk回调 START=====
    @Override
    public void onLoad(ApkInfo info) {
        // Both timers start here; onLaunch may restart launchStartTime later.
        loadTime = System.currentTimeMillis();
        launchStartTime = System.currentTimeMillis();
        DataPointReporter.reportBlank();
    }

    @Override
    public void onLoadFinish(ApkInfo info) {
        loadTime = System.currentTimeMillis() - loadTime;
        QlLogger.debug("ManagerService", "load useTime=" + loadTime);
    }

    @Override
    public void onApplicationCreate(ApkInfo info, Application app) {
    }

    @Override
    public void onLaunch(ApkInfo info) {
        launchStartTime = System.currentTimeMillis();
    }

    @Override
    public void onLaunchFinish(ApkInfo info) {
        // Reports only once. The total is the load duration plus the time since onLaunch, so a
        // load of 800 ms and a launch of 1200 ms give 2000; loadTime then becomes -1 and later
        // launches report nothing.
        if (this.loadTime != -1) {
            int tm = (int) (loadTime + System.currentTimeMillis() - launchStartTime);
            if (QlLogger.enabled) {
                Toast.makeText(this, "启动耗时：" + tm, Toast.LENGTH_LONG).show();
            }
            QlLogger.debug("ManagerService", "launch useTime=" + tm);
            DataPointReporter.reportValue(tm);
            this.loadTime = -1;
        }
    }
    // =====处理Apk回调 END=====
    
    @Override
    public IBinder onBind(Intent intent) {
        QlLogger.info("ManagerService", "onBind "+ intent);
        // A multi-process bind with a MessengerFetcher key gets the registered provider's
        // messenger, one without a key gets this service's own messenger, and any other bind gets
        // the local binder.
        if(intent.getBooleanExtra("mutilproc", false)) {
            String key = intent.getStringExtra("MessengerFetcher");
            if(key != null) {
                MessengerProvider provider = (MessengerProvider) messengerProviders.get(key);
                return provider.getMessenger(intent).getBinder();
            } else {
                return messenger.getBinder();
            }
        } else {
            return this.binder;
        }
    }
    
    @Override
    public void onCreate() {
        QlLogger.info("ManagerService", "onCreate");
        instance = this;
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        QlLogger.info("ManagerService", "onDestroy");
        // Every hosted plugin service gets onDestroy before the map is cleared, whatever its start
        // count or bound clients.
        if (services.size() > 0) {
            synchronized(services) {
                for(Object e : services.entrySet()) {
                    ((ServiceRecord) ((Map.Entry) e).getValue()).service.onDestroy();
                }
                services.clear();
            }
        }
        super.onDestroy();
    }
    
    public static ManagerService getInstance() {
        return instance;
    }
        
    public static void regMessenger(String key, MessengerProvider fetcher) {
        // Providers stay registered for the life of the process; a second call with the same key
        // replaces the first.
        messengerProviders.put(key, fetcher);
    }

    public void setApkInfo(ApkInfo info) {
        // Sets the plugin without the ApkRunner registration that loadApk performs.
        this.apkInfo = info;
    }
}
