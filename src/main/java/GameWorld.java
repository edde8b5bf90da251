/*
 * Reads a level stream into static and instance tables, and serves as the game canvas that the
 * frame loop draws on. The constructor stores itself in world and points GMIDlet.screen at its
 * graphics before reading anything. It then reads, in a fixed order, the track figures, the depth
 * rows with the column-to-row map built from them, the tile tables, the per-kind default tables on
 * Sprite, five shared entities, the player and the racers. step runs first in every frame and
 * turns the keys and the player's energy into the scroll, and slopeAt scales a lane for the depth
 * of a row.
 */
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.game.GameCanvas;

// The race: the loaded track, its racers and its state, and the game screen that shows them.
public final class GameWorld extends GameCanvas {
    public static GameWorld world;
    public static Sprite player;
    public static Sprite[] actors;
    public static Sprite target;
    public static Sprite anchor;
    public static Entity cursor;
    public static Entity flash;
    public static Entity menu;
    public static boolean tutorial;
    public static boolean bonusView;
    public static boolean frozen;
    public static int mode;
    public static int boost;
    public static int tick;
    public static int centerX;
    public static int viewWidth;
    public static int columnCount;
    public static int laneLimit;
    public static int depthRange;
    public static int shake;
    public static int iconOffset;
    public static int spanWidth;
    // The depth row of each column ahead of the scroll.
    public static byte[] columnTile;
    // The column where each depth row ends.
    public static int[] tileWidths;

    // The scroll in 1/16 columns, and its whole part.
    public int scroll;
    public int scrollColumn;
    public int trackLength;
    public int baseSpeed;
    public int rowHeight;
    public int windSpeed;
    public int comboTimer;
    public boolean charging;
    public boolean victory;
    // Per depth row, from the nearest: its y, and the x of the road's centre.
    public int[] groundLevels;
    public int[] roadCenters;
    // Two tile references a row, stored plus one in bits 0 to 14 and 16 to 30.
    public int[] tileBits;
    public byte[] tileIds;
    public byte[] tileTypes;
    public short[] tileSlopes;
    public Entity sideIcon;
    public Entity subIcon;

