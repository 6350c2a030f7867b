import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;
import org.junit.Test;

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

    @Test
    public void beachRunLosesWhenTimeRunsOutShortOfTheGoal() throws Exception {
        Phone.miniGame(5);
        Phone.toPlay();
        assertEquals(24, Phone.getInt("cellSize2"));
        MiniGameTest.loses();
        assertTrue(Phone.getInt("hitCount") < Phone.getInt("goalHits"));
    }

    @Test
    public void pauseInAGameResumesOrRestartsIt() throws Exception {
        Phone.miniGame(5);
        Phone.toPlay();
        Phone.ticks(12);
        int left = Phone.getInt("cellSize2");
        assertTrue(left < 24);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(12, Phone.screen());
        assertEquals(5, Phone.getInt("goalHits"));
        Phone.press(Phone.FIRE);
        assertEquals(65, Phone.screen());
        assertTrue(Phone.getInt("cellSize2") <= left);
        Phone.press(Phone.SOFT_LEFT);
        Phone.keys(Phone.DOWN, Phone.FIRE);
        assertEquals(65, Phone.screen());
        assertEquals(24, Phone.getInt("cellSize2"));
        assertEquals(0, Phone.getInt("hitCount"));
    }
}
