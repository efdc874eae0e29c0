package com.norlelor.sdk.plugin;

/**
 * Stand-in for the plug-in host's feature type: the host asks each feature for its type.
 */
public interface IFeature {
	int getType();
}
