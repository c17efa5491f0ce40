/*
 * Keeps three tables, downloading, finished and forced, each mapping a package name to a file
 * name, inside one nested HashMap serialized to the file downloadMsg in the cache directory. The
 * constructor reads that file back and falls back to three empty tables if reading fails for any
 * reason, such as a first run with no file. Every change goes through save, which rewrites the
 * whole file, so the stored copy follows each update.
 */
package com.NorneTro.CyberMDM.control;

import com.NorneTro.CyberMDM.handler.CacheHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * 记录各应用（按包名）正在下载、已下载完成和强制安装的下载信息（包名对应文件名），保存在缓存目录中
 */
public class DownloadAppMsgManager {
	private static final String LOAD = "load";
	private static final String FINISH = "finish";
	private static final String FORCED = "forced";

	/**
	 * One instance per process, built on the first getInstance call and then reused.
	 */
	private static DownloadAppMsgManager manager = null;
	private HashMap<String, HashMap<String, String>> msgMap;

	@SuppressWarnings("unchecked")
	private DownloadAppMsgManager() {
		try {
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(getMsgFile()));
			msgMap = (HashMap<String, HashMap<String, String>>) ois.readObject();
			ois.close();
		} catch (Exception e) {
			// The fallback creates all three state keys, so msgMap.get(state) in save and the
			// getters finds a table.
			msgMap = new HashMap<String, HashMap<String, String>>();
			msgMap.put(LOAD, new HashMap<String, String>());
			msgMap.put(FINISH, new HashMap<String, String>());
			msgMap.put(FORCED, new HashMap<String, String>());
		}
	}

	public static DownloadAppMsgManager getInstance() {
		if (manager == null) {
			manager = new DownloadAppMsgManager();
		}
		return manager;
	}

	private static File getMsgFile() {
		return new File(CacheHandler.getCacheDir(), "downloadMsg");
	}

	/**
	 * A null fileName removes the package from that state's table; removeloadMsg relies on this,
	 * and the other save methods would do the same if passed null.
	 */
	private void save(String state, String packageName, String fileName) throws Exception {
		if (fileName == null) {
			msgMap.get(state).remove(packageName);
		} else {
			msgMap.get(state).put(packageName, fileName);
		}
		// The whole nested map is written each time, replacing the previous file contents.
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(getMsgFile()));
		oos.writeObject(msgMap);
		oos.close();
	}

	public void saveloadMsg(String packageName, String fileName) throws Exception {
		save(LOAD, packageName, fileName);
	}

	public void savefinishMsg(String packageName, String fileName) throws Exception {
		save(FINISH, packageName, fileName);
	}

	public void saveforcedMsg(String packageName, String fileName) throws Exception {
		save(FORCED, packageName, fileName);
	}

	public void removeloadMsg(String packageName) throws Exception {
		save(LOAD, packageName, null);
	}

	/**
	 * True only while an entry for the package exists in the downloading table.
	 */
	public boolean getloadKey(String packageName) {
		return msgMap.get(LOAD).containsKey(packageName);
	}

	public boolean getfinishKey(String packageName) {
		return msgMap.get(FINISH).containsKey(packageName);
	}
}
