/*
 * Starts the emulator headless in this JVM with GMIDlet and program.jad, so all tests share the
 * MIDlet, its canvas and the static game state. race boots only while no world exists, pauses the
 * MIDlet's own loop, and then builds a new GameWorld from the given bytes, which replaces world
 * and screen.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Boots the phone in this JVM with the real GMIDlet, as the start does.
final class Phone {
    // Starts the MIDlet with the properties of program.jad and waits until its loop has run five frames.
    static void boot() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "GMIDlet", "--propertiesjad", "program.jad"});
        // Waits at most 400 * 25 ms, which is 10 seconds, and carries on without failing if five
        // ticks never arrive.
        for (int i = 0; i < 400 && GameWorld.tick < 5; i++) {
            Thread.sleep(25);
        }
    }

    // The shipped level's bytes.
    static byte[] level() throws Exception {
        return Phone.class.getResourceAsStream("/level.bin").readAllBytes();
    }

    // Boots, pauses the MIDlet's loop so that the test runs frames itself, and loads the level.
    static GameWorld race(byte[] level, int difficulty) throws Exception {
        if (GameWorld.world == null) {
            boot();
            ((GMIDlet) MIDletBridge.getCurrentMIDlet()).pauseApp();
            // The sleep gives the loop thread time to see loop cleared and leave before the test
            // runs frames on the same state.
            Thread.sleep(200);
        }
        Settings.difficulty = difficulty;
        return new GameWorld(new DataInputStream(new ByteArrayInputStream(level)));
    }
}
