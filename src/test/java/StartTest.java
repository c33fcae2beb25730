/*
 * Starts the phone with a saved user id and checks that the menu shows, the id is read back, and
 * key code -6, the left soft key, on the form returns to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void showsTheMenuWithTheUserIdSavedBefore() throws Exception {
        assertTrue(Phone.showing("Menu"));
        assertEquals(Phone.SAVED_ID, Main.userId);
    }

    @Test
    public void theLeftSoftKeyOnTheFormGoesBackToTheMenu() throws Exception {
        Main.display.setCurrent(Main.form);
        Phone.waitFor(() -> Main.form.isShown());
        Main.form.keyPressed(-6);
        assertTrue(Phone.showing("Menu"));
    }
}
