import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Mini-games 4 and 5, played on a field the player walks or runs over. */
public class FieldGameTest {
    static final int[] KEYS = {Phone.UP, Phone.DOWN, Phone.LEFT, Phone.RIGHT};
    static final int[] FACING = {0, 180, 90, 270};
    static final int[][] STEP = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};

    /** Turns to direction d, and walks one cell that way when asked. */
    static void go(int d, boolean walk) throws Exception {
        while (Phone.getInt("action") != 0 || Phone.getInt("animStep") != 0) {
            Thread.sleep(10);
        }
        if (Phone.getInt("facingAngle") != FACING[d]) {
            Phone.press(KEYS[d]);
        }
        if (walk) {
            Phone.press(KEYS[d]);
        }
    }

    static boolean free(int[][] rocks, int row, int col) {
        return col >= 0 && col < rocks[0].length && row >= 0
                && (row == rocks.length || row < rocks.length && rocks[row][col] != 41);
    }

    /** Walks next to the cell (row, col) by the shortest way round the rocks and digs it. */
    static void digAt(int row, int col) throws Exception {
        int[][] rocks = (int[][]) Phone.get("bubbles");
        int rows = rocks.length + 1;
        int width = rocks[0].length;
        int[] from = new int[rows * width];
        java.util.Arrays.fill(from, -1);
        int start = Phone.getInt("cursorY") * width + Phone.getInt("col");
        from[start] = start;
        ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
        queue.add(start);
        int goal = -1;
        int goalDir = -1;
        while (!queue.isEmpty() && goal < 0) {
            int cell = queue.poll();
            for (int d = 0; d < 4; d++) {
                int r = cell / width + STEP[d][0];
                int c = cell % width + STEP[d][1];
                if (r == row && c == col) {
                    goal = cell;
                    goalDir = d;
                    break;
                }
                if (free(rocks, r, c) && from[r * width + c] < 0) {
                    from[r * width + c] = cell;
                    queue.add(r * width + c);
                }
            }
        }
        ArrayDeque<Integer> path = new ArrayDeque<Integer>();
        for (int cell = goal; cell != start; cell = from[cell]) {
            path.push(cell);
        }
        int here = start;
        for (int cell : path) {
            for (int d = 0; d < 4; d++) {
                if ((here / width + STEP[d][0]) * width + here % width + STEP[d][1] == cell
                        && here % width + STEP[d][1] == cell % width) {
                    go(d, true);
                }
            }
            here = cell;
        }
        go(goalDir, false);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void diggingFindsTheSixShellsToWinAndRunsOutOfTimeToLose() throws Exception {
        Phone.miniGame(4);
        Phone.toPlay();
        int[][] shells = (int[][]) Phone.get("cellFlags");
        for (int row = 0; row < shells.length; row++) {
            for (int col = 0; col < shells[row].length; col++) {
                if (shells[row][col] == -1 || shells[row][col] == 47) {
                    digAt(row, col);
                }
            }
        }
        assertEquals(6, Phone.getInt("hitCount"));
        MiniGameTest.wins();

        Phone.miniGame(4);
        Phone.toPlay();
        MiniGameTest.loses();
    }

    /** Holds a key down until the tick has read it and the field changed, then lets it go. */
    static void hold(int key, String field) throws Exception {
        int before = Phone.getInt(field);
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        long end = System.currentTimeMillis() + 400;
        while (Phone.getInt(field) == before && System.currentTimeMillis() < end) {
            Thread.sleep(2);
        }
        display.keyReleased(key);
        Phone.settle();
    }

    // beach run: a shell (5) pays, a wall (3) ends the run, a post (1) stops it, the rest slow it
    static final int[] COST = {50, 400, 20, 1000000, 100, -1000};

    /**
     * The lane (0 to 4) to be in at the next row that holds anything: the cheapest way down the
     * rows still ahead, where a row 64 px on leaves time for no lane change at speed 10.
     */
    static int plan(int[][] cells, int scroll, int speed, int lane, int moving) {
        int v = speed >= 10 ? speed : speed + 2;
        int[] cost = new int[5];
        int[] first = new int[5];
        java.util.Arrays.fill(cost, 1 << 28);
        cost[lane] = 0;
        int at = scroll;
        boolean start = true;
        for (int k = 0; k < 16; k++) {
            boolean any = false;
            for (int i = 0; i < 5; i++) {
                any |= cells[i][k] != -1;
            }
            if (!any || 64 * k + 333 < scroll) {
                continue;
            }
            // a row is hit while the scroll lies within 316 - speed and 333 px of 64 px per row
            int free = (64 * k + 316 - v - at) / v - (start ? moving : 0);
            int changes = speed == 0 && start ? 5 : free < 4 ? 0 : (free - 5) / 6 + 1;
            int[] next = new int[5];
            int[] nextFirst = new int[5];
            for (int to = 0; to < 5; to++) {
                next[to] = 1 << 29;
                for (int from = Math.max(0, to - changes); from <= Math.min(4, to + changes); from++) {
                    if (cost[from] < next[to]) {
                        next[to] = cost[from];
                        nextFirst[to] = start ? to : first[from];
                    }
                }
                int c = cells[to][k];
                if (c >= 0) {
                    // stopped on a post, the run must leave its lane
                    next[to] += speed == 0 && start && c == 1 ? 1 << 27 : COST[c];
                }
            }
            cost = next;
            first = nextFirst;
            at = 64 * k + 334;
            start = false;
        }
        int best = 0;
        for (int i = 1; i < 5; i++) {
            best = cost[i] < cost[best] ? i : best;
        }
        return start ? lane : first[best];
    }

    @Test
    public void beachRunWinsByTheShellsAndLosesWhenTimeRunsOutShortOfTheGoal() throws Exception {
        Phone.miniGame(5);
        Phone.toPlay();
        while (MiniGameTest.playing() && Phone.getInt("secondsLeft") > 0) {
            int lane = Phone.getInt("facingAngle") - 1;
            int col = Phone.getInt("col");
            int speed = Phone.getInt("bobSpeed");
            int target = plan((int[][]) Phone.get("cellFlags"), Phone.getInt("scrollOffset"), speed,
                    lane, (Math.abs(col - 56 - lane * 32) + 5) / 6);
            if (col == 56 + lane * 32) {
                if (target != lane) {
                    hold(target < lane ? Phone.LEFT : Phone.RIGHT, "facingAngle");
                } else if (speed == 0 || speed >= 10 && speed < 14) {
                    // up starts the run; from 10 on it speeds up, passing more shells in the time
                    hold(Phone.UP, "bobSpeed");
                }
            }
            Thread.sleep(5);
        }
        MiniGameTest.wins();

        Phone.miniGame(5);
        Phone.toPlay();
        assertEquals(24, Phone.getInt("secondsLeft"));
        MiniGameTest.loses();
        assertTrue(Phone.getInt("hitCount") < Phone.getInt("goalHits"));
    }

    @Test
    public void pauseInAGameResumesOrRestartsIt() throws Exception {
        Phone.miniGame(5);
        Phone.toPlay();
        Phone.ticks(12);
        int left = Phone.getInt("secondsLeft");
        assertTrue(left < 24);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(12, Phone.screen());
        assertEquals(5, Phone.getInt("goalHits"));
        Phone.press(Phone.FIRE);
        assertEquals(65, Phone.screen());
        assertTrue(Phone.getInt("secondsLeft") <= left);
        Phone.press(Phone.SOFT_LEFT);
        Phone.keys(Phone.DOWN, Phone.FIRE);
        assertEquals(65, Phone.screen());
        assertEquals(24, Phone.getInt("secondsLeft"));
        assertEquals(0, Phone.getInt("hitCount"));
        // a restart skips the hint page already read
        assertEquals(1, Phone.getInt("dialogLine"));
    }
}
