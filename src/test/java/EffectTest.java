/*
 * Runs eleven frames with no racers after Sprite.setEffect(2) and watches the effect pool for
 * slots filled in each frame.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EffectTest {
    @Test
    void anEffectSpawnsNineEffectsEachFourPixelsAboveTheLast() throws Exception {
        Phone.race(Phone.level(), 0);
        GameWorld.actors = new Sprite[0];
        Sprite.setEffect(2);
        int spawned = 0;
        int lastY = 0;
        for (int frame = 0; frame < 11; frame++) {
            GMIDlet.frame();
            // An effect spawned in this frame has aged once, from 4 to 3.
            for (int i = 0; i < GMIDlet.effectTicks.length; i++) {
                // frame runs Sprite.updateAll before the pool loop, so a slot filled in this frame
                // has already been decremented once when it is read.
                if (GMIDlet.effectTicks[i] == 3) {
                    if (spawned++ > 0) assertEquals(lastY - 4, GMIDlet.effectY[i]);
                    lastY = GMIDlet.effectY[i];
                    assertEquals(2, GMIDlet.effectFrame[i]);
                }
            }
        }
        // Nine effects fit in the 8-slot pool only because each slot frees itself again once its
        // ticks run out.
        assertEquals(9, spawned);
    }
}
