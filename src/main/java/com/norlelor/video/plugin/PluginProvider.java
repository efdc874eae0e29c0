/*
 * Acts as the entry point of a log-recording plugin. The constructor builds its single
 * LogRecordFeature, and onInitialize loads the native library that XLog's native methods need.
 * getFeatures(type) copies matching features into a new list, while getFeatures() hands out the
 * internal list itself. The version name joins the header and svn versions with a dot.
 */
package com.norlelor.video.plugin;

import android.util.Log;

import com.norlelor.report.sdk.AppConfig;
import com.norlelor.report.sdk.LogRecordFeature;
import com.norlelor.sdk.plugin.AbsPluginProvider;
import com.norlelor.sdk.plugin.IFeature;

import java.util.ArrayList;
import java.util.List;

public class PluginProvider extends AbsPluginProvider {

	private static final String TAG = "LogRecordPlugin";
	private static final String PLUGIN_ID = "logrecordplugin";
	private static final String PLUGIN_NAME = "logrecordname";
	private static final String VERSION_NAME = AppConfig.HEAD_VERSION_NAME;
	private static final int PLUGIN_SVN_VERSION = AppConfig.PLUGIN_SVN_VERSION;
	
	private final List<IFeature> mFeature = new ArrayList<IFeature>();
	
	public PluginProvider() {
		Log.d(TAG, "Welcome to LogRecord Plugin");
		mFeature.add(new LogRecordFeature(getContext(), this, 10));
	}
	
	@Override
	protected void onInitialize(){
		super.onInitialize();
		Log.d(TAG, "onInitialize");
		
		// An Exception or UnsatisfiedLinkError from loading is only logged, so initialization
		// still completes.
		try {
			loadSo();
			Log.d(TAG, "Load So Success");
		} catch (Exception | UnsatisfiedLinkError e) {	
			e.printStackTrace();
			Log.d(TAG, "Load So Failed");
		}	
	}
	
	private void loadSo() throws Exception {
		// System.load needs an absolute path; the leading slash in SO_CORE supplies the separator
		// after the directory.
		System.load(getLibDir() + PluginContent.SO_CORE);
	}
	
	@Override
	public String getDescription() {
		return "LogRecord Plugin Test";
	}
	@Override
	public String getHeaderVersion() {
		return VERSION_NAME;
	}
	@Override
	public String getSvnVersion() {		
		// Concatenation with an empty string turns the int into its decimal text.
		return PLUGIN_SVN_VERSION + "";
	}
	@Override
	public List<IFeature> getFeatures(int type) {
		List<IFeature> fs = new ArrayList<IFeature>();
		// The result is filtered by equal type, so a type matching no feature yields an empty
		// list, never null.
		for (int i = 0; i < mFeature.size(); i++) {
			if (mFeature.get(i).getType() == type) {
				fs.add(mFeature.get(i));	
			}
		}
		Log.d(TAG, "getFeatures(" + type + ") return" + fs + ", feature size" + mFeature.size());
		return fs;
	}
	@Override
	public List<IFeature> getFeatures() {
		Log.d(TAG, "getFeatures()");
        // The live internal list is returned, so changes a caller makes to it alter the plugin's
        // own features.
        return mFeature;
	}
	@Override
	public String getId() {
		return PLUGIN_ID;
	}
	@Override
	public String getName() {
		return PLUGIN_NAME;
	}
	
	@Override
    public String getVersionName(){
		// For example, header "1.2" and svn version 345 give "1.2.345".
		String versionName = getHeaderVersion() + "." + getSvnVersion();
		Log.d(TAG, "getVersionName: " + versionName);
		return versionName;
	}
}
