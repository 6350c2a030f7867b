import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {

    @Test
    public void phoneStartsTheCanvasAndItsStores() throws Exception {
        Phone.start();
        assertSame(BeachCanvas.class, Phone.current().getClass());
        assertEquals(8, Phone.record("beach2", 1).length);
        assertEquals(21, Phone.record("beach2", 2).length);
    }
}
