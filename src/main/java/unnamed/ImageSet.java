package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

/**
 * One image and its table of regions: prefix + name + ".png" and, in prefix + name,
 * a short count followed by x, y, width, height shorts for each region.
 */
public final class ImageSet {
    private Image image;
    private short[] regions;

    /**
     * Any failure is printed and the set is still returned, with image or regions possibly left
     * null.
     */
    public static ImageSet load(String name, String prefix) {
        ImageSet set = new ImageSet();
        try {
            set.image = Image.createImage(prefix + name + ".png");
            DataInputStream in = new DataInputStream(ImageSet.class.getResourceAsStream(prefix + name));
            // The region count is followed by four shorts per region, so a count of 3 reads 12
            // shorts.
            set.regions = new short[in.readShort() * 4];
            for (int i = 0; i < set.regions.length; i++) {
                set.regions[i] = in.readShort();
            }
            in.close();
        } catch (Exception e) {
            System.out.println("ImageSet error " + prefix + name);
            e.printStackTrace();
        }
        return set;
    }

    // the data holds no premultiplied variant: the same image serves
    public static ImageSet loadPremultiplied(String name, String prefix) {
        return load(name, prefix);
    }

    public final Image getImage() {
        return image;
    }

    /**
     * Region n occupies regions[4n] to regions[4n + 3]. For region 2, x is at index 8 and height
     * at index 11.
     */
    public final int getFrameX(short region) {
        return regions[region * 4];
    }

    public final int getFrameY(short region) {
        return regions[region * 4 + 1];
    }

    public final int getFrameWidth(short region) {
        return regions[region * 4 + 2];
    }

    public final int getFrameHeight(short region) {
        return regions[region * 4 + 3];
    }
}
