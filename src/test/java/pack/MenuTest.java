/*
 * Drives the splash, menu, help and about screens by calling the canvas's key and pointer handlers
 * directly and painting single frames, then checks which button image sits at a spot on the
 * screen. The static GameResources.state holds the current screen, and game.timer holds the
 * highlighted menu button, 1 to 4 under keys. Each block sets both before it acts, since state is
 * static and outlives a single test.
 */
package pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** The splash, the menu by keys and by touch, and the help and about screens. */
public class MenuTest extends GameTest {

    /**
     * Reads the MIDlet base class's private destroyed flag by reflection; it turns true when the
     * last menu button exits the game.
     */
    private boolean destroyed() throws IllegalAccessException {
        return field(MIDlet.class, "destroyed").getBoolean(midlet);
    }

    /** Job 2. */
    @Test
    public void keysMoveTheHighlightAndFireRunsIt() throws Exception {
        GameResources.state = 3;
        game.timer = 1;
        // UP on the first button keeps the highlight at 1, so the highlight does not wrap round.
        key(code(Canvas.UP));
        assertEquals(1, game.timer);
        key(code(Canvas.DOWN));
        key(code(Canvas.FIRE));
        // A frame must be painted before shows() can see the new button image.
        frames(1);
        assertEquals(2, game.timer);
        // newGame turns sound off, so the first FIRE on button 2 turns it on and the second turns
        // it off again.
        assertTrue(game.soundEnabled);
        assertTrue(shows(game.soundOnButtons[1], 74, 595));
        key(code(Canvas.FIRE));
        frames(1);
        assertFalse(game.soundEnabled);
        assertTrue(shows(game.soundOffButtons[1], 74, 595));

        key(code(Canvas.DOWN));
        key(code(Canvas.FIRE));
        assertEquals(5, GameResources.state);

        GameResources.state = 3;
        game.timer = 3;
        // From 3, two DOWN presses stop at 4: the highlight never runs past the last button.
        key(code(Canvas.DOWN));
        key(code(Canvas.DOWN));
        assertEquals(4, game.timer);
        assertFalse(destroyed());
        key(code(Canvas.FIRE));
        assertTrue(destroyed());

        GameResources.state = 3;
        game.timer = 1;
        // A score left from an earlier game checks that starting play resets the score to 0 and
        // the energy in player.frame to 100.
        game.score = 40;
        key(code(Canvas.FIRE));
        assertEquals(6, GameResources.state);
        assertEquals(0, game.score);
        assertEquals(100, game.player.frame);
    }

    /** Job 3. */
    @Test
    public void touchHighlightsAndReleaseRunsTheButton() throws Exception {
        GameResources.state = 3;
        // A press only highlights the button under it; the drag moves the highlight, and only the
        // release runs the button.
        canvas.pointerPressed(44, 615);
        assertEquals(1, game.timer);
        canvas.pointerDragged(94, 615);
        assertEquals(2, game.timer);
        frames(1);
        // The press is still held and sound is still off, so the off image is drawn.
        assertTrue(shows(game.soundOffButtons[1], 74, 595));
        canvas.pointerReleased(94, 615);
        assertTrue(game.soundEnabled);

        tap(155, 615);
        assertEquals(5, GameResources.state);
        GameResources.state = 3;
        tap(262, 615);
        assertEquals(4, GameResources.state);
        GameResources.state = 3;
        tap(320, 615);
        assertTrue(destroyed());

        GameResources.state = 3;
        tap(44, 615);
        assertEquals(6, GameResources.state);
        frames(1);
        // A game started by touch draws the touch controls and the pause button.
        assertTrue(shows(game.gameButtons[0], 5, 595));
        assertTrue(shows(game.pauseButtons[0], 160, 600));
    }

    @Test
    public void afterKeysPlayShowsNoTouchButtons() {
        play();
        frames(1);
        // A game started from keys leaves touchUsed false, so neither touch control is drawn.
        assertFalse(game.touchUsed);
        assertFalse(shows(game.gameButtons[0], 5, 595));
        assertFalse(shows(game.pauseButtons[0], 160, 600));
    }

    /** Job 4. */
    @Test
    public void helpAndAboutReturnToTheMenuWithPlayHighlighted() {
        GameResources.state = 5;
        frames(1);
        assertTrue(shows(game.backButtons[0], 315, 595));
        key(-7);
        assertEquals(3, GameResources.state);
        assertEquals(1, game.timer);

        GameResources.state = 4;
        frames(1);
        assertTrue(shows(game.backButtons[0], 315, 595));
        // Key code -6 does nothing on state 4; only -7 leaves it.
        key(-6);
        assertEquals(4, GameResources.state);
        key(-7);
        assertEquals(3, GameResources.state);

        GameResources.state = 5;
        // The highlight is cleared first, to show that leaving resets it to the first button.
        game.timer = 0;
        tap(335, 615);
        assertEquals(3, GameResources.state);
        assertEquals(1, game.timer);

        GameResources.state = 4;
        game.timer = 0;
        tap(335, 600);
        assertEquals(3, GameResources.state);
        assertEquals(1, game.timer);
    }

    @Test
    public void theTapThatLeavesTheSplashRunsNoMenuButton() {
        frames(60);
        canvas.pointerPressed(0, 300);
        assertEquals(1, GameResources.state);
        // This press leaves the splash and opens the menu, but its release over the play button
        // must not start a game; only a new press and release does.
        canvas.pointerPressed(44, 615);
        assertEquals(3, GameResources.state);
        canvas.pointerReleased(44, 615);
        assertEquals(3, GameResources.state);
        tap(44, 615);
        assertEquals(6, GameResources.state);
    }
}
