package app.hook;

import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.UserHandle;
import android.view.Display;
import android.view.DisplayAdjustments;

import com.renrivik.mpkrunner.ApkInfo;
import com.renrivik.mpkrunner.ApkRunner;
import com.renrivik.mpkrunner.ContextHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Forwards to the host context, but answers some lookups with the running game's
 * application once it has finished loading.
 */
public final class AppContextWrapper extends Context {
   /**
    * Read only by getPackageName. Starts true; setUsePackageName turns it off or back on.
    */
   private static boolean usePackageName = true;
   private Context base;

   /**
    * Wraps whatever ContextHolder holds at construction. Every forwarded call goes to that
    * captured context, so later changes to ContextHolder do not affect this instance.
    */
   public AppContextWrapper() {
      this.base = ContextHolder.get();
   }

   /**
    * The new wrapper replaces the held context, so code that reads ContextHolder afterwards gets
    * the redirecting lookups. A second call wraps the existing wrapper in another one.
    */
   public static void install() {
      ContextHolder.set(new AppContextWrapper());
   }

   /**
    * Affects getPackageName only. All other redirected lookups ignore this flag.
    */
   public static void setUsePackageName(boolean use) {
      usePackageName = use;
   }

   /**
    * Services, receivers, broadcasts, activity starts and permission checks always run through the
    * host context, whatever game is running.
    */
   public final boolean bindService(Intent service, ServiceConnection conn, int flags) {
      return this.base.bindService(service, conn, flags);
   }

   public final int checkCallingOrSelfPermission(String permission) {
      return this.base.checkCallingOrSelfPermission(permission);
   }

   public final int checkCallingOrSelfUriPermission(Uri uri, int modeFlags) {
      return this.base.checkCallingOrSelfUriPermission(uri, modeFlags);
   }

   public final int checkCallingPermission(String permission) {
      return this.base.checkCallingPermission(permission);
   }

   public final int checkCallingUriPermission(Uri uri, int modeFlags) {
      return this.base.checkCallingUriPermission(uri, modeFlags);
   }

   public final int checkPermission(String permission, int pid, int uid) {
      return this.base.checkPermission(permission, pid, uid);
   }

   public final int checkUriPermission(Uri uri, int pid, int uid, int modeFlags) {
      return this.base.checkUriPermission(uri, pid, uid, modeFlags);
   }

