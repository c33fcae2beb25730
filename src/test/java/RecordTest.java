import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

public class RecordTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void recordsFiveSecondsFromTheMicrophoneThenShowsTheMenu() throws Exception {
        System.setProperty("microphone", "stubs/microphone.amr");
        Main.recording = null;
        Phone.choose("Record");
        Phone.waitFor(() -> Main.dialog.isShown());
        assertTrue(Main.dialog.isShown());
        Phone.waitFor(() -> Main.recording != null);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/microphone.amr")), Main.recording);
        assertTrue(Phone.showing("Menu"));
    }

    @Test
    public void withNoMicrophoneTheFormHoldsTheErrorAndTheMenuComesBack() throws Exception {
        System.clearProperty("microphone");
        Main.form.setContent("");
        Phone.choose("Record");
        Phone.waitFor(() -> Phone.formText().startsWith("Ошибка: "));
        assertTrue(Phone.formText().startsWith("Ошибка: javax.microedition.media.MediaException"));
        assertTrue(Phone.showing("Menu"));
    }
}
