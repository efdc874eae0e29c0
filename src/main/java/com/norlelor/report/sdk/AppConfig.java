/*
 * Holds the plugin's build number and version name as mutable static values.
 */
package com.norlelor.report.sdk;

public class AppConfig {
    /** SVN版本号 */
    public static int PLUGIN_SVN_VERSION = 82386;
    /**版本号 */
    public static String HEAD_VERSION_NAME = "1.61.0";
}
