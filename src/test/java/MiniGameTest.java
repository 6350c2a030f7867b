import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Plays the mini-games from the title's mini-game list, each to a win, which offers the next
 * level, and to a loss, which leaves to the list. The players below read the board as a player
 * sees it on the screen and press keys.
 */
public class MiniGameTest {

    /** After play: a win shows the next-or-leave menu, and leaving goes back to the list. */
    static void wins() throws Exception {
        Phone.waitOverlay(6, 20000);
        assertTrue((Boolean) Phone.get("alive"));
        Phone.waitUntil("itemCount", 2);
        Phone.press(Phone.DOWN);
        if (Phone.getInt("actionTimer") != 0) {
            // the first press after a menu timer was set is only consumed
            Phone.press(Phone.FIRE);
        }
        Phone.press(Phone.FIRE);
        Phone.waitFor(50, 5000);
    }

    /** After play: a loss leaves to the list. */
    static void loses() throws Exception {
        long end = System.currentTimeMillis() + 90000;
        while (Phone.screen() != 50) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        assertFalse((Boolean) Phone.get("alive"));
    }

    static boolean playing() throws Exception {
        return Phone.getInt("dialogLine") == 2 && !(Boolean) Phone.get("inDialog");
    }

    // game 0: the arrow hits a target passing under it while the bobbing water lifts it in reach
    static boolean targetInReach(int[] target, int scroll, int arrowX) {
        return target[1] % 2 == 0 && target[0] - 2 <= arrowX && arrowX < target[0] + 18
                && scroll > 5 && scroll < 21;
    }

    static int reachable() throws Exception {
        int[][] targets = (int[][]) Phone.get("bubbles");
        int scroll = Phone.getInt("scrollOffset");
        int next = scroll + Phone.getInt("bobSpeed");
        int arrowX = Phone.getInt("arrowX");
        int speed = Phone.getInt("col");
        for (int i = 0; i < targets.length; i++) {
            int[] moved = {targets[i][0] - speed, targets[i][1]};
            if (targetInReach(targets[i], scroll, arrowX) || targetInReach(moved, next, arrowX)) {
                return targetInReach(targets[i], scroll, arrowX) && targetInReach(moved, next, arrowX) ? 1 : -1;
            }
        }
        return 0;
    }

    @Test
    public void shootingHitsFiveTargetsToWinAndMissesThreeTimesToLose() throws Exception {
        Phone.miniGame(0);
        Phone.toPlay();
        assertEquals(5, Phone.getInt("goalHits"));
        while (playing()) {
            if (reachable() == 1) {
                Phone.press(Phone.FIRE);
            }
            Thread.sleep(10);
        }
        assertEquals(5, Phone.getInt("hitCount"));
        wins();
        assertEquals(1, Phone.getInt("heroY"));

        Phone.miniGame(0);
        Phone.toPlay();
        while (playing()) {
            if (reachable() == 0) {
                Phone.press(Phone.FIRE);
                Phone.ticks(1);
            }
        }
        assertEquals(0, Phone.getInt("actionPoints"));
        loses();
    }

    // game 3: the marks show for a moment; the cursor then opens each remembered cell
    @Test
    public void memoryOpensTheMarkedCellsToWinAndRunsOutOfTimeToLose() throws Exception {
        Phone.miniGame(3);
        Phone.toPlay();
        int[][] board = (int[][]) Phone.get("bubbles");
        while (Phone.getInt("action") != 0 || Phone.getInt("activeIndex") != 0) {
            Thread.sleep(20);
        }
        for (int row = 0; row < board.length; row++) {
            for (int col = 0; col < board.length; col++) {
                if (board[row][col] == 41) {
                    while (Phone.getInt("cursorY") != row || Phone.getInt("col") != col) {
                        int dRow = row - Phone.getInt("cursorY");
                        int dCol = col - Phone.getInt("col");
                        Phone.press(dRow < 0 ? Phone.UP : dRow > 0 ? Phone.DOWN : dCol < 0 ? Phone.LEFT : Phone.RIGHT);
                    }
                    Phone.waitUntil("animStep", 0);
                    Phone.press(Phone.FIRE);
                    Phone.waitUntil("animStep", 0);
                }
            }
        }
        assertEquals(Phone.getInt("bonusPoints"), Phone.getInt("hitCount"));
        wins();

        Phone.miniGame(3);
        Phone.toPlay();
        loses();
    }

    @Test
    public void eachGameOpenedFromTheListShowsItsOwnHintPage() throws Exception {
        Phone.miniGame(3);
        Phone.toPlay();
        Phone.miniGame(7);
        while (Phone.getInt("dialogLine") == 0) {
            Phone.press(Phone.FIRE);
        }
        assertEquals(-1, Phone.getInt("dialogLine"));
    }

    // game 6: each beat the girl turns to a side; the matching key (none for the middle) scores
    static void beats(boolean match) throws Exception {
        int cycle = Phone.getInt("cycleLength");
        int last = -1;
        while (playing()) {
            int frame = Phone.getInt("frameCounter");
            if (frame == cycle - 5 && frame != last) {
                last = frame;
                int side = Phone.getInt("facingAngle");
                if (match && side != 0) {
                    Phone.press(side == 1 ? Phone.LEFT : Phone.RIGHT);
                } else if (!match) {
                    Phone.press(side == 1 ? Phone.RIGHT : Phone.LEFT);
                }
            } else if (frame != cycle - 5) {
                last = -1;
            }
            Thread.sleep(5);
        }
    }

    @Test
    public void beatsMatchedOnTimeWinAndMissedBeatsLose() throws Exception {
        Phone.miniGame(6);
        Phone.toPlay();
        beats(true);
        assertTrue(Phone.getInt("hitCount") >= Phone.getInt("goalHits"));
        wins();

        Phone.miniGame(6);
        Phone.toPlay();
        beats(false);
        assertEquals(0, Phone.getInt("hitCount"));
        loses();
    }

    // game 7: the sweeping pointer knocks down the marked cell it points at when fire is pressed
    static boolean markAt(int[][] board, int angle) {
        if (angle <= 10 || angle >= 230) {
            return false;
        }
        for (int row = 0; row < board.length; row++) {
            int col = (angle - (row % 2 == 1 ? 50 : 25)) / 50;
            if (col < 4 && board[row][col] == 1) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sweepingKnocksDownEveryMarkToWinAndRunsOutOfTimeToLose() throws Exception {
        Phone.miniGame(7);
        Phone.toPlay();
        while (playing()) {
            int angle = Phone.getInt("facingAngle");
            int speed = Phone.getInt("bobSpeed");
            int[][] board = (int[][]) Phone.get("bubbles");
            if (Phone.getInt("animStep") == 0 && markAt(board, angle) && markAt(board, angle + speed)) {
                Phone.press(Phone.FIRE);
            }
            Thread.sleep(5);
        }
        assertEquals(0, Phone.getInt("bonusPoints"));
        wins();

        Phone.miniGame(7);
        Phone.toPlay();
        loses();
    }
}
