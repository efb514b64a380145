/*
 * Tests the one-second clock, the stages and the finish. The clock is driven through the canvas's
 * private fuelTimer field, which holds when the next tick falls due: each tick costs one energy
 * and adds one to the static secondsUsed. Stages change as game.progress passes multiples of 166.
 * Each change pays ten points for every second left of the stage's budget and sets a shorter
 * budget.
 */
package pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The clock, the stages and the finish. */
public class StageTest extends GameTest {

    /** Climbs until the stage changes; at most 10 frames. */
    private void climbToNextStage() {
        int stage = game.stageIndex;
        for (int i = 0; i < 10 && game.stageIndex == stage; i++) {
            frames(1);
        }
        // Fails unless the stage went up by exactly one.
        assertEquals(stage + 1, game.stageIndex);
    }

    /** Job 7. */
    @Test
    public void eachSecondOnTheClockCostsOneEnergyAndOneSecondOfTheBudget() throws Exception {
        play();
        set("fuelTimer", Long.valueOf(0L));
        frames(1);
        // Sleeps until just past the next whole second: at 300 ms past a second it sleeps 720 ms,
        // so exactly one tick falls due by the next frame.
        Thread.sleep(1020 - System.currentTimeMillis() % 1000);
        frames(1);
        assertEquals(99, game.player.frame);
        assertEquals(1, GameResources.secondsUsed);
        frames(1);
        // The next frame, in the same second, does not tick again.
        assertEquals(99, game.player.frame);
        assertEquals(1, GameResources.secondsUsed);
    }

    @Test
    public void energyAtZeroOrTheBudgetUsedUpOpensTheLostScreen() throws Exception {
        play();
        game.player.frame = 1;
        tick();
        assertEquals(8, GameResources.state);
        // endReason 1 marks a loss because energy ran out.
        assertEquals(1, get("endReason"));

        play();
        // 65 seconds used is the whole first budget, so the next tick ends the game with endReason
        // 2 and takes no energy.
        GameResources.secondsUsed = 65;
        tick();
        assertEquals(8, GameResources.state);
        assertEquals(2, get("endReason"));
        assertEquals(100, game.player.frame);
    }

    @Test
    public void eachStageAddsTenPointsASecondLeftAndShortensTheBudget() throws Exception {
        play();
        assertEquals(65, game.timeLimit);
        canvas.keyPressed(code(Canvas.UP));
        int[] budgets = {65, 60, 55, 50, 45};
        for (int stage = 1; stage < 5; stage++) {
            GameResources.secondsUsed = 5;
            // Progress one short of 166 times the stage lets a single climbing frame cross into
            // the next stage.
            game.progress = 166 * stage - 1;
            climbToNextStage();
            // With 5 of the 65 seconds used in stage 1, the change scores (65 - 5) * 10 = 600.
            assertEquals((budgets[stage - 1] - 5) * 10, get("scoreDelta"));
            assertTrue(game.bannerShown);
            assertEquals(budgets[stage], game.timeLimit);
            assertEquals(0, GameResources.secondsUsed);
            // The banner flag is cleared so the next stage change must set it again.
            game.bannerShown = false;
        }
        GameResources.secondsUsed = 5;
        // Progress 828 is past the fifth boundary, so one frame finishes the climb: no banner, the
        // budget stays 45 and secondsUsed shows 4, not 0.
        game.progress = 828;
        climbToNextStage();
        assertFalse(game.bannerShown);
        assertEquals(45, game.timeLimit);
        assertEquals(4, GameResources.secondsUsed);
    }

    /** Job 8. */
    @Test
    public void theFinishStopsTheWorldAndOpensTheWonScreenFiftyFramesLater() {
        play();
        game.stageIndex = 4;
        game.progress = 828;
        canvas.keyPressed(code(Canvas.UP));
        climbToNextStage();
        game.bullets[0].y = 1000;
        game.bullets[1].y = 100;
        int step = game.jumpVelocity;
        frames(1);
        // After the finish, blocks still move down by the climb step each frame.
        assertEquals(100 + step, game.bullets[1].y);
        for (int i = 0; i < 200 && game.jumpVelocity != 0; i++) {
            frames(1);
        }
        assertEquals(0, game.jumpVelocity);
        assertTrue(game.soundTimer >= 0);
        int score = game.score;
        int x = game.player.x;
        canvas.keyPressed(code(Canvas.LEFT));
        // For fifty frames after the climb stops, steering and scoring do nothing and play stays
        // in state 6; the next frame opens the won screen, state 9.
        frames(50);
        assertEquals(6, GameResources.state);
        assertEquals(score, game.score);
        assertEquals(x, game.player.x);
        frames(1);
        assertEquals(9, GameResources.state);
    }
}
