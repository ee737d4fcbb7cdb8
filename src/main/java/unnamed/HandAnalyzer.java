package unnamed;

public final class HandAnalyzer
{
	private int tiles[];
	/** Copy of tiles plus one extra tile, sorted for analysis */
	private int sortedTiles[];
	/** Tile scores indicating the value of a tile in hand; the lowest one is discarded */
	private int tileScores[];
	/**
	 * This is -1 when there is none. Methods address it as position 16.
	 */
	private int drawnTile;
	/** The tile most recently swapped out of the hand for the drawn tile */
	private int swapTile;
	/** Tiles of the declared pairs, pungs and kongs */
	private int meldTiles[];
	/** Number of entries in meldTiles */
	private int meldCount;
	/** First, middle and last tile of each declared chow */
	private int chowInfo[][];
	/** Number of chows that have been called */
	private int chowCount;
	/** Tiles laid aside face up */
	private int shownTiles[];
	private int shownCount;

	/** Next index of tiles to be filled by fillHand */
	private byte fillIndex;
	/** Number of melds still to be declared */
	private byte meldsLeft;
	/** Index of the first concealed tile in the hand */
	private byte startIndex;
	/** End of the concealed tile range in the hand */
	private byte endIndex;
	/** The tile that makes up the pair on win */
	private int pairTile;
	/**
	 * Only concealed kongs are counted; declareKong leaves this unchanged.
	 */
	private int kongCount;

	private int kongTiles[];
	/** The array of booleans that indicates whether a fan has been achieved */
	private boolean fanFlags[];
	/** Counts per rank (0-8) of the concealed tiles of one suit */
	private byte suitCounts[];
	/** 4 scores which help determine the best meld */
	private byte suitScores[];

	public HandAnalyzer(int mc)
	{
		final int MELD_COUNT = 5;
		fillIndex = 0;
		tiles = new int[16];
		sortedTiles = new int[17];
		tileScores = new int[17];
		meldTiles = new int[MELD_COUNT];
		meldCount = 0;
		chowInfo = new int[MELD_COUNT][3];
		chowCount = 0;
		meldsLeft = MELD_COUNT;
		drawnTile = -1;
		swapTile = -1;
		startIndex = 0;
		endIndex = 0;
		shownTiles = new int[8];
		shownCount=0;
		kongTiles = new int[MELD_COUNT];
		fanFlags = new boolean[32];
		kongCount = 0;
		suitCounts = new byte[9];
		suitScores = new byte[4];
		
		// Slots below mc keep 0 rather than -1.
		for (int p = mc; p < MELD_COUNT; p++)
		{
			meldTiles[p] = -1;
			chowInfo[p][0] = 0;
			chowInfo[p][1] = 0;
		}
	}

	public final byte getRemainingCount()
	{
		return (byte) (endIndex - startIndex);
	}

	public final void extendTileRange()
	{
		endIndex += 4;
	}

	/**
	 * Clears the hand, the declared melds and the fan flags.
	 */
	public final void reset()
	{
		
		fillIndex = 0;
		meldCount = 0;
		chowCount = 0;
		meldsLeft = 5;
		drawnTile = -1;
		swapTile = -1;
		startIndex = 0;
		endIndex = 0;
		shownCount=0;
		kongCount = 0;
		for (int p = 0; p < 32; p++)
		{
			fanFlags[p] = false;
		}
		for (int p = 0; p < 16; p++)
		{
			tiles[p] = 0;
		}
		drawnTile = -1;
		for (int p = 0; p < 5; p++)
		{
			meldTiles[p] = -1;
			chowInfo[p][0] = 0;
			chowInfo[p][1] = 0;
		}
	}

	/**
	 * @return This class's copy of the drawn tile, or -1 if there is none.
	 */
	public final int getDrawnTile()
	{
		return drawnTile;
	}

	public final int getSwapTile()
	{
		return swapTile;
	}

	public final int getTile(int i)
	{
		int r;
		if (i != 16)
		{
			r = tiles[i];
		} else
		{
			r = drawnTile;
		}
		return r;
	}

	/**
	 * Finds the possible indexes of two tiles that conform to three chowable
	 * possibilities
	 */
	public final int[][] findChowCandidates(int t)
	{
		// The row index is the findNeighborPositions mode minus one. Only values below 39 and
		// within 2 of t count, and negative meld codes fall far outside. The lower neighbour is
		// expected at p, and later matches overwrite earlier ones.
		int r[][] = new int[][]
		{
		{-1, -1},
		{-1, -1},
		{-1, -1}};
		for (int p = 0; p < 15; p++)
		{
			if (tiles[p] != t
					&& Math.abs(tiles[p] - t) < 3 && tiles[p] < 39)
			{
				for (int q = p + 1; q < 16; q++)
				{
					if (tiles[q] != t && Math.abs(tiles[q] - t) < 3
							&& tiles[q] < 39)
					{
						// r[2]: t-2 and t-1, r[1]: t-1 and t+1, r[0]: t+1 and t+2
						if (tiles[p] - t == -2 && tiles[q] - t == -1)
						{
							r[2][0] = p;
							r[2][1] = q;
							break;
						} else
						{
							if (tiles[p] - t == -1 && tiles[q] - t == 1)
							{
								r[1][0] = p;
								r[1][1] = q;
								break;
							} else
							{
								if (tiles[p] - t == 1 && tiles[q] - t == 2)
								{
									r[0][0] = p;
									r[0][1] = q;
									break;
								}
							}
						}
					}
				}
			}
		}
		return r;
	}

	/**
	 * Decodes the meld code stored at position i into the image index of the
	 * tile it stands for.
	 */
	public final int getMeldTileIndex(int i)
	{
		int r = 0;
		// h is the hundreds digit minus one: 0, 1 or 2 for the first, middle or last chow tile,
		// and -1 for other melds. z holds the meld index and the kind. For -4121, h = 0 and z =
		// 21, which is chow 2, kind 1. Kinds 2, 3 and 4 read the plain tile from meldTiles.
		int h = Math.abs(tiles[i] % 1000) / 100 - 1, z = Math.abs(tiles[i]) % 100;
		if ((z % 10 == 2) || (z % 10 == 3) || (z % 10 == 4))
		{
			r = (meldTiles[z / 10] / 10 - 1) * 9 + meldTiles[z / 10] % 10;
		} else if (z % 10 == 1)
		{
			if (z / 10 >= 2 && h == 0)
			{
				r = (chowInfo[z / 10][2] / 10 - 1) * 9
						+ chowInfo[z / 10][2] % 10;
			} else if (z / 10 >= 2 && h == 2)
			{
				r = (chowInfo[z / 10][0] / 10 - 1) * 9
						+ chowInfo[z / 10][0] % 10;
			} else
			{
				r = (chowInfo[z / 10][h] / 10 - 1) * 9
						+ chowInfo[z / 10][h] % 10;
			}
		}
		return r;
	}

