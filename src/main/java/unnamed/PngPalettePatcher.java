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
        byte[] arr = png;
        PngPalettePatcher self = this;
        self.data = arr;
        PngPalettePatcher self2 = self;
        int pos = 8;
        // skip chunks until the "PLTE" chunk is reached
        while (self2.data[pos + 4] != 80 || self2.data[pos + 5] != 76 || self2.data[pos + 6] != 84
                || self2.data[pos + 7] != 69) {
            pos += self2.readInt(pos) + 8 + 4;
        }
        int length = self2.readInt(pos);
        self2.colorCount = length / 3;
        self2.paletteOffset = pos + 8;
        self2.paletteEnd = pos + 8 + length;
    }

    public final Image buildImage() {
        PngPalettePatcher self = this;
        int len = self.colorCount * 3;
        // recompute the CRC over chunk type and palette data
        int crc = Crc32.compute(this.data, self.paletteOffset - 4, len + 4);
        self.data[self.paletteEnd] = (byte)(crc >>> 24);
        self.data[self.paletteEnd + 1] = (byte)(crc >> 16);
        self.data[self.paletteEnd + 2] = (byte)(crc >> 8);
        self.data[self.paletteEnd + 3] = (byte)crc;
        Image img = Image.createImage(this.data, 0, this.data.length);
        this.data = null;
        return img;
    }

    private int readInt(int i) {
        return (data[i] & 0xFF) << 24 |
               (data[i + 1] & 0xFF) << 16 |
               (data[i + 2] & 0xFF) << 8 |
               data[i + 3] & 0xFF;
    }
}
