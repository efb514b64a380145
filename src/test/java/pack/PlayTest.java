/*
 * Plays the game frame by frame from play(), which starts a run with the clock held and every
 * actor parked far above, then places one actor beside the climber to test a single hit, pickup or
 * block. Energy is read from game.player.frame. Climbing is held by UP, KEY_NUM2, 't' or a press
 * at the lower left; steering by LEFT and KEY_NUM6, 'f' and 'h', or presses further right. The
 * static GameResources.moveMode and counter keep these inputs between frames: moveMode 3 while
 * climbing, counter 1 for left and 2 for right.
 */
package pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Play: climbing, steering, hazards, pickups and obstacles. */
public class PlayTest extends GameTest {

    /** Puts the vehicle where it touches the climber on the second frame, to the right of centre. */
    private void hazardAtClimber() {
        game.target.x = game.player.x + 5;
        game.target.y = game.player.y - game.target.height;
    }

    /** Job 5. */
    @Test
    public void climbingScrollsAndScoresAndSteeringLeansAndStopsAtTheEdges() {
        play();
        canvas.keyPressed(code(Canvas.UP));
        frames(10);
        // Each climbing frame scores one point: ten frames give 10.
        assertEquals(10, game.score);
        assertEquals(60, game.hint);
        assertEquals(-580, game.scrollOffset);
        frames(100);
        assertEquals(game.scrollOffset - 640, game.hint);
        assertTrue(game.progress > 0);
        canvas.keyReleased(code(Canvas.UP));
        frames(5);
        // 110 climbing frames give 110 points; the five frames after UP is released add none.
        assertEquals(110, game.score);

        canvas.keyPressed(code(Canvas.LEFT));
        frames(5);
        // At 4 pixels a frame, as the touch steps below show, five frames of LEFT take the climber
        // 20 pixels left to 160 and lean it fully to -20.
        assertEquals(160, game.player.x);
        assertEquals(-20, game.leanAngle);
        frames(100);
        // After a hundred more frames the climber has stopped at the left edge, between 12 and 15.
        assertTrue(game.player.x <= 15 && game.player.x > 11);
        canvas.keyReleased(code(Canvas.LEFT));
        // Key code 54 is KEY_NUM6 and steers right, to a lean of 20 and a stop between 345 and
        // 348.
        canvas.keyPressed(54);
        frames(200);
        assertEquals(20, game.leanAngle);
        assertTrue(game.player.x >= 345 && game.player.x < 349);
        canvas.keyReleased(54);
        // Key code 50 is KEY_NUM2 and climbs: four frames score 110 to 114 and bring the lean back
        // to 0.
        canvas.keyPressed(50);
        frames(4);
        assertEquals(0, game.leanAngle);
        assertEquals(114, game.score);
        canvas.keyReleased(50);
        canvas.pointerPressed(25, 615);
        frames(1);
        assertEquals(115, game.score);
        canvas.pointerReleased(25, 615);
        int x = game.player.x;
        // A press at x 260 steers left by 4 in one frame; dragging to 335 steers right and brings
        // the climber back.
        canvas.pointerPressed(260, 615);
        frames(1);
        assertEquals(x - 4, game.player.x);
        canvas.pointerDragged(335, 615);
        frames(1);
        assertEquals(x, game.player.x);
    }

    @Test
    public void aTouchReleaseClearsClimbingAndSteering() {
        play();
        canvas.pointerPressed(25, 615);
        // Dragging from the climb button to a steer button keeps climbing (moveMode 3) and adds
        // left steering (counter 1).
        canvas.pointerDragged(260, 615);
        assertEquals(3, GameResources.moveMode);
        assertEquals(1, GameResources.counter);
        // A release anywhere, even off the buttons, clears both inputs.
        canvas.pointerReleased(100, 300);
        assertEquals(0, GameResources.moveMode);
        assertEquals(0, GameResources.counter);
    }

    /** Job 6. */
    @Test
    public void aHazardCostsTenAPickupRestoresTenAndABlockDrains() {
        play();
        hazardAtClimber();
        frames(2);
        // The vehicle costs 10 energy and pushes the climber to x 170, away from the right side
        // where it was placed.
        assertEquals(90, game.player.frame);
        assertEquals(170, game.player.x);
        // The vehicle is parked again so that it cannot hit a second time.
        game.target.y = -100000;

        game.enemies[1].x = game.player.x - 10;
        game.enemies[1].y = game.player.y;
        frames(2);
        assertEquals(100, game.player.frame);
        // enemies[1] restores energy to 100, turns on the strong effect and is moved back above
        // the screen once collected.
        assertTrue(game.strong);
        assertTrue(game.enemies[1].y < 0);

        // Fixing each block's dy fixes its kind, which play() otherwise picks at random; the block
        // with dy 0 is the one that drains.
        game.bullets[0].dy = 0;
        game.bullets[1].dy = 1;
        game.bullets[2].dy = 2;
        game.bullets[0].x = game.player.x - 15;
        game.bullets[0].y = game.player.y;
        frames(1);
        frames(32);
        // Thirty-three frames beside that block drain energy from 100 to 96.
        assertEquals(96, game.player.frame);
    }

