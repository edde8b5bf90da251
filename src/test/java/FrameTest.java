/*
 * Drives single frames of the real loop on the shipped level to check what the racers do: the
 * speed picked from a step table by distance to the player, registration for drawing, steering by
 * tile type, shoving, placement behind the view, pacing, and the player's steering. race sets
 * baseSpeed to 0, so step adds no energy. Each test then cuts actors down to the racers it studies
 * and sets their fixedX, which counts columns in sixteenths.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

// Frames of the real loop on the shipped level, with the player standing at column 1.
class FrameTest {
    static GameWorld race() throws Exception {
        GameWorld world = Phone.race(Phone.level(), 0);
        world.baseSpeed = 0;
        return world;
    }

    @Test
    void speedEasesTowardTheSlotForThePlayersDistance() throws Exception {
        race();
        Sprite racer = GameWorld.actors[2];
        GameWorld.actors = new Sprite[] {racer};
        // Steps 39, 33 and 36; range 4.
        racer.fixedX = 10 << 4;
        GMIDlet.frame();
        assertEquals(36, racer.targetSpeed);
        racer.fixedX = 3 << 4;
        GMIDlet.frame();
        assertEquals(39, racer.targetSpeed);
        // A targetSpeed of 39 still leaves velocity at 1, so the test expects velocity to move
        // toward the target over several frames rather than jump straight to it.
        assertEquals(1, racer.velocity);
        racer.fixedX = -5 << 4;
        GMIDlet.frame();
        assertEquals(33, racer.targetSpeed);
    }

    @Test
    void racersInTheWindowAreRegisteredFarthestFirst() throws Exception {
        race();
        // Column 40 lies outside the window, so actors[4] is hidden and left out of the sprites
        // register.
        GameWorld.actors[4].fixedX = 40 << 4;
        GMIDlet.frame();
        assertEquals(5, Sprite.spriteCount);
        assertFalse(GameWorld.actors[4].visible);
        for (int i = 0; i < Sprite.spriteCount - 1; i++) {
            assertTrue(Sprite.sprites[i].column >= Sprite.sprites[i + 1].column);
        }
    }

    @Test
    void aTypeThreeTileSteersASettledRacerAndItsLaneEasesByTen() throws Exception {
        GameWorld world = race();
        Sprite racer = GameWorld.actors[4];
        GameWorld.actors = new Sprite[] {racer};
        // Column 5 is row 5, and row 8 holds a type 3 tile of positive slope.
        racer.fixedX = 5 << 4;
        racer.laneOffset = racer.targetLane = 40;
        GMIDlet.frame();
        // laneLimit is taken off the target lane, and in the same frame laneOffset moves 10 toward
        // it, from 40 to 30.
        assertEquals(40 - GameWorld.laneLimit, racer.targetLane);
        assertEquals(30, racer.laneOffset);
        // On row 5 lane 30 narrows to 30 * (16 - 5) / 16.
        assertEquals(world.roadCenters[5] + 20, racer.x);
        // y is the row's ground level, with no offset for the lane.
        assertEquals(world.groundLevels[5], racer.y);
    }

    @Test
    void aRacerHoldingItsLaneShovesTheOther() throws Exception {
        race();
        Sprite[] racers = GameWorld.actors;
        GameWorld.actors = new Sprite[] {racers[3], racers[4]};
        GameWorld.mode = 0;
        // A first frame places both on row 2, since collisions use the last frame's positions.
        for (int i = 0; i < 2; i++) {
            racers[3].fixedX = racers[4].fixedX = 2 << 4;
            racers[3].laneOffset = racers[3].targetLane = racers[4].laneOffset = racers[4].targetLane = 0;
            GMIDlet.frame();
        }
        // The first, settled, shoves the second by 3; the second, now changing lanes, is shoved
        // again instead of shoving back.
        assertEquals(0, racers[3].targetLane);
        assertEquals(-6, racers[4].targetLane);
    }

    @Test
    void racersJustBehindTheViewAreDrawnOnRowZero() throws Exception {
        GameWorld world = race();
        Sprite racer = GameWorld.actors[4];
        GameWorld.actors = new Sprite[] {racer};
        racer.fixedX = -3 << 4;
        GMIDlet.frame();
        assertTrue(racer.visible);
        assertEquals(2, Sprite.spriteCount);
        // Three columns behind the view puts the racer three rowHeights below row 0's ground, so y
        // grows by one rowHeight for each column behind.
        assertEquals(world.groundLevels[0] + 3 * world.rowHeight, racer.y);
    }

    @Test
    void kindTenPacesThePlayerInModeOne() throws Exception {
        GameWorld world = race();
        Sprite pacer = GameWorld.actors[3];
        GameWorld.actors = new Sprite[] {pacer};
        GameWorld.target = null;
        world.baseSpeed = 40;
        pacer.fixedX = 0;
        GMIDlet.frame();
        assertEquals(64, pacer.targetSpeed);
        pacer.fixedX = 60 << 4;
        GMIDlet.frame();
        assertTrue(pacer.targetSpeed > 35 && pacer.targetSpeed <= 40);
        // Below a base of 8 there is no spread to take off.
        world.baseSpeed = 5;
        GMIDlet.frame();
        assertEquals(5, pacer.targetSpeed);
    }

    @Test
    void theLeftKeyMovesThePlayersLane() throws Exception {
        GameWorld world = race();
        GameWorld.actors = new Sprite[0];
        // The key goes into the emulator's key state for this canvas, so getKeyStates in step sees
        // LEFT during the next frame.
        MIDletBridge.getGameCanvasKeyAccess(world).recordKeyPressed(world, Canvas.LEFT);
        GMIDlet.frame();
        assertEquals(-4, GameWorld.player.laneOffset);
    }
}
