/*
 * Loads a frame-based sprite from a binary resource, then plays it and draws it onto a MIDP
 * Graphics. load reads the image sets, placements and pieces, and then a list of sequences. Each
 * step in a sequence gives a piece index and an x and y offset. setSequence picks one sequence,
 * advanceFrame and update step through it, and draw paints the current piece at the set position
 * plus that step's offset. Pieces flagged as silhouettes are first drawn into a private off-screen
 * buffer and then repainted in one flat color.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {

    private short width;
    private short height;
    public ImageSet[] images;
    private Piece[] parts;
    public Placement[] quads;
    /**
     * Read from the file; when true, draw limits painting to the width by height box at the set
     * position.
     */
    private boolean clipToRect;
    /**
     * One array per sequence, holding piece indices. Entries stay null for sequences stored with
     * zero length.
     */
    private short[][] frameSeqs;
    private short[][] xoffSeqs;
    private short[][] yoffSeqs;
    private int posX;
    private int posY;
    /**
     * Index into frames, xoffs and yoffs for the current step; setSequence resets it to 0.
     */
    private int position;
    /**
     * Piece indices of the active sequence. When no sequence applies, this holds the identity list
     * 0..parts.length-1.
     */
    private short[] frames;
    private short[] xoffs;
    private short[] yoffs;
    private boolean visible;
    private boolean onBlendBuffer;
    /**
     * Off-screen image, graphics and pixel array for the silhouette path. They are created on the
     * first silhouette draw and then reused.
     */
    private Image buffer;
    private Graphics g;
    private int[] pixels;
    /**
     * ARGB color for painted silhouette pixels; -1 is opaque white.
     */
    private int silhouetteColor;
    private int startIndex = 0;
    public byte sequenceIndex;
    /**
     * Time gathered toward the current piece's duration, in the fixed steps added by update.
     */
    private int elapsed;

    /**
     * load replaces the 100 by 100 defaults. If the file has no sequences, or sequence 0 is empty,
     * frames falls back to the identity list with no offsets, so every piece plays in stored
     * order.
     */
    private AnimatedSprite(DataInputStream dis, String prefix, boolean usePremult) {
        this.width = 100;
        this.height = 100;
        this.visible = true;
        this.onBlendBuffer = true;
        this.silhouetteColor = -1;
        this.elapsed = 0;
        load(dis, prefix, false);
        if (this.frameSeqs != null) {
            setSequence(0);
            if (this.frames == null || this.frames.length == 0) {
                this.frames = new short[this.parts.length];
                for (int i = 0; i < this.frames.length; i++) {
                    this.frames[i] = (short) i;
                }
                this.xoffs = null;
                this.yoffs = null;
                return;
            }
            return;
        }
        this.frames = new short[this.parts.length];
        for (int i = 0; i < this.frames.length; i++) {
            this.frames[i] = (short) i;
        }
        this.xoffs = null;
        this.yoffs = null;
    }

    /**
     * Stream layout: width and height as shorts, then a byte count of image ids stored as ints,
     * then a short count of placements and a short count of pieces (each reads itself), then the
     * clip flag. After that comes a byte count of sequences, each with a UTF name that is read and
     * dropped, a short length and that many (piece, x, y) short triples. An IOException is printed
     * and stops loading, leaving any later fields unset.
     */
    private void load(DataInputStream dis, String prefix, boolean usePremult) {
        try {
            this.width = dis.readShort();
            this.height = dis.readShort();
            this.images = new ImageSet[dis.readByte()];
            for (int i = 0; i < this.images.length; i++) {
                if (usePremult) {
                    // Each image id is an int turned into its decimal string and looked up under
                    // the same prefix as the sprite file.
                    this.images[i] = ImageSet.loadPremultiplied(String.valueOf(dis.readInt()), prefix);
                } else {
                    this.images[i] = ImageSet.load(String.valueOf(dis.readInt()), prefix);
                }
            }
            this.quads = new Placement[dis.readShort()];
            for (int i = 0; i < this.quads.length; i++) {
                this.quads[i] = new Placement(dis);
            }
            this.parts = new Piece[dis.readShort()];
            for (int i = 0; i < this.parts.length; i++) {
                this.parts[i] = new Piece(dis);
            }
            this.clipToRect = dis.readBoolean();
            byte len = dis.readByte();
            if (len > 0) {
                this.frameSeqs = new short[len][];
                this.xoffSeqs = new short[len][];
                this.yoffSeqs = new short[len][];
                short[] seq = null;
                short[] xoffData = null;
                short[] yoffData = null;
                for (int i = 0; i < len; i++) {
                    dis.readUTF();
                    short length = dis.readShort();
                    // A zero or negative length leaves this sequence's three arrays null.
                    if (length > 0) {
                        seq = new short[length];
                        xoffData = new short[seq.length];
                        yoffData = new short[seq.length];
                        for (int j = 0; j < seq.length; j++) {
                            seq[j] = dis.readShort();
                            xoffData[j] = dis.readShort();
                            yoffData[j] = dis.readShort();
                        }
                        this.frameSeqs[i] = seq;
                        this.xoffSeqs[i] = xoffData;
                        this.yoffSeqs[i] = yoffData;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the frame, x-offset and y-offset arrays together and restarts at step 0. An index
     * past the sequence count prints a message and changes nothing.
     */
    public final void setSequence(int i) {
        if (i >= this.frameSeqs.length) {
            System.out.println("\u8a2d\u5b9a\u7684frameSequentData\u8d85\u904e\u6700\u5927\u9577\u5ea6");
            return;
        }
        this.sequenceIndex = (byte) i;
        if (this.frameSeqs != null) {
            this.frames = this.frameSeqs[i];
            this.xoffs = this.xoffSeqs[i];
            this.yoffs = this.yoffSeqs[i];
            this.position = 0;
        }
    }

    /**
     * Moves one step forward and wraps to 0. Returns true only on the wrap: with 4 frames at
     * position 3, i becomes 4, position becomes 0 and the result is true.
     */
    public final boolean advanceFrame() {
        int i = this.position + 1;
        this.position = i % this.frames.length;
        if (i >= this.frames.length) {
            return true;
        }
        return false;
    }

    public final boolean update(long elapsedTime) {
        // advances by a fixed step of 20 regardless of the argument
        this.elapsed += 20;
        // True when at least one step was taken during this call.
        boolean looped = false;
        // With a duration of 50, elapsed goes 20, 40, 60. At 60 the sprite steps once, and the
        // remainder is taken modulo the new piece's duration. If that leftover still exceeds the
        // new duration, the loop steps again.
        while (this.elapsed > currentFrame().duration) {
            advanceFrame();
            this.elapsed %= currentFrame().duration;
            looped = true;
        }
        return looped;
    }

    /**
     * Maps the step index through frames into parts. On a bad index it prints the three sizes and
     * returns null.
     */
    private Piece currentFrame() {
        try {
            return this.parts[this.frames[this.position]];
        } catch (Exception e) {
            System.out.println(new StringBuffer(String.valueOf(this.parts.length)).append(" ").append(this.frames.length).append(" ").append(this.position).toString());
            return null;
        }
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * The clip is saved first and restored last, so the clipToRect box does not leak into later
     * drawing on g.
     */
    public final void draw(Graphics g) {
        int xoff = 0;
        int yoff = 0;
        if (this.visible) {
            xoff = frameOffsetX();
            yoff = frameOffsetY();
            int oldClipX = g.getClipX();
            int oldClipY = g.getClipY();
            int oldClipWidth = g.getClipWidth();
            int oldClipHeight = g.getClipHeight();
            if (this.clipToRect) {
                g.setClip(this.posX, this.posY, this.width, this.height);
            }
            Piece now = currentFrame();
            // The buffer is cleared using its graphics' current color. In MIDP that is black
            // unless changed, which is what the opaque-black test below depends on.
            if (this.onBlendBuffer && now.silhouette) {
                if (this.buffer == null) {
                    this.buffer = Image.createImage(this.width, this.height);
                    this.g = this.buffer.getGraphics();
                    this.pixels = new int[(this.width * this.height)];
                }
                this.g.fillRect(0, 0, this.buffer.getWidth(), this.buffer.getHeight());
            }
            if (this.onBlendBuffer && now.silhouette) {
                // In the buffer the piece is drawn only at its step offset; the sprite position is
                // applied later by drawRGB.
                now.draw(this.g, this, xoff, yoff, 0);
            } else {
                now.draw(g, this, this.posX + xoff, this.posY + yoff, 0);
            }
            if (this.onBlendBuffer && now.silhouette) {
                this.buffer.getRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height);
                for (int i = 0; i < this.pixels.length; i++) {
                    // Pixels still opaque black (0xFF000000) become fully transparent and every
                    // other pixel takes silhouetteColor. Any piece pixel that is itself pure black
                    // also disappears.
                    if (this.pixels[i] == -16777216) {
                        this.pixels[i] = 0;
                    } else {
                        this.pixels[i] = this.silhouetteColor;
                    }
                }
                g.drawRGB(this.pixels, 0, this.buffer.getWidth(), this.posX, this.posY, this.buffer.getWidth(), this.buffer.getHeight(), true);
            }
            g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
        }
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    /**
     * The on-screen top-left of the current step: the set position plus that step's offset, or
     * plus 0 when no offsets are loaded.
     */
    public final int getScreenX() {
        return this.posX + frameOffsetX();
    }

    public final int getScreenY() {
        return this.posY + frameOffsetY();
    }

    private int frameOffsetX() {
        return this.xoffs != null ? this.xoffs[this.position] : 0;
    }

    private int frameOffsetY() {
        return this.yoffs != null ? this.yoffs[this.position] : 0;
    }

    /**
     * Reads the resource at prefix+name, for example "/newsprite/"+"p_01". It returns null after
     * printing the name when the resource is missing. The stream is closed in finally whether or
     * not construction succeeds.
     */
    public static AnimatedSprite loadSprite(String name, String prefix) {
        InputStream is = AnimatedSprite.class.getResourceAsStream(new StringBuffer(String.valueOf(prefix)).append(name).toString());
        if (is != null) {
            DataInputStream dis = new DataInputStream(is);
            try {
                return new AnimatedSprite(dis, prefix, false);
            } finally {
                try {
                    dis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        System.out.println(new StringBuffer("newsprite error ").append(name).toString());
        return null;
    }
}
