/*
 * Runs the real MIDlet in MicroEmulator's headless host, reaches play through FIRE on the splash
 * and on the menu, then has the host call pauseApp and startApp. The game runs on its own thread
 * here, so the test sleeps to let it act instead of painting frames. It expects the same canvas to
 * return, still on the pause screen, state 7, with its score kept.
 */
package pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Job 9, through the host: the phone pauses the MIDlet mid-game, then resumes the same game on its pause screen. */
public class ResumeTest {

    @Test
    public void resumeAfterPauseAppShowsTheSameGameOnItsPauseScreen() throws Exception {
        GameCanvas canvas = GameTest.startInHost();
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        DisplayAccess display = access.getDisplayAccess();
        display.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        GameTest.waitForState(3);
        display.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        GameTest.waitForState(6);
        // Gives the game thread time to run some frames of play before the score is marked.
        Thread.sleep(300);
        canvas.state.score = 123;

        access.pauseApp();
        assertEquals(7, GameResources.state);
        access.startApp();
        Thread.sleep(500);
        assertSame(canvas, Display.getDisplay(access.midlet).getCurrent());
        assertEquals(7, GameResources.state);
        assertEquals(123, canvas.state.score);
    }
}
