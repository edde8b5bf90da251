/*
 * Runs the real frame code on the shipped level and reads pixels back to check entity animation
 * and overlap, the target's health bar and brackets, and the knockback flash. frame rebuilds the
 * race, points GMIDlet.screen at a readable image and leaves the target as the only racer. rgb
 * drops the alpha byte so that colours compare as 0xRRGGBB.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.jupiter.api.Test;

class DrawTest {
    @Test
    void framesPlayOrHoldAndBoxesCollideOnlyWhenTheyOverlap() throws Exception {
        Phone.race(Phone.level(), 0);
        // The cursor's strip holds 3 frames of 16 by 16; the flash's frame is 24 by 12.
        Entity cursor = GameWorld.cursor;
        cursor.setFrame(1, false);
        cursor.update();
        assertEquals(1, cursor.frame);
        cursor.setAnimation(1, 0);
        cursor.update();
        assertEquals(2, cursor.frame);
        // Frame 3 reaches the strip's count of 48 / 16 = 3 and wraps to the animation's first
        // frame, which is 1, not 0.
        cursor.update();
        assertEquals(1, cursor.frame);

        Entity flash = GameWorld.flash;
        cursor.x = cursor.y = flash.y = 50;
        flash.x = 69;
        // An x gap of 19 doubled is 38, which is under 16 + 24 = 40; at x 70 the doubled gap is 40
        // and fails the strict test.
        assertTrue(cursor.collidesWith(flash));
        flash.x = 70;
        assertFalse(cursor.collidesWith(flash));
        flash.x = 50;
        flash.y = 34;
        // The cursor's top at 50 - 16 = 34 is not above the flash's foot at 34, so spans that only
        // touch miss; at 35 they overlap.
        assertFalse(cursor.collidesWith(flash));
        flash.y = 35;
        assertTrue(flash.collidesWith(cursor));
    }

    // Draws one frame of the real loop, with the target alone, into an image that can be read.
    static Image frame(int curHealth) throws Exception {
        GameWorld world = Phone.race(Phone.level(), 0);
        Image shot = Image.createImage(world.getWidth(), world.getHeight());
        // Setting screen after race sends frame's drawing into shot instead of the canvas buffer.
        GMIDlet.screen = shot.getGraphics();
        GameWorld.actors = new Sprite[] {GameWorld.target};
        GameWorld.target.category = 0;
        GameWorld.target.curHealth = (byte) curHealth;
        GMIDlet.frame();
        return shot;
    }

    static int rgb(Image shot, int x, int y) {
        int[] pixel = new int[1];
        shot.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xffffff;
    }

    @Test
    void theTargetsBarShowsItsHealthAndItsBracketsOnlyBelowASixth() throws Exception {
        // maxHealth 40: 1280 / 40 * 20 >> 6 is 10 pixels.
        Image shot = frame(20);
        Sprite target = GameWorld.target;
        int bar = 0;
        for (int x = target.x - 12; x < target.x + 12; x++) {
            if (rgb(shot, x, target.y - 12 - 9) == 0xffffff) bar++;
        }
        assertEquals(10, bar);
        // A sixth of 40 is 6: the brackets' top left corner is drawn at 5, not at 6.
        shot = frame(6);
        assertEquals(0, rgb(shot, GameWorld.target.x - 36, GameWorld.target.y - 12 - 72 + 30));
        shot = frame(5);
        assertTrue(rgb(shot, GameWorld.target.x - 40, GameWorld.target.y - 12 - 72 + 25) != 0);
    }

    @Test
    void aKnockbackDrawsTheFlashOnceAndClearsItself() throws Exception {
        Image shot = frame(20);
        Sprite player = GameWorld.player;
        Sprite.knockback = 5;
        // screen still points at shot, so this frame draws over the same image.
        GMIDlet.frame();
        // The flash, 24 by 12, stands 12 above the player's foot and 5 to its left.
        assertEquals(0xffffff, rgb(shot, player.x - 15, player.y - 20));
        assertEquals(0, Sprite.knockback);
        assertFalse(GameWorld.flash.visible);
        // Each frame starts with a black fill, so the earlier flash is erased, and the cleared
        // knockback draws no new flash.
        GMIDlet.frame();
        assertEquals(0, rgb(shot, player.x - 15, player.y - 20));
    }
}
