package com.renrivik.hsy.core.sdk.entry;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;

import com.renrivik.hsy.core.sdk.action.ActionFactory;
import com.renrivik.hsy.core.sdk.action.ActionListener;
import com.renrivik.hsy.core.sdk.action.ActionSupport;
import com.renrivik.hsy.core.sdk.suport.AppUpdateInfo;
import com.renrivik.hsy.core.sdk.suport.CellInfo;
import com.renrivik.hsy.core.sdk.suport.DeviceInfo;
import com.renrivik.hsy.core.sdk.suport.DeviceInfoProvider;
import com.renrivik.hsy.core.sdk.suport.DialogCallback;
import com.renrivik.hsy.core.sdk.suport.EventReporter;
import com.renrivik.hsy.core.sdk.suport.PluginCallback;
import com.renrivik.hsy.core.sdk.suport.PluginInfo;
import com.renrivik.hsy.core.sdk.suport.PluginInstaller;
import com.renrivik.hsy.core.sdk.suport.PluginLoader;
import com.renrivik.hsy.core.sdk.suport.PluginUpdater;
import com.renrivik.hsy.core.sdk.suport.UpdateChecker;
import com.renrivik.hsy.core.sdk.suport.UpdateUi;
import com.renrivik.hsy.core.sdk.util.ResourceUtil;
import com.renrivik.mpkrunner.HandlerProvider;
import com.renrivik.mpkrunner.tracker.DataPointReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SdkProvider {
	private static boolean initialized;
	static ActionFactory taskFactory;
	
	static boolean midRequesting;
	static List midCallbacks;

	private static void downloadPlugin(final Context context, final AppContext appContext,
			final PluginInfo info, final PluginLoadCallback callback, final Dialog dialog) {
		final PluginCallback listener = new PluginCallback() {

			@Override
			public void onComplete(final PluginInfo info) {
				Log.d("SdkProvider", "download plugin success " + info.plugName);
				if (dialog != null) {
					dialog.dismiss();
				}
				if (callback == null) {
					PluginInstaller.setInstalled(context, info);
					return;
				}
				
				if (!info.isClassLoadingMode()) {
					callback.onLoaded(info, null);
					return;
				}

				Class cls = PluginLoader.loadPlugin(
						context, info);
				if (cls != null) {
					PluginInstaller.setInstalled(context, info);
					callback.onLoaded(info, cls);
				} else {
					callback.onFailure(info.plugName,
							102,
							"can't find api class");
				}
			}

			@Override
			public void onError(final int errorCode, final String detail) {
				Log.d("SdkProvider", "download plugin fail " + info.plugName);
				if (dialog != null) {
					dialog.dismiss();
				}

				if (callback != null) {
					callback.onFailure(info.plugName,
							102, detail);
				}
			}
		};

		final ActionSupport task = (ActionSupport) taskFactory.create(
				context, 5);
		task.addObserver(new ActionListener(task) {
			@Override
			public void onError(final int errorCode, final String detail) {
				if (dialog != null) {
					dialog.dismiss();
				}

				if (callback != null) {
					callback.onFailure(info.plugName,
							102, detail);
				}
			}

			@Override
			public void onFailure(final int errorCode, final String detail) {
				if (dialog != null) {
					dialog.dismiss();
				}

				if (callback != null) {
					callback.onFailure(info.plugName,
							101, detail);
				}
			}

			@Override
			public void onSuccess() {
				PluginInfo responseInfo = (PluginInfo) this
						.getMessage();
				if (!responseInfo.isLatest) {
					Log.d("SdkProvider", "no new version plugin "
							+ responseInfo.plugName);
					this.onError(resultCode,
							"no new version plugin");
					return;
				}
				Looper.prepare();
				PluginUpdater.update(context, responseInfo, listener);
				Looper.loop();
			}
		});
		
		getMid(context, new MidRequestCallback() {

			@Override
			public void onFailure(int errorCode, String detail) {
				Log.w("SdkProvider", "get mid fail on updatePlugin");
			}

			@Override
			public void onReceived(int mid) {
				task.execute(appContext, info);
				task.send();
			}});
	}
	
	private static void fetchMid(final Context context, MidRequestCallback callback) {
		if (callback != null) {
			midCallbacks.add(callback);
		}

		if (!midRequesting) {
			final ActionSupport task = (ActionSupport) taskFactory
					.create(context, 0);
			task.addObserver(new ActionListener(task) {
				// the mid callbacks run on the looper of the thread that asked, as with a kept mid
				{ loop = true; }

				private void onMidFailure(int errorCode, String detail) {
					midRequesting = false;
					if (midCallbacks != null) {
						synchronized (midCallbacks) {
							Iterator it = midCallbacks.iterator();
							while (it.hasNext()) {
								MidRequestCallback callback = (MidRequestCallback)it.next();
								callback.onFailure(errorCode, detail);
							}
							midCallbacks.clear();
						}
					}
				}

				@Override
				public void onError(final int errorCode, final String detail) {
					onMidFailure(102, detail);
				}

				@Override
				public void onFailure(final int errorCode, final String detail) {
					onMidFailure(101, detail);
				}

				@Override
				public void onSuccess() {
					midRequesting = false;
					
					DeviceInfo info = DeviceInfoProvider
							.getDeviceInfo(context);
					DeviceInfoProvider.saveMid(context);
					int mid = info.mid;
					
					midRequesting = false;
					if (midCallbacks != null) {
						synchronized (midCallbacks) {
							Iterator it = midCallbacks.iterator();
							while (it.hasNext()) {
								MidRequestCallback callback = (MidRequestCallback)it.next();
								callback.onReceived(mid);
							}
							midCallbacks.clear();
						}
					}
				}
			});
			task.execute(new Object[0]);
			midRequesting = true;
			task.send();
		}
	}
	
	public static void activeReport(final Context context, final AppContext appContext) {
		getMid(context, new MidRequestCallback() {

			@Override
			public void onFailure(int errorCode, String detail) {
				Log.w("SdkProvider", "get mid fail on activeReport");
			}

			@Override
			public void onReceived(int mid) {
				ActionSupport task = (ActionSupport) taskFactory
						.create(context,
								2);
				task.execute(new Object[] { appContext });
				task.send();
			}});
	}
	
	public static void catchCrash(final Context context, final AppContext appContext) {
		CrashHandler.getInstance(context, appContext);
	}

	public static void checkUpdate(final Context context, final AppContext appContext) {
		checkUpdate(context, appContext, null);
	}
	
	public static void checkUpdate(final Context context, final AppContext appContext, final AppCheckUpdateCallback callback) {
		if (UpdateChecker.isDownloading()) {
			return;
		}

		final DialogCallback dialogCallback = new DialogCallback() {

			@Override
			public void onClick(final Object arg) {
				AppUpdateInfo info = (AppUpdateInfo) this
						.getData();
				UpdateChecker.download(context, info);
			}
		};
		final ActionSupport task = (ActionSupport) taskFactory.create(context,
				6);
		ActionListener listener = new ActionListener(task) {

			@Override
			public void onError(final int errorCode, final String detail) {
				Log.e("SdkProvider", "update app error " + errorCode + " " + detail);
				
				if (callback != null) {
					callback.onIgnore(102, detail);
				}
			}

			@Override
			public void onFailure(final int errorCode, final String detail) {
				Log.w("SdkProvider", "update app fail " + errorCode + " "
						+ detail);
				
				if (callback != null) {
					callback.onIgnore(101, detail);
				}
			}

			@Override
			public void onSuccess() {
				AppUpdateInfo info = (AppUpdateInfo) this
						.getMessage();
				if ((info != null) && (info.status != 1)) {
					if (callback != null) {
						// report to developer update info
						AppCheckUpdateCallback.UpdateInfo updateInfo = new AppCheckUpdateCallback.UpdateInfo();
						updateInfo.apkSize = info.apkSize;
						updateInfo.appName = info.appName;
						updateInfo.appUrl = info.appUrl;
						updateInfo.appVer = info.appVer;
						updateInfo.createTime = info.createTime;
						updateInfo.forced = info.forced;
						updateInfo.notes = info.notes;
						updateInfo.verCode = info.verCode;
						updateInfo.verName = info.verName;
						callback.onUpdate(updateInfo);
						return;
				} else {
					dialogCallback.setHandler(this.handler);
					dialogCallback.setData(info);
					UpdateUi.showUpdateDialog(context,
							info, dialogCallback);
					return;
				}}

				Log.d("SdkProvider", "no update");				
				if (callback != null) {
					callback.onIgnore(200, "no update");
				}
			}
		};
		listener.loop = true;
		task.addObserver(listener);
		task.execute(new Object[] { appContext });
		task.send();
	}
	
	public static int getMid(final Context context) {
		init(context);
		int mid = DeviceInfoProvider.getMid(context);
		if ((mid <= 0) || (DeviceInfoProvider.isMidUnconfirmed())) {
			fetchMid(context, null);
		}
		return mid;
	}
	
	public static void getMid(final Context context,
			final MidRequestCallback callback) {
		if (context == null) {
			callback.onFailure(100, "context is null");
			return;
		}
		
		init(context);

		int mid = DeviceInfoProvider.getMid(context);
		if (mid > 0) {			
			callback.onReceived(mid);

			if (DeviceInfoProvider.isMidUnconfirmed()) {
				fetchMid(context, null);
			}

			return;
		}

		fetchMid(context, callback);
	}
	
	public static void init(Context context) {
		if (!initialized) {
			taskFactory = new ActionFactory();

			HandlerProvider.loadSettings(context);

			UpdateChecker.init();

			PluginUpdater.init();

			midCallbacks = Collections.synchronizedList(new ArrayList());
			midRequesting = false;

			initialized = true;
		}
	}
	
	public static void loadPlugin(final Context context,
			final AppContext appContext, final String plugName, 
			final String apiClsName, final String suffix,
			final PluginLoadCallback callback, boolean displayProgress) {
		if (!initialized) {
			init(context);
		}

		if ((!ResourceUtil.isSdcardInsufficient()) || 
				(!ResourceUtil.isRomCacheInsufficient())) {
			final Dialog dialog;
			if (displayProgress) {
				dialog = new ProgressDialog(context);
				((ProgressDialog) dialog).setMessage("\t插件加载中，请稍候...\t");
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				dialog.setCancelable(false);
				dialog.show();
			} else {
				dialog = null;
			}

			PluginInfo info = PluginInstaller.getInstalled(context, plugName, suffix);
			if (info != null) {
				Log.d("SdkProvider", "local exist plugin " + plugName);

				if (!info.isClassLoadingMode()) {
					if (dialog != null) {
						dialog.dismiss();
					}
					callback.onLoaded(info, null);
					downloadPlugin(context, appContext, info, null, null);
				} else {
					info.apiClsName = apiClsName;
					Class cls = PluginLoader.loadPlugin(context, info);
					if (cls == null) {
						Log.w("SdkProvider", "can't find api class, update plugin " + plugName);
						File file = new File(info.savePath + info.fileName);
						if (file.exists()) {
							file.delete();
						}
						info.plugVer = 0;
						downloadPlugin(context, appContext, info, callback, dialog);
					} else {
						Log.d("SdkProvider", "load plugin success " + plugName);
						if (dialog != null) {
							dialog.dismiss();
						}
						callback.onLoaded(info, cls);
						PluginInstaller.setInstalled(context, info);
						downloadPlugin(context, appContext, info, null, null);
					}
				}
			} else {
				Log.w("SdkProvider", "local not exist plugin " + plugName);

				info = new PluginInfo();
				info.suffix = suffix;
				info.plugName = plugName;
				info.plugVer = 0;
				info.isOnline = true;
				info.apiClsName = apiClsName;

				downloadPlugin(context, appContext, info, callback, dialog);
			}
		} else {
			callback.onFailure(plugName, 102, "storage space is insufficient");
		}
	}
	
	public static void release() {
		initialized = false;
		taskFactory = null;
		
		PluginUpdater.release();
		
		UpdateChecker.reset();
		UpdateUi.notificationManager = null;
		
		DeviceInfoProvider.reset();

		DataPointReporter.reset();
		
		EventReporter.release();
		
		PluginInstaller.clear();
		
		HandlerProvider.clearSettings();
	}
	
	public static void reportAccess(final Context context, final AppContext appContext) {
		getMid(context, new MidRequestCallback() {

			@Override
			public void onFailure(int errorCode, String detail) {
				Log.w("SdkProvider", "get mid fail on accessReport");
			}

			@Override
			public void onReceived(int mid) {
				ActionSupport task = (ActionSupport) taskFactory.create(
						context, 1);
				task.execute(new Object[] { appContext });
				task.send();
			}});
	}
	
	public static void reportCrashLogsUncheckMid(Context context) {
		String[] logs = null;
		if (ResourceUtil.isSdcardReady()) {
			File folder = new File(ResourceUtil.getLogsFolder());
			if (folder.exists() && folder.isDirectory()
					&& folder.canRead()) {
				File[] files = folder.listFiles();
				if ((files != null) && (files.length != 0)) {
					logs = new String[files.length];
					for (int i = 0; i < files.length; i++) {
						File file = files[i];
						if ((!file.isDirectory())
								&& (file.getName().startsWith("crash"))) {
							String content = ResourceUtil.readString(file);
							if ((content != null) && (content.trim().length() != 0)) {
								logs[i] = content;
								file.delete();
							} else {
								file.delete();
							}
						}
					}
				}
			}
		}

		if ((logs == null) || (logs.length == 0)) {
			Log.d("SdkProvider", "no crash logs");
			return;
		}

		for (int i = 0; i < logs.length; i++) {
			try {
				JSONObject log = new JSONObject(logs[i]);

				AppContext appContext = new AppContext();
				appContext.appId = log.getInt("appid");
				appContext.channelId = log.getInt("channelId");
				appContext.appVer = log.getInt("appVer");
				appContext.pkgName = log.getString("pkgName");
				appContext.pkgVer = log.getInt("pkgVer");
				appContext.libVer = log.getInt("libVer");
				appContext.pluginVer = log.getInt("plgVer");

				String crashInfo = log.getString("content");
				setDataPoint(context, appContext, "hsy_log_crash", appContext.getPkgInfo(), crashInfo,
						null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		Log.d("SdkProvider", "add crash logs to local cache " + logs.length);
	}
	
	public static void reportData(final Context context, final AppContext appContext) {
		getMid(context, new MidRequestCallback() {

			@Override
			public void onFailure(int errorCode, String detail) {
				Log.w("SdkProvider", "get mid fail on init");
			}

			@Override
			public void onReceived(int mid) {
				// report entering to server
				reportEnterUncheckMid(context, appContext);
				
				// request gsm lbs data
				CellInfo cell = DataPointReporter.getCellInfo(context);
				if (!cell.isAvailable()) {
					Log.w("SdkProvider", "can't get lbs data");
				} else if (!cell.isGsm()) {
					ActionSupport task = (ActionSupport) taskFactory.create(
							context, 3);
					task.execute(new Object[0]);
					task.send();
				} else {
					ActionSupport task = (ActionSupport) taskFactory.create(
							context, -1);
					task.addObserver(new ActionListener(task) {
						@Override
						public void onError(final int errorCode,
								final String detail) {
							Log.w("SdkProvider",
									"request gsm lbs error on init");
						}

						@Override
						public void onFailure(final int errorCode,
								final String detail) {
							Log.w("SdkProvider",
									"request gsm lbs fail on init");
						}

						@Override
						public void onSuccess() {
							Log.i("SdkProvider",
									"request gsm lbs success on init");
							ActionSupport task = (ActionSupport) taskFactory
									.create(context,
											3);
							task.execute(new Object[0]);
							task.send();
						}
					});
					task.execute(new Object[0]);
					task.send();
				}

				// schedule to report remote event info
				EventReporter.schedule(context, 
						new Runnable() {
							private boolean running = false;
							private List records;
							private ActionListener observer = new ActionListener() {

								@Override
								public void onError(int errorCode, String detail) {
									onFailure(errorCode, detail);
								}

								@Override
								public void onFailure(int errorCode,
										String detail) {
									Log.w("SdkProvider", "report event info fail more than three times,it has canceled");
									EventReporter.cancel();
									running = false;
								}

								@Override
								public void onSuccess() {
									Log.d("SdkProvider", "upload event info success " + records.size());
									EventReporter.delete(records);
									running = false;
								}
							};
							
							@Override
							public void run() {
								if (!running) {
									records = EventReporter.getPending();
									if ((records == null) || (records.size() == 0)) {
										Log.d("SdkProvider", "event info database is empty, cancel remote task");
										EventReporter.cancel();
									} else {
										Log.d("SdkProvider", "upload event info, record count " + records.size());
										ActionSupport task = (ActionSupport) taskFactory
												.create(context, 4);
										task.execute(new Object[] { records });
										task.addObserver(observer);
										running = true;
										task.send();
									}
								}
							}
						});
				
				// queue crash logs left from earlier runs for reporting
				reportCrashLogsUncheckMid(context);
			}});
	}
	
	public static void reportEnterUncheckMid(final Context context, final AppContext appContext) {
		ActionSupport task = (ActionSupport) taskFactory.create(context,
				9);
		task.execute(new Object[] { appContext });
		task.send();
	}
	
	public static void reportPayResult(final Context context,
			final AppContext appContext, final List orders,
			final String purInfo, final int paySource) {
		getMid(context, new MidRequestCallback() {

			@Override
			public void onFailure(int errorCode, String detail) {
				Log.w("SdkProvider", "get mid fail on reportRuntime");
			}

			@Override
			public void onReceived(int mid) {
				ActionSupport task = (ActionSupport) taskFactory
						.create(context, 8);
				task.execute(new Object[] { appContext, orders, purInfo,
						Integer.valueOf(paySource) });
				task.send();
			}});
	}
	
	public static void reportRuntime(final Context context, final AppContext appContext, final int isLaunch) {
		getMid(context, new MidRequestCallback() {

			@Override
			public void onFailure(int errorCode, String detail) {
				Log.w("SdkProvider", "get mid fail on reportRuntime");
			}

			@Override
			public void onReceived(int mid) {
				ActionSupport task = (ActionSupport) taskFactory.create(
						context, 7);
				task.execute(new Object[] { appContext, Integer.valueOf(isLaunch) });
				task.send();
			}});
	}
	
	public static void requestPluginTable(final Context context, final AppContext appContext) {
		getMid(context, new MidRequestCallback() {

			@Override
			public void onFailure(int errorCode, String detail) {
				Log.w("SdkProvider", "get mid fail on requestPluginTable");
			}

			@Override
			public void onReceived(int mid) {
				ActionSupport task = (ActionSupport) taskFactory.create(
						context, 10);
				task.execute(new Object[] { appContext });
				task.send();
			}});
	}
	
	public static void setDataPoint(final Context context, AppContext appContext,
			final String eventId, final String pInfo, final String extend,
			String dParam) {
		if ((eventId == null) || (eventId.length() == 0)) {
			Log.w("SdkProvider", "event id is null");
			return;
		}

		EventReporter.add(context, appContext, eventId, pInfo == null ? ""
				: pInfo, extend == null ? "" : extend, dParam == null ? ""
				: dParam);
		EventReporter.resume();
	}
	
	public static void updateLaunchPlugin(final Context context,
			final AppContext appContext, final PluginLoadCallback listener) {
		final String plugName = appContext.getPluginName();
		PluginInfo info = PluginInstaller.getInstalled(context, plugName,
				".plg");
		if (info == null) {
			info = new PluginInfo();
			info.plugName = plugName;
			info.suffix = ".plg";
			info.plugVer = 0;
			info.isOnline = true;
		}
		info.apiClsName = appContext.getApiClsName();
		downloadPlugin(context, appContext, info, listener, null);
	}
}
