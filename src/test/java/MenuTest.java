/*
 * Walks the title menu: its wrap-around, the screen each entry opens, and the help, about and
 * sound entries.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

public class MenuTest {

    @Test
    public void titleMenuHasEightEntriesEachLeadingToItsScreen() throws Exception {
        Phone.title();
        // Up from entry 0 wraps to entry 7, so the menu has eight entries.
        Phone.press(Phone.UP);
        assertEquals(7, Phone.getInt("menuIndex"));
        Phone.press(Phone.DOWN);
        assertEquals(0, Phone.getInt("menuIndex"));
        // Each pair is a title entry and the screen it opens; entry 3 ends the MIDlet and entry 4
        // stays on the menu, so neither is listed.
        int[][] entries = {{1, 50}, {2, 16}, {5, 6}, {6, 7}, {7, 68}, {0, 18}};
        for (int[] entry : entries) {
            Phone.titleEntry(entry[0]);
            Phone.waitFor(entry[1], 5000);
        }
    }

    @Test
    public void helpPagesMoveUpAndDownAndRightSoftGoesBack() throws Exception {
        Phone.titleEntry(5);
        Phone.waitFor(6, 5000);
        // On the help screen goalHits holds the page count and menuIndex the page shown.
        int pages = Phone.getInt("goalHits");
        assertTrue(pages > 1);
        int[] first = Phone.pixels();
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.getInt("menuIndex"));
        assertFalse(Arrays.equals(first, Phone.pixels()));
        // Two ups from page 1 wrap past page 0 to the last page.
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals(pages - 1, Phone.getInt("menuIndex"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(5, 5000);
    }

    @Test
    public void aboutShowsTheContactPageAndRightSoftGoesBack() throws Exception {
        Phone.titleEntry(6);
        Phone.waitFor(7, 5000);
        String[] lines = (String[]) Phone.get("contactLines");
        assertTrue(Arrays.asList(lines).contains("support@studio.example"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(5, 5000);
        // Leaving the about screen drops its contact lines.
        assertNull(Phone.get("contactLines"));
    }

    @Test
    public void soundEntryStartsAndStopsTheMusic() throws Exception {
        // Sound starts on; fire on entry 4 turns both the flag and the player off.
        Phone.titleEntry(4);
        assertTrue((Boolean) Phone.get("soundOn"));
        assertTrue(Phone.musicPlays());
        Phone.press(Phone.FIRE);
        assertFalse((Boolean) Phone.get("soundOn"));
        assertFalse(Phone.musicPlays());
    }
}
