/*
 * Loads one framed image strip from a level stream, steps through its frames, draws the current
 * frame and tests whether two frames' boxes overlap. load reads the shared record and then calls
 * setAnimation, so every loaded entity starts out playing from frame 0. update, setFrame and
 * setAnimation all work on frame, animation and playing, and draw uses frame to cut the slice at
 * frame * frameWidth out of the strip.
 */
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Anything drawn on the track: one strip of equal frames in one image, with its foot at x, y.
public class Entity {
    public boolean active;
    public boolean visible;
    public int x;
    public int y;
    public int frame;
    public int flip;
    /**
     * Holds the rider that load reads when the record's last flag is set, and stays null
     * otherwise.
     */
    public Object attached;
    public Image image;
    public int frameWidth;
    public int frameHeight;
    // The frame that a playing animation starts over from, and whether it plays.
    public int animation;
    public boolean playing;

    /**
     * Reads the shared entity data: the image resource, the frame size, the position, active,
     * visible, and a flag that, when set, is followed by the data of the entity riding on this one.
     * An entity starts playing its strip from frame 0.
     */
    public void load(DataInputStream dis) throws IOException {
        this.image = Image.createImage(dis.readUTF());
        this.frameWidth = dis.readShort();
        this.frameHeight = dis.readShort();
        this.x = dis.readShort();
        this.y = dis.readShort();
        this.active = dis.readBoolean();
        this.visible = dis.readBoolean();
        if (dis.readBoolean()) {
            Entity rider = new Entity();
            // The rider's record follows straight on in the stream, so after this call dis sits
            // past both records; a rider can carry its own rider in turn.
            rider.load(dis);
            this.attached = rider;
        }
        setAnimation(0, 0);
    }

    /**
     * A playing animation steps one frame per call and starts over at its first frame after the
     * last frame of the strip.
     */
    public void update() {
        // The frame count is the image width divided by frameWidth. With animation 1 and a strip
        // 48 wide of 16 pixel frames, frame goes 1, then 2, then 3 reaches the count of 3 and
        // resets to 1.
        if (this.playing && ++this.frame >= this.image.getWidth() / this.frameWidth) {
            this.frame = this.animation;
        }
    }

    // Plays the strip from frame animation + step on.
    public void setAnimation(int animation, int step) {
        this.animation = animation;
        setFrame(animation + step, true);
    }

    // Shows the frame; false holds it there.
    public void setFrame(int frame, boolean play) {
        this.frame = frame;
        this.playing = play;
    }

    // Draws the frame, turned by flip, with its foot at (x + dx, y + dy).
    public void draw(int dx, int dy) {
        if (this.visible) {
            GMIDlet.screen.drawRegion(this.image, this.frame * this.frameWidth, 0, this.frameWidth, this.frameHeight, this.flip, this.x + dx, this.y + dy, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    // From the foot up to the top of the frame.
    public int heightOffset() {
        return -this.frameHeight;
    }

    // The two frames' boxes overlap.
    public boolean collidesWith(Entity other) {
        // Doubling the x gap compares it with the sum of the half widths without dividing. Both y
        // tests are strict, so frames whose spans only touch do not collide.
        return Math.abs(this.x - other.x) << 1 < this.frameWidth + other.frameWidth && this.y - this.frameHeight < other.y && other.y - other.frameHeight < this.y;
    }
}
