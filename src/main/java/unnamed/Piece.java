/*
 * Loads one animation frame from a binary stream and draws it as a set of image slices. Each slice
 * index selects a Placement in sprite.quads, and that names an image in sprite.images and a region
 * of it. draw moves each slice's offset to match the requested transform of the whole sprite. It
 * then combines the slice's own transform with the requested one and draws only the slices that
 * overlap the clip.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Piece {

	/**
	 * Records are read only to move the stream past them. When their count is zero or negative
	 * this array stays null.
	 */
	private Record[] records;
	private short[] parts; // slice indices
	private byte[] flips; // transform codes
	private short[] xOffsets;
	private short[] yOffsets;

	public boolean silhouette;
	public short duration;

	public Piece(DataInputStream stream) {
		readFrom(stream);
	}

	/**
	 * The stream order is: duration short, silhouette boolean, a skipped int and two skipped
	 * bytes, a record count short and its records, then a slice count short. For each slice it
	 * holds index, x and y as shorts and a transform byte. An IOException stops reading and leaves
	 * later arrays unallocated or partly filled.
	 */
	private void readFrom(DataInputStream stream) {
		try {
			duration = stream.readShort();
			silhouette = stream.readBoolean();
			stream.readInt(); // unused header word
			stream.readByte();
			stream.readByte();
			short recordCount;
			if ((recordCount = stream.readShort()) > 0) {
				records = new Record[recordCount];
				for (int k = 0; k < records.length; k++) {
					records[k] = new Record(stream);
				}
			}
			parts = new short[stream.readShort()];
			yOffsets = new short[parts.length];
			xOffsets = new short[parts.length];
			flips = new byte[parts.length];
			for (int k = 0; k < parts.length; k++) {
				parts[k] = stream.readShort();
				xOffsets[k] = stream.readShort();
				yOffsets[k] = stream.readShort();
				flips[k] = stream.readByte();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	final void draw(Graphics g, AnimatedSprite sprite, int x, int y, int rotation) {
		// Walks the slices from last to first, so slice 0 is painted last and ends up on top.
		for (int i = parts.length - 1; i >= 0; i--) {
			Placement slice = sprite.quads[parts[i]];
			int sliceX = xOffsets[i];
			int sliceY = yOffsets[i];
			byte flip = flips[i];
			int resultRot = rotation;
			ImageSet sheet = sprite.images[slice.imageIndex];
			int regionX = sheet.getFrameX(slice.region);
			int regionY = sheet.getFrameY(slice.region);
			int regionWidth = sheet.getFrameWidth(slice.region);
			int regionHeight = sheet.getFrameHeight(slice.region);

			// rotate offsets based on rotation + flip code
			if (rotation == 2) {
				if (Placement.swapsAxes(flip)) {
					sliceX = sprite.getWidth() - xOffsets[i] - regionHeight;
				} else {
					sliceX = sprite.getWidth() - xOffsets[i] - regionWidth;
				}
			} else if (rotation == 5) {
				if (Placement.swapsAxes(flip)) {
					sliceX = sprite.getWidth() - yOffsets[i] - regionWidth;
				} else {
					sliceX = sprite.getWidth() - yOffsets[i] - regionHeight;
				}
				sliceY = xOffsets[i];
			} else if (rotation == 3) {
				if (Placement.swapsAxes(flip)) {
					sliceX = sprite.getWidth() - xOffsets[i] - regionHeight;
					sliceY = sprite.getHeight() - yOffsets[i] - regionWidth;
				} else {
					sliceX = sprite.getWidth() - xOffsets[i] - regionWidth;
					sliceY = sprite.getHeight() - yOffsets[i] - regionHeight;
				}
			} else if (rotation == 6) {
				if (Placement.swapsAxes(flip)) {
					sliceX = yOffsets[i];
					sliceY = sprite.getHeight() - regionHeight - xOffsets[i];
				} else {
					sliceX = yOffsets[i];
					sliceY = sprite.getHeight() - regionWidth - xOffsets[i];
				}
			} else if (rotation == 7) {
				if (Placement.swapsAxes(flip)) {
					sliceX = sprite.getWidth() - yOffsets[i] - regionWidth;
					sliceY = sprite.getHeight() - xOffsets[i] - regionHeight;
				} else {
					sliceX = sprite.getWidth() - yOffsets[i] - regionHeight;
					sliceY = sprite.getHeight() - xOffsets[i] - regionWidth;
				}
			} else if (rotation == 1) {
				if (Placement.swapsAxes(flip)) {
					sliceX = xOffsets[i];
					sliceY = sprite.getHeight() - yOffsets[i] - regionWidth;
				} else {
					sliceX = xOffsets[i];
					sliceY = sprite.getHeight() - yOffsets[i] - regionHeight;
				}
			} else if (rotation == 4) {
				// Rotation 4 only exchanges x and y, with no bound subtraction. Rotation 0 and
				// unknown codes keep the stored offsets.
				sliceX = yOffsets[i];
				sliceY = xOffsets[i];
			}

			// resolve flip composition
			switch (flip) {
				case 0:
					resultRot = rotation;
					break;
				case 3:
					switch (rotation) {
						case 0: resultRot = flip; break;
						case 1: resultRot = 2; break;
						case 2: resultRot = 1; break;
						case 3: resultRot = 0; break;
						case 4: resultRot = 7; break;
						case 5: resultRot = 6; break;
						case 6: resultRot = 5; break;
						case 7: resultRot = 4; break;
						default: resultRot = 0; break;
					}
					break;
				case 2:
					switch (rotation) {
						case 0: resultRot = flip; break;
						case 1: resultRot = 3; break;
						case 2: resultRot = 0; break;
						case 3: resultRot = 1; break;
						case 4: resultRot = 6; break;
						case 5: resultRot = 7; break;
						case 6: resultRot = 4; break;
						case 7: resultRot = 5; break;
						default: resultRot = 0; break;
					}
					break;
				case 1:
					switch (rotation) {
						case 0: resultRot = flip; break;
						case 1: resultRot = 0; break;
						case 2: resultRot = 3; break;
						case 3: resultRot = 2; break;
						case 4: resultRot = 5; break;
						case 5: resultRot = 4; break;
						case 6: resultRot = 7; break;
						case 7: resultRot = 6; break;
						default: resultRot = 0; break;
					}
					break;
				case 4:
					switch (rotation) {
						case 0: resultRot = flip; break;
						case 1: resultRot = 6; break;
						case 2: resultRot = 5; break;
						case 3: resultRot = 7; break;
						case 4: resultRot = 0; break;
						case 5: resultRot = 2; break;
						case 6: resultRot = 1; break;
						case 7: resultRot = 3; break;
						default: resultRot = 0; break;
					}
					break;
				case 5:
					switch (rotation) {
						case 0: resultRot = flip; break;
						case 1: resultRot = 7; break;
						case 2: resultRot = 4; break;
						case 3: resultRot = 6; break;
						case 4: resultRot = 1; break;
						case 5: resultRot = 3; break;
						case 6: resultRot = 0; break;
						case 7: resultRot = 2; break;
						default: resultRot = 0; break;
					}
					break;
				case 6:
					switch (rotation) {
						case 0: resultRot = flip; break;
						case 1: resultRot = 4; break;
						case 2: resultRot = 7; break;
						case 3: resultRot = 5; break;
						case 4: resultRot = 2; break;
						case 5: resultRot = 0; break;
						case 6: resultRot = 3; break;
						case 7: resultRot = 1; break;
						default: resultRot = 0; break;
					}
					break;
				case 7:
					switch (rotation) {
						case 0: resultRot = flip; break;
						case 1: resultRot = 5; break;
						case 2: resultRot = 6; break;
						case 3: resultRot = 4; break;
						case 4: resultRot = 3; break;
						case 5: resultRot = 1; break;
						case 6: resultRot = 2; break;
						case 7: resultRot = 0; break;
						default: resultRot = 0; break;
					}
					break;
				default:
					resultRot = 0;
					break;
			}

			// draw the slice if it intersects the clip
			int finalX = sliceX + x;
			int finalY = sliceY + y;
			if (Placement.swapsAxes(resultRot)) {
				if (Placement.fitsClip(g, finalX, finalY, regionHeight, regionWidth)) {
					g.drawRegion(sheet.getImage(), regionX, regionY,
							regionWidth, regionHeight, resultRot, finalX, finalY, 0);
				}
			} else if (Placement.fitsClip(g, finalX, finalY, regionWidth, regionHeight)) {
				g.drawRegion(sheet.getImage(), regionX, regionY,
						regionWidth, regionHeight, resultRot, finalX, finalY, 0);
			}
		}
	}
}
