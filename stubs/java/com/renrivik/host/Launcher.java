package com.renrivik.host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.renrivik.hsy.core.sdk.SdkManager;
import com.renrivik.mpkrunner.ApkInfo;
import com.renrivik.mpkrunner.ApkRunner;
import com.renrivik.mpkrunner.ContextHolder;
import com.renrivik.mpkrunner.ManagerService;
import com.renrivik.mpkrunner.HandlerProvider;
import com.renrivik.stub.SdkServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.URI;

import static org.robolectric.Shadows.shadowOf;

/**
 * STAND-IN for the Android host: starts the runner in Robolectric, which creates RunnerApplication
 * from the manifest. It does only the host's part: the device state the runner reads (external
 * storage mounted, free space), the stub SDK server on loopback, creating the service or activity
 * the runner binds or starts, running the main looper, and printing what happened. The runner's
 * APK (target/android/runner-res.apk, with the sample game's MPK slices) is the APK path the
 * host gives the runner's package.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        if (!result.wasSuccessful()) {
            System.out.println("host: " + result.getFailures().get(0).getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The device state the runner reads: storage mounted, 64 MB free on it and on the data partition. */
    public static void prepareDevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16384, 16384, 16384);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16384, 16384, 16384);
    }

    /**
     * Serves ManagerService for the runner's bind: its binder is registered before the service is
     * created, since creating it runs the main looper, where the runner may bind.
     */
    public static ManagerService serveManagerService(Application app) {
        Intent intent = new Intent(app, ManagerService.class);
        ServiceController<ManagerService> controller = Robolectric.buildService(ManagerService.class, intent);
        IBinder binder = controller.get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, ManagerService.class), binder);
        return controller.create().get();
    }

    /** Runs the main looper until the runner has started an activity, or the time is up. */
    public static Intent awaitStartedActivity(Application app, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Intent started = null;
        while (started == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
            if (started == null) {
                Thread.sleep(20);
            }
        }
        return started;
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("host: created " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        System.out.println("host: context held by the runner answers package " + ContextHolder.get().getPackageName());
        prepareDevice();
        HandlerProvider.loadSettings(app);
        SdkServer server = new SdkServer(URI.create(HandlerProvider.getProperty("REQ_SDK_HOST")).getPort());
        server.start();
        System.out.println("host: stub SDK server on " + server.baseUrl());
        serveManagerService(app);
        try {
            Intent started = awaitStartedActivity(app, 15000);
            String pkg = SdkManager.getInstance().getEnvironment().getMpkPkg();
            File mpk = new File(Environment.getExternalStorageDirectory(), "android/.qianlong/apps/" + pkg + "/" + pkg + ".mpk");
            System.out.println("host: MPK " + mpk + " " + (mpk.isFile() ? mpk.length() + " bytes" : "missing"));
            if (started == null) {
                System.out.println("host: the runner started no activity");
                return;
            }
            ApkInfo game = ApkRunner.currentRunning();
            System.out.println("host: runner started " + started.getComponent().getClassName());
            Class<? extends Activity> cls = game.loadClass(started.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, started).setup();
            controller.pause().stop().destroy();
            System.out.println("host: game application " + game.getApplication().getClass().getName());
            System.out.println("host: context held by the runner now answers package " + ContextHolder.get().getPackageName()
                    + ", application " + ContextHolder.get().getApplicationContext().getClass().getName());
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            server.stop();
        }
    }
}
