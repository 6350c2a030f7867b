/*
 * Checks the game's rules by setting canvas fields with Phone.set, calling its methods by name
 * with Phone.call, and asserting the fields or the bytes that end up in the "beach" and "beach2"
 * record stores. The @BeforeClass step runs only once, so every test works on the same canvas and
 * sees what earlier tests left in it. The last test instead starts a new game and drives the rule
 * through key presses.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, run on the canvas the phone started, with a game in progress. */
public class RulesTest {

    /**
     * Runs once for the whole class, so values such as chapter, money and the case flags carry
     * from one test to the next.
     */
    @BeforeClass
    public static void aGameInProgress() throws Exception {
        Phone.newGame();
        Phone.title();
    }

    @Test
    public void saveAndLoadKeepTheChaptersSlotWithMoneyAndAffectionInHundreds() throws Exception {
        Phone.set("chapter", 1);
        Phone.set("affection", 1234);
        Phone.set("money", 567);
        Phone.set("dayNumber", 3);
        Phone.set("dialogCount", 4);
        Phone.call("saveGame");
        assertEquals(18, new SaveStore("beach").getRecordCount());
        // Each value is cut into bytes below 100. With chapter 1, affection 1234 becomes 12 and
        // 34, and money 567 becomes 5 and 67. Day 3 and action count 4 follow.
        assertArrayEquals(new byte[] {1, 12, 34, 5, 67, 3, 4, 0}, Phone.record("beach", 7));
        // the first save into an empty store writes every chapter's slot
        assertEquals(1, Phone.record("beach", 13)[0]);

        // Money and affection are overwritten before loading, so the asserts below prove that
        // loadGame restored 567 and 1234 rather than leaving the old values.
        Phone.set("money", 5);
        Phone.set("affection", 0);
        Phone.call("loadGame");
        assertTrue((Boolean) Phone.get("saveLoaded"));
        assertEquals(567, Phone.getInt("money"));
        assertEquals(1234, Phone.getInt("affection"));
        assertEquals(3, Phone.getInt("dayNumber"));

        // the slot of a chapter never saved holds another chapter's number: no save
        Phone.set("chapter", 2);
        Phone.call("loadGame");
        assertFalse((Boolean) Phone.get("saveLoaded"));
        assertEquals("您还没有存档", Phone.get("message"));
        // A failed load leaves money at the 567 the earlier load restored.
        assertEquals(567, Phone.getInt("money"));
        // Cleared so the failed load's message does not stay pending for the tests that follow on
        // this shared canvas.
        Phone.set("messagePending", false);
    }

    @Test
    public void unlocksAndSeenEventsGoToTheirRecords() throws Exception {
        byte[] unlocks = (byte[]) Phone.get("unlockBytes");
        // Writing into the array that Phone.get returned changes what saveUnlocks writes, as the
        // check on record 1 shows.
        unlocks[5] = 1;
        Phone.call("saveUnlocks", new SaveStore("beach2"));
        assertEquals(1, Phone.record("beach2", 1)[5]);
        byte[][] seen = (byte[][]) Phone.get("cellLayout");
        seen[1][2] = 1;
        Phone.call("saveProgress", new SaveStore("beach2"));
        assertEquals(1, Phone.record("beach2", 2)[9]);
    }

