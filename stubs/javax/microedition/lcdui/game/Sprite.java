/*
 * Stand-in for MicroEmulator 2.0.4's Sprite, on the run and test classpaths ahead of its jar and
 * not part of the game. Its pixel-level collidesWith(Sprite, true) places a frame in the image by
 * rows where it means columns, so every frame but 0 of a strip reads outside the image and throws
 * "Specified area exceeds bounds of image" (and its mirrored case is off by one): the game checks
 * the player on frame 2, so no level could be played. This one holds only what GameScreen calls.
 * A transform mirrors the frame in place: the sprite keeps its position.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Layer {

    public static final int TRANS_NONE = 0;
    public static final int TRANS_MIRROR = 2;

    private Image image;
    private int columns;
    private int frameCount;
    private int frame;
    private int transform = TRANS_NONE;

    public Sprite(Image image) {
        this(image, image.getWidth(), image.getHeight());
    }

    public Sprite(Image image, int frameWidth, int frameHeight) {
        super(0, 0, frameWidth, frameHeight, true);
        setImage(image, frameWidth, frameHeight);
    }

    /** Frames are laid out left to right, then top to bottom. Fewer frames than before resets to 0. */
    public void setImage(Image image, int frameWidth, int frameHeight) {
        int count = (image.getWidth() / frameWidth) * (image.getHeight() / frameHeight);
        if (count < frameCount) {
            frame = 0;
        }
        this.image = image;
        columns = image.getWidth() / frameWidth;
        frameCount = count;
        setSize(frameWidth, frameHeight);
    }

    public void setFrame(int frame) {
        if (frame < 0 || frame >= frameCount) {
            throw new IndexOutOfBoundsException("frame " + frame);
        }
        this.frame = frame;
    }

    public final int getFrame() {
        return frame;
    }

    public void nextFrame() {
        frame = (frame + 1) % frameCount;
    }

    public void prevFrame() {
        frame = (frame + frameCount - 1) % frameCount;
    }

    public void setTransform(int transform) {
        this.transform = transform;
    }

    public final void paint(Graphics graphics) {
        if (isVisible()) {
            graphics.drawRegion(image, frameX(), frameY(), getWidth(), getHeight(), transform,
                    getX(), getY(), Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Box level, or pixel level: some pixel opaque in both where the frames overlap. */
    public final boolean collidesWith(Sprite other, boolean pixelLevel) {
        if (!isVisible() || !other.isVisible()) {
            return false;
        }
        int left = Math.max(getX(), other.getX());
        int top = Math.max(getY(), other.getY());
        int right = Math.min(getX() + getWidth(), other.getX() + other.getWidth());
        int bottom = Math.min(getY() + getHeight(), other.getY() + other.getHeight());
        if (left >= right || top >= bottom) {
            return false;
        }
        if (!pixelLevel) {
            return true;
        }
        int width = right - left;
        int height = bottom - top;
        int[] mine = pixels(left, top, width, height);
        int[] theirs = other.pixels(left, top, width, height);
        for (int i = 0; i < mine.length; ++i) {
            if ((mine[i] >>> 24) != 0 && (theirs[i] >>> 24) != 0) {
                return true;
            }
        }
        return false;
    }

    /** The ARGB of the area (left, top, width, height) in screen coordinates, as shown. */
    private int[] pixels(int left, int top, int width, int height) {
        int column = left - getX();
        boolean mirrored = transform == TRANS_MIRROR;
        if (mirrored) {
            column = getWidth() - column - width;
        }
        int[] argb = new int[width * height];
        image.getRGB(argb, 0, width, frameX() + column, frameY() + top - getY(), width, height);
        if (mirrored) {
            for (int row = 0; row < height; ++row) {
                for (int a = row * width, b = a + width - 1; a < b; ++a, --b) {
                    int swap = argb[a];
                    argb[a] = argb[b];
                    argb[b] = swap;
                }
            }
        }
        return argb;
    }

    private int frameX() {
        return (frame % columns) * getWidth();
    }

    private int frameY() {
        return (frame / columns) * getHeight();
    }
}
