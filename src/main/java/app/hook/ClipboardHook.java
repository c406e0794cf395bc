package app.hook;

import com.renrivik.mpkrunner.ClipboardServiceProxy;
import com.renrivik.mpkrunner.ServiceProxy;

import java.lang.reflect.Proxy;

/**
 * Puts a proxy in place of ClipboardManager's static service, as fetched by
 * ClipboardServiceProxy; calls go on to the original. Where ClipboardManager keeps no static
 * service (getService and sService absent), the process is left as it is.
 */
public final class ClipboardHook extends DelegatingInvocationHandler {

   private ClipboardHook(Object clipboard) {
      super(clipboard);
   }

   public static void install() {
      Object original = ClipboardServiceProxy.getClipboardService();
      if (original != null) {
         ServiceProxy.injectService(Proxy.newProxyInstance(original.getClass().getClassLoader(),
               original.getClass().getInterfaces(), new ClipboardHook(original)));
      }
   }
}
