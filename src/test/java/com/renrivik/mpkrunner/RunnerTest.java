package com.renrivik.mpkrunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import app.hook.ActivityHook;
import com.example.samplegame.GameApplication;
import com.example.samplegame.MainActivity;
import com.renrivik.host.Launcher;
import com.renrivik.hsy.core.sdk.entry.SdkProvider;
import com.renrivik.hsy.core.sdk.suport.EventReporter;
import com.renrivik.hsy.core.sdk.util.ResourceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RunnerTest {
    static final String GAME = "com.example.samplegame";
    final Application app = RuntimeEnvironment.getApplication();
    final List<String> events = new ArrayList<String>();

    @After
    public void release() {
        SdkProvider.release();
    }

    @Before
    public void newProcess() {
        // each test is a new process to the host, but the runner's static init ran once per JVM
        ApkRunner.setCurrentRunning(null);
        ActivityHook.install();
    }

    private String dataPoint(String eventId) throws Exception {
        List records = EventReporter.getPending();
        for (Object r : records == null ? new ArrayList() : records) {
            if (((JSONObject) r).getString("eventId").equals(eventId)) {
                return r.toString();
            }
        }
        return null;
    }

    private void waitInstallEnd() throws Exception {
        for (int i = 0; i < 200 && dataPoint("hsy_install_mpk") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void startInstallsTheMpkAndRunsTheGame() throws Exception {
        assertEquals(app.getPackageName(), ContextHolder.get().getPackageName());
        Launcher.prepareDevice();
        Launcher.serveManagerService(app);
        HookManager.getInstance().addActivityListener(new ActivityListener() {
            public void performCreateActivity(Activity a) { }
            public void onActivityCreate(Activity a) { events.add("create"); }
            public void onActivityDestroy(Activity a) { events.add("destroy"); }
            public void onActivityPause(Activity a) { events.add("pause"); }
            public void onActivityResume(Activity a) { events.add("resume"); }
        });
        Intent started = Launcher.awaitStartedActivity(app, 15000);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        File mpk = new File(Environment.getExternalStorageDirectory(), "android/.qianlong/apps/" + GAME + "/" + GAME + ".mpk");
        assertArrayEquals(Files.readAllBytes(new File("target/android/samplegame.apk").toPath()), Files.readAllBytes(mpk.toPath()));
        File link = new File(app.getFilesDir(), "apps/" + GAME + ".apk");
        assertEquals(mpk.getCanonicalPath(), link.getCanonicalPath());
        assertEquals("true", ResourceUtil.getPreferences(app, "installed(" + GAME + ")"));
        assertNotNull(dataPoint("hsy_install_mpk"));

        assertNotNull(GameApplication.created);
        Robolectric.buildActivity(MainActivity.class, started).setup().pause().stop().destroy();
        assertEquals("[create, resume, pause, destroy]", events.toString());
        assertNotNull(dataPoint("hsy_mpk_activity_resume"));
        assertSame(GameApplication.created, ContextHolder.get().getApplicationContext());
        assertEquals(GAME, ContextHolder.get().getPackageName());
    }

    @Test
    public void listenerHearsLoadThenApplicationThenLaunch() {
        ApkLoadListener listener = new ApkLoadListener() {
            public void onLoad(ApkInfo i) { events.add("load"); }
            public void onLoadFinish(ApkInfo i) { events.add("loadFinish"); }
            public void onApplicationCreate(ApkInfo i, Application a) { events.add("app " + a.getClass().getSimpleName()); }
            public void onLaunch(ApkInfo i) { events.add("launch"); }
            public void onLaunchFinish(ApkInfo i) { events.add("launchFinish"); }
        };
        ApkInfo info = ApkRunner.getApkInfo(app, new File("target/android/samplegame.apk").getAbsolutePath(), listener);
        info.launch();
        info.launch();
        assertEquals("[load, loadFinish, app GameApplication, launch, launchFinish, launch, launchFinish]", events.toString());
        assertEquals(GAME, info.getPackageName());
    }

    @Test
    public void apkWithoutSlicesReportsTheErrorAndInstallsNothing() throws Exception {
        Launcher.prepareDevice();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.publicSourceDir = new File("target/android/runner-noslices.apk").getAbsolutePath();
        waitInstallEnd();
        assertTrue(dataPoint("hsy_install_mpk").contains("no mpk slices"));
        assertNull(ResourceUtil.getPreferences(app, "installed(" + GAME + ")"));
    }

    @Test
    public void unknownApkPathIsReportedOnceAndInstallsNothing() throws Exception {
        Launcher.prepareDevice();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.publicSourceDir = null;
        waitInstallEnd();
        Thread.sleep(200);
        String all = EventReporter.getPending().toString();
        assertEquals(all, all.indexOf("hsy_install_mpk"), all.lastIndexOf("hsy_install_mpk"));
        assertTrue(all.contains("can't get hsy apk path"));
        assertNull(ResourceUtil.getPreferences(app, "installed(" + GAME + ")"));
    }

    @Test
    public void sliceThatCantBeReadInstallsNothing() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("assets/mpk/1"));
            zip.write(new byte[4096]);
        }
        byte[] apk = bytes.toByteArray();
        apk[30 + (apk[26] & 255) + (apk[28] & 255)] = (byte) 0xff; // a deflate block of no known type
        File broken = new File(app.getCacheDir(), "runner-broken.apk");
        Files.write(broken.toPath(), apk);
        Launcher.prepareDevice();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.publicSourceDir = broken.getAbsolutePath();
        waitInstallEnd();
        assertNull(ResourceUtil.getPreferences(app, "installed(" + GAME + ")"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "android/.qianlong/apps/" + GAME + "/" + GAME + ".mpk").exists());
    }

    @Test
    public void tooLittleSpaceShowsTheToast() throws Exception {
        Launcher.prepareDevice();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1, 0, 0);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1, 0, 0);
        waitInstallEnd();
        assertTrue(dataPoint("hsy_install_mpk").contains("storage space insufficient"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
