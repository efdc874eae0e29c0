/*
 * Holds the library file suffix that PluginProvider appends to its library directory.
 */
package com.norlelor.video.plugin;

public class PluginContent {

	public static final String SO_CORE = "/libxlog.so";
}
