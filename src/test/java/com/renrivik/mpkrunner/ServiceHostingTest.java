package com.renrivik.mpkrunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.ActivityManager;
import android.app.Application;
import android.app.IActivityManager;
import android.app.IServiceConnection;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Singleton;
import app.hook.ServiceHook;
import com.example.samplegame.GameReceiver;
import com.example.samplegame.GameService;
import com.renrivik.host.Launcher;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ServiceHostingTest {
    private static final String GAME = "com.example.samplegame";
    private final Intent game = new Intent().setClassName(GAME, GameService.class.getName());
    private final List<Object> connected = new ArrayList<>();
    private final List<String> system = new ArrayList<>();
    private final ServiceConnection conn = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) { connected.add(binder); }
        public void onServiceDisconnected(ComponentName name) { }
    };
    private Application app;
    private ManagerService manager;
    private Singleton singleton;
    private IActivityManager am;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Launcher.prepareDevice();
        GameService.calls.clear();
        GameReceiver.received.clear();
        manager = Launcher.serveManagerService(app);
        manager.loadApk(new File("target/android/samplegame.apk").getAbsolutePath());
        // the system's activity manager (absent under Robolectric), then the hook over it
        singleton = ReflectionHelpers.getStaticField(ActivityManager.class, "IActivityManagerSingleton");
        ReflectionHelpers.setField(singleton, "mInstance", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {IActivityManager.class}, (p, m, a) -> {
                    system.add(m.getName());
                    return m.getReturnType() == int.class ? 0 : null;
                }));
        ServiceHook.install();
        am = (IActivityManager) singleton.get();
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setField(singleton, "mInstance", null);
        ApkRunner.setCurrentRunning(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long destroyed() {
        return GameService.calls.stream().filter("onDestroy"::equals).count();
    }

    @Test
    public void startCommandCreatesOnceThenStartsWithRisingIds() {
        Intent command = new Intent(ManagerService.INTENT_ACTION_START).putExtra("intent", game);
        manager.onStartCommand(command, 0, 1);
        manager.onStartCommand(command, 0, 2);
        idle();
        assertEquals(List.of("onCreate", "onStartCommand 1", "onStartCommand 2"), GameService.calls);
        manager.doStopWholeService(game.getComponent());
        idle();
        assertEquals(1, destroyed());
    }

    @Test
    public void hookRoutesGameServiceCallsAndDestroysOnlyWhenNothingHoldsIt() throws Exception {
        assertEquals(game.getComponent(), am.startService(null, game, null, false, GAME, null, 0));
        Object loadedApk = ReflectionHelpers.getField(app.getBaseContext(), "mPackageInfo");
        IServiceConnection client = ReflectionHelpers.callInstanceMethod(loadedApk, "getServiceDispatcher",
                from(ServiceConnection.class, conn), from(Context.class, app),
                from(Handler.class, new Handler(Looper.getMainLooper())), from(long.class, 1L));
        assertEquals(1, am.bindService(null, null, game, null, client, 1L, GAME, 0));
        idle();
        assertEquals(List.of("onCreate", "onStartCommand 1", "onBind"), GameService.calls);
        assertEquals(List.of(GameService.BINDER), connected);

        assertTrue(am.stopServiceToken(game.getComponent(), null, 1));
        assertEquals("still bound", 0, destroyed());
        assertTrue(am.unbindService(client));
        assertEquals(1, destroyed());
        assertEquals(Collections.emptyList(), system);

        am.startService(null, new Intent().setClassName("other.app", "other.app.Service"), null, false, GAME, null, 0);
        assertEquals(List.of("startService"), system);
    }

    private Intent broadcast(String action) throws Exception {
        am.broadcastIntentWithFeature(null, null, new Intent(action).putExtra("level", 3), null, null, 0,
                null, null, null, null, null, 0, null, false, false, 0);
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void broadcastReachesTheReceiverWhoseFilterNamesItsAction() throws Exception {
        Intent command = broadcast(GAME + ".PING");
        assertEquals(ManagerService.INTENT_ACTION_BROADCAST, command.getAction());
        manager.onStartCommand(command, 0, 1);
        assertEquals(1, GameReceiver.received.size());
        Intent received = GameReceiver.received.get(0);
        assertEquals(GameReceiver.class.getName(), received.getComponent().getClassName());
        assertEquals(3, received.getIntExtra("level", 0));

        IntentFilterRegistry registry = ApkRunner.currentRunning().getRegistry();
        assertEquals(List.of(GameReceiver.class.getName()), registry.getReceivers(GAME + ".PING"));
        assertNull(registry.getReceivers(GAME + ".OTHER"));
        assertNull(broadcast(GAME + ".OTHER"));
        assertEquals(List.of("broadcastIntentWithFeature", "broadcastIntentWithFeature"), system);
    }
}
