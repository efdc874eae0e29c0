package com.norlelor.report.core.upload.config;

import java.util.Map;

/**
 * Extra text sent with an upload, read from the host's map.
 */
public interface UploadExtraInfo {
	void parseUploadExtraInfoMap(Map<String, Object> map);
}