   public final int checkUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags) {
      return this.base.checkUriPermission(uri, readPermission, writePermission, pid, uid, modeFlags);
   }

   public final void clearWallpaper() throws IOException {
      this.base.clearWallpaper();
   }

   protected final Object clone() throws CloneNotSupportedException {
      return super.clone();
   }

   public final Context createConfigurationContext(Configuration overrideConfiguration) {
      return this.base.createConfigurationContext(overrideConfiguration);
   }

   public final Context createDisplayContext(Display display) {
      return this.base.createDisplayContext(display);
   }

   public final Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
      return this.base.createPackageContext(packageName, flags);
   }

   public final String[] databaseList() {
      return this.base.databaseList();
   }

   public final boolean deleteDatabase(String name) {
      return this.base.deleteDatabase(name);
   }

   public final boolean deleteFile(String name) {
      return this.base.deleteFile(name);
   }

   public final void enforceCallingOrSelfPermission(String permission, String message) {
      this.base.enforceCallingOrSelfPermission(permission, message);
   }

   public final void enforceCallingOrSelfUriPermission(Uri uri, int modeFlags, String message) {
      this.base.enforceCallingOrSelfUriPermission(uri, modeFlags, message);
   }

   public final void enforceCallingPermission(String permission, String message) {
      this.base.enforceCallingPermission(permission, message);
   }

   public final void enforceCallingUriPermission(Uri uri, int modeFlags, String message) {
      this.base.enforceCallingUriPermission(uri, modeFlags, message);
   }

   public final void enforcePermission(String permission, int pid, int uid, String message) {
      this.base.enforcePermission(permission, pid, uid, message);
   }

   public final void enforceUriPermission(Uri uri, int pid, int uid, int modeFlags, String message) {
      this.base.enforceUriPermission(uri, pid, uid, modeFlags, message);
   }

   public final void enforceUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags, String message) {
      this.base.enforceUriPermission(uri, readPermission, writePermission, pid, uid, modeFlags, message);
   }

   /**
    * equals, hashCode, toString, clone and finalize use Object's behaviour for this wrapper
    * itself, not base. Two wrappers around the same context are therefore not equal.
    */
   public final boolean equals(Object other) {
      return super.equals(other);
   }

   public final String[] fileList() {
      return this.base.fileList();
   }

   protected final void finalize() throws Throwable {
      super.finalize();
   }

   public final Context getApplicationContext() {
      // Read once so that the test and getApplication() below use the same ApkInfo, even if the
      // running game changes between the two.
      ApkInfo info = ApkRunner.currentRunning();
      // Redirects only when a running game exists, its load has finished and IS_CM10086_GAME_START
      // is false. If any of these fails, for example while loading, the host context answers.
      // getApplicationInfo, getClassLoader, getDir, getFilesDir, getPackageManager, getPackageName
      // and getResources repeat this same test, so change them together.
      return info != null && info.gameLoadComplete && !info.IS_CM10086_GAME_START
         ? info.getApplication()
         : this.base.getApplicationContext();
   }

   public final ApplicationInfo getApplicationInfo() {
      ApkInfo info = ApkRunner.currentRunning();
      return info != null && info.gameLoadComplete && !info.IS_CM10086_GAME_START
         ? info.getApplication().getApplicationInfo()
         : this.base.getApplicationInfo();
   }

   public final AssetManager getAssets() {
      return this.base.getAssets();
   }

   public final File getCacheDir() {
      return this.base.getCacheDir();
   }

   /**
    * Once the game is loaded, classes are resolved through the game application's loader. Before
    * that the host's loader is returned.
    */
   public final ClassLoader getClassLoader() {
      ApkInfo info = ApkRunner.currentRunning();
      return info != null && info.gameLoadComplete && !info.IS_CM10086_GAME_START
         ? info.getApplication().getClassLoader()
         : this.base.getClassLoader();
   }

   public final ContentResolver getContentResolver() {
      return this.base.getContentResolver();
   }

   public final File getDatabasePath(String name) {
      return this.base.getDatabasePath(name);
   }

   /**
    * getDir and getFilesDir switch to the game, but getCacheDir, getDatabasePath,
    * getFileStreamPath, openFileInput, openFileOutput and getSharedPreferences always use the
    * host. File locations can therefore come from two different contexts once the game has loaded.
    */
   public final File getDir(String name, int mode) {
      ApkInfo info = ApkRunner.currentRunning();
      return info != null && info.gameLoadComplete && !info.IS_CM10086_GAME_START
         ? info.getApplication().getDir(name, mode)
         : this.base.getDir(name, mode);
   }

   public final File getExternalCacheDir() {
      return this.base.getExternalCacheDir();
   }

   public final File getExternalFilesDir(String type) {
      return this.base.getExternalFilesDir(type);
   }

   public final File getFileStreamPath(String name) {
      return this.base.getFileStreamPath(name);
   }

   public final File getFilesDir() {
      ApkInfo info = ApkRunner.currentRunning();
      return info != null && info.gameLoadComplete && !info.IS_CM10086_GAME_START
         ? info.getApplication().getFilesDir()
         : this.base.getFilesDir();
   }

   public final Looper getMainLooper() {
      return this.base.getMainLooper();
   }

   public final File getObbDir() {
      return this.base.getObbDir();
   }

   public final String getPackageCodePath() {
      return this.base.getPackageCodePath();
   }

   /**
    * The game's PackageManager is only handed out after loading. Any earlier caller that kept the
    * host's manager continues to use it.
    */
   public final PackageManager getPackageManager() {
      ApkInfo info = ApkRunner.currentRunning();
      return info != null && info.gameLoadComplete && !info.IS_CM10086_GAME_START
         ? info.getApplication().getPackageManager()
         : this.base.getPackageManager();
   }

   public final String getPackageName() {
      ApkInfo info = ApkRunner.currentRunning();
      // This is the only redirected lookup that also requires usePackageName. With it false, the
      // host package name is reported while the other lookups already come from the game.
      return info != null && info.gameLoadComplete && !info.IS_CM10086_GAME_START && usePackageName
         ? info.getApplication().getPackageName()
         : this.base.getPackageName();
   }

   public final String getPackageResourcePath() {
      return this.base.getPackageResourcePath();
   }

   /**
    * Resources follow the game after loading, but getAssets and getTheme always stay on the host,
    * so the two can describe different packages.
    */
   public final Resources getResources() {
      ApkInfo info = ApkRunner.currentRunning();
      return info != null && info.gameLoadComplete && !info.IS_CM10086_GAME_START
         ? info.getApplication().getResources()
         : this.base.getResources();
   }

   public final SharedPreferences getSharedPreferences(String name, int mode) {
      return this.base.getSharedPreferences(name, mode);
   }

   public final Object getSystemService(String name) {
      return this.base.getSystemService(name);
   }

   public final Resources.Theme getTheme() {
      return this.base.getTheme();
   }

   public final Drawable getWallpaper() {
      return this.base.getWallpaper();
   }

   public final int getWallpaperDesiredMinimumHeight() {
      return this.base.getWallpaperDesiredMinimumHeight();
   }

   public final int getWallpaperDesiredMinimumWidth() {
      return this.base.getWallpaperDesiredMinimumWidth();
   }

   public final void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
      this.base.grantUriPermission(toPackage, uri, modeFlags);
   }

   public final int hashCode() {
      return super.hashCode();
   }

   /**
    * isRestricted and the component callback methods use Context's own implementation here, not
    * base.
    */
   public final boolean isRestricted() {
      return super.isRestricted();
   }

   public final FileInputStream openFileInput(String name) throws FileNotFoundException {
      return this.base.openFileInput(name);
   }

   public final FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
      return this.base.openFileOutput(name, mode);
   }

   public final SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
      return this.base.openOrCreateDatabase(name, mode, factory);
   }

   public final SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
      return this.base.openOrCreateDatabase(name, mode, factory, errorHandler);
   }

   public final Drawable peekWallpaper() {
      return this.base.peekWallpaper();
   }

   public final void registerComponentCallbacks(ComponentCallbacks callback) {
      super.registerComponentCallbacks(callback);
   }

   /**
    * Receivers registered here belong to the host context, so they must be unregistered through a
    * wrapper or the host, not through the game application.
    */
   public final Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
      return this.base.registerReceiver(receiver, filter);
   }

   public final Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler) {
      return this.base.registerReceiver(receiver, filter, broadcastPermission, scheduler);
   }

   public final void removeStickyBroadcast(Intent intent) {
      this.base.removeStickyBroadcast(intent);
   }

   public final void removeStickyBroadcastAsUser(Intent intent, UserHandle user) {
      this.base.removeStickyBroadcastAsUser(intent, user);
   }

   public final void revokeUriPermission(Uri uri, int modeFlags) {
      this.base.revokeUriPermission(uri, modeFlags);
   }

   public final void sendBroadcast(Intent intent) {
      this.base.sendBroadcast(intent);
   }

   public final void sendBroadcast(Intent intent, String receiverPermission) {
      this.base.sendBroadcast(intent, receiverPermission);
   }

   public final void sendBroadcastAsUser(Intent intent, UserHandle user) {
      this.base.sendBroadcastAsUser(intent, user);
   }

   public final void sendBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission) {
      this.base.sendBroadcastAsUser(intent, user, receiverPermission);
   }

   public final void sendOrderedBroadcast(Intent intent, String receiverPermission) {
      this.base.sendOrderedBroadcast(intent, receiverPermission);
   }

   public final void sendOrderedBroadcast(Intent intent, String receiverPermission, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
      this.base.sendOrderedBroadcast(intent, receiverPermission, resultReceiver, scheduler, initialCode, initialData, initialExtras);
   }

   public final void sendOrderedBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
      this.base.sendOrderedBroadcastAsUser(intent, user, receiverPermission, resultReceiver, scheduler, initialCode, initialData, initialExtras);
   }

   public final void sendStickyBroadcast(Intent intent) {
      this.base.sendStickyBroadcast(intent);
   }

   public final void sendStickyBroadcastAsUser(Intent intent, UserHandle user) {
      this.base.sendStickyBroadcastAsUser(intent, user);
   }

   public final void sendStickyOrderedBroadcast(Intent intent, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
      this.base.sendStickyOrderedBroadcast(intent, resultReceiver, scheduler, initialCode, initialData, initialExtras);
   }

   public final void sendStickyOrderedBroadcastAsUser(Intent intent, UserHandle user, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
      this.base.sendStickyOrderedBroadcastAsUser(intent, user, resultReceiver, scheduler, initialCode, initialData, initialExtras);
   }

   public final void setTheme(int resid) {
      this.base.setTheme(resid);
   }

   public final void setWallpaper(Bitmap bitmap) throws IOException {
      this.base.setWallpaper(bitmap);
   }

   public final void setWallpaper(InputStream data) throws IOException {
      this.base.setWallpaper(data);
   }

   public final void startActivities(Intent[] intents) {
      this.base.startActivities(intents);
   }

   public final void startActivities(Intent[] intents, Bundle options) {
      this.base.startActivities(intents, options);
   }

   public final void startActivity(Intent intent) {
      this.base.startActivity(intent);
   }

   public final void startActivity(Intent intent, Bundle options) {
      this.base.startActivity(intent, options);
   }

   public final boolean startInstrumentation(ComponentName className, String profileFile, Bundle arguments) {
      return this.base.startInstrumentation(className, profileFile, arguments);
   }

   public final void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
      this.base.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags);
   }

   public final void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
      this.base.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags, options);
   }

   public final ComponentName startService(Intent service) {
      return this.base.startService(service);
   }

   public final boolean stopService(Intent service) {
      return this.base.stopService(service);
   }

   public final String toString() {
      return super.toString();
   }

   public final void unbindService(ServiceConnection conn) {
      this.base.unbindService(conn);
   }

   public final void unregisterComponentCallbacks(ComponentCallbacks callback) {
      super.unregisterComponentCallbacks(callback);
   }

   public final void unregisterReceiver(BroadcastReceiver receiver) {
      this.base.unregisterReceiver(receiver);
   }

   public final int checkPermission(String permission, int pid, int uid, IBinder callerToken) {
      return this.base.checkPermission(permission, pid, uid, callerToken);
   }

   public final String getBasePackageName() {
      return this.base.getBasePackageName();
   }

   public final File getSharedPreferencesPath(String name) {
      return this.base.getSharedPreferencesPath(name);
   }

   public final SharedPreferences getSharedPreferences(File file, int mode) {
      return this.base.getSharedPreferences(file, mode);
   }

   public final boolean moveSharedPreferencesFrom(Context sourceContext, String name) {
      return this.base.moveSharedPreferencesFrom(sourceContext, name);
   }

   public final boolean deleteSharedPreferences(String name) {
      return this.base.deleteSharedPreferences(name);
   }

   public final void reloadSharedPreferences() {
      this.base.reloadSharedPreferences();
   }

   public final File getDataDir() {
      return this.base.getDataDir();
   }

   public final File getNoBackupFilesDir() {
      return this.base.getNoBackupFilesDir();
   }

   public final File[] getExternalFilesDirs(String type) {
      return this.base.getExternalFilesDirs(type);
   }

   public final File[] getObbDirs() {
      return this.base.getObbDirs();
   }

   public final File getCodeCacheDir() {
      return this.base.getCodeCacheDir();
   }

   public final File getPreloadsFileCache() {
      return this.base.getPreloadsFileCache();
   }

   public final File[] getExternalCacheDirs() {
      return this.base.getExternalCacheDirs();
   }

   public final File[] getExternalMediaDirs() {
      return this.base.getExternalMediaDirs();
   }

   public final boolean moveDatabaseFrom(Context sourceContext, String name) {
      return this.base.moveDatabaseFrom(sourceContext, name);
   }

   public final void sendBroadcast(Intent intent, String receiverPermission, int appOp) {
      this.base.sendBroadcast(intent, receiverPermission, appOp);
   }

   public final void sendBroadcastAsUserMultiplePermissions(Intent intent, UserHandle user, String[] receiverPermissions) {
      this.base.sendBroadcastAsUserMultiplePermissions(intent, user, receiverPermissions);
   }

   public final void sendOrderedBroadcast(Intent intent, String receiverPermission, int appOp, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
      this.base.sendOrderedBroadcast(intent, receiverPermission, appOp, resultReceiver, scheduler, initialCode, initialData, initialExtras);
   }

   public final void sendBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission, Bundle options) {
      this.base.sendBroadcastAsUser(intent, user, receiverPermission, options);
   }

   public final void sendBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission, int appOp) {
      this.base.sendBroadcastAsUser(intent, user, receiverPermission, appOp);
   }

   public final void sendOrderedBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission, int appOp, Bundle options, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
      this.base.sendOrderedBroadcastAsUser(intent, user, receiverPermission, appOp, options, resultReceiver, scheduler, initialCode, initialData, initialExtras);
   }

   public final void sendOrderedBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission, int appOp, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
      this.base.sendOrderedBroadcastAsUser(intent, user, receiverPermission, appOp, resultReceiver, scheduler, initialCode, initialData, initialExtras);
   }

   public final void sendStickyBroadcastAsUser(Intent intent, UserHandle user, Bundle options) {
      this.base.sendStickyBroadcastAsUser(intent, user, options);
   }

   public final Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
      return this.base.registerReceiver(receiver, filter, flags);
   }

   public final Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler, int flags) {
      return this.base.registerReceiver(receiver, filter, broadcastPermission, scheduler, flags);
   }

   public final Intent registerReceiverAsUser(BroadcastReceiver receiver, UserHandle user, IntentFilter filter, String broadcastPermission, Handler scheduler, int flags) {
      return this.base.registerReceiverAsUser(receiver, user, filter, broadcastPermission, scheduler, flags);
   }

   public final Intent registerReceiverAsUser(BroadcastReceiver receiver, UserHandle user, IntentFilter filter, String broadcastPermission, Handler scheduler) {
      return this.base.registerReceiverAsUser(receiver, user, filter, broadcastPermission, scheduler);
   }

   public final ComponentName startForegroundService(Intent service) {
      return this.base.startForegroundService(service);
   }

   public final ComponentName startForegroundServiceAsUser(Intent service, UserHandle user) {
      return this.base.startForegroundServiceAsUser(service, user);
   }

   public final ComponentName startServiceAsUser(Intent service, UserHandle user) {
      return this.base.startServiceAsUser(service, user);
   }

   public final boolean stopServiceAsUser(Intent service, UserHandle user) {
      return this.base.stopServiceAsUser(service, user);
   }

   public final String getSystemServiceName(Class<?> serviceClass) {
      return this.base.getSystemServiceName(serviceClass);
   }

   public final int checkSelfPermission(String permission) {
      return this.base.checkSelfPermission(permission);
   }

   public final void revokeUriPermission(String toPackage, Uri uri, int modeFlags) {
      this.base.revokeUriPermission(toPackage, uri, modeFlags);
   }

   public final int checkUriPermission(Uri uri, int pid, int uid, int modeFlags, IBinder callerToken) {
      return this.base.checkUriPermission(uri, pid, uid, modeFlags, callerToken);
   }

   public final Context createApplicationContext(ApplicationInfo application, int flags) throws PackageManager.NameNotFoundException {
      return this.base.createApplicationContext(application, flags);
   }

   public final Context createContextForSplit(String splitName) throws PackageManager.NameNotFoundException {
      return this.base.createContextForSplit(splitName);
   }

   public final Context createDeviceProtectedStorageContext() {
      return this.base.createDeviceProtectedStorageContext();
   }

   public final Context createCredentialProtectedStorageContext() {
      return this.base.createCredentialProtectedStorageContext();
   }

   public final DisplayAdjustments getDisplayAdjustments(int displayId) {
      return this.base.getDisplayAdjustments(displayId);
   }

   public final int getDisplayId() {
      return this.base.getDisplayId();
   }

   public final void updateDisplay(int displayId) {
      this.base.updateDisplay(displayId);
   }

   public final boolean isDeviceProtectedStorage() {
      return this.base.isDeviceProtectedStorage();
   }

   public final boolean isCredentialProtectedStorage() {
      return this.base.isCredentialProtectedStorage();
   }

   public final boolean canLoadUnsafeResources() {
      return this.base.canLoadUnsafeResources();
   }
}