	/**
	 * Finds the positions of two neighbours of tile t in the concealed hand.
	 * 
	 * @param t
	 *            is the key tile for which supporting tiles are looked up.
	 * @param mode
	 *            1 looks for t+1 and t+2, 2 for t-1 and t+1, 3 for t-2 and
	 *            t-1; any other value looks for t itself.
	 */
	public final int[] findNeighborPositions(int t, int mode)
	{
		int f = t, g = t, d[] = new int[]
		{0, 0};
		if (mode == 1)
		{
			f = t + 1;
			g = t + 2;
		} else if (mode == 2)
		{
			f = t - 1;
			g = t + 1;
		} else if (mode == 3)
		{
			f = t - 2;
			g = t - 1;
		}
		// A value that is not found leaves 0, the same as position 0. Of several copies, the last
		// one wins.
		for (int p = startIndex; p < endIndex; p++)
		{
			if (tiles[p] == f)
			{
				d[0] = p;
			}
			if (tiles[p] == g)
			{
				d[1] = p;
			}
		}
		return d;
	}

	/**
	 * @param i
	 *            Is the position in the hand; 16 is the drawn tile, 17 the
	 *            swap tile.
	 * @return The image index of that tile.
	 */
	public final int getTileIndex(int i)
	{
		// The image index is (suit digit - 1) * 9 + rank, so 23 gives 12 and 40 gives 27. A drawn
		// tile of -1 gives -10, since -1 / 10 is 0 in Java.
		int r;
		if (i == 16)
		{
			r = (drawnTile / 10 - 1) * 9 + drawnTile % 10;
		} else if (i == 17)
		{
			r = (swapTile / 10 - 1) * 9 + swapTile % 10;
		} else
		{
			r = (tiles[i] / 10 - 1) * 9 + tiles[i] % 10;
		}
		return r;
	}

	public final int getShownTileIndex(int i)
	{
		// Shown tiles use images from 36 on: 50 gives 36 and 54 gives 40.
		return 36 + shownTiles[i] % 10;
	}

	public final int getShownCount()
	{
		return shownCount;
	}

	/**
	 * Clears the highlighted swap tile
	 */
	public final void clearSwapTile()
	{
		swapTile = -1;
	}

	public final void setTile(int t, int i)
	{
		if (i == 16)
		{
			drawnTile = t;
		} else
		{
			tiles[i] = t;
		}
	}

	/**
	 * Appends the first four tiles of t to the hand.
	 */
	public final void fillHand(int t[])
	{
		// Four tiles are added per call, so four calls fill positions 0-15. extendTileRange moves
		// endIndex by the same four.
		for (int p = 0; p < 4; p++)
		{

			tiles[fillIndex] = t[p];
			++fillIndex;
		}
	}

	/**
	 * Adds to the list of available shownTiles
	 */
	public final void addShownTile(int t)
	{
		shownTiles[shownCount] = t;
		++shownCount;
	}

	public final void setDrawnTile(int t)
	{
		drawnTile = t;
	}

	public final void addShownTileAt(int i)
	{
		if (i != 16)
		{
			shownTiles[shownCount] = tiles[i];
			++shownCount;
		} else
		{
			shownTiles[shownCount] = drawnTile;
			++shownCount;
		}
	}

	public final void declarePung(int t)
	{
		meldTiles[meldCount] = t;
		// The thousands digit makes earlier melds more negative. sortHand therefore keeps declared
		// melds first, in declaration order, and the concealed tiles start at startIndex.
		final int p1 = -1 * (meldsLeft * 1000 + meldCount * 10 + 2);
		meldCount++;
		for (int p = startIndex; p < endIndex - 1; p++)
		{
			if (tiles[p] == t)
			{
				tiles[p] = p1;
				tiles[p + 1] = p1;
				// A third slot is taken from the end of the concealed range, and its tile moves
				// out to drawnTile. If the pair itself ends the range, the slot before it is used.
				// With endIndex 16 and the pair at 14 and 15, that is slot 13.
				if (p > endIndex - 3)
				{
					drawnTile = tiles[endIndex - 3];
					tiles[endIndex - 3] = p1;
				} else
				{
					drawnTile = tiles[endIndex - 1];
					tiles[endIndex - 1] = p1;
				}
				// Every declared meld, kongs included, takes three hand slots, so the concealed
				// range starts three further on.
				startIndex = (byte) (startIndex + 3);
				meldsLeft--;
				sortHand();
				break;
			}
		}
	}

	/**
	 * @param k
	 *            will be the middle key t declared
	 * @param i
	 *            will be the position of the first tile
	 * @param j
	 *            will be the position of the last tile
	 */
	public final void declareChow(int k, int i, int j)
	{
		chowInfo[chowCount][1] = k;
		chowInfo[chowCount][0] = tiles[i];
		chowInfo[chowCount][2] = tiles[j];
		++chowCount;
		// chowCount has already been raised, hence chowCount - 1. The hundreds digit marks the
		// first (100), middle (200) and last (300) tile, so getMeldTileIndex can tell them apart.
		tiles[i] = (-1 * (meldsLeft * 1000 + 100 + (chowCount - 1) * 10 + 1));
		tiles[j] = (-1 * (meldsLeft * 1000 + 300 + (chowCount - 1) * 10 + 1));
		// The middle code goes into a slot at the end of the range that is neither i nor j. That
		// slot's tile becomes drawnTile.
		if (endIndex - 1 != j)
		{
			drawnTile = (tiles[endIndex - 1]);
			tiles[endIndex - 1] = -1
					* (meldsLeft * 1000 + 200 + (chowCount - 1) * 10 + 1);
		} else if (endIndex - 2 != i)
		{
			drawnTile = (tiles[endIndex - 2]);
			tiles[endIndex - 2] = -1
					* (meldsLeft * 1000 + 200 + (chowCount - 1) * 10 + 1);
		} else
		{
			drawnTile = (tiles[endIndex - 3]);
			tiles[endIndex - 3] = -1
					* (meldsLeft * 1000 + 200 + (chowCount - 1) * 10 + 1);
		}
		startIndex = (byte) (startIndex + 3);
		--meldsLeft;
		sortHand();
	}

