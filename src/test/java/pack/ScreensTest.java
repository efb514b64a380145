/*
 * Checks the pause, lost and won screens and the sound by calling the canvas's handlers and
 * painting single frames. The game's players are read by reflection from the private sound array
 * in GameResources: slot 0 starts during play and slot 1 on a loss. The play() helper starts each
 * game by keys, and some checks set GameResources.state directly to reach a screen.
 */
package pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

/** Pause, the lost and won screens, and sound. */
public class ScreensTest extends GameTest {

    private Player[] players() throws IllegalAccessException {
        return (Player[]) field(GameResources.class, "sound").get(game);
    }

    /** Job 9. */
    @Test
    public void pauseResumesTheSameGameOrLeavesForTheMenuWithAFreshOne() {
        play();
        game.score = 40;
        // FIRE during play opens the pause screen, state 7, and key code -7 resumes.
        key(code(Canvas.FIRE));
        assertEquals(7, GameResources.state);
        key(-7);
        assertEquals(6, GameResources.state);
        // Key code 53 is KEY_NUM5 and pauses as well.
        canvas.keyPressed(53);
        assertEquals(7, GameResources.state);
        tap(335, 615);
        assertEquals(6, GameResources.state);
        // Pausing by touch acts on the press, not the release, and keeps the score.
        canvas.pointerPressed(180, 620);
        assertEquals(7, GameResources.state);
        assertEquals(40, game.score);
        key(-6);
        assertEquals(3, GameResources.state);
        // Key code -6 on the pause screen leaves for the menu and resets the score to 0.
        assertEquals(0, game.score);

        play();
        game.score = 40;
        // The canvas leaving the screen pauses the game just as the keys do.
        canvas.hideNotify();
        assertEquals(7, GameResources.state);
        tap(20, 615);
        assertEquals(3, GameResources.state);
        assertEquals(1, game.timer);
        assertEquals(0, game.score);
    }

    /** Job 10. */
    @Test
    public void theLostScreenRetriesOrGoesToTheMenu() {
        play();
        game.score = 40;
        game.player.frame = 1;
        tick();
        assertEquals(8, GameResources.state);
        frames(1);
        assertTrue(shows(game.tryButtons[0], 315, 595));
        key(-7);
        // Key code -7 on the lost screen starts a new game with the score at 0.
        assertEquals(6, GameResources.state);
        assertEquals(0, game.score);
        // Each check sets the lost screen again, because the one before it left that screen.
        GameResources.state = 8;
        key(-6);
        assertEquals(3, GameResources.state);
        GameResources.state = 8;
        tap(335, 615);
        assertEquals(6, GameResources.state);
        GameResources.state = 8;
        tap(20, 615);
        assertEquals(3, GameResources.state);
    }

    /** Job 11. */
    @Test
    public void theWonScreenGoesToTheMenu() {
        play();
        game.score = 40;
        GameResources.state = 9;
        frames(1);
        assertTrue(shows(game.menuButtons[0], 0, 595));
        key(-7);
        // Key code -7 does nothing on the won screen; only -6 or a tap at the left leaves it.
        assertEquals(9, GameResources.state);
        key(-6);
        assertEquals(3, GameResources.state);
        assertEquals(0, game.score);
        GameResources.state = 9;
        tap(20, 615);
        assertEquals(3, GameResources.state);
    }

    /** Job 12. */
    @Test
    public void musicPlaysDuringPlayStopsOnPauseAndTheLossPlaysGo() throws Exception {
        // newGame turns sound off, so it is turned on here before play starts.
        game.soundEnabled = true;
        play();
        frames(1);
        assertEquals(Player.STARTED, players()[0].getState());
        // The old music player is kept so the test can see that resuming closes it and makes a new
        // one.
        Player music = players()[0];
        key(code(Canvas.FIRE));
        // Pausing stops the music.
        assertFalse(players()[0].getState() == Player.STARTED);
        key(-7);
        frames(1);
        assertEquals(Player.STARTED, players()[0].getState());
        assertEquals(Player.CLOSED, music.getState());
        // The loss starts slot 1 and stops the music, and the slot 1 player held from before is
        // closed and replaced.
        Player go = players()[1];
        game.player.frame = 1;
        tick();
        assertFalse(players()[0].getState() == Player.STARTED);
        assertEquals(Player.STARTED, players()[1].getState());
        assertEquals(Player.CLOSED, go.getState());

        // A phone without MIDI leaves a player uncreated; the game goes on silent.
        players()[0] = null;
        key(-7);
        frames(1);
        key(code(Canvas.FIRE));
        // With no music player in slot 0, resuming and pausing again still reach state 7 without
        // failing.
        assertEquals(7, GameResources.state);
    }

    @Test
    public void withSoundOffNoPlayerStarts() throws Exception {
        play();
        frames(5);
        game.player.frame = 1;
        tick();
        assertEquals(8, GameResources.state);
        // Sound was left off by newGame, so neither player is started by play or by the loss.
        assertFalse(players()[0].getState() == Player.STARTED);
        assertFalse(players()[1].getState() == Player.STARTED);
    }
}
