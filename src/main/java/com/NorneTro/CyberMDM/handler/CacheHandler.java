/*
 * Keeps the app's local cache under an MCDM folder on external storage, using only static methods
 * and static state. Each path getter creates its folder on demand, so callers can write to the
 * returned location at once. The demo time, version id, fid map and read log are stored with Java
 * object serialization; the tip flag goes to SharedPreferences. The read-article list lives in
 * memory: markRead and hasReadArticle load it lazily from the log file, and only saveReadLog
 * writes it back.
 */
package com.NorneTro.CyberMDM.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;

import com.NorneTro.CyberMDM.data.SaveTip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CacheHandler {

	/**
	 * 缓存路径获取
	 * 
	 * @return
	 */
	public static File getCacheDir() {
		String cachePath = "/MCDM/cache";
		File cacheDir = new File(Environment.getExternalStorageDirectory(),
				cachePath);
		// The folder is created on first use; later calls find it and skip mkdirs.
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cacheDir;
	}

	public static File getImageCacheDir() {
		String cachePath = "/MCDM/cache/image";
		File cacheDir = new File(Environment.getExternalStorageDirectory(),
				cachePath);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cacheDir;
	}

	/**
	 * 获得用于demo的假时间文件的目录
	 * 
	 * @return
	 */
	public static File getDemoCacheDir() {
		String cachePath = "/MCDM/cache/DemoData";
		File cacheDir = new File(Environment.getExternalStorageDirectory(),
				cachePath);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cacheDir;
	}

	/**
	 * 保存假时间
	 * 
	 * @param time
	 *            ：要保存的时间
	 * @throws Exception
	 */
	public static void setDemoTime(Date time) throws Exception {
		// Overwrites any earlier time; getDemoTime reads this same file back.
		File timefile = new File(getDemoCacheDir(), "time");
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(
				timefile));
		oos.writeObject(time);
		oos.close();
	}

	/**
	 * 获取保存的假时间
	 * 
	 * @return ：返回获取的时间
	 * @throws Exception
	 */
	public static Date getDemoTime() throws Exception {
		File timefile = new File(CacheHandler.getDemoCacheDir(), "time");
		Date time = null;
		// With no saved file the result is null rather than an exception. A corrupt file makes
		// readObject throw to the caller.
		if (timefile.exists()) {
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(
					timefile));
			time = (Date) ois.readObject();
			ois.close();
		}
		return time;
	}

	/**
	 * 从网络读取图片
	 * 
	 * @param urlStr
	 * @param filename
	 * @return
	 */
	public static File loadImage(String urlStr, String filename) {
		System.out.println("urlStr-------------" + urlStr);

		File f = new File(getImageCacheDir(), filename);
		// A file that exists and has content is reused without a network call. An empty file, such
		// as one left by createNewFile before a failed download, is fetched again.
		if (!f.exists() || f.length() == 0) {
			try {
				f.createNewFile();
				URL url = new URL(urlStr);
				HttpURLConnection con = (HttpURLConnection) url
						.openConnection();
				// Gives up connecting after 30000 ms, that is 30 seconds.
				con.setConnectTimeout(30000);
				InputStream inStream = con.getInputStream();

				FileOutputStream fos = new FileOutputStream(f);
				byte[] buffer = new byte[1024];
				int len;
				// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
				while ((len = inStream.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				fos.close();
				inStream.close();
				con.disconnect();

			} catch (Exception e) {

				// Any failure removes the partial file, but f is still returned, so callers must
				// check exists() or length() before using it.
				f.delete();
				System.out.println("reconnection:" + urlStr);
			}

		}
		System.out.println("finish");
		return f;
	}

	/**
	 * 保存版本id到手机
	 * 
	 * @param context
	 * @param fid
	 * @throws Exception
	 */
	public static void setVersionId(Context context, int fid) throws Exception {
		// Stores the int as a serialized Integer, which getStoredVersionId casts back.
		File versonIdFile = CacheHandler.getVersonIdCacheDir();
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(
				versonIdFile));
		oos.writeObject(fid);
		oos.close();
	}

	/**
	 * 获取手机中存储的版本id，没有时返回-1
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static int getStoredVersionId(Context context) throws Exception {
		File versonIdFile = CacheHandler.getVersonIdCacheDir();
		// -1 marks that no version id has been saved yet.
		int id = -1;

		if (versonIdFile.exists()) {
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(
					versonIdFile));
			id = (Integer) ois.readObject();
			ois.close();
		}
		return id;
	}

	/**
	 * Sums the byte sizes of all files below the folder, recursing into subfolders. A missing path
	 * or a plain file gives 0.
	 */
	public static float getfolderLength(File file) {
		float fd = 0;
		if (!file.exists()) {
			return fd;
		}
		if (!file.isDirectory()) {
			return fd;
		}
		File[] files = file.listFiles();

		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				fd += getfolderLength(files[i]);
			} else {
				fd += files[i].length();

			}
		}

		return fd;
	}

	/**
	 * Removes contents depth-first, because a directory can only be deleted once it is empty. The
	 * final delete then removes the folder itself; for a plain file it repeats a delete that
	 * already happened and has no effect.
	 */
	public static void deleteFile(File file) {
		if (!file.exists()) {
			return;
		}
		if (file.isFile()) {
			file.delete();

		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				deleteFile(files[i]);
			}
		}
		file.delete();

	}

	// cookie缓存文件
	public static File getCookieCacheDir() {
		String cachePath = "/MCDM/cache/cookie/";
		File cacheDir = new File(Environment.getExternalStorageDirectory(),
				cachePath);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// Unlike the folder getters, returns the cookie file inside the folder, not the folder.
		return new File(cacheDir, "cookie");
	}

	// 版本id缓存文件
	public static File getVersonIdCacheDir() {
		String cachePath = "/MCDM/cache/versonId/";
		File cacheDir = new File(Environment.getExternalStorageDirectory(),
				cachePath);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// Returns the versonId file itself, which setVersionId and getStoredVersionId use.
		return new File(cacheDir, "versonId");
	}

	/**
	 * @param bitmap
	 * @param filename
	 *            保住图片
	 */

	public static void saveBitmap(Bitmap bitmap, String filename) {
		File f = new File(getImageCacheDir(), filename);
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// PNG is lossless, so the quality value 100 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} // 将缓存数据写入文件中
		try {
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		} // 流使用完毕后，记得关闭
		// The bitmap is recycled after saving, so callers must not draw or reuse it afterwards.
		bitmap.recycle();

	}

	/**
	 * In-memory copy of the saved newsId-to-fid map. saveFid fills it and writes it out, while
	 * getFid reads the file instead.
	 */
	public static HashMap<String, Object> fidMap = new HashMap<String, Object>() {
		private static final long serialVersionUID = 1L;
	};

	/**
	 * 
	 * @param newsId
	 * @param fid
	 * @see 存于一个map容器，序列化后，保存到指定的文件；容器为空时先读回文件里已有的记录
	 */
	public static void saveFid(String newsId, String fid) throws Exception {
		File traceFile = getfidFile();
		// The file is merged in only while the map is empty, which is the first save in this
		// process. Later saves rely on the map already holding the file's entries.
		if (fidMap.isEmpty() && traceFile.exists()) {
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(
					traceFile));
			fidMap.putAll((HashMap<String, Object>) ois.readObject());
			ois.close();
		}
		fidMap.put(newsId, fid);
		// The whole map is rewritten each time, replacing the file.
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(
				traceFile));
		oos.writeObject(fidMap);
		oos.close();
	}

	/**
	 * 
	 * @param newsId
	 * @return 从文件中反序列化的map里取出的fid，没有时返回null
	 */
	public static String getFid(String newsId) throws Exception {
		File traceFile = getfidFile();
		HashMap<String, Object> map;
		if (traceFile.exists()) {
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(
					traceFile));
			map = (HashMap<String, Object>) ois.readObject();
			ois.close();
			if (map != null) {
				return (String) map.get(newsId);

			}
		}
		return null;
	}

	public static File getfidFile() {

		String path = Environment.getExternalStorageDirectory()
				+ "/MCDM/cache/fid/";
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, "fid");
		return file;
	}

	/**
	 * 保存提示是否显示
	 * 
	 * @param context
	 * @param saveTip
	 * @throws Exception
	 */

	final static String STRING_Tip = "SaveTip";

	public static void saveTip(Context context, SaveTip saveTip)
			throws Exception {
		SharedPreferences settings = context.getSharedPreferences(STRING_Tip,
				Context.MODE_PRIVATE);
		// A null argument is saved as a fresh SaveTip, which stores its default isTip value.
		if (saveTip == null) {
			saveTip = new SaveTip();
		}

		SharedPreferences.Editor editor = settings.edit();

		editor.putString("isTip", saveTip.isTip);

		// commit writes synchronously, so the value is on disk when this returns.
		editor.commit();
	}

	public static SaveTip getTip(Context context) throws Exception {
		SharedPreferences settings = context.getSharedPreferences(STRING_Tip,
				Context.MODE_PRIVATE);
		SaveTip saveTip = new SaveTip();
		saveTip.isTip = settings.getString("isTip", null);
		// A missing key gives null, so callers can tell that no tip setting was ever saved.
		if (saveTip.isTip == null) {
			saveTip = null;
		}
		return saveTip;
	}

	/**
	 * 获取下载缓存目录
	 * 
	 * @return
	 */
	public static File getDownloadCacheDir() {
		String cachePath = "/MCDM/cache/download";
		File cacheDir = new File(Environment.getExternalStorageDirectory(),
				cachePath);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cacheDir;
	}

	final static String STRING_SETTING = "Settings";
	final static String STRING_SAVEITEM = "SaveItem";

	/**
	 * 读取帖子读取日志
	 * 
	 * @throws Exception
	 */
	public static ArrayList<String> getNewsLog() throws Exception {
		File traceFile = getNewsLogFile();
		ArrayList<String> list;
		if (traceFile.exists()) {
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(
					traceFile));
			list = (ArrayList<String>) ois.readObject();
			ois.close();
			// A missing file and a null stored list both yield a new empty list, never null.
			if (list != null)
				return list;
		}
		return new ArrayList<String>();

	}

	/**
	 * 缓存帖子读取日志
	 * 
	 * @throws Exception
	 */
	public static void saveNewsLog(ArrayList<String> trace) throws Exception {
		File traceFile = getNewsLogFile();
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(
				traceFile));
		oos.writeObject(trace);
		oos.close();
	}

	/**
	 * 获取通知日志路径
	 * 
	 * @return
	 */

	public static File getNewsLogFile() {

		String path = Environment.getExternalStorageDirectory()
				+ "/MCDM/noticeLog/";
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, "noticeLogs");
		return file;
	}

	// 已读帖子记录
	public static ArrayList<String> hasReadArticleList = null;

	/**
	 * Trims the in-memory list before writing it to the log file; exceptions are printed, not
	 * thrown.
	 */
	public static void saveReadLog() {
		adjustList();
		try {
			CacheHandler.saveNewsLog(hasReadArticleList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 记录已读文章列表
	 * 
	 * @param articleId
	 */
	public static void markRead(String articleId) {
		// Loads the list from disk on first use. If loading throws, the list stays null and the
		// mark is skipped.
		if (hasReadArticleList == null) {
			initializeReadArticle();
		}

		if (hasReadArticleList != null) {
			// Duplicates are skipped, and the change stays in memory until saveReadLog is called.
			if (!hasReadArticleList.contains(articleId)) {
				// 新纪录，加入列表
				hasReadArticleList.add(articleId);
			}
		}

	}

	/**
	 * 文章是否已经读过
	 * 
	 * @param articleId
	 * @return
	 */
	public static boolean hasReadArticle(String articleId) {

		try {
			// If the list could not be loaded, every article is reported as unread.
			if (hasReadArticleList == null) {
				initializeReadArticle();
			}
			if (hasReadArticleList != null) {
				if (hasReadArticleList.contains(articleId)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 从日志文件初始化已读文章列表
	 */
	public static void initializeReadArticle() {
		try {
			hasReadArticleList = CacheHandler.getNewsLog();
		} catch (Exception e) {
			e.printStackTrace();
		}
		adjustList();
	}

	// 记录超过5000条时只保留最后的部分
	public static void adjustList() {
		// Trimming starts only above 5000 entries. With 6000 entries, i runs from 5499 to 5999, so
		// the newest 501 ids go into a new list that replaces the old one.
		if (hasReadArticleList != null && hasReadArticleList.size() > 5000) {
			ArrayList<String> arrayTemp = new ArrayList<String>();
			int size = hasReadArticleList.size();
			for (int i = size - 1 - 500; i < size; i++) {
				arrayTemp.add(hasReadArticleList.get(i));
			}
			hasReadArticleList.clear();
			hasReadArticleList = arrayTemp;
		}
	}

}
