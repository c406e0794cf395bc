package app.hook;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class DelegatingInvocationHandler implements InvocationHandler {
   private Object delegate;

   protected DelegatingInvocationHandler(Object delegate) {
      this.delegate = delegate;
   }

   /**
    * By default the call goes straight to the wrapped instance.
    */
   protected Object invokeTarget(Object delegate, Method method, String name, Object[] args) throws IllegalAccessException, InvocationTargetException {
      return method.invoke(delegate, args);
   }

   /**
    * Final so every proxied call goes through invokeTarget; subclasses change behaviour there,
    * with the method name already read.
    */
   public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      method.setAccessible(true);
      String name = method.getName();
      try {
         return this.invokeTarget(this.delegate, method, name, args);
      } catch (InvocationTargetException e) {
         // the callee's own exception, not one the proxied interface never declares
         throw e.getCause();
      }
   }
}
