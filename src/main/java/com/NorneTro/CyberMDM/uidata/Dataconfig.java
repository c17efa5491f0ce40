/*
 * Singleton that turns string and integer resource arrays into lookup maps: category names English
 * to Chinese and back, and polling-interval values to display labels. The first getInstance call
 * builds all three maps from the context it receives; later calls return the same instance and
 * ignore their context. The maps live in static fields shared by every caller, while the chosen
 * interval and its label are per-instance fields set and read through plain accessors.
 */
package com.NorneTro.CyberMDM.uidata;

import android.annotation.SuppressLint;
import android.content.Context;

import com.NorneTro.CyberMDM.R;

import java.util.HashMap;

public class Dataconfig {

	private static String[] categoryListCN;
	private static String[] categoryListEN;
	private static Dataconfig dataconfig = null;
	private static HashMap<String, String> handlerMap; /* 实现类型名称的中英文对照 */
	private static HashMap<String, String> handlerMapCN_EN; /* 类型中文名称对英文名称 */
	private static HashMap<Integer, String> timeMap; /* 时间间隔的设置 */
	public int roundRobin; /* 保存时间间隔整型值 */
	public String roundRobinString = null; /* 时间间隔的字符显示 */

	/**
	 * The context is used only on the first call, so a later caller's resources are never read.
	 */
	public static Dataconfig getInstance(Context context) {
		if (dataconfig == null) {
			dataconfig = new Dataconfig();
			handlerMap = setHashMap(context);
			handlerMapCN_EN = setHashMapCN_EN(context);
			timeMap = setTimeMap(context);
		}
		return dataconfig;
	}

	public HashMap<String, String> getHashMap() {
		return handlerMap;
	}

	public HashMap<String, String> getHashMapCN_EN() {
		return handlerMapCN_EN;
	}

	public HashMap<Integer, String> getTimeMap() {
		return timeMap;
	}

	/**
	 * Pairs the two arrays by index, so they must be in the same order; categoryListCN needs at
	 * least as many entries as categoryListEN. A repeated English name keeps the Chinese name at
	 * its last index.
	 */
	public static HashMap<String, String> setHashMap(Context context) {
		handlerMap = new HashMap<String, String>();
		categoryListEN = context.getResources().getStringArray(
				R.array.categoryListEN);
		categoryListCN = context.getResources().getStringArray(
				R.array.categoryListCN);
		int count = categoryListEN.length;
		for (int i = 0; i < count; i++) {
			handlerMap.put(categoryListEN[i], categoryListCN[i]);
		}
		return handlerMap;
	}

	/**
	 * The inverse of setHashMap, driven by the Chinese array's length; a repeated Chinese name
	 * keeps the English name at its last index.
	 */
	public static HashMap<String, String> setHashMapCN_EN(Context context) {
		handlerMapCN_EN = new HashMap<String, String>();
		categoryListEN = context.getResources().getStringArray(
				R.array.categoryListEN);
		categoryListCN = context.getResources().getStringArray(
				R.array.categoryListCN);
		int count = categoryListCN.length;
		for (int i = 0; i < count; i++) {
			handlerMapCN_EN.put(categoryListCN[i], categoryListEN[i]);
		}
		return handlerMapCN_EN;
	}
	
	@SuppressLint("UseSparseArrays")
	public static HashMap<Integer, String> setTimeMap(Context context) {
		timeMap = new HashMap<Integer, String>();
		// Keys are the integer values, so with round_robin_time_integer {60, 300} and
		// round_robin_time {"1 min", "5 min"}, key 300 maps to "5 min".
		int[] timeInt = context.getResources().getIntArray(R.array.round_robin_time_integer);
		String[] timeStr = context.getResources().getStringArray(R.array.round_robin_time);
		int count = timeStr.length;
		for (int i = 0; i < count; i++) {
			timeMap.put(timeInt[i], timeStr[i]);
		}
		return timeMap;
	}

	public void setRoundRobin(int time) {
		roundRobin = time;
	}
	public int getRoundRobin() {
		return roundRobin;
	}
	public void setRoundRobinString(String timeStr) {
		roundRobinString = timeStr;
	}
	public String getRoundRobinString() {
		return roundRobinString;
	}

}
