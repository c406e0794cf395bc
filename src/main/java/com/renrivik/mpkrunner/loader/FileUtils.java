/*
 * Static file helpers that return 0 on success and -1 on failure instead of throwing. Asset copies
 * and stream writes share writeStream, which first creates any missing parent directory through
 * ensureParentDir and then copies the input in 32 KB chunks. Deletion walks a directory tree depth
 * first. The other helpers check free space on external storage, compare a file's length, and set
 * Unix permission bits by calling the platform's hidden FileUtils.setPermissions through
 * reflection.
 */
package com.renrivik.mpkrunner.loader;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

public final class FileUtils {
	/**
	 * Parameter types matching setPermissions(String path, int mode, int uid, int gid), which
	 * setFilePermissions looks up by reflection.
	 */
	private final static Class[] setPermsParamTypes = new Class[] {
		    String.class, int.class, int.class, int.class };		
	/**
	 * Opens the named asset and writes it over the file, since append is false; any exception,
	 * including a missing asset, yields -1.
	 */
	private static int copyAssetToFile(Context context, String assetName, File file) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetName);
			int status = writeStream(file, in, false);
			if (status != 0) {
				return -1;
			}
			return 0;
		} catch (Exception e) {
			return -1;
		} finally {
			// in stays null if open threw, and the resulting NullPointerException on close is
			// absorbed by the empty catch.
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	public static int copyAsset(Context context, String assetName, String filePath) {
		return copyAssetToFile(context, assetName, new File(filePath));
	}

	/**
	 * Deletes children depth first, then the directory itself. Only the final delete of file sets
	 * the status: a failed child delete leaves the directory non-empty, its own delete then fails,
	 * and -1 is returned. A path that does not exist returns 0.
	 */
	public static int deleteRecursively(File file) {
		int status = 0;
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null) {
					for (File child : files) {
						if (child.isDirectory()) {
							deleteRecursively(child);
						} else {
							child.delete();
						}
					}
				}
			}
			if (!file.delete()) {
				status = -1;
			}
		}
		return status;
	}

	/**
	 * Copies in to file until read returns -1, after creating the parent directory. The input
	 * stream is left open for the caller to close. Any exception returns -1 and may leave the file
	 * partly written.
	 */
	public static int writeStream(File file, InputStream in, boolean append) {
		int status = 0;
		ensureParentDir(file);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file, append);
			byte[] buffer = new byte[32768];
			while (true) {
				int count = in.read(buffer);
				if (count == -1) {
					break;
				}
				out.write(buffer, 0, count);
			}
			out.flush();
		} catch (Exception e) {
			status = -1;
		} finally {
			// out is null if the FileOutputStream constructor threw; the empty catch absorbs that.
			try {
				out.close();
			} catch (Exception e) {
			}
		}
		return status;
	}

	public static int deletePath(String path) {
		File f = new File(path);
		return deleteRecursively(f);
	}

	public static int setPermissions(String file, int perms) {
		return setFilePermissions(file, perms, -1, -1);
	}
	
	/**
	 * Invokes the static hidden setPermissions and returns its int result. It passes -1 for uid
	 * and gid whatever the arguments are. It returns -1 if the class or method cannot be found or
	 * the call throws.
	 */
	private static int setFilePermissions(String file, int perms, int uid, int gid) {
	    try {
	      Class fileUtils = Class.forName("android.os.FileUtils");
	      Method setPermissions = fileUtils.getDeclaredMethod("setPermissions", setPermsParamTypes);
	      // setAccessible lets the invoke succeed even when the member is not accessible from this
	      // class.
	      setPermissions.setAccessible(true);
	      Object[] args = new Object[] { file, perms, -1, -1 };
	      return ((Integer) setPermissions.invoke(null, args)).intValue();
	    } catch (Exception e) {
	    	
	    }
	    return -1;
	}

	public static int writeStream(String filePath, InputStream in,
			boolean append) {
		return writeStream(new File(filePath), in, append);
	}

	private static boolean isExternalMounted() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * True only when external storage is mounted, readable and writable, and its free bytes are at
	 * least miniBytes. Free bytes are available blocks times block size: for example 1000 blocks
	 * of 4096 bytes give 4,096,000, which is enough for 4,000,000. Internal storage is never
	 * checked.
	 */
	public static boolean hasEnoughSpace(int miniBytes) {
		long space = 0;
		boolean flag = false;
		boolean externalMounted = isExternalMounted();
		if (externalMounted) {
			File mpkDir = Environment.getExternalStorageDirectory();
			if (mpkDir.canRead() && mpkDir.canWrite())
				externalMounted = true;
			else
				externalMounted = false;
		}
		if (externalMounted) {
			// The mount state is read a second time. If it changed since the first check, space
			// stays 0, and the result is false unless miniBytes is zero or negative.
			if (isExternalMounted()) {
				StatFs sf = new StatFs(Environment.getExternalStorageDirectory()
						+ File.separator);
				long blockSize = sf.getBlockSize();
				long blocks = sf.getAvailableBlocks();
				space = blocks * blockSize;
			}
			if (space >= miniBytes) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * True only for an existing regular file whose length equals size exactly.
	 */
	public static boolean isFileWithSize(File f, long size) {
		if (f.exists() && f.isFile()
				&& size == f.length()) {
			return true;
		}
		return false;
	}

	/**
	 * Makes file a directory. An existing directory returns 0 at once. An existing non-directory
	 * is deleted first, then mkdirs creates the directory with any missing ancestors. Returns -1
	 * if mkdirs fails.
	 */
	private static int ensureDirectory(File file) {
		int status = 0;
		if (file.exists()) {
			if (file.isDirectory()) {
				return status;
			}
			file.delete();
		}
		if (!file.mkdirs()) {
			status = -1;
		}
		return status;
	}
	
	public static void ensureParentDir(String path) {
		ensureParentDir(new File(path));
	}
	
	private static void ensureParentDir(File file) {
		File parent = file.getParentFile();
		// A path with no parent part, such as a bare file name, needs nothing created.
		if (parent != null && !parent.isDirectory()) {
			ensureDirectory(parent);
		}
	}

}
