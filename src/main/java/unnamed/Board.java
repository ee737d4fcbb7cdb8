/*
 * Counts the unseen copies of each suited tile and keeps the order of discards. A tile code is
 * suit*10+rank and maps to grid[code/10-1][code%10]. The grid is static, so a new Board replaces
 * the grid that the static consume methods write to.
 */
package unnamed;

public final class Board {
    private int[] history; // encoded as (suit*10 + rank)
    private int historyCount;
    public static byte[][] grid; // [suit][rank]

    public Board() {
        history = new int[80];
        grid = new byte[4][9];
        // Each of the 36 tiles starts at 4 unseen copies, and the history is emptied.
        reset();
    }

    public final void reset() {
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 9; j++) {
                grid[i][j] = 4;
            }
        }
        historyCount = 0;
    }

    public final void addDiscard(int tile) {
        history[historyCount] = tile;
        historyCount++;
        grid[tile / 10 - 1][tile % 10]--;
    }

    public static void consume(int tileCode, int count) {
        grid[tileCode / 10 - 1][tileCode % 10] -= count;
    }

    /**
     * Removes a three-tile run that holds tileCode. Position 1 means tileCode is the lowest tile
     * (it also takes +1 and +2), 2 means the middle (+1 and -1), and 3 means the highest (-1 and
     * -2). Any other position removes only tileCode.
     */
    public static void consumeChow(int tileCode, int position) {
        grid[tileCode / 10 - 1][tileCode % 10]--;
        switch (position) {
            case 1:
                grid[(tileCode + 1) / 10 - 1][(tileCode + 1) % 10]--;
                grid[(tileCode + 2) / 10 - 1][(tileCode + 2) % 10]--;
                break;
            case 2:
                grid[(tileCode + 1) / 10 - 1][(tileCode + 1) % 10]--;
                grid[(tileCode - 1) / 10 - 1][(tileCode - 1) % 10]--;
                break;
            case 3:
                grid[(tileCode - 1) / 10 - 1][(tileCode - 1) % 10]--;
                grid[(tileCode - 2) / 10 - 1][(tileCode - 2) % 10]--;
                break;
        }
    }

    public final int getHistoryCount() {
        return historyCount;
    }

    public final int toIndex(int idx) {
        // Gives the flat 0..35 index of a history entry. For example, code 23 gives (2-1)*9+3 =
        // 12.
        return (history[idx] / 10 - 1) * 9 + history[idx] % 10;
    }
}
