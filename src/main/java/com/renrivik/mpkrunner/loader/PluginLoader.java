/*
 * Reflectively creates one plugin object per loader and forwards onCreate, onCommand and onMessage
 * calls to it by method name. Static helpers parse a plugin archive's trailer: they check a stored
 * digest and read the plugin's name and version. Other helpers keep a per-package plugin list in a
 * JSON config, pack and unpack argument byte arrays by a format string, and convert byte orders,
 * chars and names. The plugin list is read from the config when it is there; otherwise it is built
 * from asset names and saved back.
 */
package com.renrivik.mpkrunner.loader;

import android.content.Context;
import android.os.Build;
import android.os.Message;

import com.renrivik.hsy.core.sdk.entry.AppContext;
import com.renrivik.hsy.core.sdk.suport.PluginInfo;
import com.renrivik.hsy.core.sdk.util.ResourceUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginLoader {

	private Class pluginClass;
	private Object pluginInstance;

	/**
	 * Creates the instance through the no-argument constructor; any failure is printed and
	 * rethrown unchecked, so no loader exists without an instance.
	 */
	public PluginLoader(Class pluginClass){
		try {
			this.pluginClass = pluginClass;
			this.pluginInstance = pluginClass.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			throw sneakyThrow(e);
		}
	}

	/**
	 * Reads two bytes as an unsigned little-endian 16-bit value; for example bytes 34 12 give
	 * 0x1234.
	 */
	public static int readLeShort(DataInputStream dis) throws IOException {
		int out = dis.readByte() & 255;
		out |= (dis.readByte() & 255) << 8;
		return out;
	}
	
	public static int readLeShortAt(byte[] bytes, int off) {
		int i = off;
		int out = bytes[i++] & 255;
		out |= (bytes[i] & 255) << 8;
		return out;
	}
	
	/**
	 * Joins two little-endian halves into an int. The high half reaches the sign bit, so values
	 * from 0x80000000 up come back negative.
	 */
	public static int readLeInt(DataInputStream dis) throws IOException {
		int out = readLeShort(dis) & 65535;
		out |= readLeShort(dis) << 16;
		return out;
	}
	
	/**
	 * Same layout as readLeInt but read from an array and widened to long, so the result stays
	 * unsigned, 0 to 4294967295; bytes 01 00 00 00 give 1.
	 */
	public static long readLeUInt(byte[] bytes, int off) {
		long v = readLeShortAt(bytes, off) & 65535;
		v |= (long) readLeShortAt(bytes, off + 2) << 16;
		return v;
	}
	
	public static PluginInfo parsePluginInfo(File file) throws FileNotFoundException {
		return parsePluginInfo(new FileInputStream(file));
	}
	
	/**
	 * Expects a ZIP archive followed by a 4-byte little-endian trailer equal to 1. The 22-byte
	 * end-of-central-directory record just before the trailer supplies the central directory
	 * offset. The 128 bytes before the central directory hold a 16-byte digest, a 4-byte version,
	 * a 2-byte name length and the name. The stream is closed in every case, and any failure is
	 * rethrown unchecked.
	 */
	public static PluginInfo parsePluginInfo(InputStream in) {
		try {
			try {

				BufferedInputStream buffered = new BufferedInputStream(in, 32);
				DataInputStream dis = new DataInputStream(buffered);

				// Every position below is computed from this count, so the stream must report its
				// full remaining length from available.
				long leftBytes = dis.available();

				// The mark limit covers the whole stream, so each reset below can return to the
				// start after reading to the end.
				int markLimit = (int) leftBytes + 1;
				dis.mark(markLimit);

				dis.skipBytes((int) (leftBytes - 4));

				byte[] zipFlags = new byte[4];
				dis.read(zipFlags);

				if(readLeUInt(zipFlags, 0) != 1L){
					throw new Exception("JarFormatNotSupportException");
				}

				dis.reset();

				// Moves to the start of the 22-byte record that ends just before the trailer;
				// offset 16 in that record holds the central directory offset.
				dis.skipBytes((int) (leftBytes - 4 - 22));

				byte[] buff = new byte[22];
				dis.read(buff);

				long cenOffset = readLeUInt(buff, 16);

				// Hashed data starts 16 bytes into the 128-byte block, just after the stored
				// digest, and runs to the end of the stream, trailer included. For example,
				// cenOffset 5000 gives start 4888, so a 6000-byte stream hashes 1112 bytes.
				long start = cenOffset - 128 + 16;

				dis.reset();
				dis.skipBytes((int) start);

				byte[] data = new byte[(int) (leftBytes - start)];

				dis.read(data);

				byte[] salt = {};

				MessageDigest hash = MessageDigest
						.getInstance("");
				hash.update(data);
				hash.update(salt);

				byte[] firstDigest = hash.digest();

				String firstDigestString = toHexString(firstDigest, 0,
						firstDigest.length);

				// The first digest is hashed again in its lowercase hex form, and that second
				// digest must match the stored bytes.
				hash = MessageDigest.getInstance("");
				hash.update(firstDigestString.getBytes());
				byte[] secondDigest = hash.digest();

				dis.reset();

				// Rewinds to the start of the 128-byte block, where the stored digest is followed
				// by the version, name length and name read below.
				dis.skipBytes((int) (cenOffset - 128));

				byte[] digestFromJar = new byte[16];
				dis.read(digestFromJar);

				for (int i = 0; i < secondDigest.length; i++) {
					if (secondDigest[i] != digestFromJar[i]) {
						throw new SecurityException("IllegalJarFileException");
					}
				}

				byte[] verBytes = new byte[4];
				dis.read(verBytes);

				byte[] nameSizeBytes = new byte[2];
				dis.read(nameSizeBytes);

				long ver = readLeUInt(verBytes, 0);
				int nameSize = readLeShortAt(nameSizeBytes,0);

				byte[] nameBytes = new byte[nameSize];
				dis.read(nameBytes);

				PluginInfo plugInfo = new PluginInfo();
				// The name bytes are decoded with the platform default charset.
				plugInfo.plugName = new String(nameBytes);
				plugInfo.plugVer = ver;
				return plugInfo;

			} catch (Exception e) {
				throw e;
			} finally {
				if (in != null) {
					in.close();
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Returns the first CpuArch whose abi equals Build.CPU_ABI ignoring case, or CpuArch.UNKNOW;
	 * only the primary ABI is compared.
	 */
	public static CpuArch findCpuArch(){
		CpuArch[] values = CpuArch.all();
		int vlen = values.length;
		for(int i = 0; i < vlen; i++){
			CpuArch cpuArch = values[i];
			if(cpuArch.abi.equalsIgnoreCase(Build.CPU_ABI)){
				return cpuArch;
			}
		}
		return CpuArch.UNKNOW;
	}
	
	/**
	 * Below 1024 KB the size is given in kilobytes with two decimals, otherwise in megabytes. For
	 * example 1536 gives "1.50" and 3145728 gives "3.00". Zero gives an empty string.
	 */
	public static String formatSize(long s) {
		String mpkSize = "";
		if (s == 0) {
			return mpkSize;
		} else {
			DecimalFormat df = new DecimalFormat("#0.00");
			double fileS = (double) s / 1024d;
			if (fileS < 1024.0) {
				mpkSize = df.format(fileS);
				mpkSize += "";
			} else {
				fileS = fileS / 1024d;
				mpkSize = df.format(fileS);
				mpkSize += "";
			}
		}
		return mpkSize;
	}
	
	/**
	 * Keeps the text before the first dot, then the part of that before the first underscore;
	 * "MyPlug_2.mpk" gives "MyPlug". A null name, or one made only of dots, is caught and returns
	 * null.
	 */
	public static String extractBaseName(String fileName) {
		try {
			String arr[] = fileName.split("\\.");
			String[] names = arr[0].split("\\_");
			return names[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Collects chars up to the first NUL or the end of the array; an empty result is returned as
	 * null.
	 */
	public static String charsToString(char[] chars) {
		String out = "";
		for (int i = 0; i < chars.length && chars[i] != '\0'; i++) {
			out += chars[i];
		}
		if (out.length() == 0)
			out = null;
		return out;
	}
	

	/**
	 * Uses the list saved under mpkPkg plus "_immediately" if the config has one. A stored empty
	 * value gives an empty list and no rescan. Otherwise each asset name that passes the filters
	 * adds an entry with its base name and derived class name, and the list is saved. Returns null
	 * if listing the assets throws.
	 */
	public static List loadPlugins(Context context, AppContext appContext) {
		List pluginList = null;
		try {
			String mpkPkg = appContext.getMpkPkg();
			pluginList = readPluginTable(context, mpkPkg + "_" + "immediately");
			if (pluginList == null) {
				String[] plugs = context.getAssets().list("");
				pluginList = new ArrayList();
				for (String plugName : plugs) {
					if (plugName.endsWith("")) {
						if (plugName.startsWith("")) {
							continue;
						}
						PluginInfo plugInfo = new PluginInfo();
						plugInfo.plugName = extractBaseName(plugName);
						plugInfo.apiClsName = toPluginClassName(plugInfo.plugName);
						pluginList.add(plugInfo);
					}
				}
				// savePluginTable adds the "_immediately" suffix itself, so it takes the bare
				// package. An empty list is not written, so the asset scan repeats on the next
				// call.
				savePluginTable(context, mpkPkg, pluginList);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return pluginList;
	}

	/**
	 * The config is a JSON object mapping keys to "|"-separated plugin names. Returns null when
	 * the config text is null, the key is absent or the JSON fails to parse.
	 */
	private static List readPluginTable(Context context, String mpkPkg) {
		List pluginList = null;
		try {
			List plugins = new ArrayList();
			String plugTable = ResourceUtil.readStringData(context,
					"plg_table_v1.000.cfg");
			if (plugTable != null) {
				JSONObject jsonObj = new JSONObject(plugTable);
				if (!jsonObj.isNull(mpkPkg)) {
					String plgNames = jsonObj.getString(mpkPkg);
					if (plgNames.length() == 0)
						return plugins;
					String[] array = plgNames.split("\\|");
					for (String plugName : array) {
						PluginInfo plugInfo = new PluginInfo();
						plugInfo.plugName = plugName;
						plugInfo.apiClsName = toPluginClassName(plugInfo.plugName);
						plugins.add(plugInfo);
					}
					pluginList = plugins;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return pluginList;
	}

	public static void savePluginTable(Context context, String mpkPkg,
			List pluginList) {
		writePluginTable(context, mpkPkg + "_" + "immediately", pluginList);
	}
	
	/**
	 * Starts from the existing JSON, or an empty object if the config is absent or does not parse.
	 * It replaces the entry for the key with names joined by "|", such as "a|b", and writes the
	 * whole object back, so other keys are kept.
	 */
	private static void writePluginTable(Context context, String mpkPkg, List pluginList) {
		if (pluginList == null || pluginList.size() == 0)
			return;
		JSONObject jsonObj;
		try {
			String pluginTable = ResourceUtil.readStringData(
					context, "plg_table_v1.000.cfg");
			if (pluginTable != null) {
				jsonObj = new JSONObject(pluginTable);
			} else {
				jsonObj = new JSONObject();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			jsonObj = new JSONObject();
		}
		try {
			StringBuilder sb = new StringBuilder();
			Iterator iter = pluginList.iterator();
			while (iter.hasNext()) {
				PluginInfo info = (PluginInfo) iter.next();
				sb.append("|" + info.plugName);
			}
			String value = sb.toString();
			// Each name was prefixed with "|", so dropping the first character leaves the names
			// separated; the list is non-empty here.
			value = value.substring(1);
			jsonObj.put(mpkPkg, value);
			ResourceUtil.writeStringData(
					context, "plg_table_v1.000.cfg", jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void writeZeroPadding(DataOutputStream os, int size) throws IOException {
		for (int i = 0; i < size; i++) {
			os.writeByte(0);
		}
	}

	/**
	 * Writes the low byte first, so 0x1234 becomes 34 12.
	 */
	public static void writeLeShort(DataOutputStream os, short s)
			throws IOException {
		os.writeByte(255 & (byte) s);
		os.writeByte(255 & (byte) (s >> 8));
	}

	/**
	 * Copies all of src into dst starting at index off; dst must hold at least off + src.length
	 * elements.
	 */
	public static void copyBytes(byte[] dst, byte[] src, int off) {
		for (int i = off; i < src.length + off; i++) {
			dst[i] = src[i - off];
		}
	}

	/**
	 * Writes args in order as b, h, i and l for a byte and big-endian short, int and long, o for a
	 * byte array and s for a UTF-8 string. A b, h or i placed just before o or s only sets the
	 * size of the length written ahead of the data and takes no argument. For example, "bbs" with
	 * 7 and "hi" gives 07 02 68 69. Returns null for an empty format, no args or any failure, such
	 * as a wrong argument type.
	 */
	public static byte[] packArgs(String formatStr, Object... args) {
		if (formatStr == null || formatStr.equals(""))
			return null;
		if (args == null || args.length <= 0)
			return null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(bos);
		try {
			int formatchar = 0;
			char lengthFlag = '0';
			int argsIndex = 0;
			for (; formatchar < formatStr.length(); formatchar++) {
				char arg = 0;
				if (formatchar < formatStr.length() - 1) {
					arg = formatStr.charAt(formatchar + 1);
				}
				if (arg == 's' || arg == 'o') {
					lengthFlag = formatStr.charAt(formatchar);
					continue;
				}
				byte[] data;
				switch (formatStr.charAt(formatchar)) {
				case 'o':
					data = (byte[]) args[argsIndex];
					switch (lengthFlag) {
					case 'b':
						// A b length holds up to 255 and an h length up to 65535; longer data
						// keeps only the low bits of its length.
						os.writeByte(data.length);
						break;
					case 'h':
						os.writeShort(data.length);
						break;
					case 'i':
						os.writeInt(data.length);
						break;
					}
					if (data.length > 0)
						os.write(data, 0, data.length);
					break;
				case 's':
					data = ((String) args[argsIndex]).getBytes("utf-8");
					switch (lengthFlag) {
					case 'b':
						os.writeByte(data.length);
						break;
					case 'h':
						os.writeShort(data.length);
						break;
					case 'i':
						os.writeInt(data.length);
						break;
					}
					if (data.length > 0)
						os.write(data, 0, data.length);
					break;
				case 'b':
					int b = ((Integer) args[argsIndex]).intValue();
					os.writeByte(b);
					break;
				case 'h':
					short h = (short) ((Integer) args[argsIndex]).intValue();
					os.writeShort(h);
					break;
				case 'i':
					int i = ((Integer) args[argsIndex]).intValue();
					os.writeInt(i);
					break;
				case 'l':
					long l = ((Long) args[argsIndex]).longValue();
					os.writeLong(l);
					break;
				}
				// every non-length format char consumes one argument
				argsIndex++;
			}
			return bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Narrows each char to its low byte and pads with zeros to exactly size bytes; extra chars are
	 * dropped, and a null array gives all zeros.
	 */
	public static byte[] charsToBytes(char[] chars, int size){
		byte[] out = new byte[size];
		for(int i = 0;i<size;i++){
			if(chars != null && i<chars.length){
				out[i] = (byte)chars[i];
			}else{
				out[i] = (byte)0;
			}
		}
		return out;
	}
	
	/**
	 * Copies at most size chars of s and pads the rest with NUL; charsToString reverses this.
	 */
	public static char[] stringToChars(String s, int size){
		char[] out = new char[size];
		int length = s.length();
		for(int i = 0; i <size; i++){
			if(i<length){
				out[i] = s.charAt(i);	
			}else{
				out[i] = (char)0;
			}
		}
		return out;
	}
	
	/**
	 * Each byte is sign-extended, so 0x80 becomes the char 0xFF80.
	 */
	public static char[] bytesToChars(byte[] bytes, int off, int len){
		char[] cs = new char[len];
		for(int i = 0; i<cs.length; i++){
			cs[i] = (char)bytes[off+i];
		}
		return cs;
	}
	
	/**
	 * Reverses packArgs on buff from offset. A length prefix reads the length for the next o or s,
	 * and every other character fills the next slot with a Byte, Short, Integer, Long, byte[] or
	 * String. A b value comes back as a Byte, even though packArgs takes an Integer for it.
	 * Returns null for an empty format, a null buffer or any read failure.
	 */
	public static Object[] unpackArgs(String formatStr, byte[] buff, int offset) {
		if (formatStr.length() <= 0 || buff == null){
			return null;
		}
		Object[] objs = null;
		ByteArrayInputStream bais = new ByteArrayInputStream(buff, offset, buff.length - offset);
		DataInputStream dis = new DataInputStream(bais);
		try {
			objs = new Object[formatStr.replace("", "").replace("","").length()];
			int sizeSpec = 0;
			int objIndex = 0;
			char lengthFlag = '0';
			for (int formatchar = 0; formatchar < formatStr.length(); formatchar++) {
				char arg = 0;
				if (formatchar < formatStr.length() - 1) {
					arg = formatStr.charAt(formatchar + 1);
				}
				byte[] data;
				if (arg == 's' || arg == 'o') {
					lengthFlag = formatStr.charAt(formatchar);
					switch (lengthFlag) {
					case 'b':
						sizeSpec = dis.readUnsignedByte();
						break;
					case 'h':
						// readShort is signed, so an h length of 32768 or more comes back
						// negative; the array allocation then throws and the method returns null.
						sizeSpec = dis.readShort();
						break;
					case 'i':
						sizeSpec = dis.readInt();
						break;
					}
					continue;
				}
				switch (formatStr.charAt(formatchar)) {
				case 'o':
					data = new byte[sizeSpec];
					dis.read(data, 0, sizeSpec);
					objs[objIndex] = data;
					break;
				case 's':
					if (sizeSpec > 0) {
						data = new byte[sizeSpec];
						dis.read(data, 0, sizeSpec);
						objs[objIndex] = new String(data, "utf-8");
					} else {
						objs[objIndex] = "";
					}
					break;
				case 'b':
					objs[objIndex] = Byte.valueOf(dis.readByte());
					break;
				case 'h':
					objs[objIndex] = Short.valueOf(dis.readShort());
					break;
				case 'i':
					objs[objIndex] = Integer.valueOf(dis.readInt());
					break;
				case 'l':
					objs[objIndex] = Long.valueOf(dis.readLong());
					break;
				}
				// every non-length format char takes one result slot
				objIndex++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			objs = null;
		} finally {
			try {
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				bais.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return objs;
	}
	

	public static String formatNow() {
		SimpleDateFormat formatter = new SimpleDateFormat("", Locale.getDefault());
		return formatter.format(new Date());
	}
	
	/**
	 * Gives two lowercase hex digits per byte; 0x0A becomes "0a".
	 */
	private static String toHexString(byte[] bArray, int offset, int length) {
		String hex = "";
		for (int i = 0; i < length; i++) {
			// adding 256 keeps a leading digit, dropped by substring(1)
			int value = (bArray[i] & 0xff) + 256;
			String digits = Integer.toString(value, 16);
			hex += digits.substring(1);
		}
		return hex;
	}
	
	/**
	 * Builds a class name under com.renrivik. Each uppercase letter starts a new lowercase package
	 * segment, and the name itself follows with its first letter capitalised, so "adPush" gives
	 * com.renrivik.ad.push.AdPush. An empty name throws at charAt(0).
	 */
	public static String toPluginClassName(String plugName) {
		String pluginPkgName = "com.renrivik";
		StringBuilder sb = new StringBuilder();
		sb.append(pluginPkgName);
		List list = new ArrayList();
		String temp = "";
		char[] chars = plugName.toCharArray();
		for (char ch : chars) {
			if (Character.isUpperCase(ch)) {
				list.add(temp);
				temp = "";
				temp = temp + Character.toLowerCase(ch);
			} else {
				temp = temp + Character.toLowerCase(ch);
			}
		}
		list.add(temp);
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			sb.append("." + iter.next());
		}
		sb.append("." + Character.toUpperCase(plugName.charAt(0))
				+ plugName.substring(1));
		return sb.toString();
	}
	

	/**
	 * Looks up public onCreate(Context, Object[]) on each call and invokes it on the one instance.
	 * Lookup failures and exceptions thrown by the plugin are only printed.
	 */
	public void invokeOnCreate(Context context,Object... args) {
		try {
			Method method = pluginClass.getMethod("onCreate", Context.class,Object[].class);
			method.invoke(pluginInstance, context,args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void invokeOnCommand(Context context,Object... args){
		try {
			Method method = pluginClass.getMethod("onCommand", Context.class,Object[].class);
			method.invoke(pluginInstance, context,args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The plugin's public onMessage must declare exactly these four parameter types in this order.
	 */
	public void invokeOnMessage(Context context, ArrayList messengers, Message message, ClassLoader loader) {
		try {
			Method method = pluginClass.getMethod("onMessage", Context.class, ArrayList.class, Message.class, ClassLoader.class);
			method.invoke(pluginInstance, context, messengers, message, loader);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// At call sites T is inferred as RuntimeException, so the unchecked cast lets the original
		// throwable propagate as-is; the return type only lets callers write throw.
		throw (T) thrown;
	}
}
