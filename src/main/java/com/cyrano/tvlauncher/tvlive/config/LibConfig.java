/*
 * Holds one mutable static string naming a native library.
 */
package com.cyrano.tvlauncher.tvlive.config;

public class LibConfig {
    // so库
    public static String libraryName = "libutp";
}
