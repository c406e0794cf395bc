/*
 * Static helpers that read and write app files, bitmaps and preference strings, using external
 * storage when it is mounted and the app's internal cache directory otherwise. Each path is a
 * storage root from getSdcardPath or getRomCachePath, then a relative folder constant, then the
 * caller's path. Write helpers first create the parent folders through getFolderFromPath and the
 * mk*Dirs methods, then save. Read helpers try the external copy first and fall back to the cache.
 * Plugin folders also depend on free-space checks against fixed limits, failures are mostly logged
 * or printed and returned as null or false, and all preferences share one private
 * SharedPreferences file.
 */
package com.renrivik.hsy.core.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceUtil {
	/**
	 * Name of the single SharedPreferences file shared by getPreferences, savePreferences and
	 * removePreferences.
	 */
	private static final String PREFERENCES_NAME = "hsy_save_v1.000.cfg";
	private static final String TAG = "ResourceUtil";
	/**
	 * Relative folders appended to getSdcardPath(); the cfg and data constants hold the same
	 * value, so config and data files live in one folder.
	 */
	public static final String SD_CFG_PATH = "android/.qianlong/data/";
	public static final String SD_DATA_PATH = "android/.qianlong/data/";
	public static final String SD_LOG_PATH = "android/.qianlong/data/logs/";
	public static final String SD_IMG_PATH = "android/.qianlong/imgs/";
	public static final String SD_PLG_PATH = "android/.qianlong/plugins/";
	public static final String SD_APK_PATH = "android/.qianlong/apps/";
	/**
	 * Relative folders appended to getRomCachePath(), except ROM_APK_LINK, which getApkLinkFolder
	 * appends to the files directory.
	 */
	public static final String ROM_APK_LINK = "apps/";
	public static final String ROM_DATA_PATH = "data/";
	public static final String ROM_IMG_PATH = "imgs/";
	public static final String ROM_PLG_PATH = "plugins/";
	public static final String ROM_CFG_PATH = "data/";
	
	/**
	 * Free space of 4 MB (4194304 bytes) or less makes external storage insufficient; for internal
	 * data the limit is 2 MB (2097152 bytes).
	 */
	public static final long SD_LIMIT_SIZE = (1024 * 1024 * 4); // 4MB
	public static final long ROM_LIMT_SIZE = (1024 * 1024 * 2); // 2MB
	/**
	 * exec(String) splits the command on whitespace, so neither path may contain spaces. Stdout is
	 * drained so the child does not block on a full pipe; the child is waited for, then its streams
	 * are closed.
	 */
	public static void cmdLn(String target, String link) {
		Process p = null;
		try {
			String cmd = String.format("ln -s %s %s", target, link);
			p = Runtime.getRuntime().exec(cmd);
			InputStream is = p.getInputStream() ;
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			while(reader.readLine() != null);
			p.waitFor();
		} catch(Exception e) {
			// Any failure, including an interrupted wait, is printed and swallowed, so callers get
			// no signal that the link was not made.
			e.printStackTrace();
		} finally {
			if (p != null) {
				p.destroy();
			}
		}
	}
	/**
	 * The two-argument overload closes the stream opened here; if opening fails, the exception is
	 * printed and dst is not touched.
	 */
	public static void copyFile(File src, File dst) {
		try {
			InputStream is = new FileInputStream(src);
			copyFile(is, dst);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void copyFile(InputStream is, File dst) {
		BufferedInputStream inBuf = null;
		BufferedOutputStream outBuf = null;
		try {
			inBuf = new BufferedInputStream(is);
			// Opening the output creates or truncates dst; parent folders must already exist,
			// otherwise the exception is printed and nothing is copied.
			outBuf = new BufferedOutputStream(new FileOutputStream(dst));
			byte[] buffer = new byte[1024*4];
			int len;
			while((len = inBuf.read(buffer))!=-1) {
				outBuf.write(buffer,0,len);
			}
			outBuf.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing inBuf also closes the wrapped stream; the separate is.close still releases
			// it if wrapping never happened.
			if (inBuf != null) {
				try {inBuf.close();} catch (IOException e) {}
			}
			if (outBuf != null) {
				try {outBuf.close();} catch (IOException e) {}
			}
			if (is != null) {
				try {is.close();} catch (IOException e) {}
			}
		}
	}	
	/**
	 * True only when filename names an existing regular file that was removed; directories and
	 * missing paths give false.
	 */
	public static boolean deleteFile(String filename) {
		boolean ret = false;
		File file = new File(filename);
		if (file.exists() && file.isFile()) {
			ret = file.delete();
		}
		return ret;
	}
	/**
	 * Preference key for a package's activation record, e.g. "activate(com.example.game)".
	 */
	public static String getActivateKey(String pkgName) {
		return "activate(" + pkgName + ")";
	}
	
	/**
	 * Null when external storage is not mounted; otherwise an absolute folder path ending in a
	 * separator.
	 */
	public static String getApkFolder() {
		if(!isSdcardReady())
			return null;
		return getSdcardPath() + SD_APK_PATH;
	}
	public static String getApkLinkFolder(Context context) {
		// Built on the files directory, unlike the other internal paths, which sit under the cache
		// directory.
		return context.getFilesDir()+ File.separator + ROM_APK_LINK;
		
	}
	/**
	 * Decodes only an existing path; decodeFile returns null for content it cannot decode, and
	 * exceptions are logged and mapped to null as well.
	 */
	static Bitmap getBitmap(String filePath) {
		Bitmap bitmap = null;
		try {
			File file = new File(filePath);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(filePath);
			}
		} catch (Exception e) {
			Log.e(TAG, "get bitmap fail as exception " + e.getMessage());
			bitmap = null;
		}
		return bitmap;
	}
	
	public static Bitmap getBitmapFromPackage(Class c, String path, String filePath) {
		// getResourceAsStream resolves a path without a leading slash relative to the package of
		// c.
		InputStream is = c.getResourceAsStream(path + filePath);
		if (is == null)
			return null;
		 Bitmap bitmap = null;
		 try {
			 // A stream reporting 0 available bytes is treated as empty and gives null without
			 // decoding.
			 if(is.available() > 0) {
				 bitmap = BitmapFactory.decodeStream(is);
			 }
			} catch (Exception e) {
				Log.e(TAG, "get bitmap from package fail as exception " + e.getMessage());
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch(Exception e2) {
					}
				}
			}
			return bitmap;
	 }
	public static Bitmap getBitmapFromRomCache(Context context, String filePath) {
		// filePath is relative to the cache root, for example imgs/a.png.
		return getBitmap(getRomCachePath(context) + filePath);
	}
	public static Bitmap getBitmapFromSdcard(String filePath) {
		if (!isSdcardReady()) {
			Log.e(TAG, "get bitmap from sdCard fail as sdCard not exist");
			return null;
		}
		return getBitmap(getSdcardPath() + filePath);
	}
	/**
	 * Prefers external storage when mounted; context may be null only in that case, because the
	 * fallback needs it.
	 */
	public static String getCfgsFolder(Context context) {
		if(isSdcardReady())
			return getSdcardPath() + SD_CFG_PATH;
		else if(context != null)
			return getRomCachePath(context) + ROM_CFG_PATH ;
		else
			return null;
	}
	
	public static File getDataFile(Context context, String filePath) {
		// Returns null when neither copy exists, so callers must handle absence rather than
		// receive a File they can create.
		if(isSdcardFileExist(SD_DATA_PATH + filePath)) {
			return new File(getSdcardPath() +  SD_DATA_PATH + filePath);
		} else if(isRomCacheFileExist(context, ROM_DATA_PATH + filePath)) {
			return new File(getRomCachePath(context)+ ROM_DATA_PATH + filePath);
		} else {
			return null;
		}
	}
	/**
	 * Example: package "com.example.game" with enterType 1 gives "enterCfg_1(com.example.game)".
	 */
	public static String getEnterCfgKey(String pkgName, int enterType) {
		return "enterCfg_" + enterType + "(" + pkgName + ")";
	}
	/**
	 * Example: "a/b/c.txt" splits to a last part "c.txt" of length 5, so 5 characters are cut,
	 * giving "a/b/"; a bare "c.txt" gives ""; an input made only of separators splits to an empty
	 * array and gives null.
	 */
	public static String getFolderFromPath(String filePath) {
		String folderPath = null;
		String str[] = filePath.split(File.separator);
		if (str.length <= 0)
			return folderPath;
		int fileNameLen = str[str.length - 1].length();
		folderPath = filePath.substring(0, filePath.length() - fileNameLen);
		return folderPath;
	}
	/**
	 * No mount check here, unlike the other external-storage helpers.
	 */
	public static String getLogsFolder() {
		return getSdcardPath() + SD_LOG_PATH;
	}
	
	public static String getMobilePayResultFilePath(Context context, String packageName) {
		// getDir with mode 0 (private) returns, creating it if needed, a folder in internal
		// storage named app_apps; the result ends in <packageName>/files/mimilog.
		String apkPath = context.getDir("apps", 0) + File.separator;
		return apkPath + packageName + "/files/mimilog";
	}
	/**
	 * Example: "game_7" gives "game/7/" and "game" gives "game/"; with "a_b_c" only the first two
	 * parts are used, giving "a/b/".
	 */
	public static String getPluginFolderLink(Context context, String appId) {
		String pluginSecondPath;
		if (appId.contains("_")) {
			String[] idParts = appId.split("_");
			pluginSecondPath = idParts[0] + File.separator + idParts[1] + File.separator;
		} else {
			pluginSecondPath = appId + File.separator;
		}
		// Only builds the path and never creates folders, unlike getPluginsFolder.
		return getRomCachePath(context) + ROM_PLG_PATH + pluginSecondPath;
	}
	public static String getPluginsFolder(Context context, String appId) {
		String pluginSecondPath;
		//appID 含"_"时为real_app_id+"_"+idParts
		if (appId.contains("_")) {
			String[] idParts = appId.split("_");
			pluginSecondPath = idParts[0] + File.separator + idParts[1] + File.separator;
		} else {
			pluginSecondPath = appId + File.separator;
		}
		// External storage is used when mounted with more than 4 MB free; otherwise the cache is
		// used if the data partition has more than 2 MB free, and null is returned when both fail.
		// The chosen folder is created before it is returned.
		if(!isSdcardInsufficient()) {
			mkSdcardFileDirs(SD_PLG_PATH + pluginSecondPath);
			return getSdcardPath() + SD_PLG_PATH + pluginSecondPath;
		} else if(!isRomCacheInsufficient()) {
			mkRomCacheDirs(context, ROM_PLG_PATH + pluginSecondPath);
			return getRomCachePath(context) + ROM_PLG_PATH + pluginSecondPath;
		}
		return null;
	}
	public static String getPreferences(Context context, String key) {
		// Null when the key was never saved or has been removed.
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, null);
	}
	public static String getRomCachePath(Context context) {
		// The trailing separator lets callers append relative paths directly.
		return context.getCacheDir()  + File.separator;
	}
	/**
	 * Example: username "u1" gives "runtime(u1)".
	 */
	public static String getRuntimeKey(String username) {
		return "runtime(" + username + ")";
	}
	public static String getSdcardPath() {
		// No mount check here; callers that need one test isSdcardReady first.
		return Environment.getExternalStorageDirectory().toString() + File.separator;
	}
	public static boolean isFileExist(String fullPath) {
		return new File(fullPath).exists();
	}
	
	public static boolean isRomCacheFileExist(Context context, String filePath) {
		return new File(getRomCachePath(context) + filePath).exists();
	}

	public static boolean isRomCacheInsufficient() {
		return isRomCacheInsufficient(ROM_LIMT_SIZE);
	}
	public static boolean isRomCacheInsufficient(long limitSize) {
		File dataDir = Environment.getDataDirectory();
      	StatFs fs = new StatFs(dataDir.getPath());
      	// Casting before multiplying avoids int overflow: 4096-byte blocks times 600000 available
      	// blocks is 2457600000, which is past the int range. The data partition is measured, not
      	// the cache path itself.
      	long size = (long) fs.getBlockSize() * fs.getAvailableBlocks();
      	// Free space exactly equal to limitSize counts as insufficient.
      	if (size > limitSize) {
      		return false;
      	} else {
      		return true;
      	}
	}
	public static boolean isSdcardFileExist(String filePath) {
		return new File(getSdcardPath() + filePath).exists();
	}
  	public static boolean isSdcardInsufficient() {
  		return isSdcardInsufficient(SD_LIMIT_SIZE);
  	}
  	public static boolean isSdcardInsufficient(long limitSize) {
		File sdcard = null;
		// Starts true, so an unmounted card reports insufficient without touching StatFs.
		boolean insufficient = true;
      	if (isSdcardReady())
      		sdcard = Environment.getExternalStorageDirectory();
      	else 
      		return insufficient;
      	StatFs fs = new StatFs(sdcard.getPath());
      	long size = (long) fs.getBlockSize() * fs.getAvailableBlocks();
      	if (size <= limitSize) {
      		insufficient = true;
      	} else {
      		insufficient = false;
      	}
		return insufficient;
	}
  	public static boolean isSdcardReady() {
      	// Only the fully mounted state counts; read-only or shared media count as not ready.
      	return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
  	public static void mkFileDirs(String filePath) {
  		File file = new File(filePath);
  		if(!file.exists()) {
  			// The mkdirs result is ignored; if creation fails, the later write fails instead.
  			file.mkdirs();
  		}
  	}
  	/**
  	 * Returns the absolute path whether or not creation succeeded.
  	 */
  	public static String mkRomCacheDirs(Context context, String filePath) {
		String absPath = getRomCachePath(context) + filePath;
		File file = new File(absPath);
		if(!file.exists()) {
			file.mkdirs();
		}
		return absPath;
	}
  	public static String mkSdcardFileDirs(String filePath) {
  		String absPath = getSdcardPath() + filePath;
		File file = new File(absPath);
		if(!file.exists()) {
			file.mkdirs();
		}
		return absPath;
  	}
  	/**
  	 * Creates the parent folders but not the file. Unlike getDataFile it always returns a File,
  	 * placed on external storage whenever that is mounted, whatever its free space.
  	 */
  	public static File newDataFile(Context context, String filePath) {
  		File ret;
  		if(isSdcardReady()) {
			String path = SD_DATA_PATH + filePath;
			// For filePath "x/y.xml" this creates the folder x/ under the data root before the
			// File is built.
			mkSdcardFileDirs(getFolderFromPath(path));
			ret = new File(getSdcardPath() + path);
		} else {
			String path = ROM_DATA_PATH + filePath;
			mkRomCacheDirs(context, getFolderFromPath(path));
			ret = new File(getRomCachePath(context) + path);
		}
  		return ret;
  	}
  	public static File newPluginFile(Context context, String appId, String filePath) {
  		File ret = null;
		// Null when neither storage has room, so the plugin file is null as well.
		String pluginsFolder = ResourceUtil.getPluginsFolder(context, appId);
		if(pluginsFolder != null) {
			ret = new File(pluginsFolder + filePath);
		}
  		return ret;
  	}
  	/**
  	 * filePath 不包含 imgs 目录前缀
  	 */
	public static Bitmap readBitmapData(Context context, String filePath) {
		// The external copy wins even when an internal copy also exists.
		if(isSdcardFileExist(SD_IMG_PATH + filePath)) {
			return getBitmapFromSdcard(SD_IMG_PATH + filePath);
		} else if(isRomCacheFileExist(context, ROM_IMG_PATH + filePath)) {
			return getBitmapFromRomCache(context, ROM_IMG_PATH + filePath);
		}
		return null;
	}
	public static String readString(File file) {
		String info = null;
		try {
			// readString(InputStream) closes the stream; a missing file is printed and gives null.
			InputStream is = new FileInputStream(file);
			info = readString(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return info;
	}
	public static String readString(InputStream is) {
		String content = null;
		ByteArrayOutputStream bos = null;
		try  {
			bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// Reads the whole stream into memory, with no size limit.
			while((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			// toString decodes with the platform default charset, the same one saveString uses in
			// getBytes.
			content = bos.toString();
		} catch(Exception e) {
			Log.e(TAG, "read string fail as exception " + e.getMessage());
			content = null;
		} finally {
			if (bos != null) {
				try {bos.close();} catch (IOException e) {}
			}
			// The caller's stream is closed in every case, so it must not be reused afterwards.
			try {is.close();} catch (IOException e) {}
		}
		return content;
	}
	/**
	 * filePath 不包含 data 目录前缀
	 */
	public static String readStringData(Context context, String filePath) {
		// Same lookup order as readBitmapData: the external copy first, then the cache, else null.
		if(isSdcardFileExist(SD_DATA_PATH + filePath)) {
			return readStringFromSdcard(SD_DATA_PATH + filePath);
		} else if(isRomCacheFileExist(context, ROM_DATA_PATH + filePath)) {
			return readStringFromRomCache(context, ROM_DATA_PATH + filePath);
		}
		return null;
	}
	public static String readStringFromPackage(Class c, String path, String fileName) {
		String content = null;
		try  {
			// A missing resource still ends as null: the null stream makes readString throw, and
			// that exception lands in the catch below.
			InputStream is = c.getResourceAsStream(path + fileName);
			content = readString(is);
		} catch(Exception e) {
			e.printStackTrace();
			content = null;
		}
		return content;
	}
	public static String readStringFromRomCache(Context context, String filePath) {
		return readString(new File(getRomCachePath(context) + filePath));
	}
	public static String readStringFromSdcard(String filePath) {
		if (!isSdcardReady()) {
			Log.e(TAG, "read string fail as sdCard not exist");
			return null;
		}
		return readString(new File(getSdcardPath() + filePath));
	}
	public static void removePreferences(Context context, String key) {
		// commit writes synchronously, and its boolean result is ignored.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().remove(key).commit();
	}
	public static boolean retrieveFileFromAssets(Context context,
			String assetFileName, String toFile) {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = context.getAssets().open(assetFileName);
			File outFile = new File(toFile);
			// createNewFile throws IOException when the parent folder is missing, which makes the
			// method return false.
			outFile.createNewFile();
			fos = new FileOutputStream(outFile);
			byte[] buffer = new byte[1024];
			int count = 0;
			// For a non-empty buffer, read returns at least one byte or -1, so ending on a value
			// above 0 stops at end of stream.
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return true;
	}
	/**
	 * Never overwrites: an existing file makes it return false without writing. The quality value
	 * 100 has no effect on lossless PNG output.
	 */
	static boolean saveBitmap(Bitmap bitmap, String filePath) {
		if (filePath == null || filePath.length() <= 0) {
			Log.e(TAG, "save bitmap fail as file path invalid");
			return false;
		}
		boolean ret = true;
		File saveFile = new File(filePath);
		if (saveFile.exists()) {
			Log.e(TAG, "save bitmap fail as file already exists");
			ret = false;
		} else {
			FileOutputStream bos;
			try {
				bos = new FileOutputStream(saveFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
				bos.close();
			} catch (IOException e) {
				Log.e(TAG, "save bitmap fail as exception " + e.getMessage());
				ret = false;
			}
		}
		return ret;
	}
	public static boolean saveBitmap2RomCache(Context context, Bitmap bitmap, String filePath) {
		return saveBitmap(bitmap, getRomCachePath(context) + filePath);
	}
	public static boolean saveBitmap2Sdcard(Bitmap bitmap, String filePath) {
		if (!isSdcardReady()) {
			Log.e(TAG, "save bitmap to sdCard fail as sdCard not exist");
			return false;
		}
		return saveBitmap(bitmap, getSdcardPath() + filePath);
	}
	public static void savePreferences(Context context, String key, String value) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
	public static boolean saveString(File file, String info) {
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(file);
			// getBytes uses the platform default charset; the file is replaced, not appended to.
			byte[] buffer = info.getBytes();
			os.write(buffer);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "save string fail as " + e.getMessage());
			return false;
		} finally {
			if (os != null) {
				try {os.close();} catch (IOException e2) {}
			}
		}
	}
	public static boolean saveString(String filePath, String info) {
		return saveString(new File(filePath), info);
	}
	public static boolean saveString2RomCache(Context context, String filePath, String info) {
		// filePath is relative to the cache root, so its folders must already exist.
		return saveString(getRomCachePath(context) + filePath, info);
	}
	public static boolean saveString2Sdcard(String filePath, String info) {
		if (!isSdcardReady()) {
			Log.e(TAG, "save string to sdCard fail as sdCard not exist");
			return false;
		}
		return saveString(getSdcardPath() + filePath, info);
	}
	/**
	 * 不带imgs路径
	 * @param context
	 * @param bitmap
	 * @param filePath
	 */
	public static void writeBitmapData(Context context, Bitmap bitmap, String filePath) {
		// Folders are made first because saveBitmap does not create them; since saveBitmap refuses
		// existing files, writing the same path twice keeps the first image.
		if(isSdcardReady()) {
			String path = SD_IMG_PATH + filePath;
			mkSdcardFileDirs(getFolderFromPath(path));
			saveBitmap2Sdcard(bitmap, path);
		} else {
			String path = ROM_IMG_PATH + filePath;
			mkRomCacheDirs(context, getFolderFromPath(path));
			saveBitmap2RomCache(context, bitmap, path);
		}
	}
	/**
	 * filePath 不包含 data 目录前缀
	 */
	public static void writeStringData(Context context, String filePath, String xml) {
		// Unlike writeBitmapData, an existing file is replaced, because saveString opens it
		// without append.
		if(isSdcardReady()) {
			String path = SD_DATA_PATH + filePath;
			mkSdcardFileDirs(getFolderFromPath(path));
			saveString2Sdcard(path, xml);
		} else {
			String path = ROM_DATA_PATH + filePath;
			mkRomCacheDirs(context, getFolderFromPath(path));
			saveString2RomCache(context, path, xml);
		}
	}
}