    @Test
    public void aHazardDealsItsDamageOnceAndTheLastHitEndsTheGame() {
        play();
        hazardAtClimber();
        frames(10);
        assertEquals(90, game.player.frame);
        hazardAtClimber();
        frames(10);
        // Left touching the climber, the same vehicle deals its 10 only once however long it
        // stays.
        assertEquals(90, game.player.frame);

        // One frame far below the screen makes the vehicle hit again: the second hit leaves 80 and
        // play goes on in state 6.
        game.target.y = 1000;
        frames(1);
        hazardAtClimber();
        frames(2);
        assertEquals(80, game.player.frame);
        assertEquals(6, GameResources.state);

        game.player.frame = 1;
        game.target.y = 1000;
        frames(1);
        hazardAtClimber();
        frames(2);
        // With 1 energy left, a hit opens the lost screen, state 8.
        assertEquals(8, GameResources.state);
    }

    @Test
    public void theShieldStopsHitsAndDrainsUntilItsSixthTick() {
        play();
        game.enemies[0].x = game.player.x - 10;
        game.enemies[0].y = game.player.y;
        frames(2);
        // enemies[0] turns on the shield, held in game.immune.
        assertTrue(game.immune);
        hazardAtClimber();
        game.bullets[0].dy = 0;
        game.bullets[0].x = game.player.x - 15;
        game.bullets[0].y = game.player.y;
        // The vehicle and the draining block both touch the shielded climber, and a tick falls due
        // too, yet energy stays 100.
        frames(32);
        tick();
        assertEquals(100, game.player.frame);
        game.target.y = -100000;
        for (int i = 0; i < 5; i++) {
            tick();
        }
        // The shield ends on its sixth tick.
        assertFalse(game.immune);
        game.bullets[0].y = -100000;
        frames(1);
        tick();
        // Without the shield, and with the block moved away, one tick costs exactly 1 energy,
        // leaving 99.
        assertEquals(99, game.player.frame);
    }

    @Test
    public void pickupsAreCappedAtAHundredAndEachEffectScoresItsOwnRate() {
        play();
        game.player.frame = 95;
        game.enemies[2].x = game.player.x - 10;
        game.enemies[2].y = game.player.y;
        frames(2);
        // Energy 95 plus the pickup's 10 is capped at 100.
        assertEquals(100, game.player.frame);
        assertTrue(game.enlarged);
        canvas.keyPressed(code(Canvas.UP));
        frames(1);
        // While enlarged, each climbing frame scores 3 and the climb step is 8.
        assertEquals(3, game.score);
        assertEquals(8, game.jumpVelocity);
        for (int i = 0; i < 6; i++) {
            tick();
        }
        assertFalse(game.enlarged);
        assertEquals(1f, game.player.scale, 0f);
        int score = game.score;
        frames(1);
        // After six ticks the enlarged effect ends, the scale is back to 1 and a climbing frame
        // scores 1 again.
        assertEquals(score + 1, game.score);

        game.enemies[1].x = game.player.x - 10;
        game.enemies[1].y = game.player.y;
        frames(1);
        // The pickup is put back at the climber's height before the second frame, which collects
        // it.
        game.enemies[1].y = game.player.y;
        frames(1);
        score = game.score;
        frames(1);
        // The strong effect scores 5 a climbing frame with a step of 10.
        assertEquals(score + 5, game.score);
        assertEquals(10, game.jumpVelocity);
    }

    @Test
    public void eachBlockDrawsItsOwnKind() {
        Set<Integer> first = new HashSet<Integer>();
        Set<Integer> second = new HashSet<Integer>();
        for (int i = 0; i < 30; i++) {
            play();
            first.add(Integer.valueOf(game.bullets[0].dy));
            second.add(Integer.valueOf(game.bullets[1].dy));
        }
        // Over thirty fresh starts, each of the first two blocks gets more than one dy, so play()
        // picks a block's kind each time rather than fixing it per slot.
        assertTrue(first.size() > 1);
        assertTrue(second.size() > 1);
    }

    @Test
    public void touchingTheFallingItemHalvesTheClimbStep() {
        play();
        game.boss.x = game.player.x - 15;
        game.boss.y = game.player.y;
        GameResources.moveMode = 3;
        frames(3);
        // Climbing while touching the falling item gives a climb step of 3.
        assertEquals(3, game.jumpVelocity);
    }

    /** Job 13. */
    @Test
    public void qwertyLettersActAsTheKeypad() {
        play();
        canvas.keyPressed('t');
        assertEquals(3, GameResources.moveMode);
        canvas.keyReleased('t');
        assertEquals(0, GameResources.moveMode);
        canvas.keyPressed('f');
        assertEquals(1, GameResources.counter);
        canvas.keyReleased('f');
        canvas.keyPressed('h');
        assertEquals(2, GameResources.counter);
        canvas.keyReleased('h');
        assertEquals(0, GameResources.counter);
        canvas.keyPressed('g');
        // 'g' pauses, opening state 7.
        assertEquals(7, GameResources.state);
    }
}