	public final void addToPung(int t)
	{
		for (int p = 0; p < 5; p++)
		{
			if (meldTiles[p] == t)
			{
				int wt = p * 10 + 2;
				for (int q = 0; q < 16; q++)
				{
					if (Math.abs(tiles[q]) % 1000 == wt)
					{
						// Codes are negative, so decrementing adds one to the absolute value and
						// kind 2 (pung) becomes kind 3 (kong). For example, -5012 turns into
						// -5013.
						tiles[q]--;
					}
				}
				break;
			}
		}
	}

	public final void declareConcealedKong(int t)
	{
		meldTiles[meldCount] = t;
		kongCount++;
		final int p1 = -1 * (meldsLeft * 1000 + meldCount * 10 + 4);
		meldCount++;
		for (int p = startIndex; p < endIndex - 2; p++)
		{
			if (tiles[p] == t)
			{
				tiles[p] = p1;
				tiles[p + 1] = p1;
				tiles[p + 2] = p1;
				// If the drawn tile is not the fourth copy, it takes the slot of the fourth copy
				// already in the hand. Otherwise it is used up. Either way no drawn tile remains.
				if (drawnTile != t)
				{
					tiles[p + 3] = drawnTile;
				}
				drawnTile = -1;
				startIndex = (byte) (startIndex + 3);
				meldsLeft--;
				sortHand();
				break;
			}
		}
	}

	public final void declareKong(int t)
	{
		meldTiles[meldCount] = t;

		// meld tiles are stored as -(meldsLeft * 1000 + meld index * 10 + kind)
		final int p1 = -1 * (meldsLeft * 1000 + meldCount * 10 + 3);
		meldCount++;
		for (int p = startIndex; p < endIndex - 2; p++)
		{
			if (tiles[p] == t)
			{
				tiles[p] = p1;
				tiles[p + 1] = p1;
				tiles[p + 2] = p1;
				startIndex = (byte) (startIndex + 3);
				meldsLeft = (byte) (meldsLeft - 1);
				sortHand();
				break;
			}
		}
	}

	public final void swapTile(int i)
	{
		// The replaced tile is kept in swapTile. The drawn tile takes its slot, or with i = 16 is
		// given up itself.
		if (i == 16)
		{
			swapTile = drawnTile;
			drawnTile = -1;
		} else
		{
			swapTile = tiles[i];
			tiles[i] = drawnTile;
			drawnTile = -1;
		}
	}

	/**
	 * Checks if the tile value t has another copy adjacent to it.
	 * 
	 * @param t
	 *            Tile value in question.
	 * @return True if there is an adjacent pair.
	 */
	public final boolean hasAdjacentPair(int t)
	{
		boolean r = false;
		for (int p = 0; p < 15; p++)
		{
			if (tiles[p] == t && tiles[p + 1] == t)
			{
				r = true;
				break;
			}
		}
		return r;
	}

	/**
	 * Checks if the tile value t appears three times in a row in the concealed
	 * hand.
	 * 
	 * @param t
	 *            Tile value in question.
	 * @return True if there is such a triple.
	 */
	public final boolean hasTripleInHand(int t)
	{
		boolean r = false;
		for (int p = startIndex; p < endIndex - 2; p++)
		{
			if (tiles[p] == t && tiles[p + 1] == t && tiles[p + 2] == t)
			{
				r = true;
				break;
			}
		}
		return r;
	}

	/**
	 * @return The index where the tile t is currently at, 16 if it is the
	 *         drawn tile, -1 if the tile does not exist.
	 */
	public final byte findTilePosition(int t)
	{
		byte r = -1;
		for (byte p = startIndex; p < endIndex; p++)
		{
			if (tiles[p] == t)
			{
				r = p;
				break;
			}
		}
		// A matching drawn tile overrides a hand position.
		if (drawnTile == t)
		{
			r = 16;
		}
		return r;
	}

	/**
	 * @param t
	 *            Tile value in question.
	 * @return True if a tile has been declared a meld.
	 */
	public final boolean isMeldTile(int t)
	{
		boolean r = false;
		for (int p = 0; p < 5; p++)
		{
			if (meldTiles[p] == t)
			{
				r = true;
				break;
			}
		}
		return r;
	}

	/**
	 * @return The tiles held four times (with t added) and the declared meld
	 *         tiles found in the hand, padded with -1.
	 */
	public final int[] findKongTiles(int t)
	{
		sortWithTile(t);
		for (int p = 0; p < 5; p++)
		{
			kongTiles[p] = -1;
		}
		int z = 0;
		// Four equal sorted entries form a kong. The jump leaves p on the fourth copy, which is
		// then also checked against meldTiles. The shared kongTiles array is returned and
		// overwritten by the next call.
		for (int p = startIndex; p <= endIndex; p++)
		{
			if (p <= endIndex - 3 && sortedTiles[p] == sortedTiles[p + 3])
			{
				kongTiles[z] = sortedTiles[p];
				p += 3;
				z++;
			}
			if (isMeldTile(sortedTiles[p]))
			{
				kongTiles[z] = sortedTiles[p];
				z++;
			}
		}
		return kongTiles;
	}

	public final int findChowStart(int t)
	{
		// This returns the lower position of the last match, which is the highest such position.
		int r = -1;
		for (int p = 0; p < 15; p++)
		{
			if (tiles[p] != t
					&& Math.abs(tiles[p] - t) < 3 && tiles[p] < 39)
			{
				for (int q = p + 1; q < 16; q++)
				{
					if (tiles[q] != t && Math.abs(tiles[q] - t) < 3
							&& tiles[q] < 39)
					{
						if (tiles[p] - t == -2 && tiles[q] - t == -1)
						{
							r = p;
						}
						if (tiles[p] - t == -1 && tiles[q] - t == 1)
						{
							r = p;
						}
						if (tiles[p] - t == 1 && tiles[q] - t == 2)
						{
							r = p;
						}
					}
				}
			}
		}
		return r;
	}

