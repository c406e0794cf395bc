package com.renrivik.mpkrunner;

import static org.junit.Assert.*;

import android.app.ActivityTaskManager;
import android.app.IActivityTaskManager;
import android.content.Intent;
import android.net.Uri;
import android.util.Singleton;
import app.hook.PackageHook;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HookInstallRequestTest {
    private final Singleton singleton = ReflectionHelpers.getStaticField(ActivityTaskManager.class, "IActivityTaskManagerSingleton");

    @After
    public void tearDown() {
        ReflectionHelpers.setField(singleton, "mInstance", null);
        PackageHook.setInstallListener(null);
    }

    @Test
    public void installRequestGoesToTheSystemOnlyWhenTheListenerSendsItThere() throws Exception {
        List<String> system = new ArrayList<>();
        ReflectionHelpers.setField(singleton, "mInstance", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {IActivityTaskManager.class}, (p, m, a) -> { system.add(m.getName()); return 0; }));
        PackageHook.install();
        IActivityTaskManager atm = (IActivityTaskManager) singleton.get();
        List<String> asked = new ArrayList<>();
        int[] answer = {InstallListener.RET_HANDLED};
        PackageHook.setInstallListener((path, intent) -> { asked.add(path); return answer[0]; });
        Intent install = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse("file:///sdcard/game.apk"), "application/vnd.android.package-archive");

        atm.startActivity(null, null, null, install, null, null, null, 0, 0, null, null);
        assertEquals(List.of("/sdcard/game.apk"), asked);
        assertEquals(List.of(), system);

        answer[0] = InstallListener.RET_TO_SYSTEM;
        atm.startActivity(null, null, null, install, null, null, null, 0, 0, null, null);
        atm.startActivity(null, null, null, new Intent(Intent.ACTION_VIEW), null, null, null, 0, 0, null, null);
        assertEquals(2, asked.size());
        assertEquals(List.of("startActivity", "startActivity"), system);
    }
}
