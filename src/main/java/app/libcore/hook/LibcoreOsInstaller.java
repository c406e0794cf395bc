package app.libcore.hook;

import app.hook.DelegatingInvocationHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/**
 * Puts a proxy in place of the process's Libcore.os; calls go on to the original. Where the field
 * is absent the process is left as it is.
 */
public final class LibcoreOsInstaller extends DelegatingInvocationHandler {

   private LibcoreOsInstaller(Object os) {
      super(os);
   }

   public static void install() {
      try {
         Field field = Class.forName("libcore.io.Libcore").getDeclaredField("os");
         field.setAccessible(true);
         Object original = field.get(null);
         field.set(null, Proxy.newProxyInstance(original.getClass().getClassLoader(),
               original.getClass().getInterfaces(), new LibcoreOsInstaller(original)));
      } catch (Exception e) {
         // leave the original in place
      }
   }
}
