package com.norlelor.report.core.upload.config;

import java.util.Map;

/**
 * What an upload carries, read from the host's map.
 */
public interface UploadOption {
	void parseUploadOptionMap(Map<String, Object> map);
}
