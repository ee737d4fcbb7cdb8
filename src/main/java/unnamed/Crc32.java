/*
 * Computes a table-driven checksum of a byte range. A 256-entry table is built on the first call
 * and kept in a static field. The running value starts at -1 and is bit-inverted on return.
 */
package unnamed;

final class Crc32 {

    private static int[] table = null;

    Crc32() {
    }

    static int compute(byte[] data, int offset, int limit) {
        int crc = -1;
        if (table == null) {
            table = new int[256];

            for(int i = 0; i < 256; ++i) {
                int c = i;

                for(int k = 0; k < 8; ++k) {
                    if ((c & 1) == 1) {
                        c = -306674912 ^ c >>> 1;
                    } else {
                        c >>>= 1;
                    }
                }

                table[i] = c;
            }
        }

        // limit is a length, not an end index: bytes offset to offset+limit-1 are read, and limit
        // 0 returns ~(-1), which is 0.
        for(int i = offset; i < limit + offset; ++i) {
            crc = table[(crc ^ data[i]) & 255] ^ crc >>> 8;
        }

        return ~crc;
    }
}
