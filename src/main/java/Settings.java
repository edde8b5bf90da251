// The player's settings and the host's input that the race reads.
public final class Settings {
    // From the MIDlet's Difficulty property, 0 when it is absent.
    public static int difficulty;
    // The last pointer position on the game screen.
    public static int pointerX;
    /**
     * Written together with pointerX on every press or drag, so the pair always names one point.
     */
    public static int pointerY;
}
