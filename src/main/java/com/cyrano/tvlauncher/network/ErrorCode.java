/*
 * Lists error kinds passed to XmlListener.onError; ERROR_URL is the only one.
 */
package com.cyrano.tvlauncher.network;

public enum ErrorCode {
    ERROR_URL
}
