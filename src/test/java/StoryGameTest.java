/*
 * Plays paid mini-games through key presses. Paying at the shop's play entry writes an unlock byte
 * into record 1 of "beach2" and counts as one action of the day. The title's mini-game list at
 * screen 50 lets FIRE start the game only after that unlock. The two helpers are shared: one pays
 * and waits for screen 60, the other plays a game that is always lost.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Mini-games paid for with the story's money at a location, and the mini-game list they unlock. */
public class StoryGameTest {

    /** At the shop's play entry, pays for its game (game 0) and waits for its first play. */
    static void payForShootingAtTheShop() throws Exception {
        Phone.openShop();
        Phone.menuEntry(0);
        Phone.waitUntil("actionTimer", 0);
        Phone.keys(Phone.FIRE, Phone.LEFT, Phone.FIRE);
        Phone.waitFor(60, 5000);
    }

    static void missThrice() throws Exception {
        Phone.toPlay();
        while (MiniGameTest.playing()) {
            // FIRE is pressed only while reachable() is 0, unlike the winning loop below, which
            // fires at 1. The loop ends once playing() turns false.
            if (MiniGameTest.reachable() == 0) {
                Phone.press(Phone.FIRE);
                Phone.ticks(1);
            }
        }
    }

    @Test
    public void payingForAGameAtALocationUnlocksItAndAWinPaysMoneyAffectionAndAPrize() throws Exception {
        // Before anything is paid for, UP and FIRE in the list leave the screen at 50.
        Phone.titleEntry(1);
        Phone.waitFor(50, 5000);
        Phone.keys(Phone.UP, Phone.FIRE);
        assertEquals(50, Phone.screen());

        Phone.newGame();
        payForShootingAtTheShop();
        // After paying, byte 0 of record 1 is set and one action of the day is counted.
        assertEquals(1, Phone.record("beach2", 1)[0]);
        assertEquals(1, Phone.getInt("dialogCount"));
        Phone.toPlay();
        // A new game starts with 500, and the play costs 25, leaving 475.
        assertEquals(475, Phone.getInt("money"));
        while (MiniGameTest.playing()) {
            if (MiniGameTest.reachable() == 1) {
                Phone.press(Phone.FIRE);
            }
            Thread.sleep(10);
        }
        Phone.waitOverlay(4, 10000);
        String[] lines = (String[]) Phone.get("sceneLines");
        assertEquals("您获得50的金钱，好感度增加10。", lines[lines.length - 1]);
        // The win pays 50: 475 + 50 = 525, and affection rises from 0 to 10.
        assertEquals(525, Phone.getInt("money"));
        assertEquals(10, Phone.getInt("affection"));
        while (Phone.getInt("dialogLine") != 6) {
            Phone.press(Phone.FIRE);
        }
        assertEquals(1, ((byte[]) Phone.get("inventory"))[2]);
        Phone.waitUntil("actionTimer", 0);
        Phone.waitUntil("itemCount", 2);
        Phone.keys(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(10, 5000);

        // With the game unlocked, FIRE in the title's list now reaches screen 60.
        Phone.titleEntry(1);
        Phone.waitFor(50, 5000);
        Phone.press(Phone.FIRE);
        Phone.waitFor(60, 5000);
    }

    @Test
    public void theHotelRefusesRestBeforeFiveActionsAndThenEndsTheDay() throws Exception {
        Phone.newGame();
        Phone.openLocation();
        Phone.menuEntry(2);
        // Resting on day 1 with no actions done keeps dayNumber at 1.
        Phone.fireUntil(10, 30);
        assertEquals(1, Phone.getInt("dayNumber"));

        Phone.press(Phone.SOFT_RIGHT);
        payForShootingAtTheShop();
        // Five lost games in a row. FIRE replays between games, and after the fifth, DOWN and FIRE
        // leave for the map with the action count at 5.
        for (int game = 1; game <= 5; game++) {
            missThrice();
            Phone.waitOverlay(4, 10000);
            while (Phone.getInt("dialogLine") != 6) {
                Phone.press(Phone.FIRE);
            }
            Phone.waitUntil("actionTimer", 0);
            Phone.waitUntil("itemCount", 2);
            if (game < 5) {
                Phone.press(Phone.FIRE);
            }
        }
        assertEquals(5, Phone.getInt("dialogCount"));
        Phone.keys(Phone.DOWN, Phone.FIRE);
        Phone.waitFor(10, 5000);
        Phone.openLocation(Phone.LEFT);
        // Cleared so that finding 14 proves screen 14 appeared during this rest.
        Phone.seen.clear();
        Phone.menuEntry(2);
        Phone.fireUntil(10, 30);
        assertTrue(Phone.seen.contains(14));
        assertEquals(2, Phone.getInt("dayNumber"));
    }
}
