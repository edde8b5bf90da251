/*
 * Boots the MIDlet through Phone.boot and, after half a second of its own loop, checks that the
 * Difficulty property was read and that the tick, a racer's position, the scroll and the sprite
 * register have all changed.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void theMidletLoadsTheLevelAndItsLoopMovesAndDrawsTheRacers() throws Exception {
        Phone.boot();
        assertEquals(1, Settings.difficulty, "the Difficulty property of program.jad");
        Sprite racer = GameWorld.actors[0];
        int fixedX = racer.fixedX;
        int tick = GameWorld.tick;
        Thread.sleep(500);
        assertTrue(GameWorld.tick > tick, "the loop runs");
        assertTrue(racer.fixedX != fixedX, "the racers move");
        assertTrue(GameWorld.world.scrollColumn > 0, "the scroll advances");
        assertTrue(Sprite.spriteCount > 1, "racers are registered for drawing");
    }
}
