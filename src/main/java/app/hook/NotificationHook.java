package app.hook;

import com.renrivik.mpkrunner.tracker.DataPointReporter;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Each notification the process posts is reported as the hsy_mpk_req_notify data point, then goes
 * on to the notification manager.
 */
public final class NotificationHook extends DelegatingInvocationHandler {

   private NotificationHook(Object notificationManager) {
      super(notificationManager);
   }

   /**
    * Swaps NotificationManager's static sService, filled first through getService; where either
    * is absent the process is left as it is.
    */
   public static void install() {
      try {
         Class managerClass = Class.forName("android.app.NotificationManager");
         Object original = managerClass.getDeclaredMethod("getService").invoke(null);
         Field field = managerClass.getDeclaredField("sService");
         field.setAccessible(true);
         field.set(null, Proxy.newProxyInstance(original.getClass().getClassLoader(),
               original.getClass().getInterfaces(), new NotificationHook(original)));
      } catch (Exception e) {
         // leave the original in place
      }
   }

   protected Object invokeTarget(Object notificationManager, Method method, String name, Object[] args) throws IllegalAccessException, InvocationTargetException {
      if (name.startsWith("enqueueNotification")) {
         DataPointReporter.reportNotify();
      }
      return method.invoke(notificationManager, args);
   }
}
