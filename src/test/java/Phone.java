import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/** Starts the program in the test's JVM, as Headless does, with a user id saved before. */
final class Phone {

    static final String SAVED_ID = "saved-id";
    static File home;

    static void start() throws Exception {
        home = Files.createTempDirectory("phone").toFile();
        // The emulator's file system lives under user.home, so each start gets a fresh folder
        // tree.
        System.setProperty("user.home", home.getPath());
        Headless headless = new Headless();
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common) field.get(headless);
        // --rms memory keeps record stores in memory. The cookie record is added after initParams
        // sets this up and before initMIDlet, so startApp reads it.
        emulator.initParams(new ArrayList<>(Arrays.asList("--usesystemclassloader", "--rms", "memory", "--impl",
                "org.microemu.cldc.file.FileSystem", "Main")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        RecordStore store = RecordStore.openRecordStore("cookie", true);
        // The byte count equals the length only because the id is ASCII.
        store.addRecord(SAVED_ID.getBytes(), 0, SAVED_ID.length());
        store.closeRecordStore();
        emulator.initMIDlet(true);
        waitFor(() -> Main.display != null && Main.display.getCurrent() != null);
    }

    /** Waits for the screen with this title to be on the display. */
    static boolean showing(String title) throws Exception {
        waitFor(() -> Main.display.getCurrent() != null && title.equals(Main.display.getCurrent().getTitle()));
        // Returns false after a timeout instead of throwing, so callers wrap it in assertTrue.
        return title.equals(Main.display.getCurrent().getTitle());
    }

    /** Picks the item on the list that is on the display, as the phone's select key does. */
    static void choose(String item) throws Exception {
        waitFor(() -> Main.display.getCurrent() instanceof List);
        List list = (List) Main.display.getCurrent();
        // If no item matches, the old selection stays and is still acted on.
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                list.setSelectedIndex(i, true);
            }
        }
        ((Main) MIDletBridge.getCurrentMIDlet()).commandAction(List.SELECT_COMMAND, list);
    }

    /** The form's lines, or their icons ("icons"). */
    static Vector<?> form(String field) throws Exception {
        Field lines = Pane.class.getDeclaredField(field);
        lines.setAccessible(true);
        return (Vector<?>) lines.get(Main.form.pane);
    }

    /** A folder of the phone's file system, made if missing. */
    static File folder(String path) {
        File folder = new File(home, ".microemulator/filesystem/" + path);
        folder.mkdirs();
        return folder;
    }

    /** The form's text, its lines joined by spaces. */
    static String formText() throws Exception {
        StringBuilder text = new StringBuilder();
        for (Object line : form("lines")) {
            // Joining by spaces makes wrapped lines compare as one sentence.
            text.append(text.length() > 0 ? " " : "").append(line);
        }
        return text.toString();
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Waits at most 200 × 50 ms = 10 s and returns quietly on timeout, so callers must assert
     * afterwards.
     */
    static void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            Thread.sleep(50);
        }
    }
}
