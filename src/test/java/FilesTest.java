/*
 * Builds a folder c holding music, song.amr and notes.txt, walks it through the Files list and
 * checks each listing; the text file never appears. Picking song.amr must clear recording, set
 * folder and fileName, and show the dialog and then the form.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class FilesTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /** Waits for the file list to hold these names, in any order. */
    private static void assertListed(String... names) throws Exception {
        // waitFor gives up silently after 200 tries of 50 ms, so the assert after it reports a
        // listing that never came. Names must be given in sorted order, because listed() sorts.
        Phone.waitFor(() -> Arrays.equals(names, listed()));
        assertArrayEquals(names, listed());
    }

    private static String[] listed() {
        String[] names = new String[Main.list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = Main.list.getString(i);
        }
        Arrays.sort(names);
        return names;
    }

    @Test
    public void walksTheFoldersAndSendsTheChosenAmrFile() throws Exception {
        // The parent of c/music is c, so both files sit beside the music folder.
        File root = Phone.folder("c/music").getParentFile();
        Files.copy(Paths.get("stubs/microphone.amr"), new File(root, "song.amr").toPath());
        Files.write(new File(root, "notes.txt").toPath(), "not audio".getBytes());
        Phone.choose("Files");
        assertListed("c/");
        Phone.choose("c/");
        assertListed("../", "music/", "song.amr");
        Phone.choose("music/");
        assertListed("../");
        Phone.choose("../");
        assertListed("../", "music/", "song.amr");
        Phone.choose("../");
        assertListed("c/");
        // A non-null recording proves that picking a file clears it.
        Main.recording = new byte[1];
        Phone.choose("c/");
        assertListed("../", "music/", "song.amr");
        Phone.choose("song.amr");
        assertNull(Main.recording);
        assertEquals("c/", Main.folder);
        assertEquals("song.amr", Main.fileName);
        Phone.waitFor(() -> Main.dialog.isShown());
        assertTrue(Main.dialog.isShown());
        Phone.waitFor(() -> Main.form.isShown());
    }
}
