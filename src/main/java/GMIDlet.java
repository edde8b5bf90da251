/*
 * Starts the game. On the first start it reads the difficulty property and the level resource, and
 * builds the world and then the effect entity from the same stream; on every start it shows the
 * world and runs a loop thread. The loop calls frame roughly every 50 ms for as long as its thread
 * is the one stored in loop, and pauseApp and destroyApp clear loop to end it. frame steps the
 * world, updates and draws the racers, and then ages and draws the effect pool that spawnEffect
 * fills.
 */
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// The start: loads the level, shows the race and runs its frame loop.
public final class GMIDlet extends MIDlet implements Runnable {
    // The game screen's off-screen graphics, that every draw uses.
    public static Graphics screen;
    // The effect image, and the pool of short-lived effects: where each shows, its frame, and the
    // frames it has left.
    public static Entity effect;
    public static int[] effectX = new int[8];
    public static int[] effectY = new int[8];
    public static int[] effectFrame = new int[8];
    public static int[] effectTicks = new int[8];
    private Thread loop;

    protected void startApp() {
        // world is null only before the first load, so a resume after pauseApp keeps the running
        // race and loads nothing again.
        if (GameWorld.world == null) {
            String difficulty = getAppProperty("Difficulty");
            Settings.difficulty = difficulty == null ? 0 : Integer.parseInt(difficulty);
            try {
                DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/level.bin"));
                new GameWorld(dis);
                effect = new Entity();
                // The effect record follows the whole level, so it can only be read after the
                // GameWorld constructor has used up its part of the stream.
                effect.load(dis);
                dis.close();
            } catch (IOException e) {
                throw new RuntimeException(e.toString());
            }
        }
        Display.getDisplay(this).setCurrent(GameWorld.world);
        this.loop = new Thread(this);
        this.loop.start();
    }

    protected void pauseApp() {
        this.loop = null;
    }

    protected void destroyApp(boolean unconditional) {
        this.loop = null;
    }

    public void run() {
        // A later startApp stores a new thread in loop, so an older thread that is still running
        // ends at its next check.
        while (this.loop == Thread.currentThread()) {
            frame();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // One frame: input, tick and scroll, the racers, then the screen and the effects on it.
    public static final void frame() {
        GameWorld world = GameWorld.world;
        world.step();
        Sprite.updateAll(GameWorld.actors);
        screen.setColor(0);
        screen.fillRect(0, 0, world.getWidth(), world.getHeight());
        Sprite.drawAll(GameWorld.actors, 0, 0);
        for (int i = 0; i < effectTicks.length; i++) {
            if (effectTicks[i] > 0) {
                effectTicks[i]--;
                effect.x = effectX[i];
                effect.y = effectY[i];
                // The frame is held rather than played because each pool slot picks its own frame,
                // and this one entity draws every slot in turn.
                effect.setFrame(effectFrame[i], false);
                effect.draw(0, 0);
            }
        }
        world.flushGraphics();
    }

    /**
     * Puts one effect, showing frame id of the effect image, at screen position (x, y) for ticks
     * frames, in the first free place of the pool; with none free it is dropped. The type, flip
     * and play arguments are not used.
     */
    public static final void spawnEffect(int type, int id, int ticks, int x, int y, int flip, boolean play) {
        for (int i = 0; i < effectTicks.length; i++) {
            // A slot counts as free once its ticks reach 0, so a spawn with ticks 0 takes no place
            // and the next spawn reuses that slot.
            if (effectTicks[i] == 0) {
                effectX[i] = x;
                effectY[i] = y;
                effectFrame[i] = id;
                effectTicks[i] = ticks;
                return;
            }
        }
    }
}
