package mobi.selraren;

import static mobi.selraren.MobiTravelTest.app;
import static mobi.selraren.MobiTravelTest.eventually;
import static mobi.selraren.MobiTravelTest.press;
import static org.junit.Assert.assertNotEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Thoat, in a JVM of its own (see the pom): once ended, the MIDlet is not started again. */
public class ExitTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        MobiTravelTest.startPhone();
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        // The MIDlet may end after press returns, so the check repeats until another MIDlet, or
        // none, is current.
        press(app.cmdExit);
        eventually(() -> assertNotEquals(app, MIDletBridge.getCurrentMIDlet()));
    }
}
