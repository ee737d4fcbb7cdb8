/*
 * Reads one slice reference, an image index byte and a region short. It also gives Piece.draw two
 * tests: whether a transform code swaps width and height, and whether a rectangle reaches into the
 * clip.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class Placement {

	public byte imageIndex;
	public short region;

	public Placement(DataInputStream inputStream) {
		try {
			imageIndex = inputStream.readByte();
			region = inputStream.readShort();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	static boolean swapsAxes(int flip) {
		if (flip != 4 && flip != 7 && flip != 6 && flip != 5) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * With clip x 0 and width w 10, x -10 passes and x -11 fails; the same rule applies to y.
	 */
	static boolean fitsClip(Graphics g, int x, int y, int w, int h) {
		if (x >= g.getClipX() - w && x < g.getClipX() + g.getClipWidth()
				&& y >= g.getClipY() - h && y < g.getClipY() + g.getClipHeight()) {
			return true;
		} else {
			return false;
		}
	}
}
