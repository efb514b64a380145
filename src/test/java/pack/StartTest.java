/*
 * Starts the MIDlet through the headless host on a 360 by 640 screen and watches the game's own
 * thread. fallCount climbs to 50 while state stays 1; after that KEY_NUM0 sent through the host
 * opens the menu, state 3, with the first button highlighted.
 */
package pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 1: the phone starts pack.Climbing; the logo gives way to the splash, and a key opens the menu. */
public class StartTest {

    @Test
    public void startShowsLogoThenSplashAndAKeyOpensTheMenu() throws Exception {
        GameCanvas canvas = GameTest.startInHost();
        assertEquals(360, canvas.getWidth());
        assertEquals(640, canvas.getHeight());
        assertEquals(1, GameResources.state);
        assertTrue(canvas.state.fallCount < 50);

        // Polls for up to ten seconds while the game thread advances fallCount on its own.
        for (int i = 0; i < 100 && canvas.state.fallCount < 50; i++) {
            Thread.sleep(100);
        }
        assertEquals(50, canvas.state.fallCount);
        assertEquals(1, GameResources.state);

        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Canvas.KEY_NUM0);
        GameTest.waitForState(3);
        assertEquals(3, GameResources.state);
        assertEquals(1, canvas.state.timer);
    }
}
