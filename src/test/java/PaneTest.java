/*
 * Checks Pane by painting it into an offscreen image and naming the icon whose sample pixel
 * appears at a point. Scrolling is seen through which item sits on each row. Split, side
 * scrolling, and the way setItem, setText and clear combine are checked too.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class PaneTest {

    private static int lineHeight;
    private static Image[] icons;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        lineHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
        icons = new Image[] {Main.firstIcon, Main.secondIcon, Main.thirdIcon, Main.folderIcon, Main.fileIcon};
    }

    /** A pane two lines high holding five item lines, each after its own icon. */
    private static Pane fiveItems() {
        // The pane is two lines high, so page() is 2 and the last top for five lines is 5-2=3.
        Pane pane = new Pane(100, 2 * lineHeight, Font.SIZE_SMALL, 0, null, 0);
        for (int i = 0; i < icons.length; i++) {
            pane.setIcon(icons[i]);
            pane.setItem("item " + i, i);
        }
        return pane;
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    /** The icon drawn at (x,y) of the painted pane, or -1. */
    private static int iconAt(Pane pane, int x, int y) {
        Image screen = Image.createImage(100, 2 * lineHeight);
        pane.paintContent(screen.getGraphics(), 0, 0);
        for (int i = 0; i < icons.length; i++) {
            // The painted pixel is compared with each icon's pixel at (5,5), so the five icons
            // must differ there; the first match wins and -1 means none matched.
            if (pixel(screen, x, y) == pixel(icons[i], 5, 5)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void splitKeepsEmptyAndTrailingParts() {
        assertArrayEquals(new String[] {"a", "", "b", ""}, Pane.split("a\r\n\r\nb\r\n", "\r\n"));
        assertArrayEquals(new String[] {"abc"}, Pane.split("abc", "\r\n"));
    }

    @Test
    public void scrollingAndPagingStopAtBothEnds() {
        Pane pane = fiveItems();
        pane.scrollUp();
        assertEquals(0, iconAt(pane, 5, 5));
        pane.scrollDown();
        assertEquals(1, iconAt(pane, 5, 5));
        // From top 1, pageDown goes to 3, the last top; the next scrollDown and pageDown stay at
        // 3, with items 3 and 4 showing.
        pane.pageDown();
        assertEquals(3, iconAt(pane, 5, 5));
        pane.scrollDown();
        pane.pageDown();
        assertEquals(3, iconAt(pane, 5, 5));
        assertEquals(4, iconAt(pane, 5, lineHeight + 5));
        pane.pageUp();
        assertEquals(1, iconAt(pane, 5, 5));
        // From 1, pageUp asks for -1 and moveTo clamps it to 0.
        pane.pageUp();
        assertEquals(0, iconAt(pane, 5, 5));
    }

    @Test
    public void scrollsSidewaysOnlyOverTheWidestLine() {
        Pane pane = fiveItems();
        pane.scrollRight();
        assertEquals(0, iconAt(pane, 5, 5));
        pane.setIcon(icons[0]);
        pane.setItem("a line much wider than the hundred pixels of the pane", 0);
        // The wide line lets shift grow by 25, a quarter of the width, which pushes every icon
        // left of x=5.
        pane.scrollRight();
        assertEquals(-1, iconAt(pane, 5, 5));
        pane.scrollLeft();
        pane.scrollLeft();
        assertEquals(0, iconAt(pane, 5, 5));
    }

    @Test
    public void setItemDrawsItsIconAndSetTextKeepsWhatWasThereUntilClear() {
        Pane pane = new Pane(100, 2 * lineHeight, Font.SIZE_SMALL, 0, null, 0);
        pane.setIcon(icons[2]);
        pane.setItem("third", 1);
        assertEquals(-1, iconAt(pane, 5, 5));
        assertEquals(2, iconAt(pane, 5, lineHeight + 5));
        pane.setText("text");
        pane.scrollDown();
        assertEquals(2, iconAt(pane, 5, 5));
        pane.clear();
        pane.setText("text");
        assertEquals(-1, iconAt(pane, 5, 5));
    }
}
