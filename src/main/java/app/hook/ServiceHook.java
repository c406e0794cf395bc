package app.hook;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Singleton;

import com.renrivik.mpkrunner.ApkInfo;
import com.renrivik.mpkrunner.ApkRunner;
import com.renrivik.mpkrunner.ManagerService;
import com.renrivik.mpkrunner.ResolvedComponent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.Function;

/**
 * The running game's start, bind, stop and unbind of its own services (their component is in the
 * game's package) go to ManagerService, which hosts them, and so do the broadcasts one of its
 * receivers takes (the broadcast also goes on); every other call goes on to the activity manager.
 */
public final class ServiceHook extends DelegatingInvocationHandler {

   private ServiceHook(Object activityManager) {
      super(activityManager);
   }

   public static void install() {
      swapSingleton("android.app.ActivityManager", "IActivityManagerSingleton", ServiceHook::new);
   }

   /**
    * Replaces the instance held by the class's static Singleton with a proxy of the interfaces
    * its class declares. Where the field is absent or the instance cannot be had, the process is
    * left as it is.
    */
   static void swapSingleton(String className, String fieldName, Function<Object, InvocationHandler> handler) {
      try {
         Field field = Class.forName(className).getDeclaredField(fieldName);
         field.setAccessible(true);
         Singleton singleton = (Singleton) field.get(null);
         Object original = singleton.get();
         Field instance = Singleton.class.getDeclaredField("mInstance");
         instance.setAccessible(true);
         instance.set(singleton, Proxy.newProxyInstance(original.getClass().getClassLoader(),
               original.getClass().getInterfaces(), handler.apply(original)));
      } catch (Exception e) {
         // leave the original in place
      }
   }

   protected Object invokeTarget(Object activityManager, Method method, String name, Object[] args) throws IllegalAccessException, InvocationTargetException {
      ManagerService manager = ManagerService.getInstance();
      ApkInfo info = ApkRunner.currentRunning();
      if (manager != null && info != null) {
         if (name.equals("stopServiceToken")) {
            // the game's Service.stopSelf(startId)
            ComponentName component = (ComponentName) args[0];
            if (info.getPackageName().equals(component.getPackageName())) {
               manager.doStopService(component, (Integer) args[2]);
               return true;
            }
         } else if (name.equals("broadcastIntentWithFeature")) {
            // a broadcast one of the game's receivers takes goes to it through ManagerService too
            Intent intent = (Intent) args[2];
            ResolvedComponent receiver = info.getRegistry().resolve("receiver", intent);
            if (receiver != null) {
               Intent qlIntent = new Intent(intent).setComponent(new ComponentName(info.getPackageName(), receiver.componentName));
               manager.startService(new Intent(manager, ManagerService.class)
                     .setAction(ManagerService.INTENT_ACTION_BROADCAST).putExtra("ql_intent", qlIntent));
            }
         } else if (name.equals("unbindService")) {
            if (manager.doUnbindService(connection(args[0]))) {
               return true;
            }
         } else if (name.equals("startService") || name.equals("stopService") || name.equals("bindService")) {
            Intent intent = (Intent) args[name.equals("bindService") ? 2 : 1];
            ComponentName component = intent.getComponent();
            if (component != null && info.getPackageName().equals(component.getPackageName())) {
               if (name.equals("startService")) {
                  manager.doStartService(intent);
                  return component;
               } else if (name.equals("stopService")) {
                  manager.doStopWholeService(component);
               } else {
                  manager.doBindService(intent, connection(args[4]));
               }
               return 1;
            }
         }
      }
      return method.invoke(activityManager, args);
   }

   /**
    * The client's ServiceConnection behind the IServiceConnection that ContextImpl passes: it
    * is the key ManagerService keeps the binding under and HandlerProvider.connect calls.
    */
   private static Object connection(Object serviceConnection) throws IllegalAccessException, InvocationTargetException {
      try {
         Field field = serviceConnection.getClass().getDeclaredField("mDispatcher");
         field.setAccessible(true);
         Object dispatcher = ((WeakReference) field.get(serviceConnection)).get();
         Method method = dispatcher.getClass().getDeclaredMethod("getServiceConnection");
         method.setAccessible(true);
         return method.invoke(dispatcher);
      } catch (NoSuchFieldException | NoSuchMethodException e) {
         throw new IllegalStateException(e);
      }
   }
}
