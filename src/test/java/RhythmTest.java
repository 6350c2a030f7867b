import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Mini-games 1 and 2: digits scroll in from the right and the matching key scores them at the line. */
public class RhythmTest {

    static void playNotes() throws Exception {
        int lastNote = -1;
        while (MiniGameTest.playing()) {
            int[][] notes = (int[][]) Phone.get("bubbles");
            int speed = Phone.getInt("col");
            for (int i = 0; i < notes.length; i++) {
                int x = notes[i][1];
                // pressed on the last tick before the note crosses the line at 44
                if (x >= 44 && x < 44 + speed && x != lastNote) {
                    lastNote = x;
                    Phone.press(48 + notes[i][0]);
                    // the hit effect is drawn at the chapter's position of the digit
                    Phone.paint();
                }
            }
            Thread.sleep(5);
        }
    }

    @Test
    public void photoRhythmScoresNotesToWinAndLosesWhenTheyPass() throws Exception {
        Phone.miniGame(1);
        Phone.toPlay();
        Phone.press(Phone.FIRE);
        assertEquals(2, Phone.getInt("activeIndex"));
        playNotes();
        assertTrue(Phone.getInt("hitCount") >= Phone.getInt("goalHits"));
        MiniGameTest.wins();

        Phone.miniGame(1);
        Phone.toPlay();
        Phone.press(Phone.FIRE);
        MiniGameTest.loses();
        assertEquals(0, Phone.getInt("hitCount"));
    }

    @Test
    public void danceRhythmScoresNotesToWinAndLosesWhenTheyPass() throws Exception {
        Phone.miniGame(2);
        Phone.toPlay();
        playNotes();
        assertTrue(Phone.getInt("hitCount") >= Phone.getInt("goalHits"));
        MiniGameTest.wins();

        Phone.miniGame(2);
        Phone.toPlay();
        MiniGameTest.loses();
        assertEquals(0, Phone.getInt("hitCount"));
    }
}
