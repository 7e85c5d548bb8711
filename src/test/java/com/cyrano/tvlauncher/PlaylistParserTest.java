/*
 * Checks that PlaylistParser turns a tvlive XML file into classes holding channels, which hold
 * links. The result must be the same whether tags sit on separate lines or all on one. Each pass
 * writes the playlist to a temporary file, since parse takes a File, and asserts the same
 * structure.
 */
package com.cyrano.tvlauncher;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyrano.tvlauncher.tvlive.playlist.MediaItem;
import com.cyrano.tvlauncher.tvlive.playlist.Playlist;
import com.cyrano.tvlauncher.tvlive.playlist.PlaylistParser;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistParserTest {

    @Test
    public void nestsChannelsInClassesAndLinksInTheLatestChannel() throws Exception {
        // the same XML with a tag a line and all on one line
        for (String lineBreak : new String[] {"\n", ""}) {
            File file = File.createTempFile("tvlive", ".xml");
            Files.write(file.toPath(), String.join(lineBreak,
                    "<tvlive>",
                    "<channel name=\"orphan\">",
                    "<tvlink link=\"http://x/orphan\"/>",
                    "</channel>",
                    "<class classname=\"A\">",
                    "<channel name=\"a1\">",
                    "<tvlink link=\"http://x/a1\"/>",
                    "</channel>",
                    "<channel name=\"a2\">",
                    "<tvlink link=\"http://x/a2-1\"/>",
                    "<tvlink link=\"http://x/a2-2\"/>",
                    "</channel>",
                    "</class>",
                    "<class classname=\"B\">",
                    "<tvlink link=\"http://x/nochannel\"/>",
                    "<channel name=\"b1\">",
                    "</channel>",
                    "</class>",
                    "</tvlive>").getBytes(UTF_8));
            // The orphan channel that comes before any class is dropped, leaving only classes A
            // and B.
            Playlist playlist = new PlaylistParser().parse(file);
            assertEquals(2, playlist.getClasses().size());
            MediaItem a = playlist.getClasses().get(0);
            assertEquals("A", a.getChannelClass());
            // A holds its two channels in file order, and a1's only link is its first child.
            assertEquals(2, a.getChildren().size());
            assertEquals("http://x/a1", a.getChildren().get(0).getChildren().get(0).getLink());
            // a2 keeps exactly its own two links. So the link that opens class B before any
            // channel is not added to a2, and b1 stays empty.
            assertEquals(2, a.getChildren().get(1).getChildren().size());
            assertEquals("http://x/a2-2", a.getChildren().get(1).getChildren().get(1).getLink());
            MediaItem b1 = playlist.getClasses().get(1).getChildren().get(0);
            assertEquals("b1", b1.getChannelName());
            assertEquals(0, b1.getChildren().size());
            // channels are numbered on across classes
            assertEquals(a.getChildren().get(1).getIndex() + 1, b1.getIndex());
            // A file that does not exist gives null rather than an empty playlist.
            assertNull(new PlaylistParser().parse(new File(file.getPath() + ".missing")));
        }
    }
}
