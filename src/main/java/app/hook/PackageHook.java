package app.hook;

import android.content.Intent;

import com.renrivik.mpkrunner.InstallListener;
import com.renrivik.mpkrunner.tracker.DataPointReporter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Activity starts that ask to install an APK are reported as the hsy_mpk_req_install data point
 * and offered to the install listener; only when there is none, or it answers RET_TO_SYSTEM,
 * does the request go on to the system.
 */
public final class PackageHook extends DelegatingInvocationHandler {
   private static final String APK_TYPE = "application/vnd.android.package-archive";
   private static InstallListener listener;

   private PackageHook(Object activityTaskManager) {
      super(activityTaskManager);
   }

   public static void install() {
      ServiceHook.swapSingleton("android.app.ActivityTaskManager", "IActivityTaskManagerSingleton", PackageHook::new);
   }

   public static void setInstallListener(InstallListener l) {
      listener = l;
   }

   protected Object invokeTarget(Object activityTaskManager, Method method, String name, Object[] args) throws IllegalAccessException, InvocationTargetException {
      if (name.equals("startActivity")) {
         Intent intent = (Intent) args[3];
         if (APK_TYPE.equals(intent.getType()) && intent.getData() != null) {
            String path = intent.getData().getPath();
            DataPointReporter.reportInstall(path);
            if (listener != null && listener.onInstall(path, intent) != InstallListener.RET_TO_SYSTEM) {
               return 0; // START_SUCCESS
            }
         }
      }
      return method.invoke(activityTaskManager, args);
   }
}