    /**
     * Reads a level (its layout is in the README) and makes it the world: the track and view
     * figures, the rows, the tiles, the kind tables, the shared entities, the player and the racers.
     */
    public GameWorld(DataInputStream dis) throws IOException {
        super(false);
        // GMIDlet throws away the constructed object and reaches it only through world, so world
        // must be set here.
        world = this;
        // Every draw goes to this canvas's off-screen buffer until GMIDlet.frame calls
        // flushGraphics.
        GMIDlet.screen = getGraphics();
        this.trackLength = dis.readShort();
        this.baseSpeed = dis.readShort();
        this.rowHeight = dis.readShort();
        viewWidth = dis.readShort();
        centerX = dis.readShort();
        laneLimit = dis.readShort();
        depthRange = dis.readShort();
        iconOffset = dis.readShort();
        spanWidth = dis.readShort();
        mode = dis.readByte();
        bonusView = dis.readBoolean();
        tutorial = dis.readBoolean();

        int rows = dis.readByte();
        this.groundLevels = new int[rows];
        this.roadCenters = new int[rows];
        tileWidths = new int[rows];
        for (int g = 0; g < rows; g++) {
            this.groundLevels[g] = dis.readShort();
            this.roadCenters[g] = dis.readShort();
            tileWidths[g] = dis.readShort();
        }
        // Row g spans the columns from tileWidths[g - 1] up to tileWidths[g].
        columnCount = tileWidths[rows - 1];
        columnTile = new byte[columnCount];
        // tileWidths must rise strictly and end at columnCount, so that g steps at most once per
        // column. With row ends 2 and 5, columns 0 to 4 map to rows 0, 0, 1, 1, 1.
        for (int g = 0, col = 0; col < columnCount; col++) {
            if (col >= tileWidths[g]) g++;
            columnTile[col] = (byte) g;
        }
        // The scan of six rows from a racer's row reads past the last row, so tileBits is longer.
        this.tileBits = new int[dis.readShort()];
        for (int i = 0; i < this.tileBits.length; i++) {
            this.tileBits[i] = dis.readInt();
        }
        int n = dis.readShort();
        this.tileIds = new byte[n];
        this.tileSlopes = new short[n];
        for (int i = 0; i < n; i++) {
            this.tileIds[i] = dis.readByte();
            this.tileSlopes[i] = dis.readShort();
        }
        this.tileTypes = new byte[dis.readShort()];
        // readFully fills the whole array or throws EOFException, so a short level fails here
        // instead of leaving zeroed types.
        dis.readFully(this.tileTypes);

        // The five default tables share the length n, and each index is read as one five-byte
        // record.
        n = dis.readByte();
        Sprite.baseSpeeds = new byte[n];
        Sprite.defaultDefense = new byte[n];
        Sprite.defaultHealth = new byte[n];
        Sprite.defaultMaxHealth = new byte[n];
        Sprite.defaultRange = new byte[n];
        for (int k = 0; k < n; k++) {
            Sprite.baseSpeeds[k] = dis.readByte();
            Sprite.defaultDefense[k] = dis.readByte();
            Sprite.defaultHealth[k] = dis.readByte();
            Sprite.defaultMaxHealth[k] = dis.readByte();
            Sprite.defaultRange[k] = dis.readByte();
        }

        cursor = new Entity();
        cursor.load(dis);
        flash = new Entity();
        flash.load(dis);
        menu = new Entity();
        menu.load(dis);
        this.sideIcon = new Entity();
        this.sideIcon.load(dis);
        this.subIcon = new Entity();
        this.subIcon.load(dis);

        // The player is set first, so that its load skips the racers' records.
        player = new Sprite();
        player.load(dis);
        actors = new Sprite[dis.readByte()];
        for (int i = 0; i < actors.length; i++) {
            actors[i] = new Sprite();
            // Each racer's record begins with its category byte, which is read here before the
            // Sprite's own load.
            actors[i].category = dis.readByte();
            actors[i].load(dis);
        }
        // The indexes of the target and the anchor among the racers, -1 for none.
        n = dis.readByte();
        target = n < 0 ? null : actors[n];
        n = dis.readByte();
        anchor = n < 0 ? null : actors[n];
    }

    /**
     * The x offset of a lane on a depth row: the full lane on row 0, shrinking toward nothing at
     * depthRange, and wider on the rows behind the view (negative rows).
     */
    public final int slopeAt(int lane, int row) {
        // Integer division truncates toward zero. With depthRange 16, lane 30 gives 30 * 11 / 16 =
        // 20 on row 5, 0 on row 16, and 30 * 19 / 16 = 35 on row -3.
        return lane * (depthRange - row) / depthRange;
    }

    /**
     * The race's part of a frame, before the racers move: the LEFT and RIGHT keys steer the
     * player 4 pixels, tick counts the frame, the player's energy climbs back 16 a frame toward
     * baseSpeed << 4 and gives its velocity, and the scroll advances by that velocity.
     */
    public final void step() {
        int keys = getKeyStates();
        // Holding both keys cancels out, because each key applies its own 4.
        if ((keys & LEFT_PRESSED) != 0) player.x -= 4;
        if ((keys & RIGHT_PRESSED) != 0) player.x += 4;
        tick++;
        // The cap is baseSpeed << 4, in sixteenths. With baseSpeed 40 the cap is 640, so energy
        // 600 rises to 616; energy already above the cap is left as it is.
        if (player.energy < this.baseSpeed << 4) {
            player.energy = Math.min(player.energy + 16, this.baseSpeed << 4);
        }
        // velocity is the whole part of energy, so energy 616 gives 38, which adds 38 sixteenths
        // to the scroll.
        player.velocity = player.energy >> 4;
        this.scroll += player.velocity;
        this.scrollColumn = this.scroll >> 4;
    }

    // The pointer's last position, where the sub icon is drawn.
    protected final void pointerPressed(int x, int y) {
        Settings.pointerX = x;
        Settings.pointerY = y;
    }

    protected final void pointerDragged(int x, int y) {
        pointerPressed(x, y);
    }
}
