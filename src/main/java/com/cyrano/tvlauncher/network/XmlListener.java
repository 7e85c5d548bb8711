/*
 * Callbacks for document start and end, element start and end, text, and ErrorCode errors.
 */
package com.cyrano.tvlauncher.network;

import java.util.Map;

public interface XmlListener {
    void endDocument();

    void onEndElement(String str);

    void onError(ErrorCode errorCode);

    void onStartElement(String str, Map<String, String> map);

    void onText(String str);

    void startDocument();
}