	/**
	 * Copies the hand and the tile t into sortedTiles and sorts them in
	 * ascending order.
	 */
	private void sortWithTile(int t)
	{
		// The copy has 17 entries. Meld codes sort first and a t of -1 comes right after them.
		// With all 16 slots filled, the concealed tiles plus t occupy startIndex to endIndex
		// inclusive, which is why callers loop up to endIndex.
		for (int u = 0; u < 16; u++)
		{
			sortedTiles[u] = tiles[u];
		}
		sortedTiles[16] = t;

		for (int i = 0; i < 17; i++)
		{
			for (int j = i + 1; j < 17; j++)
			{
				if (sortedTiles[i] > sortedTiles[j])
				{
					int temp = sortedTiles[i];
					sortedTiles[i] = sortedTiles[j];
					sortedTiles[j] = temp;
				}
			}
		}
	}

	/**
	 * @return The tile that completes the hand once a pair and all chows and
	 *         pungs have been removed, or -1 if there is none.
	 */
	public final int findWinTile()
	{
		final int NO_TILE = -1;
		sortWithTile(NO_TILE);
		for (int p = startIndex; p <= endIndex - 1; p++)
		{
			// Each equal neighbour pair with a value in 0-99 is tried as the pair. Meld codes and
			// the -1 marker fall outside that range.
			if ((sortedTiles[p] == sortedTiles[p + 1])
					&& (sortedTiles[p] >= 0 && sortedTiles[p] < 100))
			{
				pairTile = sortedTiles[p];
				sortedTiles[p] = sortedTiles[p + 1] = NO_TILE;
				removeSequences();
				removeTriplets();
			}

			// only a wait on at most two remaining tiles is resolved
			int waitTiles[] = new int[]
			{-1, -1};
			int r = -1;
			boolean tooMany = false;
			// Any positive leftover counts. A third one means no single tile completes this split.
			for (int p1 = 0; p1 < sortedTiles.length; p1++)
			{
				if (sortedTiles[p1] > 0)
				{
					if (waitTiles[0] == -1)
					{
						waitTiles[0] = sortedTiles[p1];
					} else
					{
						if (waitTiles[1] != -1)
						{
							tooMany = true;
							break;
						}
						waitTiles[1] = sortedTiles[p1];
					}
				}
			}
			if (!tooMany)
			{
				// Two equal leftovers wait on a third copy. If nothing is left, both are -1 and r
				// stays -1.
				if (waitTiles[0] == waitTiles[1])
				{
					r = waitTiles[0];
				} else
				{
					// Leftovers come out ascending, so waitTiles[0] is the lower, and both must
					// share the suit digit. For example, 23 and 25 give 24, 10 and 11 give 12, and
					// 24 and 25 give 23.
					if (Math.abs(waitTiles[0] - waitTiles[1]) <= 2
							&& waitTiles[0] / 10 == waitTiles[1] / 10)
					{
						if (waitTiles[0] <= 39 && waitTiles[1] <= 39)
						{
							// two apart: the tile between them; adjacent: the
							// tile above if the lower one has rank 0, else below
							if (Math.abs(waitTiles[0] - waitTiles[1]) == 2)
							{
								r = Math.min(waitTiles[0], waitTiles[1]) + 1;
							} else if (waitTiles[0] % 10 == 0)
							{
								r = Math.max(waitTiles[0], waitTiles[1]) + 1;
							} else
							{
								r = Math.min(waitTiles[0], waitTiles[1]) - 1;
							}
						}
					}
				}
			}

			if (r == -1)
			{
				// The removals overwrote the copy, so it is rebuilt before the next pair position
				// is tried.
				pairTile = 0;
				sortWithTile(NO_TILE);
			} else
			{
				return r;
			}
		}
		return -1;
	}

	/**
	 * @return true if the hand with tile t added splits into a pair and
	 *         complete sets.
	 */
	public final boolean checkWin(int t)
	{
		sortWithTile(t);
		boolean result = false;
		for (int p = startIndex; p <= endIndex - 1; p++)
		{
			if ((sortedTiles[p] == sortedTiles[p + 1])
					&& (sortedTiles[p] >= 0 && sortedTiles[p] < 100))
			{
				pairTile = sortedTiles[p];
				sortedTiles[p] = sortedTiles[p + 1] = -1;
				for (int p1 = startIndex; p1 <= endIndex - 2; p1++)
				{
					// remove triplets of tiles valued 50 and above
					if (sortedTiles[p1] >= 40
							&& sortedTiles[p1] >= 40 + 10)
					{
						if (sortedTiles[p1 + 1] == sortedTiles[p1]
								&& sortedTiles[p1 + 2] == sortedTiles[p1])
						{
							sortedTiles[p1 + 2] = sortedTiles[p1 + 1] = sortedTiles[p1] = -1;
							p1 += 2;
						}
					}
				}
				removeSequences();
				removeTriplets();
				boolean r = true;
				// The range runs to endIndex because the copy holds t too. Any entry not marked -1
				// means this split fails. pairTile keeps the pair only when the check succeeds.
				for (int p1 = startIndex; p1 <= endIndex; p1++)
				{
					if (sortedTiles[p1] != -1)
					{
						r = false;
					}
				}
				result = r;
			}
			if (result)
			{
				break;
			} else
			{
				// The copy is rebuilt before the next pair position is tried.
				pairTile = 0;
				sortWithTile(t);
			}
		}
		return result;
	}

