/*
 * Holds the 144-tile wall as pairs of [owner, tileId]. It shuffles the ids in place with the
 * game's shared random source. Tiles are dealt from the front by advancing drawIndex while
 * remaining counts down. Suit ids 10-38 follow Board's suit*10+rank codes, so 23 is dots rank 3.
 */
package unnamed;

public final class TileWall {
    private int[][] tiles = new int[144][2];
    private int remaining;
    private int drawIndex;
    private int[] drawBuffer;

    public TileWall(){
        drawBuffer = new int[4];
        drawIndex = 0;
        // remaining starts at 128, not 144, and shuffle sets it back to 128.
        remaining = 128;
        initTiles();
    }

    public final void shuffle() {
        for (int i = 0; i < 144; i++) {
            int j = this.tiles[i][1];
            // Math.abs of a remainder by 144 stays within 0..143.
            int k = Math.abs(main.Game.random.nextInt() % 144);
            this.tiles[i][1] = this.tiles[k][1];
            this.tiles[k][1] = j;
        }

        // Only the id column moves. Owner marks left by earlier draws stay in their slots.
        this.remaining = 128;
        this.drawIndex = 0;
    }

    // 144 tiles: three suits of 9 ranks, 4 winds, 3 dragons (4 copies each) and 8 single tiles
    private void initTiles() {
        for (int i = 0; i < 144; i++) // 0 = available tile
        {
            tiles[i][0] = 0;
        }

        // Slot (i<<2)+j is i*4+j. Characters fill slots 0-35, dots 36-71, bamboos 72-107, winds
        // 108-123, dragons 124-135 and flowers 136-143.
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 4; j++) {
                tiles[(i << 2) + j][1] = i + 10; // Characters: tile id
            }
        }

        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 4; j++) {
                tiles[(i << 2) + j + 36][1] = i + 20; // Dots: tile id
            }
        }

        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 4; j++) {
                tiles[(i << 2) + j + 72][1] = i + 30; // Bamboos: tile id
            }
        }

        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                tiles[(i << 2) + j + 108][1] = i + 40; // Winds: tile id
            }
        }

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                tiles[(i << 2) + j + 124][1] = i + 40 + 4; // Dragons: tile id
            }
        }

        for (int i = 0; i < 8; i++) {
            tiles[i + 136][1] = i + 50; // Flowers: tile id
        }
    }

    public final int getRemaining() {
        return remaining;
    }

    public final void reserveReplacement() {
        // Lowers the count by 2 without moving drawIndex.
        remaining -= 2;
    }

    public final int drawTile(int playerIndex) {
        int drawnTile;
        // When drawIndex is negative the tile comes from slot 129, and drawIndex still advances.
        if (drawIndex < 0) {
            // Negative index: take the tile in slot 129
            drawnTile = tiles[129][1];
            tiles[129][0] = playerIndex;
        } else {
            // Normal draw
            drawnTile = tiles[drawIndex][1];
            tiles[drawIndex][0] = playerIndex;
        }
        drawIndex++;
        remaining--;
        return drawnTile;
    }

    /**
     * Searches slots drawIndex..128 for hintTile and swaps it into drawIndex so that it is dealt
     * next. For example, with drawIndex 10 and the id found at slot 15, the ids in slots 10 and 15
     * trade places, slot 10 gets the player, and drawIndex becomes 11. If no slot matches, it
     * falls back to an ordinary draw.
     */
    public final int drawTileMatching(int playerIndex, int hintTile) {
        // Look ahead for a tile with the given id
        for (int i = drawIndex; i <= 128; i++) {
            if (tiles[i][1] == hintTile) {
                int found = tiles[i][1];
                tiles[i][1] = tiles[drawIndex][1];
                tiles[drawIndex][1] = found;
                tiles[drawIndex][0] = playerIndex;
                drawIndex++;
                remaining--;
                return found;
            }
        }
        return drawTile(playerIndex);
    }

    /**
     * Returns the same drawBuffer every time, so the next call overwrites the tiles a caller still
     * holds.
     */
    public final int[] drawFour(int playerIndex) {
        for (int i = 0; i < 4; i++) {
            drawBuffer[i] = tiles[drawIndex][1];
            tiles[drawIndex][0] = playerIndex;
            drawIndex++;
        }
        remaining -= 4;
        return drawBuffer;
    }
}
