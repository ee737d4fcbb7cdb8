/*
 * Writes new colour bytes into an in-memory PNG and turns it into an Image. embedPalette copies
 * the bytes and finds the palette chunk; buildImage then writes a fresh CRC for that chunk and
 * decodes the buffer. The calls must come in this order, and buildImage releases the buffer, so
 * each embedPalette allows one buildImage.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PngPalettePatcher {

    private byte[] data;
    private int paletteOffset;
    private int paletteEnd;
    private int colorCount;

    public final void embedPalette(byte[] png, int offset, byte[] colors) {
        int i = 0;
        while (i < colors.length) {
            png[offset + i] = colors[i];
            i++;
        }
        data = png;
        // The first chunk follows the 8-byte PNG signature.
        int pos = 8;
        // skip chunks until the "PLTE" chunk is reached
        while (data[pos + 4] != 80 || data[pos + 5] != 76 || data[pos + 6] != 84
                || data[pos + 7] != 69) {
            // Each chunk is 4 length bytes, 4 type bytes, the data and a 4-byte CRC, so the next
            // one starts at pos + length + 12.
            pos += readInt(pos) + 8 + 4;
        }
        int length = readInt(pos);
        // Three bytes per RGB entry; for example, a length of 48 gives 16 colours.
        colorCount = length / 3;
        paletteOffset = pos + 8;
        paletteEnd = pos + 8 + length;
    }

    public final Image buildImage() {
        int len = colorCount * 3;
        // recompute the CRC over chunk type and palette data
        int crc = Crc32.compute(this.data, paletteOffset - 4, len + 4);
        // The CRC is stored big-endian right after the palette data.
        data[paletteEnd] = (byte)(crc >>> 24);
        data[paletteEnd + 1] = (byte)(crc >> 16);
        data[paletteEnd + 2] = (byte)(crc >> 8);
        data[paletteEnd + 3] = (byte)crc;
        Image img = Image.createImage(this.data, 0, this.data.length);
        this.data = null;
        return img;
    }

    /**
     * Reads four bytes as a big-endian 32-bit int.
     */
    private int readInt(int i) {
        return (data[i] & 0xFF) << 24 |
               (data[i + 1] & 0xFF) << 16 |
               (data[i + 2] & 0xFF) << 8 |
               data[i + 3] & 0xFF;
    }
}
