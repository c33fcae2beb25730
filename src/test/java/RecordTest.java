/*
 * Checks recording through the stub microphone, which captures the file named by the system
 * property "microphone": the dialog shows, recording gets the file's bytes and the menu returns.
 * Without the property, the form shows the MediaException after "Ошибка: ". The last test checks
 * the dialog's icon handling and its animator thread.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Font;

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
        // The form is emptied first, so the prefix check sees only the new error.
        Main.form.setContent("");
        Phone.choose("Record");
        Phone.waitFor(() -> Phone.formText().startsWith("Ошибка: "));
        assertTrue(Phone.formText().startsWith("Ошибка: javax.microedition.media.MediaException"));
        assertTrue(Phone.showing("Menu"));
    }

    @Test
    public void theDialogTakesLinesWithoutItsIconAndStopsTheIndicatorOfTheShowBefore() throws Exception {
        // A missing icon must not stop addLine, and the animator read by reflection must end
        // within 2 s of the next show.
        Main.dialog.show("/no-such-icon.png", 0, Font.SIZE_SMALL);
        Main.dialog.addLine("Recording");
        Field animator = DialogCanvas.class.getDeclaredField("animator");
        animator.setAccessible(true);
        Thread before = (Thread) animator.get(Main.dialog);
        Main.dialog.show("/dialog.png", 0, Font.SIZE_SMALL);
        before.join(2000);
        assertFalse(before.isAlive());
    }
}
