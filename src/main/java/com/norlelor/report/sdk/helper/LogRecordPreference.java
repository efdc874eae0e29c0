/*
 * Wraps one SharedPreferences file with typed setters and getters, keyed either by a string or by
 * a string resource id that is resolved through the shared static context and then passed to the
 * string-keyed overload. Each setter, remove and clear goes through the single editor made in the
 * constructor and commits at once, so writes are never batched. getInstance opens the file named
 * by NAME with multi-process and private modes.
 */
package com.norlelor.report.sdk.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class LogRecordPreference {
	

	private static final String NAME = "LOGRECORD-PRIVATE"; 

	private static LogRecordPreference mInstance = null;
	/**
	 * Static, so every constructor and getInstance call replaces it, and the resource-id overloads
	 * of all instances resolve keys with the context set last.
	 */
	private static Context mContext = null;

	private SharedPreferences mSP = null;

	/**
	 * Reused for every write; because each write commits right away, no edits are left pending
	 * between calls.
	 */
	private SharedPreferences.Editor mEditor = null;

	public LogRecordPreference(Context context, String name) {
		this(context, context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE));
		
	}
	
	public LogRecordPreference(Context context, SharedPreferences pSP) {
		mContext = context;
		mSP = pSP;
		mEditor = mSP.edit();
	}
	
	/**
	 * Each call builds a new instance over the same file rather than reusing mInstance, which it
	 * only overwrites.
	 */
	public static LogRecordPreference getInstance(Context context){
		mContext = context;
		mInstance = new LogRecordPreference(mContext, NAME);
		return mInstance;
	}

	// 保存值
	public void setValue(String key, boolean value) {
		mEditor.putBoolean(key, value);
		// commit writes synchronously on the calling thread, and its success flag is discarded.
		mEditor.commit();
	}

	public void setValue(int id, boolean value) {
		setValue(mContext.getString(id), value);
	}

	public void setValue(String key, float value) {
		mEditor.putFloat(key, value);
		mEditor.commit();
	}

	public void setValue(int id, float value) {
		setValue(mContext.getString(id), value);
	}

	public void setValue(String key, int value) {
		mEditor.putInt(key, value);
		mEditor.commit();
	}

	public void setValue(int id, int value) {
		setValue(mContext.getString(id), value);
	}

	public void setValue(String key, long value) {
		mEditor.putLong(key, value);
		mEditor.commit();
	}

	public void setValue(int id, long value) {
		setValue(mContext.getString(id), value);
	}

	public void setValue(String key, String value) {
		mEditor.putString(key, value);
		mEditor.commit();
	}

	public void setValue(int id, String value) {
		setValue(mContext.getString(id), value);
	}

	// 获得值
	public boolean getValue(String key, boolean defValue) {
		// A missing key yields defValue, and a key stored with another type makes
		// SharedPreferences throw ClassCastException.
		return mSP.getBoolean(key, defValue);
	}

	public boolean getValue(int id, boolean defValue) {
		return getValue(mContext.getString(id), defValue);
	}

	public float getValue(String key, float defValue) {
		return mSP.getFloat(key, defValue);
	}

	public float getValue(int id, float defValue) {
		return getValue(mContext.getString(id), defValue);
	}

	public int getValue(String key, int defValue) {
		return mSP.getInt(key, defValue);
	}

	public int getValue(int id, int defValue) {
		return getValue(mContext.getString(id), defValue);
	}

	public long getValue(String key, long defValue) {
		return mSP.getLong(key, defValue);
	}

	public long getValue(int id, long defValue) {
		return getValue(mContext.getString(id), defValue);
	}

	public String getValue(String key, String defValue) {
		return mSP.getString(key, defValue);
	}

	public String getValue(int id, String defValue) {
		return getValue(mContext.getString(id), defValue);
	}

	// 移出值
	public void remove(String key) {
		mEditor.remove(key);
		mEditor.commit();
	}

	// 清空用户保存的值
	public void clear() {
		mEditor.clear();
		mEditor.commit();
	}

}
