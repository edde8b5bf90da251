/*
 * Loads the shipped level and checks the racers' fields as they come from their records and their
 * kinds' defaults, the player's record, the target and anchor indexes, and how the difficulty and
 * the tutorial flag change defense and health. Each case calls Phone.race, which sets
 * Settings.difficulty first and then builds a fresh world from the given bytes.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class LoadTest {
    @Test
    void racersTakeTheirRecordsThenTheirKindsDefaultsAndThePlayerSkipsThem() throws Exception {
        Phone.race(Phone.level(), 0);
        Sprite every = GameWorld.actors[0];
        assertEquals(5, every.defense);
        assertEquals(6, every.range);
        assertEquals(60, every.health);
        assertArrayEquals(new byte[] {44, 38, 41}, every.stepTable);
        // The health record came before the step table, so targetSpeed stays unset.
        assertEquals(0, every.targetSpeed);
        // fixedX counts columns in sixteenths, so this racer starts at column 8.
        assertEquals(8 << 4, every.fixedX);
        // The stored lane 12 is scaled by 16/6.
        assertEquals(32, every.laneOffset);
        assertEquals(32, every.targetLane);
        assertEquals(1, every.kind);
        assertEquals(2, every.speedBonus);

        Sprite none = GameWorld.actors[1];
        assertEquals(4, none.category);
        assertArrayEquals(new byte[] {36, 30, 33}, none.stepTable);
        assertEquals(3, none.defense);
        assertEquals(4, none.range);
        assertEquals(50, none.health);
        assertEquals(40, none.maxHealth);

        assertNull(GameWorld.player.stepTable);
        assertEquals(20, GameWorld.player.frameWidth);
        assertEquals(GameWorld.actors[0], GameWorld.target);
        assertEquals(GameWorld.actors[4], GameWorld.anchor);
    }

    @Test
    void aboveDifficultyZeroOutsideTheTutorialDefenseLosesAThirdAndHealthGains20UpTo100() throws Exception {
        byte[] level = Phone.level();
        Phone.race(level, 1);
        assertEquals(6, GameWorld.actors[2].defense);
        // Going by the later asserts, defense 9 loses 3 to become 6, health 62 gains 20 to become
        // 82, and health 90 gains only 10 because it is capped at 100.
        assertEquals(82, GameWorld.actors[2].health);
        assertEquals(100, GameWorld.actors[3].health);

        // The tutorial flag is the level's 21st byte.
        level[20] = 1;
        // Changing the array is enough, since race reads it afresh on every call.
        Phone.race(level, 1);
        assertEquals(9, GameWorld.actors[2].defense);
        assertEquals(62, GameWorld.actors[2].health);

        level[20] = 0;
        Phone.race(level, 0);
        assertEquals(9, GameWorld.actors[2].defense);
        assertEquals(90, GameWorld.actors[3].health);
    }
}
