/*
 * Reads an XML channel file into a Playlist tree in one forward pass with a pull parser. Each
 * class, channel or tvlink start tag becomes a MediaItem of type 0, 1 or 2. Counters for classes
 * and for channels in the current class pick the parent each node is attached to, so nesting comes
 * from document order, not from how the elements are nested. A parse error ends the pass and
 * returns what was built so far.
 */
package com.cyrano.tvlauncher.tvlive.playlist;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PlaylistParser {

    private Playlist playlist = null;
    private MediaItem current = null;
    private InputStream is = null;
    /**
     * Number of class tags seen in this parse, which also equals the size of the playlist's top
     * level.
     */
    private int classCount;
    /**
     * channelCount is not reset in parse, so a reused parser keeps numbering channels from where
     * the previous file ended.
     */
    private int channelCount;
    private int channelInClass;

    public Playlist parse(File channelConfigFile) {
        classCount = 0;
        channelInClass = 0;
        // Returns null for a null or absent file, or when getTotalSpace, which measures the
        // partition holding the file, is zero.
        if (channelConfigFile == null || !channelConfigFile.exists() || channelConfigFile.getTotalSpace() <= 0L) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
            is = new FileInputStream(channelConfigFile);
            playlist = new Playlist();
            parser.setInput(is, "utf-8");//设置输入流 并指明编码方式
            parser.getEventType();
            while (true) {
                // Only start tags are acted on; text, end tags and other events fall through to
                // the next iteration.
                int newToken = parser.next();
                if (newToken == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if (newToken == XmlPullParser.START_TAG) { // 如果遇到开始标记

                    String tagName = parser.getName();
                    // A new class resets channelInClass so that later channels and links index
                    // into this class's children.
                    if ("class".equals(tagName)) {
                        classCount++;
                        channelInClass = 0;
                        current = new MediaItem();
                        current.type = 0;
                        if ((parser.getAttributeValue(null, "classname")) != null) {
                            current.setChannelClass(parser.getAttributeValue(null, "classname"));
                        }
                    }
                    if ("channel".equals(tagName)) {
                        channelInClass++;
                        channelCount++;
                        current = new MediaItem();
                        current.type = 1;
                        if (parser.getAttributeValue(null, "epg") != null) {
                            current.setEpg(parser.getAttributeValue(null, "epg"));
                        }
                        if (parser.getAttributeValue(null, "name") != null) {
                            current.setChannelName(parser.getAttributeValue(null, "name"));
                        }
                    }

                    if ("tvlink".equals(tagName)) {
                        current = new MediaItem();
                        current.type = 2;
                        if (parser.getAttributeValue(null, "link") != null) {
                            current.setLink(parser.getAttributeValue(null, "link"));
                        }
                        if (parser.getAttributeValue(null, "source") != null) {
                            current.setSource(parser.getAttributeValue(null, "source"));
                        }
                    }
                    // Classes go to the top level. A channel goes under the latest class and is
                    // dropped if no class came before it. A tvlink goes under the latest channel
                    // of the current class and is dropped if there is no class or it has no channel yet.
                    if (current != null) {
                        if (current.type == 0) {
                            playlist.getClasses().add(current);
                        }
                        if (current.type == 1 && classCount > 0) {
                            // Index is the file-wide channel number on a fresh parser: with two
                            // classes holding 3 and 2 channels, the second class's channels get 4
                            // and 5.
                            current.setIndex(channelCount);
                            // classCount - 1 is the latest class, because every class node is
                            // appended in the same step that the counter grows.
                            playlist.getClasses().get(classCount - 1).getChildren().add(current);
                        }
                        if (current.type == 2 && classCount > 0 && channelInClass > 0) {
                            // channelInClass - 1 is the latest channel of that class, since each
                            // counted channel is appended there once a class exists.
                            playlist.getClasses().get(classCount - 1).getChildren().get(channelInClass - 1).getChildren()
                                    .add(current);
                        }
                        // Cleared so that a start tag with any other name attaches nothing.
                        current = null;
                    }
                }
            }
            is.close();
            is = null;
        } catch (IOException e) {
            // the playlist parsed so far is returned
        } catch (XmlPullParserException e) {
            // the playlist parsed so far is returned
        } finally {
            // Closes the stream when the loop ended by an exception; after a normal finish it is
            // already null.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                // nothing more to release
            }
            is = null;
        }
        // If opening the file throws, playlist still holds its value from before this call, which
        // is null on a fresh parser.
        return playlist;
    }
}
