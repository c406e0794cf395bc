/*
 * Extracts the MPK carried inside the host APK onto storage and hands out a link path to it.
 * Callers block in awaitMpkPath on a shared lock until run finishes. run calls prepareMpk, which
 * reuses an existing copy on the sdcard or in the link folder. Failing that, it streams the slices
 * from MpkSliceClient through writeSlices into whichever store has room. The result is kept as an
 * installed flag in preferences and reported as a data point, and a low-space failure posts a
 * toast through the handler.
 */
package com.renrivik.hsy.core.mpk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.renrivik.hsy.core.sdk.SdkManager;
import com.renrivik.hsy.core.sdk.entry.AppContext;
import com.renrivik.hsy.core.sdk.util.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public final class MpkInstaller extends Thread implements Handler.Callback {
	/**
	 * Guards mpkPath and running; awaitMpkPath waits on it and run notifies it once extraction
	 * ends.
	 */
	private Object lock = new Object();
	private Context context;
	/**
	 * Bound to the constructing thread's looper. If that thread has none, the constructor's catch
	 * leaves this null.
	 */
	private Handler handler;
	private boolean running;
	/**
	 * Link path set by the last run, or null when that run failed.
	 */
	private String mpkPath;

	public MpkInstaller(Context context) {
		try {
			this.context = context;
			handler = new Handler(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void reportInstall(Context context, long time, String error) {
		SdkManager.setDataPoint(context, "hsy_install_mpk",
				SdkManager.getInstance().getEnvironment().getPkgInfo(),
				String.valueOf(time), error);
	}

	/**
	 * Joins every slice stream in iterator order into path + ".temp" and renames the result onto
	 * path only after all slices are written, so path never holds a partial file. On success it
	 * reports the elapsed milliseconds. On any failure it reports -1 with the exception message
	 * and returns false.
	 */
	private boolean writeSlices(Context context, MpkSliceClient client,
			String path) {
		FileOutputStream out = null;
		boolean result = true;
		try {
			long time = System.currentTimeMillis();
			File temp = new File(path + ".temp");
			ResourceUtil.mkFileDirs(ResourceUtil.getFolderFromPath(path));

			try {
				temp.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
			out = new FileOutputStream(temp);

			for (Iterator<InputStream> iterator = client.iterator(); iterator.hasNext();) {
				InputStream in = null;
				try {
					in = iterator.next();

					byte[] readbuf = new byte[4096];
					int count;
					while ((count = in.read(readbuf)) > 0) {
						out.write(readbuf, 0, count);
					}
				} catch(Exception e) {
					e.printStackTrace();
					// Rethrown so one failed slice aborts the whole write instead of leaving a gap
					// in the output.
					throw e;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch(Exception e) {}
					}
				}
			}

			out.flush();
			if (!temp.renameTo(new File(path))) {
				throw new IOException("can't rename " + temp + " to " + path);
			}
			reportInstall(context, System.currentTimeMillis() - time, null);
		} catch (Exception e) {
			e.printStackTrace();
			reportInstall(context, -1, e.getMessage());
			result = false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	/**
	 * Preference key scoped to the current MPK package; package foo gives installed(foo).
	 */
	private static String installedKey() {
		return "installed("
				+ SdkManager.getInstance().getEnvironment().getMpkPkg() + ")";
	}

	/**
	 * 释放MPK文件
	 */
	private String prepareMpk(Context context) {
		// Returns the .apk link to the MPK, or null after reporting why. An sdcard copy wins over
		// one in the link folder, and only when neither exists is the MPK extracted from this
		// app's own APK.
		AppContext environment = SdkManager.getInstance().getEnvironment();
		String path = ResourceUtil.getApkFolder() + environment.getMpkPkg()
				+ File.separator;
		ResourceUtil.mkFileDirs(path);
		String linkPath = ResourceUtil.getApkLinkFolder(context);
		ResourceUtil.mkFileDirs(linkPath);
		String linkfile = linkPath + environment.getMpkPkg() + ".apk";
		MpkSliceClient sliceClient = null;

		// 判断sdcard中是否已存在mpk文件
		File mpkFile = new File(path + environment.getMpkPkg() + ".mpk");
		if (mpkFile.exists() && mpkFile.isFile()) {
			ResourceUtil.cmdLn(path + environment.getMpkPkg() + ".mpk",
					linkfile);
			return linkfile;
		}

		// 判断Data/Data中mpk文件是否存在
		File dataMpkFile = new File(linkPath + environment.getMpkPkg() + ".mpk");
		if (dataMpkFile.exists() && dataMpkFile.isFile()) {
			ResourceUtil.cmdLn(linkPath + environment.getMpkPkg() + ".mpk",
					linkfile);
			return linkfile;
		}

		try {
			String apkPath = getApkPath(context);
			if (apkPath == null) {
				reportInstall(context, -1, "can't get hsy apk path");
				return null;
			}
			sliceClient = new MpkSliceClient(apkPath, 1);
			long mpkFileSize = sliceClient.getMpkFileSize();
			Log.d("MpkInstaller", "mpk file need space " + mpkFileSize);
			// Writes to the sdcard when isSdcardInsufficient returns false for the MPK size.
			// Otherwise it falls back to the link folder when isRomCacheInsufficient returns
			// false, and gives up when both report true.
			if (!ResourceUtil
					.isSdcardInsufficient(mpkFileSize)) {
				if (!writeSlices(context, sliceClient, path + environment.getMpkPkg() + ".mpk")) {
					return null;
				}
				ResourceUtil.cmdLn(path + environment.getMpkPkg() + ".mpk",
						linkfile);
			} else if (!ResourceUtil
					.isRomCacheInsufficient(mpkFileSize)) {
				if (!writeSlices(context, sliceClient, linkPath
						+ environment.getMpkPkg() + ".mpk")) {
					return null;
				}
				ResourceUtil.cmdLn(linkPath + environment.getMpkPkg() + ".mpk",
						linkfile);
			} else {
				// handleMessage turns message 0 into the low-space toast.
				handler.sendEmptyMessage(0);
				Log.e("MpkInstaller", "storage space insufficient");
				reportInstall(context, -1, "storage space insufficient");
				return null;
			}
		} catch (MpkException e) {
			e.printStackTrace();
			reportInstall(context, -1, e.getErrorMessage());
			return null;
		}

		return linkfile;
	}

	private static String getApkPath(Context context) {
		String sourceDir = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			sourceDir = packageInfo.applicationInfo.publicSourceDir;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sourceDir;
	}

	/**
	 * 安装MPK-MAIN文件
	 */
	public final String awaitMpkPath() {
		String path;
		synchronized (lock) {
			// A stored path is reused only if, with ".apk" stripped, it still ends with the
			// current MPK package: /x/foo.apk becomes /x/foo, which matches package foo. Otherwise
			// one fresh extraction is started.
			if (mpkPath != null) {
				String mpkName = mpkPath
						.substring(0, mpkPath.length() - ".apk".length());
				if (mpkName.endsWith(SdkManager.getInstance().getEnvironment()
						.getMpkPkg())) {
					return mpkPath;
				} else if (!running) {
					running = true;
					new Thread(this).start();
				}
			}
			if (running) {
				try {
					// wait releases lock so run can enter its synchronized block; run's notify
					// wakes this caller, which then reads the path run set.
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				path = mpkPath;
			} else {
				// With no stored path and nothing running, no extraction is started here and null
				// is returned.
				path = null;
			}
		}
		return path;
	}

	/**
	 * Any stored value counts as installed; run stores it on success and removes it on failure.
	 */
	public final boolean isInstalled(Context context) {
		String flag = ResourceUtil.getPreferences(context, installedKey());
		if (flag != null) {
			return true;
		}
		return false;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			Toast.makeText(context, "存储空间不足，无法运行MPK文件", Toast.LENGTH_SHORT).show();
			break;
		}
		return false;
	}

	@Override
	public final void run() {
		// Holds lock for the whole extraction so waiters read mpkPath only after it is final. The
		// finally clears running and wakes one waiter even if prepareMpk throws.
		running = true;
		synchronized (lock) {
			try {
				mpkPath = prepareMpk(context);
				if (mpkPath != null) {
					ResourceUtil.savePreferences(context, installedKey(),
							"true");
				} else {
					ResourceUtil.removePreferences(context, installedKey());
				}
			} catch (Exception e) {
				e.printStackTrace();
				reportInstall(context, -1, e.getMessage());
			} finally {
				running = false;
				lock.notify();
			}
		}
	}
}
