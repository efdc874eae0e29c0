package com.norlelor.sdk.plugin;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for the plug-in host's provider base. The host gives the context and the folder that
 * holds the plug-in's native libraries before it makes a provider, then calls initialize().
 */
public abstract class AbsPluginProvider {
	private static Context sContext;
	private static String sLibDir;

	/** The host's part: called before a provider is made. */
	public static void setHost(Context context, String libDir) {
		sContext = context;
		sLibDir = libDir;
	}

	/** The host's part: runs the provider's onInitialize. */
	public final void initialize() {
		onInitialize();
	}

	protected void onInitialize() {
	}

	protected Context getContext() {
		return sContext;
	}

	protected String getLibDir() {
		return sLibDir;
	}

	public abstract String getDescription();

	public abstract String getHeaderVersion();

	public abstract String getSvnVersion();

	public abstract List<IFeature> getFeatures(int type);

	public abstract List<IFeature> getFeatures();

	public abstract String getId();

	public abstract String getName();

	public abstract String getVersionName();
}
