package pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Play: climbing, steering, hazards, pickups and obstacles. */
public class PlayTest extends GameTest {

    @Test
    public void eachBlockDrawsItsOwnKind() {
        Set<Integer> first = new HashSet<Integer>();
        Set<Integer> second = new HashSet<Integer>();
        for (int i = 0; i < 30; i++) {
            play();
            first.add(Integer.valueOf(game.bullets[0].dy));
            second.add(Integer.valueOf(game.bullets[1].dy));
        }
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
        assertEquals(3, game.jumpVelocity);
    }
}