	/**
	 * Removes chows of suited tiles from the sorted copy; triplets are
	 * skipped.
	 */
	private void removeSequences()
	{
		// Used tiles are set to -1, and honours (40 and up) never form chows. A value held three
		// times is left whole for removeTriplets, so 13 13 13 14 15 is not split into 13 14 15 and
		// two 13s.
		for (int p1 = startIndex; p1 <= endIndex - 2; p1++)
		{
			if (sortedTiles[p1] <= 0 || sortedTiles[p1] >= 40)
				continue;
			else if (sortedTiles[p1 + 1] == sortedTiles[p1]
					&& sortedTiles[p1 + 2] == sortedTiles[p1])
			{
				p1 += 2;
				continue;
			}

			for (int p2 = p1 + 1; p2 <= endIndex - 1; p2++)
			{
				if (sortedTiles[p2] == sortedTiles[p1] + 1)
				{
					for (int p3 = p2 + 1; p3 <= endIndex; p3++)
					{
						if (sortedTiles[p3] == sortedTiles[p1] + 2)
						{
							sortedTiles[p1] = sortedTiles[p2] = sortedTiles[p3] = -1;
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Removes all triplets from the sorted copy.
	 */
	private void removeTriplets()
	{
		for (int p1 = startIndex; p1 <= endIndex - 2; p1++)
		{
			// Equal values are adjacent in the sorted copy. Three in a row form a triplet, and a
			// fourth copy stays.
			if (sortedTiles[p1] <= 0)
			{
				continue;
			}
			if (sortedTiles[p1 + 1] == sortedTiles[p1]
					&& sortedTiles[p1 + 2] == sortedTiles[p1])
			{
				sortedTiles[p1] = sortedTiles[p1 + 1] = sortedTiles[p1 + 2] = -1;
				p1++;
				p1++;
			}
		}
	}

	/**
	 * @param t
	 *            Tile that has been drawn to complete a hand.
	 * @return A list of booleans that indicates which fans have been achieved.
	 *         Winds here are 40 through 43, dragons 44 through 46.
	 * 
	 */
	public final boolean[] evaluateFans(int t)
	{
		// kongCount counts only concealed kongs, while meldsLeft drops for every declared meld.
		// The sum is 5 exactly when no melds or only concealed kongs have been declared.
		if (meldsLeft + kongCount == 5)
		{
			fanFlags[22] = true;
		} else
		{
			fanFlags[22] = false;
		}

		int windCount = 0, dragonCount = 0;
		boolean pair = false;
		sortWithTile(t);
		// An honour pair is two equal entries that are not followed by a third.
		for (int p = 0; p <= sortedTiles.length - 3; p++)
		{
			if (sortedTiles[p] == sortedTiles[p + 1]
					&& sortedTiles[p] != sortedTiles[p + 2]
					&& sortedTiles[p] >= 40 && sortedTiles[p] <= 46)
			{
				pair = true;
				p += 2;
			}
		}
		for (int p = 0; p <= sortedTiles.length - 3; p++)
		{
			if (sortedTiles[p] == sortedTiles[p + 2])
			{
				if (sortedTiles[p] >= 40 && sortedTiles[p] <= 43)
				{
					windCount++;
				}
				if (sortedTiles[p] >= 44 && sortedTiles[p] <= 46)
				{
					dragonCount++;
				}
				p += 2;
			}
		}
		// Declared honour melds are negative codes in the copy, so they are counted from meldTiles
		// instead.
		if (meldTiles != null)
		{
			for (int p = 0; p < meldTiles.length; p++)
			{
				if (meldTiles[p] >= 40 && meldTiles[p] <= 43)
				{
					windCount++;
				}
				if (meldTiles[p] >= 44 && meldTiles[p] <= 46)
				{
					dragonCount++;
				}
			}
		}
		// These flags, and 6, 11, 16 and 25 below, are only ever set here. reset() clears them
		// between hands.
		if (windCount == 4)
		{
			fanFlags[2] = true;
		}
		if (windCount == 3 && pair)
		{
			fanFlags[4] = true;
		}
		if (dragonCount == 3)
		{
			fanFlags[5] = true;
		}
		if (dragonCount == 2 && pair)
		{
			fanFlags[12] = true;
		}
		if (dragonCount == 1)
		{
			fanFlags[28] = true;
		}
		int pungCount = 0;
		sortWithTile(t);

		for (int i = 0; i <= 14; ++i)
		{
			for (int j = i + 1; j <= 15; ++j)
			{
				for (int k = j + 1; k <= 16; ++k)
				{
					// remove chows before counting triplets
					if (sortedTiles[i] == sortedTiles[j] - 1
							&& sortedTiles[i] == sortedTiles[k] - 2
							&& sortedTiles[i] > 0
							&& sortedTiles[i] < 40)
					{
						sortedTiles[i] = sortedTiles[j] = sortedTiles[k] = -1;
					}
				}
			}
		}

		for (int i = 0; i <= 14; ++i)
		{
			// Negative entries are meld codes, and three equal codes are one declared meld. Only
			// kind 4 (concealed kong) counts, so declared pungs and kongs add nothing.
			if (sortedTiles[i] == sortedTiles[i + 2])
			{

				if ((sortedTiles[i] > 1 && sortedTiles[i] <= 46))
				{
					pungCount++;
				} else
				{
					if (Math.abs(sortedTiles[i]) % 10 == 4)
					{
						pungCount++;
					}
				}
				i += 2;
			}
		}

		if (pungCount == 5)
		{
			fanFlags[6] = true;
		} else if (pungCount == 4)
		{
			fanFlags[11] = true;
		} else if (pungCount == 3)
		{
			fanFlags[16] = true;
		}

		// 7, 8 and 13 start true and are cleared below. 7 is cleared by any suited tile or chow, 8
		// by a second suit or any honour, and 13 by a second suit or when 7 holds.
		fanFlags[7] = true;
		fanFlags[8] = true;
		fanFlags[13] = true;

		sortWithTile(t);

		int suit = -1;

		if (chowCount > 0)
		{
			fanFlags[7] = false;
		}
		for (int p = startIndex; p < endIndex; p++)
		{
			if (sortedTiles[p] < 40)
			{
				fanFlags[7] = false;
				if (suit == -1)
				{
					suit = sortedTiles[p] / 10;
				} else
				{
					if (suit != sortedTiles[p] / 10)
					{
						fanFlags[8] = false;
						fanFlags[13] = false;
						break;
					}
				}
			} else
			{
				fanFlags[8] = false;
			}
		}
		for (int p = 0; p < 5; p++)
		{
			// The test > 0 skips unused slots.
			if (meldTiles[p] > 0)
			{
				if (meldTiles[p] < 40)
				{
					fanFlags[7] = false;
					if (suit == -1)
					{
						suit = meldTiles[p] / 10;
					} else
					{
						if (suit != meldTiles[p] / 10)
						{
							fanFlags[8] = false;
							fanFlags[13] = false;
							break;
						}
					}
				} else
				{
					fanFlags[8] = false;
				}
			}
		}
		for (int p = 0; p < chowCount; p++)
		{
			if (chowInfo[p][0] > 0)
			{
				if (suit == -1)
				{
					suit = chowInfo[p][0] / 10;
				} else
				{
					if (suit != chowInfo[p][0] / 10)
					{
						fanFlags[8] = false;
						fanFlags[13] = false;
						break;
					}
				}
			}
		}
		if (fanFlags[7])
		{
			fanFlags[13] = false;
		}

		boolean allPungs = true;
		sortWithTile(t);
		// The walk starts at 0, so meld codes are included. A declared pung or kong is three equal
		// codes, while a chow's three differ and end the run. pairTile must still hold the pair
		// from the last successful check.
		for (int i = 0; i <= 14; i++)
		{
			if (sortedTiles[i] != pairTile)
			{
				if (sortedTiles[i] != sortedTiles[i + 2])
				{
					allPungs = false;
					break;
				}
				i += 2;
			} else
			{
				i++;
			}
		}

		fanFlags[14] = allPungs;

		// The sum is 0 when all five melds are declared and none is a concealed kong.
		if (meldsLeft + kongCount == 0)
		{
			fanFlags[18] = true;
		} else
		{
			fanFlags[18] = false;
		}

		// Sorting puts a run of four into consecutive entries.
		for (int i = 0; i < shownCount - 1; i++)
		{
			for (int j = i + 1; j < shownCount; j++)
			{
				if (shownTiles[i] > shownTiles[j])
				{
					int temp = shownTiles[i];
					shownTiles[i] = shownTiles[j];
					shownTiles[j] = temp;
				}
			}
		}

		// a run of four shown tiles starting at 50 or 54
		for (int i = 0; i < shownCount - 3; i++)
		{
			if (shownTiles[i] == 50 || shownTiles[i] == 54)
			{
				if (shownTiles[i] + 3 == shownTiles[i + 3])
				{
					fanFlags[15] = true;
					break;
				}
				fanFlags[15] = false;
			}
		}

		sortWithTile(t);
		fanFlags[17] = true;

		// Any triple clears 17, including the three codes of a declared pung or kong. Chow codes
		// all differ and do not.
		for (int i = 0; i < 15; i++)
		{
			if (sortedTiles[i] == sortedTiles[i + 2])
			{
				fanFlags[17] = false;
				break;
			}
			if (sortedTiles[i] >= 40 && sortedTiles[i] <= 46)
			{
				fanFlags[17] = false;
				break;
			}
		}
		for (int i = 0; i < 5; i++)
		{
			if (meldTiles[i] >= 40 && meldTiles[i] <= 46)
			{
				fanFlags[17] = false;
				break;
			}
		}
		if (shownCount > 0)
		{
			fanFlags[17] = false;
		}

		// checkWin rewrites sortedTiles and pairTile, so this count must come after everything
		// that reads them. Each value is tested against the hand without t.
		int winningTiles = 0;
		for (int i = 10; i <= 18; i++)
		{
			if (checkWin(i))
			{
				winningTiles++;
			} 
		}
		for (int i = 20; i <= 28; i++)
		{
			if (checkWin(i))
			{
				winningTiles++;
			}
		}
		for (int i = 30; i <= 38; i++)
		{
			if (checkWin(i))
			{
				winningTiles++;
			}
		}
		for (int i = 40; i <= 46; i++)
		{
			if (checkWin(i))
			{
				winningTiles++;
			}
		}
		if (winningTiles == 1)
		{
			// only 1 winning tile possible
			fanFlags[25] = true;
		}
		if (winningTiles != 2)
		{
			fanFlags[17] = false;
		}
		return this.fanFlags;
	}

	/**
	 * @param t
	 *            Tile value in question.
	 * @return True if a hand contains a pung (or a declared meld) of the
	 *         honour tile t + 40.
	 */
	public final boolean hasHonorPungOf(int t)
	{
		boolean r = false;
		sortWithTile(t);
		for (int p = startIndex; p <= endIndex - 2; p++)
		{
			if (sortedTiles[p] != (t + 40))
				continue;
			else if (sortedTiles[p] == (t + 40)
					&& sortedTiles[p + 2] == (t + 40))
			{
				r = true;
				break;
			}
		}
		for (int p = 0; p < 5; p++)
		{
			if (meldTiles[p] == (t + 40))
			{
				r = true;
				break;
			}
		}
		return r;
	}

	/**
	 * @param t
	 *            Tile value in question.
	 * @return True if a hand contains a pung (or a declared meld) of t.
	 */
	public final boolean hasPungOf(int t)
	{
		boolean r = false;
		// t is added to the copy, so two concealed copies already count.
		sortWithTile(t);
		for (int p = startIndex; p <= endIndex - 2; p++)
		{
			if (sortedTiles[p] != t)
				continue;
			else if (sortedTiles[p] == t && sortedTiles[p + 2] == t)
			{
				r = true;
				break;
			}
		}
		for (int p = 0; p < 5; p++)
		{
			if (meldTiles[p] == t)
			{
				r = true;
				break;
			}
		}
		return r;
	}

	/**
	 * Sorts the tiles of the hand in ascending order.
	 */
	public final void sortHand()
	{
		for (int p = 0; p < 16; p++)
		{
			for (int q = p + 1; q < 16; q++)
			{
				if (tiles[p] > tiles[q])
				{
					int temp = tiles[p];
					tiles[p] = tiles[q];
					tiles[q] = temp;
				}
			}
		}
	}

	/**
	 * @param t
	 *            Tile value in question.
	 * @return True if, after removing chows from the suit of t, exactly two
	 *         copies of t remain.
	 */
	public final boolean canFormPair(int t)
	{
		boolean r = false;

		countSuit(t / 10);

		// The first pass only takes chows held once at their lowest rank, so it never breaks a
		// pair or pung there. The second pass takes the chows that remain. t itself is not added.
		for (int p = 0; p < 7; p++)
		{
			if (suitCounts[p] == 1 && suitCounts[p + 1] > 0
					&& suitCounts[p + 2] > 0)
			{
				suitCounts[p]--;
				suitCounts[p + 1]--;
				suitCounts[p + 2]--;
			}
		}
		for (int p = 0; p < 7; p++)
		{
			if (suitCounts[p] > 0 && suitCounts[p + 1] > 0
					&& suitCounts[p + 2] > 0)
			{
				suitCounts[p]--;
				suitCounts[p + 1]--;
				suitCounts[p + 2]--;
			}
		}

		if (suitCounts[t % 10] == 2)
		{
			r = true;
		}

		return r;
	}

	/**
	 * @param t
	 *            Tile value in question.
	 * @return true if, after removing chows from the suit of t, more than two
	 *         copies of t remain.
	 */
	public final boolean hasTripleInSuit(int t)
	{
		boolean r = false;
		countSuit(t / 10);
																
		// This is the same two-pass chow removal as canFormPair.
		for (int p = 0; p < 7; p++)
		{
			if (suitCounts[p] == 1 && suitCounts[p + 1] > 0
					&& suitCounts[p + 2] > 0)
			{
				suitCounts[p]--;
				suitCounts[p + 1]--;
				suitCounts[p + 2]--;
			}
		}
		for (int p = 0; p < 7; p++)
		{
			if (suitCounts[p] > 0 && suitCounts[p + 1] > 0
					&& suitCounts[p + 2] > 0)
			{
				suitCounts[p]--;
				suitCounts[p + 1]--;
				suitCounts[p + 2]--;
			}
		}

		if (suitCounts[t % 10] > 2)
		{
			r = true;
		}

		return r;
	}

	/**
	 * @param t
	 * @return The option with the highest score: 0 keeps the suit as it is,
	 *         1 uses t+1 and t+2, 2 uses t-1 and t+1, 3 uses t-2 and t-1.
	 * 
	 */
	public final int chooseBestMeld(int t)
	{
		final int WAY_UNREACHABLE = 0, ONE_WAY = 20;
		int q = 0;
		// Honours have no chows, so they return 0. Option n matches mode n of
		// findNeighborPositions and row n - 1 of findChowCandidates.
		if (t < 40)
		{
			int z = t % 10;
			countSuit(t / 10);
			suitScores[0] = WAY_UNREACHABLE;
			scoreSuit(0);
			countSuit(t / 10);
			// Ranks run 0-8, so t+2 needs rank 6 or lower, t-1 and t+1 need rank 1-7, and t-2
			// needs rank 2 or higher.
			if (z < 7)
			{
				if (suitCounts[z + 1] > 0 && suitCounts[z + 2] > 0)
				{
					suitCounts[z + 1]--;
					suitCounts[z + 2]--;
					suitScores[1] = ONE_WAY;
					scoreSuit(1);
				} else
				{
					suitScores[1] = WAY_UNREACHABLE;
				}
			} else
			{
				suitScores[1] = WAY_UNREACHABLE;
			}
			countSuit(t / 10);
			if (z < 8 && z > 0)
			{
				if (suitCounts[z - 1] > 0 && suitCounts[z + 1] > 0)
				{
					suitCounts[z - 1]--;
					suitCounts[z + 1]--;
					suitScores[2] = ONE_WAY;
					scoreSuit(2);
				} else
				{
					suitScores[2] = WAY_UNREACHABLE;
				}
			} else
			{
				suitScores[2] = WAY_UNREACHABLE;
			}
			countSuit(t / 10);
			if (z > 1)
			{
				if (suitCounts[z - 1] > 0 && suitCounts[z - 2] > 0)
				{
					suitCounts[z - 1]--;
					suitCounts[z - 2]--;
					suitScores[3] = ONE_WAY;
					scoreSuit(3);
				} else
				{
					suitScores[3] = WAY_UNREACHABLE;
				}
			} else
			{
				suitScores[3] = WAY_UNREACHABLE;
			}
			// The strict comparison keeps the lower option on a tie.
			for (int p1 = 1; p1 < 4; p1++)
			{
				if (suitScores[p1] > suitScores[q])
				{
					q = p1;
				}
			}
		}
		return q;
	}

	/**
	 * Counts the concealed tiles of suit u per rank into suitCounts.
	 */
	private void countSuit(int u)
	{
		for (int p = 0; p < 9; p++)
		{
			suitCounts[p] = 0;
		}
		for (int p = startIndex; p < endIndex; p++)
		{
			if (tiles[p] / 10 == u)
			{
				suitCounts[tiles[p] % 10]++;
			}
		}
	}

	/**
	 * Breaks suitCounts down into chows, pungs, partial chows and pairs and
	 * adds their weights to suitScores[S].
	 */
	private void scoreSuit(int S)
	{
		// Complete sets are taken before partial ones, so each tile scores once. Scores are added
		// to suitScores[S], so the caller sets the base first. For example, ranks 2, 3, 4, 6, 6
		// score 20 + 10 = 30.
		for (int p = 0; p < 7; p++)
		{
			if (suitCounts[p] == 1 && suitCounts[p + 1] > 0
					&& suitCounts[p + 2] > 0)
			{
				suitCounts[p]--;
				suitCounts[p + 1]--;
				suitCounts[p + 2]--;
				suitScores[S] += 20;
			}
		}
		for (int p = 0; p < 7; p++)
		{
			if (suitCounts[p] > 0 && suitCounts[p + 1] > 0
					&& suitCounts[p + 2] > 0)
			{
				suitCounts[p]--;
				suitCounts[p + 1]--;
				suitCounts[p + 2]--;
				suitScores[S] += 20;
			}
		}
		for (int p = 0; p < 9; p++)
		{
			if (suitCounts[p] > 2)
			{
				suitCounts[p] -= 3;
				suitScores[S] += 20;
			}
		}
		for (int p = 0; p < 8; p++)
		{
			if (suitCounts[p] > 0 && suitCounts[p + 1] > 0)
			{
				suitCounts[p]--;
				suitCounts[p + 1]--;
				if (p == 0 || p == 7)
				{
					suitScores[S] += 5; // can only be completed one way
				} else
				{
					suitScores[S] += 13;
				}
			}
		}
		for (int p = 0; p < 9; p++)
		{
			if (suitCounts[p] > 1)
			{
				suitCounts[p] -= 2;
				suitScores[S] += 10;
			}
		}
		for (int p = 0; p < 7; p++)
		{
			if (suitCounts[p] > 0 && suitCounts[p + 2] > 0)
			{
				suitCounts[p]--;
				suitCounts[p + 2]--;
				suitScores[S] += 5;
			}
		}
	}

	/**
	 * @return The position of the tile to discard when q is added to the hand,
	 *         16 for the drawn tile.
	 */
	public final int chooseDiscard(int q)
	{
		int r = 0;

		final int BASIC_PENALTY = 1, SCORABLE = 20, CHANCES_GOOD = 6,
				QUITE_OKAY = 2;
		for (int p = 0; p < 17; p++)
		{
			tileScores[p] = 0;
		}

		int t;

		// checkWin and sortWithTile overwrite sortedTiles and pairTile, and tileScores is rebuilt
		// on every call.
		if (checkWin(q))
		{
			t = 100;
		} else
		{
			sortWithTile(q);
			// A score of 28 (7 * 4) marks a tile as part of a complete set. Every later pass skips
			// tiles at SCORABLE (20) or above.
			for (int p = startIndex; p < endIndex - 1; p++)
			{
				if (sortedTiles[p] == sortedTiles[p + 2])
				{
					tileScores[p] = tileScores[p + 1] = tileScores[p + 2] = 7
							* 4;
				}
				for (int q1 = p + 1; q1 < endIndex; q1++)
				{
					if (sortedTiles[q1] > sortedTiles[p] + 1
							|| sortedTiles[p] > 38
							|| tileScores[p] >= SCORABLE
							|| tileScores[q1] >= SCORABLE)
					{
						break;
					}
					for (int i = q1 + 1; i <= endIndex; i++)
					{
						if (sortedTiles[i] > sortedTiles[q1] + 1
								|| tileScores[q1] >= SCORABLE
								|| tileScores[i] >= SCORABLE)
						{
							break;
						}
						if (sortedTiles[i] == sortedTiles[q1] + 1
								&& sortedTiles[q1] != sortedTiles[p])
						{
							// When p starts a pair, a chow one rank higher is taken instead, so
							// the pair stays whole. In 13 13 14 15 16 the set marked is 14 15 16.
							if (sortedTiles[p] == sortedTiles[p + 1])
							{
								for (int n = i + 1; n <= endIndex; n++)
								{
									if (sortedTiles[n] > sortedTiles[i] + 1)
									{
										tileScores[p] = tileScores[q1] = tileScores[i] = 7
												* 4;
										break;
									} else
									{
										if (sortedTiles[n] == sortedTiles[i] + 1
												&& tileScores[n] < SCORABLE)
										{
											tileScores[q1] = tileScores[i] = tileScores[n] = 7
													* 4;
											break;
										}
									}
								}
							} else
							{
								tileScores[p] = tileScores[q1] = tileScores[i] = 7
										* 4;
								break;
							}
						}
					}
				}
			}
			int z = startIndex;
			for (int p = startIndex; p <= endIndex; p++)
			{
				// Suited tiles gain 1 at ranks 0-1 and 7-8, 2 at ranks 2-3 and 5-6, and 3 at rank
				// 4. Honours get no base score.
				if (sortedTiles[p] < 40)
				{
					if (Math.abs(sortedTiles[p] % 10 - 4) > 2)
					{
						tileScores[p] += BASIC_PENALTY;
					} else if (Math.abs(sortedTiles[p] % 10 - 4) > 0)
					{
						tileScores[p] += BASIC_PENALTY + BASIC_PENALTY;
					} else
					{
						tileScores[p] += BASIC_PENALTY + BASIC_PENALTY + BASIC_PENALTY;
					}

					// The nearest gap then counts: 0 or 1 to a neighbour adds 2, a gap of exactly
					// 2 adds 1, and 3 or more adds nothing. The first and last entries have only
					// one neighbour.
					if (p == startIndex)
					{
						if (sortedTiles[p + 1] - sortedTiles[p] < 2)
						{
							tileScores[p] += QUITE_OKAY;
							continue;
						}
						if (sortedTiles[p + 1] - sortedTiles[p] >= 3)
						{
							continue;
						}

					} else if (p == endIndex)
					{
						if (sortedTiles[p] - sortedTiles[p - 1] < 2)
						{
							tileScores[p] += QUITE_OKAY;
							continue;
						}
						if (sortedTiles[p] - sortedTiles[p - 1] >= 3)
						{
							continue;
						}
					} else
					{
						if (sortedTiles[p] - sortedTiles[p - 1] < 2
								|| sortedTiles[p + 1] - sortedTiles[p] < 2)
						{
							tileScores[p] += QUITE_OKAY;

							continue;
						}
						if (sortedTiles[p] - sortedTiles[p - 1] >= 3
								&& sortedTiles[p + 1] - sortedTiles[p] >= 3)
						{
							continue;
						}
					}
					tileScores[p]++;
				}
			}

			for (int p = startIndex; p < endIndex; p++)
			{
				for (int q1 = p + 1; q1 <= endIndex; q1++)
				{
					if (tileScores[p] >= SCORABLE)
					{
						break;
					}
					if (tileScores[q1] >= SCORABLE)
					{
						continue;
					}
					if (sortedTiles[q1] < sortedTiles[p] + 3)
					{

						byte chances = 0;

						if (sortedTiles[p] == sortedTiles[q1])
						{
							// Board.grid is read with suit digit - 1 and rank, the same split as
							// the image index. The counts for completing tiles are weighted 6
							// minus 2 for a pair, 3 for each open end of an adjacent pair, and 2
							// for the middle of a gapped pair.
							chances = (byte) (CHANCES_GOOD * Board.grid[sortedTiles[p]
									/ 10 - 1][sortedTiles[p] % 10] - 2);
						} else if (sortedTiles[p] + 1 == sortedTiles[q1]
								&& sortedTiles[q1] < 40)
						{
							if (sortedTiles[p] % 10 == 0)
							{
								chances += (byte) (3 * Board.grid[sortedTiles[q1]
										/ 10 - 1][sortedTiles[q1] % 10 + 1]);
							} else if (sortedTiles[p] % 10 == 7
									&& sortedTiles[q1] < 40)
							{
								chances += (byte) (3 * Board.grid[sortedTiles[p]
										/ 10 - 1][sortedTiles[p] % 10 - 1]);
							} else
							{
								chances += (byte) (3 * Board.grid[sortedTiles[q1]
										/ 10 - 1][sortedTiles[q1] % 10 + 1]);
								chances += (byte) (3 * Board.grid[sortedTiles[p]
										/ 10 - 1][sortedTiles[p] % 10 - 1]);
							}
						} else if ((sortedTiles[p] + 2 == sortedTiles[q1])
								&& sortedTiles[q1] < 40
								&& sortedTiles[q1] % 10 != 0)
						{
							chances += (byte) (2 * Board.grid[sortedTiles[p]
									/ 10 - 1][sortedTiles[p] % 10 + 1]);
						}
						if (chances > tileScores[p])
						{
							tileScores[p] += chances;
						}
						tileScores[q1] += chances;
					}
				}
			}
			// The lowest score is discarded. On a tie the earliest position wins.
			for (int p = startIndex; p <= endIndex; p++)
			{
				if (tileScores[p] < tileScores[z])
				{
					z = p;
				}
			}
			t = sortedTiles[z];
		}
		// A drawn tile of the chosen value is preferred over a copy in the hand, giving 16.
		for (int p = startIndex; p < endIndex; p++)
		{
			if (drawnTile == t)
			{
				r = 16;
				break;
			}
			if (tiles[p] == t)
			{
				r = p;
				break;
			}
		}
		return r;
	}
}
