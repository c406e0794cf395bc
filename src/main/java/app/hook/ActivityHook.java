package app.hook;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.renrivik.mpkrunner.HookManager;
import com.renrivik.mpkrunner.ReflectUtils;

/**
 * Wraps the process's Instrumentation so that every activity's lifecycle reaches HookManager;
 * each call then goes on to the original Instrumentation.
 */
public final class ActivityHook extends Instrumentation {
   private final Instrumentation original;

   private ActivityHook(Instrumentation original) {
      this.original = original;
   }

   /**
    * Leaves the process as it is when there is no ActivityThread or Instrumentation yet, or when
    * it is already wrapped.
    */
   public static void install() {
      try {
         ActivityThread thread = ActivityThread.currentActivityThread();
         Instrumentation current = thread == null ? null : thread.getInstrumentation();
         if (current != null && !(current instanceof ActivityHook)) {
            ReflectUtils.setField(thread, "mInstrumentation", new ActivityHook(current));
         }
      } catch (Exception e) {
         // leave the original instrumentation in place
      }
   }

   public final void callActivityOnCreate(Activity activity, Bundle icicle) {
      HookManager.getInstance().dispatchPerformCreate(activity);
      original.callActivityOnCreate(activity, icicle);
      HookManager.getInstance().dispatchActivityCreate(activity);
   }

   public final void callActivityOnCreate(Activity activity, Bundle icicle, PersistableBundle persistentState) {
      HookManager.getInstance().dispatchPerformCreate(activity);
      original.callActivityOnCreate(activity, icicle, persistentState);
      HookManager.getInstance().dispatchActivityCreate(activity);
   }

   public final void callActivityOnResume(Activity activity) {
      original.callActivityOnResume(activity);
      HookManager.getInstance().dispatchActivityResume(activity);
   }

   public final void callActivityOnPause(Activity activity) {
      HookManager.getInstance().dispatchActivityPause(activity);
      original.callActivityOnPause(activity);
   }

   public final void callActivityOnDestroy(Activity activity) {
      HookManager.getInstance().dispatchActivityDestroy(activity);
      original.callActivityOnDestroy(activity);
   }

   public final void finish(int resultCode, Bundle results) {
      original.finish(resultCode, results);
   }

   public final Context getContext() {
      return original.getContext();
   }

   public final Context getTargetContext() {
      return original.getTargetContext();
   }
}