    @Test
    public void winsAndLossesMoveAffectionMoneyStreakAndLevel() throws Exception {
        // Row 3 is chosen by caseIndex 3. On the first win, affection goes 100 to 120 and money
        // 100 to 250, a streak of -2 restarts at 1, and the level goes 8 to 9. A second win adds
        // another 150 money but the level holds at 9.
        byte[][] flags = (byte[][]) Phone.get("flags");
        Phone.set("autoMode", false);
        Phone.set("caseIndex", (byte) 3);
        Phone.set("affection", 100);
        Phone.set("money", 100);
        flags[3][3] = -2;
        flags[3][4] = 8;
        Phone.call("applyWin");
        assertEquals(120, Phone.getInt("affection"));
        assertEquals(250, Phone.getInt("money"));
        assertEquals(1, flags[3][3]);
        assertEquals(9, flags[3][4]);
        Phone.call("applyWin");
        assertEquals(9, flags[3][4]);
        assertEquals(400, Phone.getInt("money"));
        // A loss right after two wins sets the streak to -1, zeroes flags[3][0] and clears alive.
        Phone.call("applyLose");
        assertEquals(-1, flags[3][3]);
        assertEquals(0, flags[3][0]);
        assertFalse((Boolean) Phone.get("alive"));
        // a lost game shows its own reply: chapter 1's for game 4 is block 76, not game 3's 71
        Phone.set("chapter", 1);
        Phone.set("caseIndex", (byte) 4);
        Phone.call("applyLose");
        assertEquals("76-1 ", ((String[]) Phone.get("sceneLines"))[0]);

        // In autoMode a win moves neither heroY nor money, which stays at the 400 from the wins
        // above.
        Phone.set("autoMode", true);
        Phone.set("heroY", 9);
        Phone.call("applyWin");
        assertEquals(9, Phone.getInt("heroY"));
        assertEquals(400, Phone.getInt("money"));
    }

    @Test
    public void menusWrapAtBothEnds() throws Exception {
        // goalHits acts as the menu's length here. DOWN from 7 wraps to 0, and key code 50
        // (KEY_NUM2) from 0 wraps back to 7.
        Phone.set("goalHits", 8);
        Phone.set("menuIndex", 7);
        Phone.call("moveMenuIndex", Phone.DOWN);
        assertEquals(0, Phone.getInt("menuIndex"));
        Phone.call("moveMenuIndex", 50);
        assertEquals(7, Phone.getInt("menuIndex"));
        // itemCount bounds animFrame in the same way. LEFT from 0 wraps to 2, and 54 (KEY_NUM6)
        // from 2 wraps to 0.
        Phone.set("itemCount", 3);
        Phone.set("animFrame", 0);
        Phone.call("moveSubIndex", Phone.LEFT);
        assertEquals(2, Phone.getInt("animFrame"));
        Phone.call("moveSubIndex", 54);
        assertEquals(0, Phone.getInt("animFrame"));
    }

    @Test
    public void textWrapsIntoRowsAndPages() throws Exception {
        String[][] pages = (String[][]) Phone.call("wrapTextGrid",
                new String[] {"abcdefghijkl", "xy", ""}, 10, 10, 50, 40);
        // The 12-letter line is cut into 5-letter rows, and a page holds three rows. So "xy" and
        // the empty line start page 1, and null fills that page's unused row.
        assertEquals(2, pages.length);
        assertArrayEquals(new String[] {"abcde", "fghij", "kl"}, pages[0]);
        assertArrayEquals(new String[] {"xy", "", null}, pages[1]);
    }

    @Test
    public void talkDataIndexesEachScenesBlockOfLines() throws Exception {
        // The index read for scene 1 starts at 0. Each index, passed to loadTalk, gives that
        // scene's block: 4 lines for scene 1, 16 for 54 and 14 for 197.
        int[] first = (int[]) Phone.call("readTalkLine", 1);
        assertEquals(0, first[0]);
        assertEquals(4, ((String[]) Phone.call("loadTalk", first)).length);
        assertEquals(16, ((String[]) Phone.call("loadTalk", Phone.call("readTalkLine", 54))).length);
        String[] credits = (String[]) Phone.call("loadTalk", Phone.call("readTalkLine", 197));
        assertEquals(14, credits.length);
        assertTrue(credits[10].endsWith(" "));
    }

    @Test
    public void tenActionsInADayEndIt() throws Exception {
        // A fresh game is started here, so reaching ten actions on day 1 triggers the tired
        // message. Dismissing it rolls the day to 2 and sets the action count back to 0.
        Phone.newGame();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.set("dialogCount", 10);
        Phone.ticks(2);
        assertEquals("今天很累了，该休息了。", Phone.get("message"));
        Phone.press(Phone.FIRE);
        Phone.fireUntil(10, 30);
        assertEquals(2, Phone.getInt("dayNumber"));
        assertEquals(0, Phone.getInt("dialogCount"));
    }
}
