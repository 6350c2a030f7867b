/*
 * Plays the story through simulated keys on the shared canvas. It covers the girl carousel and
 * restart, the map's closed area, shop prices, gifts, the hotel save and continue, and a day ended
 * by an empty purse. It also covers the pause menu, hiding the canvas, dialog choices and the
 * day-8 finale. Money traces from the 500 a new game starts with, at 50 for each shop item. Screen
 * numbers asserted here match those in the other tests: 5 title, 9 girl screen, 10 map, 11
 * location.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class StoryTest {

    @Test
    public void girlCarouselSlidesAndRestartPlaysTheOpeningToTheMap() throws Exception {
        Phone.girlScreen();
        assertEquals(1, Phone.getInt("menuIndex"));
        Phone.press(Phone.RIGHT);
        assertEquals(2, Phone.getInt("menuIndex"));
        // The carousel moves from index 1 to 2 on RIGHT, and LEFT is pressed only after
        // blinkCounter is back to 0.
        Phone.waitUntil("blinkCounter", 0);
        Phone.press(Phone.LEFT);
        assertEquals(1, Phone.getInt("menuIndex"));
        Phone.press(Phone.FIRE);
        assertTrue((Boolean) Phone.get("inDialog"));
        Phone.waitUntil("actionTimer", 0);
        // DOWN and FIRE in the dialog restart the story. Its opening runs at chapter 0 and ends on
        // the map on day 1 with 500 money.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor(11, 5000);
        assertEquals(0, Phone.getInt("chapter"));
        Phone.fireUntil(10, 30);
        assertEquals(1, Phone.getInt("dayNumber"));
        assertEquals(500, Phone.getInt("money"));
    }

    @Test
    public void mapMovesSaysAClosedPlaceIsClosedAndOpensALocationMenu() throws Exception {
        Phone.newGame();
        Phone.press(Phone.SOFT_RIGHT);
        // From map entry 0, DOWN lands on entry 3, a closed area that only shows a message. After
        // FIRE dismisses it, UP returns to 0.
        Phone.press(Phone.DOWN);
        assertEquals(3, Phone.getInt("menuIndex"));
        Phone.press(Phone.FIRE);
        assertEquals("此地区暂未开放", Phone.get("message"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        assertEquals(0, Phone.getInt("menuIndex"));
        Phone.openLocation();
        assertEquals(1, Phone.getInt("episode"));
        assertEquals(4, Phone.getInt("itemCount"));
    }

    @Test
    public void shopSellsForMoneyAndRefusesWhenMoneyIsShort() throws Exception {
        Phone.newGame();
        Phone.openShop();
        Phone.itemList();
        Phone.takeItem();
        // The first item costs 50, taking 500 to 450. The item ten rows down costs more than 450,
        // so money stays and keyIdle goes below zero.
        assertEquals(450, Phone.getInt("money"));
        assertEquals(1, ((byte[]) Phone.get("inventory"))[0]);
        Phone.press(Phone.DOWN, 10);
        Phone.takeItem();
        assertEquals(450, Phone.getInt("money"));
        assertTrue(Phone.getInt("keyIdle") < 0);
    }

    @Test
    public void aGiftChangesAffectionAndSaysSo() throws Exception {
        Phone.newGame();
        Phone.openShop();
        Phone.itemList();
        // Buys item 0 and leaves for the map, then gives it at episode 6. It adds 25 affection and
        // empties slot 0. The message stays pending until FIRE.
        Phone.keys(Phone.FIRE, Phone.LEFT, Phone.FIRE, Phone.SOFT_RIGHT);
        Phone.waitFor(10, 5000);
        Phone.openLocation(Phone.LEFT, Phone.UP);
        assertEquals(6, Phone.getInt("episode"));
        Phone.itemList();
        Phone.takeItem();
        assertEquals(25, Phone.getInt("affection"));
        assertEquals(0, ((byte[]) Phone.get("inventory"))[0]);
        Phone.fireUntil(10, 30);
        assertEquals("好感度增加25", Phone.get("message"));
        assertTrue((Boolean) Phone.get("messagePending"));
        Phone.press(Phone.FIRE);
        assertFalse((Boolean) Phone.get("messagePending"));
    }

    @Test
    public void hotelSavesTheChaptersSlotAndContinueLoadsIt() throws Exception {
        Phone.newGame();
        Phone.openShop();
        Phone.itemList();
        Phone.keys(Phone.FIRE, Phone.LEFT, Phone.FIRE, Phone.SOFT_RIGHT);
        Phone.waitFor(10, 5000);
        Phone.openLocation(Phone.LEFT);
        Phone.menuEntry(0);
        Phone.waitUntil("actionTimer", 0);
        Phone.press(Phone.FIRE);
        Phone.fireUntil(10, 30);
        assertEquals(18, new SaveStore("beach").getRecordCount());
        // Chapter 0's slot is record 1. It holds chapter 0, affection 0 as 0 and 0, money 450 as 4
        // and 50, and day 1.
        assertArrayEquals(new byte[] {0, 0, 0, 4, 50, 1, 0, 0}, Phone.record("beach", 1));
        assertEquals(1, Phone.record("beach", 5)[0]);

        Phone.press(Phone.SOFT_RIGHT);
        Phone.openLocation(Phone.RIGHT);
        Phone.itemList();
        Phone.takeItem();
        // A purchase after the save takes money to 400. Continuing from the girl screen then loads
        // the slot: 450 money, one item, day 1.
        assertEquals(400, Phone.getInt("money"));

        Phone.girlScreen();
        Phone.press(Phone.FIRE);
        Phone.waitUntil("actionTimer", 0);
        Phone.press(Phone.FIRE);
        Phone.waitFor(10, 5000);
        assertEquals(450, Phone.getInt("money"));
        assertEquals(1, ((byte[]) Phone.get("inventory"))[0]);
        assertEquals(1, Phone.getInt("dayNumber"));
    }

    @Test
    public void anEmptyPurseEndsTheDay() throws Exception {
        Phone.newGame();
        Phone.openShop();
        Phone.itemList();
        // Ten purchases at 50 each spend all 500.
        for (int i = 0; i < 10; i++) {
            Phone.takeItem();
        }
        assertEquals(0, Phone.getInt("money"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(10, 5000);
        // Two ticks let the empty-purse message appear. After FIRE, screen 14 shows and the day
        // becomes 2.
        Phone.ticks(2);
        assertEquals("钱包空了，回去睡觉吧。", Phone.get("message"));
        Phone.seen.clear();
        Phone.press(Phone.FIRE);
        Phone.fireUntil(10, 30);
        assertTrue(Phone.seen.contains(14));
        assertEquals(2, Phone.getInt("dayNumber"));
    }

    @Test
    public void pauseMenuResumesTheMapAndTheSceneWhereTheyWere() throws Exception {
        Phone.newGame();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SOFT_LEFT);
        // SOFT_LEFT on the map opens the pause screen 12, whose menu is 4 long. Its first entry
        // resumes the map at screen 10 with the RIGHT-chosen index 1 kept.
        assertEquals(12, Phone.screen());
        assertEquals(4, Phone.getInt("goalHits"));
        Phone.press(Phone.FIRE);
        assertEquals(10, Phone.screen());
        assertEquals(1, Phone.getInt("menuIndex"));
        Phone.press(Phone.FIRE);
        assertEquals(11, Phone.screen());
        Phone.press(Phone.SOFT_LEFT);
        // In the location's pause menu, the second entry turns sound on, and the first resumes
        // screen 11.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue((Boolean) Phone.get("soundOn"));
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(11, Phone.screen());
        Phone.press(Phone.SOFT_LEFT);
        // UP from the first entry wraps to the last, which returns to the title screen 5.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor(5, 5000);
    }

    @Test
    public void hidingTheCanvasPausesAndAKeyResumesScreenAndMusic() throws Exception {
        Phone.titleEntry(4);
        // Sound is switched on first, so that the music checks below can tell pause from resume.
        if (!(Boolean) Phone.get("soundOn")) {
            Phone.press(Phone.FIRE);
        }
        Phone.girlScreen();
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        // Showing a Form hides the canvas. That brings pause screen 17 with the music stopped.
        display.setCurrent(new Form("call"));
        try {
            Phone.waitFor(17, 2000);
            assertFalse(Phone.musicPlays());
        } finally {
            // Runs even if the assert fails, so that later tests find the canvas shown again.
            display.setCurrent(Phone.canvas);
            while (Phone.current() != Phone.canvas) {
                Thread.sleep(20);
            }
            Phone.settle();
        }
        // One key leaves the pause for the girl screen 9 and restarts the music.
        Phone.press(Phone.FIRE);
        assertEquals(9, Phone.screen());
        assertTrue(Phone.musicPlays());
    }

    @Test
    public void aChoiceInTheStoryPicksTheReplyAndTheAffection() throws Exception {
        Phone.newGame();
        Phone.openLocation(Phone.RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.set("affection", 400);
        Phone.press(Phone.FIRE);
        assertEquals(11, Phone.screen());
        assertEquals(2, Phone.getInt("episode"));
        Phone.fireUntilLine(1);
        assertEquals(3, Phone.getInt("choiceStep"));
        Phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.LEFT);
        assertEquals(2, Phone.getInt("choiceIndex"));
        Phone.fireUntilLine(2);
        assertEquals(410, Phone.getInt("affection"));
        Phone.press(Phone.RIGHT);
        Phone.fireUntilLine(3);
        assertEquals(420, Phone.getInt("affection"));
        Phone.fireUntilLine(4);
        assertEquals(405, Phone.getInt("affection"));
        assertEquals("这个样式我很喜欢，谢谢。", ((String[]) Phone.get("sceneLines"))[4]);
    }

    @Test
    public void theFinaleOnDayEightEndsByAffectionAndReturnsToTheTitle() throws Exception {
        Phone.newGame();
        for (int day = 1; day < 8; day++) {
            // each day's money goes on gifts at the shop, and an empty purse ends the day
            Phone.openShop();
            Phone.itemList();
            // Items cost 50, so buying until under 50 empties the purse. On days 1 to 6 the empty
            // purse ends the day, and day 7's return to the map leads on to the finale.
            while (Phone.getInt("money") >= 50) {
                Phone.takeItem();
            }
            Phone.press(Phone.SOFT_RIGHT);
            Phone.waitFor(10, 5000);
            if (day < 7) {
                Phone.ticks(2);
                Phone.press(Phone.FIRE);
                Phone.fireUntil(10, 30);
                assertEquals(day + 1, Phone.getInt("dayNumber"));
            }
        }
        Phone.fireUntil(15, 30);
        assertEquals(8, Phone.getInt("dayNumber"));
        // On day 8 the finale sets endFlag to 888, and FIRE then returns to the title screen 5.
        assertEquals(888, Phone.getInt("endFlag"));
        Phone.press(Phone.FIRE);
        Phone.waitFor(5, 5000);
    }
}
