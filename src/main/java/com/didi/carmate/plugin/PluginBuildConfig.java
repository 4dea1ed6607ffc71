/*
 * Compile-time constants describing the plugin package: its name, version code and name, debug
 * flag, channel and suffix.
 */
package com.didi.carmate.plugin;

public final class PluginBuildConfig {
	public static final String PACKAGE_NAME = "com.didi.virtual.social";
	public static final int VERSION_CODE = 106;
	public static final String VERSION_NAME = "5.1.8";
	public static final boolean IS_DEBUG = false;
	public static final String CHANNEL = "release";
	public static final String SUFFIX = "";
}
