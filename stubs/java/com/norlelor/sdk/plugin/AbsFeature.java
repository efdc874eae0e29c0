package com.norlelor.sdk.plugin;

import android.content.Context;

/**
 * Stand-in for the plug-in host's feature base: a feature made by a provider, with its type.
 */
public abstract class AbsFeature implements IFeature {
	private final int mType;

	public AbsFeature(Context context, AbsPluginProvider provider, int type) {
		mType = type;
	}

	@Override
	public int getType() {
		return mType;
	}
}
