package app.hook;

import com.renrivik.mpkrunner.loader.LazyValue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class PackageManagerHook implements InvocationHandler {
   private static final LazyValue providerFactory = new PackageManagerHookProvider();
   private static Object originalPackageManager;
   private Object proxy;

   public PackageManagerHook() {
      this.proxy = null;
   }

   /**
    * Only the first call records the original manager and builds the proxy. Later calls return
    * that proxy and ignore their argument. The proxy implements only the interfaces that the
    * manager's own class declares.
    */
   private Object createProxy(Object packageManager) {
      synchronized(this) {
         if(this.proxy == null) {
            originalPackageManager = packageManager;
            Class[] interfaces = packageManager.getClass().getInterfaces();
            this.proxy = Proxy.newProxyInstance(packageManager.getClass().getClassLoader(), interfaces, this);
         }
      }

      return this.proxy;
   }

   /**
    * Swaps the process-wide static field for the proxy. The hook comes from providerFactory, so
    * repeated installs share one handler.
    */
   public static void installHook() {
      try {
         Class activityThread = Class.forName("android.app.ActivityThread");
         Field packageManagerField = activityThread.getDeclaredField("sPackageManager");
         packageManagerField.setAccessible(true);
         Object packageManager = packageManagerField.get(null);
         Object hooked = ((PackageManagerHook)providerFactory.get()).createProxy(packageManager);
         packageManagerField.set(null, hooked);
      } catch (Exception e) {
         // leave the original package manager in place
      }

   }

   /**
    * Every call is forwarded to the recorded original. For getPackageInfo only, any failure is
    * swallowed and null is returned.
    */
   public final Object invoke(Object proxyInstance, Method method, Object[] args) throws Throwable {
      Object result = null;
      String name = method.getName();
      if(name.equals("getPackageInfo")) {
         try {
            result = method.invoke(originalPackageManager, args);
         } catch (Exception e) {
            ;
         }
      } else {
         name.equals("getPackageUid");
         try {
            result = method.invoke(originalPackageManager, args);
         } catch (InvocationTargetException e) {
            // the callee's own exception, not one the proxied interface never declares
            throw e.getCause();
         }
      }

      return result;
   }
}
