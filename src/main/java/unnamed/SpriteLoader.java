/*
 * Loads resource images into Sprites, either whole or cut into equal frames; on any exception it
 * prints the path and stack trace and returns null.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteLoader {
    private Sprite sprite;
    private Image image;

    public final Sprite loadFrames(String src, int col, int row) {
        try {
            // Cleared first so that a failed load returns null rather than the previous call's
            // sprite.
            sprite = null;
            image = Image.createImage(src);
            // Frame size is the image size divided by col and row, rounded down: a 600x100 image
            // with col 6 and row 1 gives 100x100 frames.
            sprite = new Sprite(image, image.getWidth() / col, image.getHeight() / row);
            image = null;

            return sprite;
        } catch (Exception e) {
            System.out.print("Make " + src + " Image Error MSG=");
            e.printStackTrace();
        }

        return sprite;
    }

    public final Sprite loadSprite(String src) {
        try {
            sprite = null;
            image = Image.createImage(src);
            sprite = new Sprite(image);
            image = null;

            return sprite;
        } catch (Exception e) {
            System.out.println("Make " + src + " Image Error MSG=");
            e.printStackTrace();
        }

        return sprite;
    }
}
