package com.norlelor.report.core.upload.config;

/**
 * Keeps the GlobalConfig that the host app sets.
 */
public class LogRecordConfigUtils {
	private static GlobalConfig sGlobalConfig;

	public static void setGlobalConfig(GlobalConfig globalConfig) {
		sGlobalConfig = globalConfig;
	}

	public static GlobalConfig getGlobalConfig() {
		return sGlobalConfig;
	}
}
