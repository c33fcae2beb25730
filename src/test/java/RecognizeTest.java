/*
 * Runs the phone against the stub recognition server, started on a free port and reached through
 * the HTTP proxy properties, then sends recordings and files from the menu. The tests check the
 * form's lines and icons and the SORRY and error texts. They also check that the user id is saved
 * and reused, that delete-after removes only a sent file, and that the phone closes its connection
 * after a server error.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecognizeTest {

    private static byte[] clip;
    private static String port;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        port = String.valueOf(RecognitionServer.start(0, new File("stubs/catalogue")).getAddress().getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        clip = Files.readAllBytes(Paths.get("stubs/microphone.amr"));
    }

    /** Sends the recording (or, when it is null, the chosen file) from the menu; waits for the form. */
    private static void send(byte[] recording) throws Exception {
        // Go back to the menu first, since choose picks from whatever List is showing.
        Main.showMenu();
        assertTrue(Phone.showing("Menu"));
        Main.recording = recording;
        Phone.choose("Send");
        Phone.waitFor(() -> Main.dialog.isShown());
        // The tests take the form showing with recording null as the end of the send.
        Phone.waitFor(() -> Main.form.isShown() && Main.recording == null);
    }

    @Test
    public void aRecordingCutFromACatalogueTrackShowsTheTrackWithItsIcons() throws Exception {
        send(clip);
        assertEquals(Arrays.asList("Sample Artist", "First Sample Song", "Sample Album (2026)"), Phone.form("lines"));
        assertEquals(Arrays.asList(Main.firstIcon, Main.secondIcon, Main.thirdIcon), Phone.form("icons"));
    }

    @Test
    public void anUnknownRecordingShowsSorryAndAServerErrorShowsError() throws Exception {
        // The AMR header is present but matches no catalogue track, so the server replies SORRY.
        // Text without the header gets a 400, shown as a server error.
        send("#!AMR\nno such audio".getBytes());
        assertEquals("No track matches the recording", Phone.formText());
        send("not AMR".getBytes());
        assertEquals("ERROR: java.lang.Exception: server error", Phone.formText());
    }

    @Test
    public void theUserIdOfTheFirstReplyIsSavedAndSentWithTheNext() throws Exception {
        // With no id the server adds a Set-Cookie. The second send carries the saved id, so no new
        // one comes and userId stays the same.
        Main.userId = "";
        send(clip);
        String id = Main.userId;
        assertNotEquals("", id);
        RecordStore store = RecordStore.openRecordStore("cookie", false);
        assertArrayEquals(id.getBytes(), store.getRecord(1));
        store.closeRecordStore();
        send(clip);
        assertEquals(id, Main.userId);
    }

    @Test
    public void withDeleteAfterOnTheSentFileIsGoneAndARecordingDeletesNone() throws Exception {
        File file = new File(Phone.folder("c/music"), "sent.amr");
        Files.write(file.toPath(), clip);
        Main.folder = "c/music/";
        Main.fileName = "sent.amr";
        Main.showMenu();
        // The label still reads off, and choosing it turns deletion on; the last step turns it off
        // again for the other tests.
        Phone.choose("Delete after: off");
        send(null);
        assertEquals("First Sample Song", Phone.form("lines").get(1));
        assertFalse(file.exists());
        Files.write(file.toPath(), clip);
        send(clip);
        assertEquals("First Sample Song", Phone.form("lines").get(1));
        assertTrue(file.exists());
        Main.showMenu();
        Phone.choose("Delete after: on");
    }

    @Test
    public void theConnectionIsClosedAfterAServerError() throws Exception {
        // A bare socket with backlog 1 takes the server's place, so the test sees the request
        // bytes and the close.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
            Main.showMenu();
            Main.recording = "#!AMR\n".getBytes();
            Phone.choose("Send");
            Socket socket = server.accept();
            socket.setSoTimeout(2000);
            InputStream in = socket.getInputStream();
            StringBuilder request = new StringBuilder();
            int b;
            // Reads until the multipart closing "--\r\n", so the whole upload has arrived before
            // the reply goes out.
            while (!request.toString().endsWith("--\r\n") && (b = in.read()) >= 0) {
                request.append((char) b);
            }
            socket.getOutputStream().write("HTTP/1.1 500 Internal Server Error\r\nContent-Length: 5\r\n\r\nerror".getBytes());
            // End of stream means the phone closed the connection after the 500.
            assertEquals(-1, in.read());
            Phone.waitFor(() -> Main.form.isShown() && Main.recording == null);
            assertEquals("ERROR: java.lang.Exception: server error", Phone.formText());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
