package pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Job 1: the phone starts pack.Climbing; the logo gives way to the splash, and a key opens the menu. */
public class StartTest {

    @Test
    public void startShowsLogoThenSplashAndAKeyOpensTheMenu() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "360", "640", "pack.Climbing"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        assertTrue(midlet instanceof Climbing);
        for (int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() == null; i++) {
            Thread.sleep(50);
        }
        GameCanvas canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        assertEquals(360, canvas.getWidth());
        assertEquals(640, canvas.getHeight());
        assertEquals(1, GameResources.state);
        assertTrue(canvas.state.fallCount < 50);

        for (int i = 0; i < 100 && canvas.state.fallCount < 50; i++) {
            Thread.sleep(100);
        }
        assertEquals(50, canvas.state.fallCount);
        assertEquals(1, GameResources.state);

        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(Canvas.KEY_NUM0);
        for (int i = 0; i < 50 && GameResources.state != 3; i++) {
            Thread.sleep(50);
        }
        assertEquals(3, GameResources.state);
        assertEquals(1, canvas.state.timer);
    }
}
