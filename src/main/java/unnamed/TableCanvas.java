/*
 * Runs one table of a four-seat tile game on a MIDP GameCanvas: a loop with a fixed minimum frame
 * time calls update to advance an integer state machine, then paints what that state shows. States
 * 1-4 pick the dealer with dice and show the round caption, 5-8 deal and set aside tiles valued 50
 * or more, and 9 is turn-by-turn play, where seat 0 follows the keys and seats 1-3 decide through
 * their HandAnalyzer. States 10 and 12 are a pause menu and an all-hands view reached from play,
 * and 11 and 13-17 announce the result, list scoring items, settle money and either start the next
 * round or end the match. The TileWall, the four HandAnalyzer hands and the Board discard history
 * are shared by update and the painter, while counter, claimStage and claimOffset carry steps that
 * span several frames. Progress, money and role data are saved through Game.records after each
 * round.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

import main.Game;

/**
 * The constructors only record starting money, role data and the state to begin in; every
 * per-match object is built inside gameLoop, which blocks until exitGame sets finished. Drawing
 * goes through the Graphics taken from game and is shown with game.flushGraphics.
 */
public final class TableCanvas extends GameCanvas
{

    private Game game;
    private Graphics graphics;
    /**
     * Set only by exitGame. gameLoop tests it between update and painting, so the frame in which
     * it turns true is never painted.
     */
    private boolean finished;
    /**
     * frameStart marks the start of the current frame and frameTime holds the milliseconds the
     * last frame took. frameTime is also passed to bubbles.update, and it is raised to 40 after a
     * sleep, so a fast frame reports the full 40 ms period.
     */
    private long frameStart;
    private int frameTime;
    /**
     * The table's screen origin and size, copied from Game in gameLoop. Every hand, seat-column
     * and discard coordinate below is an offset added to tableX and tableY.
     */
    private int tableX;
    private int tableY;
    private int tableWidth;
    private int tableHeight;
    /**
     * Distance the four wind tiles have moved out from the table centre in state 2. The values
     * grow only while counter is between 6 and 14.
     */
    private int windOffsetX;
    private int windOffsetY;
    /**
     * Current screen: 1 dealer dice, 2 wind tiles, 3 round dice, 4 round caption, 5 deal, 6 sort,
     * 7 dealer's first draw, 8 set-aside pass, 9 play, 10 pause menu, 11 result caption, 12 and 13
     * all-hands views, 14 scoring list, 15 money table, 16 next-round reset, 17 final rank. update
     * tests the states as separate ifs in this order, so switching to a later state lets that
     * state's block run in the same call.
     */
    private int state;
    /**
     * Frame counter shared by the states. Most states zero it on entry; state 14 starts it at 2.
     */
    private int counter;
    private Sprite table;
    private Sprite tableBackground;
    private Sprite panel;
    /**
     * Bubble slot of the seat whose discard is being claimed. It is the seat minus one, so -1 when
     * the player discarded. checkClaims sets it, and playAction shows it and clears it on the
     * first step of a claim animation.
     */
    private int discarderBubble;
    /**
     * Counts frames on the player's turn and while the command menu is open. Once it passes 200 an
     * opponent speaks, and the count restarts at a random value from 0 to 49.
     */
    private int idleTicks;
    /**
     * Offset from the table origin of the four-line round caption and, below it, the wall count.
     */
    private int[] windPos = {
        90, 75
    };
    /**
     * Per-seat anchor for action captions, indexed by seat 0-3. Unlike the other tables, these
     * values are used as screen positions without adding tableX and tableY.
     */
    private int[][] seatPos = {
        {
            18, 107
        }, {
            70, 188
        }, {
            100, 107
        }, {
            70, 22
        }
    };
    /**
     * Row 0 is the top of a vertical hand column and row 1 the separate slot for the drawn tile
     * (slot 16). Both are offsets from the table origin, and both share x 5.
     */
    private int[][] handPos = {
        {
            5, 7
        }, {
            5, 269
        }
    };
    /**
     * Where each seat's pending discard is drawn in state 9, indexed by seat.
     */
    private int[][] discardPos = {
        {
            24, 142
        }, {
            85, 235
        }, {
            135, 142
        }, {
            85, 41
        }
    };
    /**
     * Horizontal spacing between the four seats' hand columns in the all-hands views (states 12
     * and 13) and in drawHand.
     */
    private int columnWidth = 58;
    private Sprite actionSprite;
    private int dealer;
    private int roundWind;
    private int roundIndex;
    private int roundNumber;
    private int currentPlayer;
    private Sprite windWordSprite;
    private Sprite tileTop;
    private Sprite numberSprite;
    private Sprite dealerMark;
    private Sprite smallTiles;
    private Sprite tinyTiles;
    private Sprite handTiles;
    private Sprite leftTile;
    private Sprite rightTile;
    private Sprite backTile;
    private Sprite tileUp;
    private Sprite tilePointer;
    private Sprite tileFrame;
    /**
     * Selected slot of the player's hand: 0-15 for the hand and 16 for the drawn tile. moveCursor
     * skips slots that cannot be discarded.
     */
    private int cursor;
    /**
     * Point the selection frame slides toward in state 9. updateFrameTarget recomputes it whenever
     * cursor changes.
     */
    private int frameTargetX;
    private int frameTargetY;
    private Sprite menuBg;
    private Sprite menuItems;
    private Sprite volumePanel;
    private Sprite volumeBar;
    private int menuIndex;
    /**
     * Horizontal step, +1 or -1, of the pointer's bobbing once the frame has reached its target.
     */
    private int pointerStep;
    /**
     * choosingChow and choosingKong mean the player is picking tiles with the cursor. pungPending,
     * chowPending and kongPending mean a meld is confirmed and is waiting for its animation.
     * actionShowing stays true while playAction runs; the meld is applied on the first frame after
     * it turns false.
     */
    private boolean choosingChow;
    private boolean choosingKong;
    /**
     * Set when the player chooses pass and cleared as soon as an opponent's turn runs. While set,
     * it blocks the dealer's opening kong check.
     */
    private boolean passed;
    private boolean pungPending;
    private boolean chowPending;
    private boolean kongPending;
    private boolean actionShowing;
    /**
     * Has two uses. During claim stages 1-4 it is the seat distance (1-3) from the discarder being
     * tested; in stage 5 it is an index into claims.
     */
    private int claimOffset;
    /**
     * Three candidate chows from findChowCandidates, each a pair of hand slots. An option whose
     * first entry is -1 is unavailable.
     */
    private int[][] chowOptions;
    /**
     * Up to five tile values that can form a kong with the drawn tile, from findKongTiles. An
     * entry 0 of -1 means there are none.
     */
    private int[] kongTiles;
    /**
     * Current step of checkClaims. Choosing a discard sets it to 1.
     */
    private int claimStage;
    /**
     * Hand slot offered for a self-declared kong. moveKongCursor keeps it on slots that hold one
     * of kongTiles.
     */
    private int kongCursor;
    private int pendingKong;
    /**
     * Index into chowOptions. It is -1 until the first moveChowCursor call moves it onto the first
     * available option.
     */
    private int chowIndex;
    /**
     * Number of entries written into claims for the current discard; the next claim is stored at
     * this index.
     */
    private int claimCount;
    /**
     * Step 0-14 of the claim animation in playAction. It returns to 0 when the animation ends.
     */
    private int actionFrame;
    /**
     * Chow shape an opponent's chooseBestMeld returned in claim stage 4. 0 means no chow; any
     * other value is passed on to consumeChow and findNeighborPositions when the chow is carried
     * out.
     */
    private int chowChoice;
    /**
     * Cycles 0, 1, 2 over certain melded slots in drawHand, so that the middle slot of each group
     * gets a second, offset tile. It is a field, so the count carries across seats and frames, and
     * only resetRound zeroes it.
     */
    private int meldStep;
    private Sprite playerLabels;
    /**
     * 32 scoring flags, valued by fanPoints. settle replaces the array with the result of
     * evaluateFans. Index 23 is set during play when a kong is chosen or a drawn tile is set
     * aside, and settle carries it across that replacement.
     */
    private boolean[] fans;
    // seat index of the winner; 4 means nobody
    private int winner;
    // seat index of the discarder; 4 means self-drawn
    private int loser;
    /**
     * Consecutive rounds kept by the same dealer. It sets fan 20's value and the dealer's extra
     * payment when another seat self-draws.
     */
    private int dealerStreak;
    /**
     * fanCount is the number of flags set after settle, fansShown is how many have been revealed
     * so far in state 14, and fanScroll is the index of the first visible one.
     */
    private int fanCount;
    private int fanScroll;
    private int fansShown;
    private Sprite fanSprite;
    private Sprite arrowSprite;
    private Sprite digitSprite;
    /**
     * Money per seat, with index 0 for the player. After every settlement money[0] is copied to
     * Game.playerMoney.
     */
    private int[] money;
    /**
     * Role entries shared with Game.characterIds and saved as RoleInfo after each round.
     */
    private int[] roleInfo;
    /**
     * Per-seat change from the last settlement, shown in state 15.
     */
    private int[] moneyChange;
    /**
     * Sum of fanPoints over all set flags; every payment in settle is based on it.
     */
    private int totalFan;
    /**
     * Records the player's pass on the current discard. [0] is the tile whose pung was declined,
     * and [1] is 1 once a win was declined. Both return to -1 when the player chooses or commits a
     * discard.
     */
    private int[] passedClaims;
    // each entry is claimStage * 10 + seat offset
    private int[] claims;
    private TileWall wall;
    private HandAnalyzer[] hands;
    private Board board;
    private Random random = new Random();
    private Dice dice;
    private CommandMenu commandMenu;
    private Sprite levelBg;
    private Sprite rankSprite;
    private TalkBubble bubbles;
    private PopupMenu popup;
    /**
     * Running score of the player's results, changed by settle and turned into a rank frame in
     * state 17.
     */
    private int rating;

    /**
     * Starts a new match. The player keeps the money held in Game, the three opponents start with
     * 30000 each, and state 1 lets the dice choose the first dealer.
     */
    public TableCanvas(Game game)
    {
        super(false);
        setFullScreenMode(true);
        this.game = game;
        graphics = game.graphics;
        money = new int[4];
        roleInfo = new int[3];
        moneyChange = new int[4];
        money[0] = Game.playerMoney;
        money[1] = 30000;
        money[2] = 30000;
        money[3] = 30000;
        // The array allocated above is replaced; roleInfo becomes the same array object as
        // Game.characterIds.
        roleInfo = Game.characterIds;
        state = 1;
        roundNumber = 1;
    }

    /**
     * Resumes a saved match. progress holds, in order, the round number, dealer seat, dealer
     * streak and rating, matching the order saveProgress writes in state 16. State 3 skips dealer
     * selection and rolls the dice for the round directly. The money and roleInfo array references
     * are stored as given, so settle updates the caller's money array.
     */
    public TableCanvas(Game game, int progress[], int money[], int roleInfo[])
    {
        super(false);
        setFullScreenMode(true);
        this.game = game;
        graphics = game.graphics;
        this.money = money;
        Game.characterIds = roleInfo;
        this.roleInfo = roleInfo;
        moneyChange = new int[4];
        roundNumber = progress[0];
        dealer = progress[1];
        dealerStreak = progress[2];
        rating = progress[3];
        state = 3;
    }

    /**
     * Builds the per-match objects, then repeats update and paint until finished. Paint order
     * matters: background, bubble sprites, table, then the overlays for the current state, and
     * finally black bars above and below the table that cover anything drawn past its edges. Each
     * frame is held to at least 40 ms, so a frame that took 15 ms sleeps 25 ms.
     */
    public final void gameLoop()
    {
        tableX = Game.screenX;
        tableY = Game.screenY;
        tableWidth = Game.screenWidth;
        tableHeight = Game.screenHeight;
        loadTable();
        dice = new Dice(game);
        bubbles = new TalkBubble(game, table.getX(), table.getY());
        popup = new PopupMenu(game);
        wall = new TileWall();
        wall.shuffle();
        hands = new HandAnalyzer[4];
        hands[0] = new HandAnalyzer(1);
        hands[1] = new HandAnalyzer(2);
        hands[2] = new HandAnalyzer(3);
        hands[3] = new HandAnalyzer(4);
        board = new Board();
        // Sizes follow the code that indexes these arrays: 32 scoring flags, five kong candidates,
        // two pass records and seven claim slots.
        fans = new boolean[32];
        kongTiles = new int[5];
        passedClaims = new int[2];
        claims = new int[7];
        game.effects.start(table.getX() + 60, table.getY() + 120);
        // resetRound drops and reloads the table sprite, so the table loaded at the top of
        // gameLoop is replaced before the first frame.
        resetRound();
        while(!finished)
        {
            frameStart = System.currentTimeMillis();
            update();
            // Painting is skipped after exitGame because exitGame has nulled the sprites and
            // arrays the painter uses.
            if(!finished)
            {
                if(tableBackground != null)
                {
                    tableBackground.paint(graphics);
                }
                bubbles.drawSprites();
                if(table != null)
                {
                    table.setPosition(tableX, tableY);
                    table.paint(graphics);
                }
                if(state == 1)
                {
                    actionSprite.paint(graphics);
                }
                // Places four wind tiles around the table centre: the wind of the seat after the
                // dealer above, the next one to the right, the next below, and the dealer's own on
                // the left. windOffsetX and windOffsetY push them outward; with a 240-pixel-wide
                // table each step adds 10 to windOffsetX, 90 over the nine steps.
                if(state == 2 && smallTiles != null)
                {
                    drawWindIndicator((dealer + 1) % 4);
                    smallTiles.setPosition(tableX + (table.getWidth() - smallTiles.getWidth()) / 2, tableY + table.getHeight() / 2 - (smallTiles.getHeight() << 1) - windOffsetY);
                    smallTiles.paint(graphics);
                    drawWindIndicator((dealer + 2) % 4);
                    smallTiles.setPosition(tableX + table.getWidth() / 2 + windOffsetX, tableY + (table.getHeight() - smallTiles.getHeight()) / 2);
                    smallTiles.paint(graphics);
                    drawWindIndicator((dealer + 3) % 4);
                    smallTiles.setPosition(tableX + (table.getWidth() - smallTiles.getWidth()) / 2, tableY + table.getHeight() / 2 + smallTiles.getHeight() + windOffsetY);
                    smallTiles.paint(graphics);
                    drawWindIndicator(dealer % 4);
                    smallTiles.setPosition(tableX + table.getWidth() / 2 - smallTiles.getWidth() - windOffsetX, tableY + (table.getHeight() - smallTiles.getHeight()) / 2);
                    smallTiles.paint(graphics);
                }
                if(state == 1 || state == 3)
                {
                    dice.paint();
                }
                if(windWordSprite != null)
                {
                    // Reveals the round caption line by line. In state 4, line n appears once
                    // counter passes 6(n+1), that is at 7, 13, 19 and 25, and in states 5-9 all
                    // four lines show. The condition sits in the loop header, so the first line
                    // that fails it ends the loop. The frames drawn are roundWind, 4, roundIndex
                    // and 5.
                    for(int line = 0; line < 4 && (state == 4 && counter > (line + 1) * 6 || state > 4 && state < 10); line++)
                    {
                        if(line == 0)
                        {
                            windWordSprite.setFrame(roundWind);
                        } else if(line == 1)
                        {
                            windWordSprite.setFrame(4);
                        } else if(line == 2)
                        {
                            windWordSprite.setFrame(roundIndex);
                        } else if(line == 3)
                        {
                            windWordSprite.setFrame(5);
                        }
                        windWordSprite.setPosition(tableX + windPos[0], tableY + windPos[1] + windWordSprite.getHeight() * line);
                        windWordSprite.paint(graphics);
                    }
                }
                // Wall count drawn under the caption as up to three digit frames, one above the
                // next.
                if(tileTop != null && (state == 4 && counter > 35 || state > 4 && state < 10))
                {
                    tileTop.setPosition(tableX + windPos[0] - 5, tableY + windPos[1] + (windWordSprite.getHeight() << 2) + 5);
                    tileTop.paint(graphics);
                    if(numberSprite != null)
                    {
                        // For 100 or more: frame 1, then the tens and the units of the part above
                        // 100, so 123 draws frames 1, 2 and 3.
                        if(wall.getRemaining() >= 100)
                        {
                            numberSprite.setFrame(1);
                            numberSprite.setPosition(tileTop.getX() + 5, tileTop.getY() + tileTop.getHeight() + 5);
                            numberSprite.paint(graphics);
                            numberSprite.setFrame((wall.getRemaining() - 100) / 10);
                            numberSprite.setPosition(tileTop.getX() + 5, tileTop.getY() + tileTop.getHeight() + numberSprite.getHeight() + 5);
                            numberSprite.paint(graphics);
                            numberSprite.setFrame((wall.getRemaining() - 100) % 10);
                            numberSprite.setPosition(tileTop.getX() + 5, tileTop.getY() + tileTop.getHeight() + (numberSprite.getHeight() << 1) + 5);
                            numberSprite.paint(graphics);
                        } else if(wall.getRemaining() >= 10)
                        {
                            // For two digits: the tens frame, then frame 0, then the units only
                            // when they are not zero. 47 draws 4, 0, 7 and 40 draws 4, 0.
                            numberSprite.setFrame(wall.getRemaining() / 10);
                            numberSprite.setPosition(tileTop.getX() + 5, tileTop.getY() + tileTop.getHeight() + 5);
                            numberSprite.paint(graphics);
                            numberSprite.setFrame(0);
                            numberSprite.setPosition(tileTop.getX() + 5, tileTop.getY() + tileTop.getHeight() + numberSprite.getHeight() + 5);
                            numberSprite.paint(graphics);
                            if(wall.getRemaining() % 10 != 0)
                            {
                                numberSprite.setFrame(wall.getRemaining() % 10);
                                numberSprite.setPosition(tileTop.getX() + 5, tileTop.getY() + tileTop.getHeight() + (numberSprite.getHeight() << 1) + 5);
                                numberSprite.paint(graphics);
                            }
                        } else if(wall.getRemaining() > 0)
                        {
                            // A single digit goes in the middle slot; a count of 0 draws nothing.
                            numberSprite.setFrame(wall.getRemaining());
                            numberSprite.setPosition(tileTop.getX() + 5, tileTop.getY() + tileTop.getHeight() + numberSprite.getHeight() + 5);
                            numberSprite.paint(graphics);
                        }
                    }
                }
                if(state >= 5 && state <= 11)
                {
                    // While hands are sorted (state 6, counter 11-19) and near the end of the
                    // set-aside pass (state 8, counter 249-257), the player's 16 slots are drawn
                    // with the tile_up image instead of their faces. tileUp is first loaded here,
                    // and placeFrameAt later relies on it.
                    if(state == 6 && counter > 10 && counter < 20 || state == 8 && counter > 248 && counter < 258)
                    {
                        if(tileUp == null)
                        {
                            tileUp = game.sprites.loadSprite("/tile/tile_up.png");
                        }
                        for(short row = 0; row < 16; row++)
                        {
                            tileUp.setPosition(tableX + handPos[0][0], tableY + handPos[0][1] + row * tileUp.getHeight());
                            tileUp.paint(graphics);
                        }
                    } else
                    {
                        drawHand(0);
                    }
                    if(rightTile != null)
                    {
                        // Opponent hands are drawn as stacks sized by getRemainingCount. Seat 1
                        // runs diagonally from (140, 225), each tile 6 left and 4 down. Seat 2
                        // runs straight down from (155, 90). Seat 3 is indexed from 16 minus its
                        // count, so its stack stays anchored at the far end of the diagonal.
                        for(int tile = 0; tile < hands[1].getRemainingCount(); tile++)
                        {
                            rightTile.setPosition(tableX + 140 - tile * 6, tableY + 225 + (tile << 2));
                            rightTile.paint(graphics);
                        }
                    }
                    if(backTile != null)
                    {
                        for(int tile = 0; tile < hands[2].getRemainingCount(); tile++)
                        {
                            backTile.setPosition(tableX + 155, tableY + 90 + tile * backTile.getHeight());
                            backTile.paint(graphics);
                        }
                    }
                    if(leftTile != null)
                    {
                        for(int tile = 16 - hands[3].getRemainingCount(); tile < 16; tile++)
                        {
                            leftTile.setPosition(tableX + 140 - tile * 6, tableY + 67 - (tile << 2));
                            leftTile.paint(graphics);
                        }
                    }
                }
                if(state >= 7 && state <= 11)
                {
                    game.effects.paint();
                    // Each seat's drawn tile has its own spot: opponents use the same side images
                    // as their stacks, and the player's shows its face except while the hand is
                    // hidden as above.
                    if(hands[1].getDrawnTile() != -1 && rightTile != null)
                    {
                        rightTile.setPosition(tableX + 153, tableY + 220);
                        rightTile.paint(graphics);
                    }
                    if(hands[2].getDrawnTile() != -1 && backTile != null)
                    {
                        backTile.setPosition(tableX + 155, tableY + 73);
                        backTile.paint(graphics);
                    }
                    if(hands[3].getDrawnTile() != -1 && leftTile != null)
                    {
                        leftTile.setPosition(tableX + 35, tableY + 2);
                        leftTile.paint(graphics);
                    }
                    if(hands[0].getDrawnTile() != -1 && handTiles != null)
                    {
                        if(state == 6 && counter > 10 && counter < 20 || state == 8 && counter > 249 && counter < 260)
                        {
                            tileUp.setPosition(tableX + handPos[1][0], tableY + handPos[1][1]);
                            tileUp.paint(graphics);
                        } else
                        {
                            handTiles.setFrame(hands[0].getTileIndex(16));
                            handTiles.setPosition(tableX + handPos[1][0], tableY + handPos[1][1]);
                            handTiles.paint(graphics);
                        }
                    }
                    if(dealerMark != null)
                    {
                        // The dealer marker uses a fixed offset per dealer seat, not seatPos.
                        switch(dealer)
                        {
                        case 0:
                            dealerMark.setPosition(tableX + 28, tableY + 50);
                            break;

                        case 1:
                            dealerMark.setPosition(tableX + 60, tableY + 260);
                            break;

                        case 2:
                            dealerMark.setPosition(tableX + 147, tableY + 186);
                            break;

                        case 3:
                            dealerMark.setPosition(tableX + 123, tableY + 58);
                            break;

                        default:
                            break;
                        }
                        dealerMark.paint(graphics);
                    }
                }
                // Blinks the set-aside caption: it is hidden on every eighth counter value, the
                // frames on which replaceFlowers runs and may move it.
                if(state == 8 && counter % 8 != 0 && counter < 249 && actionSprite != null)
                {
                    actionSprite.paint(graphics);
                }
                if(state == 9)
                {
                    // While a kong is being chosen, every slot holding the same tile as kongCursor
                    // is framed, so all tiles of the set are highlighted together.
                    if(hands[0].getDrawnTile() != -1 && state < 10)
                    {
                        if(choosingKong)
                        {
                            for(int pos = 0; pos < 17; pos++)
                            {
                                if(hands[0].getTile(pos) == hands[0].getTile(kongCursor))
                                {
                                    placeFrameAt(pos);
                                    tileFrame.paint(graphics);
                                }
                            }
                        } else if(!commandMenu.enabled[0])
                        {
                            // The frame slides vertically toward its target by 12 while more than
                            // 16 away, by 8 while more than 8 away, then snaps onto it; going from
                            // y 100 to 130 takes 112, 124, 130. X is never animated, which works
                            // because both hand columns share x 5.
                            if(tileFrame.getY() > frameTargetY)
                            {
                                if(Math.abs(tileFrame.getY() - frameTargetY) > 16)
                                {
                                    tileFrame.move(0, -12);
                                } else if(Math.abs(tileFrame.getY() - frameTargetY) > 8)
                                {
                                    tileFrame.move(0, -8);
                                } else
                                {
                                    tileFrame.setPosition(frameTargetX, frameTargetY);
                                }
                            }
                            if(tileFrame.getY() < frameTargetY)
                            {
                                if(Math.abs(tileFrame.getY() - frameTargetY) > 16)
                                {
                                    tileFrame.move(0, 12);
                                } else if(Math.abs(tileFrame.getY() - frameTargetY) > 8)
                                {
                                    tileFrame.move(0, 8);
                                } else
                                {
                                    tileFrame.setPosition(frameTargetX, frameTargetY);
                                }
                            }
                            // Once the frame has arrived, the pointer bobs between 3 pixels left
                            // and 3 pixels right of frame x + 25. While the frame moves, the
                            // pointer stays pinned to that point.
                            if(tileFrame.getX() == frameTargetX && tileFrame.getY() == frameTargetY)
                            {
                                tilePointer.move(pointerStep, tileFrame.getY() - tilePointer.getY());
                                if(tilePointer.getX() > tileFrame.getX() + 25 + 3)
                                {
                                    pointerStep = -1;
                                }
                                if(tilePointer.getX() < tileFrame.getX() + 25 - 3)
                                {
                                    pointerStep = 1;
                                }
                            } else
                            {
                                tilePointer.setPosition(tileFrame.getX() + 25, tileFrame.getY());
                            }
                            tileFrame.paint(graphics);
                            tilePointer.paint(graphics);
                        }
                    }
                    if(choosingChow)
                    {
                        placeFrameAt(chowOptions[chowIndex][0]);
                        tileFrame.paint(graphics);
                        placeFrameAt(chowOptions[chowIndex][1]);
                        tileFrame.paint(graphics);
                    }
                    // Discard history fills five vertical bands. Indices 0-11, 12-24 and 25-38 use
                    // tiny tiles at x 136, 122 and 108, each band shifted up by a further half
                    // tile. Indices 39-52 and 53-68 use small tiles at x 63 and 48. Discards
                    // beyond index 68 are not drawn.
                    for(int discard = 0; discard <= 11 && discard < board.getHistoryCount(); discard++)
                    {
                        tinyTiles.setFrame(board.toIndex(discard));
                        tinyTiles.setPosition(tableX + 136, tableY + 78 + tinyTiles.getHeight() * discard);
                        tinyTiles.paint(graphics);
                    }
                    for(int discard = 12; discard <= 24 && discard < board.getHistoryCount(); discard++)
                    {
                        tinyTiles.setFrame(board.toIndex(discard));
                        tinyTiles.setPosition(tableX + 122, tableY + 78 - tinyTiles.getHeight() / 2 + tinyTiles.getHeight() * (discard - 12));
                        tinyTiles.paint(graphics);
                    }
                    for(int discard = 25; discard <= 38 && discard < board.getHistoryCount(); discard++)
                    {
                        tinyTiles.setFrame(board.toIndex(discard));
                        tinyTiles.setPosition(tableX + 108, tableY + 78 - tinyTiles.getHeight() + tinyTiles.getHeight() * (discard - 25));
                        tinyTiles.paint(graphics);
                    }
                    for(int discard = 39; discard <= 52 && discard < board.getHistoryCount(); discard++)
                    {
                        smallTiles.setFrame(board.toIndex(discard));
                        smallTiles.setPosition(tableX + 63, tableY + 45 + smallTiles.getHeight() * (discard - 39));
                        smallTiles.paint(graphics);
                    }
                    for(int discard = 53; discard <= 68 && discard < board.getHistoryCount(); discard++)
                    {
                        smallTiles.setFrame(board.toIndex(discard));
                        smallTiles.setPosition(tableX + 48, tableY + 38 + smallTiles.getHeight() * (discard - 53));
                        smallTiles.paint(graphics);
                    }
                    // Only the first seat found with a pending discard is drawn, at that seat's
                    // discardPos, using the index getTileIndex returns for slot 17.
                    for(int seat = 0; seat < 4; seat++)
                    {
                        if(hands[seat].getSwapTile() != -1)
                        {
                            smallTiles.setFrame(hands[seat].getTileIndex(17));
                            smallTiles.setPosition(tableX + discardPos[seat][0], tableY + discardPos[seat][1]);
                            smallTiles.paint(graphics);
                            break;
                        }
                    }
                    // The command menu slides in. Its commands are painted only once slideOffset
                    // reaches 11, and the whole menu stays hidden while a claim or kong choice is
                    // in progress.
                    if(commandMenu.enabled[0] && state == 9)
                    {
                        idleTicks++;
                        commandMenu.animate();
                        if(!pungPending && !choosingChow && !kongPending && !choosingKong)
                        {
                            commandMenu.paintBackground();
                            if(commandMenu.slideOffset == 11)
                            {
                                commandMenu.paintCommands();
                            }
                        }
                    }
                    if(actionSprite != null && actionShowing)
                    {
                        actionSprite.paint(graphics);
                    }
                    panel.paint(graphics);
                    bubbles.drawBubbles();
                }
                // The four pause-menu items are laid out right to left, 18 pixels apart, starting
                // 45 pixels inside the background's right edge. The selected item uses frame item
                // + 4.
                if(state == 10)
                {
                    if(menuBg != null)
                    {
                        menuBg.paint(graphics);
                    }
                    if(menuItems != null)
                    {
                        for(byte item = 0; item < 4; item++)
                        {
                            if(item == menuIndex)
                            {
                                menuItems.setFrame(item + 4);
                            } else
                            {
                                menuItems.setFrame(item);
                            }
                            menuItems.setPosition(menuBg.getX() + menuBg.getWidth() - item * 18 - 45, menuBg.getY() + 42);
                            menuItems.paint(graphics);
                        }
                    }
                    popup.paint();
                    if(volumePanel != null)
                    {
                        volumePanel.paint(graphics);
                        // One bar segment for each volume level from 0 up to the current volume, 6
                        // pixels apart.
                        for(int level = 0; level <= Game.music.volume; level++)
                        {
                            volumeBar.setFrame(level);
                            volumeBar.setPosition(volumePanel.getX() + 4, volumePanel.getY() + 36 + level * 6);
                            volumeBar.paint(graphics);
                        }
                    }
                }
                if(state == 11)
                {
                    if(actionSprite != null)
                    {
                        // Three result layouts: a draw with an empty wall and no winner is centred
                        // on the screen, a self-draw sits at the winner's seat, and a discard win
                        // shows frame 0 at the winner and frame 1 at the discarder. These
                        // positions come from seatPos or the screen size, without tableX.
                        if(wall.getRemaining() <= 0 && winner == 4)
                        {
                            Game.music.play("/sound/flowstage.mid", "audio/midi", 1, false);
                            actionSprite.setPosition((getWidth() - actionSprite.getWidth()) / 2, (getHeight() - actionSprite.getHeight()) / 2);
                            actionSprite.paint(graphics);
                        } else if(loser == 4)
                        {
                            Game.music.play("/sound/calculate.mid", "audio/midi", 1, false);
                            actionSprite.setPosition(seatPos[winner][0] - 16, seatPos[winner][1] - 12);
                            actionSprite.paint(graphics);
                        } else
                        {
                            Game.music.play("/sound/calculate.mid", "audio/midi", 1, false);
                            actionSprite.setFrame(0);
                            actionSprite.setPosition(seatPos[winner][0], seatPos[winner][1]);
                            actionSprite.paint(graphics);
                            actionSprite.setFrame(1);
                            actionSprite.setPosition(seatPos[loser][0], seatPos[loser][1]);
                            actionSprite.paint(graphics);
                        }
                    }
                    bubbles.drawBubbles();
                }
                // All-hands view: each seat gets a column, columnWidth apart, with its set-aside
                // tiles in a tiny strip right of the hand. In state 13 the discarder is marked
                // with frame 1, and the winner with frame 2 for a self-draw or frame 0 otherwise.
                if(state == 12 || state == 13)
                {
                    for(int seat = 0; seat < 4; seat++)
                    {
                        for(int shown = 0; shown < hands[seat].getShownCount(); shown++)
                        {
                            tinyTiles.setFrame(hands[seat].getShownTileIndex(shown));
                            tinyTiles.setPosition(tableX + handPos[0][0] + seat * columnWidth + handTiles.getWidth() + 3, tableY + handPos[0][1] + 30 + shown * tinyTiles.getHeight());
                            tinyTiles.paint(graphics);
                        }
                        drawHand(seat);
                        if(playerLabels != null)
                        {
                            playerLabels.setFrame(seat);
                            playerLabels.setPosition(tableX + 37 + seat * columnWidth, tableY + 8);
                            playerLabels.paint(graphics);
                        }
                        if(hands[seat].getDrawnTile() != -1)
                        {
                            handTiles.setFrame(hands[seat].getTileIndex(16));
                            handTiles.setPosition(tableX + handPos[1][0] + seat * columnWidth, tableY + handPos[1][1]);
                            handTiles.paint(graphics);
                        }
                        if(seat == dealer)
                        {
                            dealerMark.setPosition(tableX + 25 + seat * columnWidth, tableY + 210);
                            dealerMark.paint(graphics);
                        }
                        if(state == 13 && actionSprite != null)
                        {
                            if(seat == loser)
                            {
                                actionSprite.setFrame(1);
                                actionSprite.setPosition(tableX + 20 + seat * columnWidth, tableY + 230);
                                actionSprite.paint(graphics);
                            }
                            if(seat == winner)
                            {
                                if(loser == 4)
                                {
                                    actionSprite.setFrame(2);
                                } else
                                {
                                    actionSprite.setFrame(0);
                                }
                                actionSprite.setPosition(tableX + 25 + seat * columnWidth, tableY + 230);
                                actionSprite.paint(graphics);
                            }
                        }
                    }
                }
                // Scoring list: each set flag gets a column 20 pixels further left, with at most
                // five visible (the flags numbered fanScroll to fanScroll + 4 among those shown).
                // Arrow frame 0 means more items lie beyond; frame 1 means the view has been
                // scrolled.
                if(state == 14)
                {
                    int column = 0;
                    if(fanScroll + 4 < fanCount - 1)
                    {
                        arrowSprite.setFrame(0);
                        arrowSprite.setPosition(tableX + table.getWidth() / 3 + 15, tableY + (table.getHeight() - arrowSprite.getHeight()) / 2);
                        arrowSprite.paint(graphics);
                    }
                    if(fanScroll > 0)
                    {
                        arrowSprite.setFrame(1);
                        arrowSprite.setPosition(tableX + table.getWidth() - arrowSprite.getWidth() - 20, tableY + (table.getHeight() - arrowSprite.getHeight()) / 2);
                        arrowSprite.paint(graphics);
                    }
                    int shown = 0;
                    for(int fan = 0; fan < 32 && shown != fansShown; fan++)
                    {
                        if(fans[fan])
                        {
                            if(shown >= fanScroll && shown <= fanScroll + 4)
                            {
                                fanSprite.setFrame(fan);
                                fanSprite.setPosition(tableX + table.getWidth() - 50 - column * 20, tableY + 65);
                                fanSprite.paint(graphics);
                                // Digit frames 0-8 stand for 1-9 and frame 9 for 0. A value of 16
                                // draws frames 0 and 5 at y 170 and 190; a value of 4 draws frame
                                // 3 at y 190. Frame 17 always follows below.
                                int value = fanPoints(fan);
                                if(value > 9)
                                {
                                    digitSprite.setFrame(value / 10 - 1);
                                    digitSprite.setPosition(tableX + table.getWidth() - 50 - column * 20, tableY + 170);
                                    digitSprite.paint(graphics);
                                    if(value % 10 == 0)
                                    {
                                        digitSprite.setFrame(9);
                                    } else
                                    {
                                        digitSprite.setFrame(value % 10 - 1);
                                    }
                                    digitSprite.setPosition(tableX + table.getWidth() - 50 - column * 20, tableY + 190);
                                    digitSprite.paint(graphics);
                                } else
                                {
                                    digitSprite.setFrame(value - 1);
                                    digitSprite.setPosition(tableX + table.getWidth() - 50 - column * 20, tableY + 190);
                                    digitSprite.paint(graphics);
                                }
                                digitSprite.setFrame(17);
                                digitSprite.setPosition(tableX + table.getWidth() - 50 - column * 20, tableY + 210);
                                digitSprite.paint(graphics);
                                column++;
                            }
                            shown++;
                        }
                    }
                    // With no points at all, a single placeholder column (fan frame 32) shows a
                    // zero.
                    if(totalFan == 0)
                    {
                        fanSprite.setFrame(32);
                        fanSprite.setPosition(tableX + table.getWidth() - 50, tableY + 65);
                        fanSprite.paint(graphics);
                        digitSprite.setFrame(9);
                        digitSprite.setPosition(tableX + table.getWidth() - 50, tableY + 190);
                        digitSprite.paint(graphics);
                        digitSprite.setFrame(17);
                        digitSprite.setPosition(tableX + table.getWidth() - 50, tableY + 210);
                        digitSprite.paint(graphics);
                    }
                    // The total appears in the left column under frame 10, only after the whole
                    // list is revealed, using the same digit frames; 24 draws frames 1 and 3.
                    if(fansShown == fanCount)
                    {
                        digitSprite.setFrame(10);
                        digitSprite.setPosition(tableX + 25, tableY + 65);
                        digitSprite.paint(graphics);
                        if(totalFan > 9)
                        {
                            digitSprite.setFrame(totalFan / 10 - 1);
                            digitSprite.setPosition(tableX + 25, tableY + 170);
                            digitSprite.paint(graphics);
                        }
                        if(totalFan % 10 != 0)
                        {
                            digitSprite.setFrame(totalFan % 10 - 1);
                        } else
                        {
                            digitSprite.setFrame(9);
                        }
                        digitSprite.setPosition(tableX + 25, tableY + 190);
                        digitSprite.paint(graphics);
                        digitSprite.setFrame(17);
                        digitSprite.setPosition(tableX + 25, tableY + 210);
                        digitSprite.paint(graphics);
                    }
                }
                if(state == 15)
                {
                    for(int seat = 0; seat < 4; seat++)
                    {
                        if(seat != 3 && panel != null)
                        {
                            panel.setPosition(tableX + 59 + seat * 52, tableY + 15);
                            panel.paint(graphics);
                        }
                        digitSprite.setFrame(seat + 13);
                        digitSprite.setPosition(tableX + 45 + seat * 52, tableY + 45);
                        digitSprite.paint(graphics);
                        if(moneyChange[seat] > 0)
                        {
                            digitSprite.setFrame(11);
                            digitSprite.setPosition(tableX + 45 + seat * 52, tableY + 120);
                            digitSprite.paint(graphics);
                        } else if(moneyChange[seat] < 0)
                        {
                            digitSprite.setFrame(12);
                            digitSprite.setPosition(tableX + 45 + seat * 52, tableY + 120);
                            digitSprite.paint(graphics);
                        }
                        drawNumber(seat, 0, 0, moneyChange[seat]);
                        digitSprite.setFrame(10);
                        digitSprite.setPosition(tableX + 25 + seat * 52, tableY + 80);
                        digitSprite.paint(graphics);
                        if(money[seat] < 0)
                        {
                            digitSprite.setFrame(18);
                            digitSprite.setPosition(tableX + 25 + seat * 52, tableY + 80);
                            digitSprite.paint(graphics);
                        }
                        drawNumber(seat, 0, 1, money[seat]);
                    }
                    if(popup.visible)
                    {
                        popup.paint();
                    }
                }
                if(state == 17 && levelBg != null)
                {
                    levelBg.paint(graphics);
                    rankSprite.paint(graphics);
                }
                // The bars need table to be non-null here. The states that drop table reload it
                // within the same update call.
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, game.getWidth(), table.getY());
                graphics.fillRect(0, table.getY() + table.getHeight(), game.getWidth(), 60);
                game.flushGraphics();
            }
            // If no millisecond has passed, the previous frame time is kept.
            if(System.currentTimeMillis() != frameStart)
            {
                frameTime = (int)(System.currentTimeMillis() - frameStart);
            }
            if(frameTime < 40)
            {
                try
                {
                    Thread.sleep(40 - frameTime);
                    frameTime = 40;
                }
                catch(InterruptedException interruptedexception) { }
            }
        }
    }

    /**
     * Loads the table image at the table origin and its background 74 pixels to the right. It is
     * called at the start of gameLoop, in resetRound and when leaving the all-hands view.
     */
    private void loadTable()
    {
        table = game.sprites.loadSprite("/game/table.png");
        table.setPosition(tableX, tableY);
        tableBackground = game.sprites.loadSprite("/game/table_bg.png");
        tableBackground.setPosition(table.getX() + 74, table.getY());
    }

    /**
     * Returns per-round fields to their starting values before a deal. It clears the scoring flags
     * and claims, puts the cursor on the drawn-tile slot, sets winner and loser to 4, and starts
     * claim checking at stage 1, offset 1. Hands, wall and board are not touched; state 16 resets
     * those first.
     */
    private void resetRound()
    {
        for(int fan = 0; fan < 32; fan++)
        {
            fans[fan] = false;
        }
        for(int claim = 0; claim < 7; claim++)
        {
            claims[claim] = 0;
        }
        // The sprites are dropped and System.gc is called so memory is returned before the table
        // image is loaded again.
        actionSprite = null;
        table = null;
        pointerStep = 1;
        counter = 0;
        meldStep = 0;
        choosingChow = false;
        chowIndex = -1;
        kongCursor = 0;
        cursor = 16;
        // This does nothing on the first round, because tilePointer is not loaded until state 9.
        updateFrameTarget();
        passedClaims[0] = -1;
        passedClaims[1] = -1;
        passed = false;
        claimStage = 1;
        claimOffset = 1;
        claimCount = 0;
        actionShowing = false;
        winner = 4;
        loser = 4;
        menuIndex = 0;
        totalFan = 0;
        fansShown = 0;
        kongTiles[0] = -1;
        pendingKong = -1;
        Game.music.stop();
        try
        {
            if(table == null)
            {
                loadTable();
            }
        }
        catch(Exception exception) { }
        System.gc();
    }

    /**
     * Advances the state machine by one frame. Because the states are tested in order as separate
     * ifs, state 7 always runs straight into state 8 within the same call. Keys arrive through
     * game.lastKey, and each handler sets it back to 0 so one press is used only once.
     */
    private void update()
    {
        bubbles.update(frameTime);
        if(state == 1)
        {
            // Dealer selection: the sprite rises from the bottom edge by a thirtieth of the screen
            // height per frame until its y is no lower than tableY minus its own height, then the
            // dice animate until they finish. The dealer is (dice sum - 1) mod 4, so a sum of 7
            // gives seat 2.
            if(actionSprite == null)
            {
                actionSprite = game.sprites.loadSprite("/game/catchset.png");
                actionSprite.setPosition(game.getWidth() / 2, game.getHeight());
            }
            if(dice.isAllZero())
            {
                dice.roll();
                dealer = (dice.getSum() - 1) % 4;
            }
            if(actionSprite.getY() > tableY - actionSprite.getHeight())
            {
                actionSprite.move(0, -Game.screenHeight / 30);
            } else if(dice.animate())
            {
                state = 2;
                counter = 0;
                actionSprite = null;
                Game.music.stop();
            }
        }
        // The wind tiles spread while counter is 6-14 and then stay put until counter passes 35.
        // The dice are then rolled again for state 3.
        if(state == 2)
        {
            if(smallTiles == null)
            {
                smallTiles = game.sprites.loadFrames("/tile/tile_2.png", 9, 5);
            }
            if(counter < 15 && counter > 5)
            {
                windOffsetX += table.getWidth() / 2 / 12;
                windOffsetY += table.getHeight() / 2 / 15;
            } else if(counter > 35)
            {
                state = 3;
                actionSprite = null;
                counter = 0;
                dice.roll();
            }
            counter++;
        }
        if(state == 3)
        {
            // Round numbers start at 1. Round 6 gives roundWind 1 and roundIndex 1, which become
            // caption frames in state 4.
            roundWind = (roundNumber - 1) / 4;
            roundIndex = (roundNumber - 1) % 4;
            if(smallTiles == null)
            {
                smallTiles = game.sprites.loadFrames("/tile/tile_2.png", 9, 5);
            }
            if(dice.animate())
            {
                state = 4;
                counter = 0;
                dice.clear();
                Game.music.stop();
            }
        }
        if(state == 4)
        {
            if(windWordSprite == null)
            {
                windWordSprite = game.sprites.loadFrames("/game/windword.png", 1, 6);
            }
            if(tileTop == null)
            {
                tileTop = game.sprites.loadSprite("/tile/tile_top.png");
            }
            if(numberSprite == null)
            {
                numberSprite = game.sprites.loadFrames("/game/number.png", 1, 10);
            }
            // State 4 lasts 51 frames, about two seconds at 40 ms per frame, which covers the
            // caption reveal timed in the painter.
            if(counter < 50)
            {
                counter++;
            } else
            {
                state = 5;
                counter = 0;
            }
        }
        if(state == 5)
        {
            if(handTiles == null)
            {
                handTiles = game.sprites.loadFrames("/tile/tile_1.png", 9, 5);
                tinyTiles = game.sprites.loadFrames("/tile/tile_3.png", 9, 5);
                leftTile = game.sprites.loadSprite("/tile/tile_left.png");
                rightTile = game.sprites.loadSprite("/tile/tile_right.png");
                backTile = game.sprites.loadSprite("/tile/tile_back.png");
                Game.music.play("/sound/getcard.mid", "audio/midi", -1, true);
            }
            // Deals a batch on every fourth frame to the seats in turn, starting from the dealer.
            // Counter 0, 4, ..., 60 gives 16 batches, four per seat, before counter reaches 61 and
            // state 6 begins.
            if(counter % 4 == 0)
            {
                hands[(dealer + counter / 4) % 4].fillHand(wall.drawFour((dealer + counter / 4) % 4));
                hands[(dealer + counter / 4) % 4].extendTileRange();
            }
            counter++;
            if(counter == 61)
            {
                state = 6;
                counter = 0;
                panel = null;
            }
        }
        if(state == 6)
        {
            if(panel == null)
            {
                panel = game.sprites.loadSprite("/game/bg_menu.png");
                panel.setPosition(tableX + tableWidth - panel.getWidth(), tableY + tableHeight - panel.getHeight());
            }
            // Hands are sorted at counter 15, inside the window (counter 11-19) in which the
            // painter hides the player's faces.
            if(counter == 15)
            {
                for(byte seat = 0; seat < 4; seat++)
                {
                    hands[seat].sortHand();
                }
            }
            counter++;
            if(counter == 25)
            {
                counter = 0;
                state = 7;
            }
        }
        // The dealer takes one extra tile into the drawn slot and becomes the first to act. This
        // block runs once, and state 8 begins in the same call.
        if(state == 7)
        {
            hands[dealer].setDrawnTile(wall.drawTile(dealer));
            cursor = 16;
            currentPlayer = dealer;
            state = 8;
            Game.music.stop();
            if(dealerMark == null)
            {
                dealerMark = game.sprites.loadSprite("/game/master.png");
            }
        }
        if(state == 8)
        {
            if(actionSprite == null && counter < 10)
            {
                actionSprite = game.sprites.loadSprite("/game/action_flower.png");
            }
            // On every eighth frame up to 248, replaceFlowers handles one seat (possibly jumping
            // ahead to the next seat that needs it), and the caption moves to that seat. Seats
            // cycle from the dealer, so each seat gets up to eight visits.
            if(counter % 8 == 0 && counter <= 248)
            {
                replaceFlowers();
                if(counter <= 248)
                {
                    actionSprite.setPosition(seatPos[(dealer + counter / 8) % 4][0], seatPos[(dealer + counter / 8) % 4][1] - 12);
                }
                counter++;
            } else
            {
                counter++;
            }
            // At 250 the caption is removed and every hand is sorted. After 260, play begins in
            // state 9; the command menu is created once, and any pending key is dropped.
            if(counter == 250)
            {
                actionSprite = null;
                for(byte seat = 0; seat < 4; seat++)
                {
                    hands[seat].sortHand();
                }
            } else if(counter > 260)
            {
                if(commandMenu == null)
                {
                    commandMenu = new CommandMenu(game);
                }
                counter = 0;
                state = 9;
                game.lastKey = 0;
                System.gc();
            }
        }
        if(state == 9)
        {
            // Key code -7 switches to the all-hands view with its own background, and key code -6
            // opens the pause menu. The play fields are left as they are, so state 9 continues
            // where it stopped.
            if(game.lastKey == -7)
            {
                table = null;
                tableBackground = null;
                System.gc();
                table = game.sprites.loadSprite("/game/showtile_bg.png");
                state = 12;
                game.lastKey = 0;
            }
            if(game.lastKey == -6)
            {
                state = 10;
                game.lastKey = 0;
            }
            // After 200 idle frames one of the three opponent bubble slots, chosen at random,
            // shows a type 1 bubble.
            if(idleTicks > 200)
            {
                bubbles.showBubble(Math.abs(random.nextInt() % 3), 1);
                idleTicks = Math.abs(random.nextInt() % 50);
            }
            if(tilePointer == null)
            {
                tilePointer = game.sprites.loadSprite("/game/tile_point.png");
                tileFrame = game.sprites.loadSprite("/game/tile_frame.png");
                resetFrame();
                updateFrameTarget();
            }
            if(actionSprite == null)
            {
                actionSprite = game.sprites.loadFrames("/game/action_img.png", 1, 3);
                actionSprite.setPosition(getWidth(), getHeight());
            }
            // Menu keys are read only while the menu is open (enabled[0]), a command is selected
            // and no chow is being chosen. Selections 1-5 act as chow, pung, win, kong and pass.
            if(commandMenu.enabled[0] && game.lastKey != 0 && !choosingChow && commandMenu.selected != 0)
            {
                switch(game.lastKey)
                {
                case UP:
                    commandMenu.moveSelection(-1);
                    break;

                case DOWN:
                    commandMenu.moveSelection(1);
                    break;

                case FIRE:
                case KEY_NUM5:
                    // Pung gives way when the win option is also open and the next collected claim
                    // belongs to another seat: claimOffset advances, so stage 5 resolves that
                    // claim instead. Otherwise the pung is confirmed and waits for its animation.
                    if(commandMenu.selected == 2 && !pungPending)
                    {
                        if(commandMenu.enabled[3] && (claims[claimOffset + 1] % 10 + currentPlayer) % 4 != 0)
                        {
                            claimOffset++;
                        } else
                        {
                            pungPending = true;
                            commandMenu.selected = 0;
                        }
                    }
                    if(commandMenu.selected == 1)
                    {
                        // Chow is accepted only when no pung, win or kong option is open, or when
                        // the next collected claim is the player's own; otherwise it gives way
                        // like pung. The first moveChowCursor(1) call moves chowIndex from -1 onto
                        // the first available option.
                        if(!commandMenu.enabled[2] && !commandMenu.enabled[3] && !commandMenu.enabled[4] || (claims[claimOffset + 1] % 10 + currentPlayer) % 4 == 0)
                        {
                            choosingChow = true;
                            actionShowing = true;
                            chowOptions = hands[0].findChowCandidates(hands[currentPlayer].getSwapTile());
                            moveChowCursor(1);
                            byte missing = 0;
                            for(byte option = 0; option < 3; option++)
                            {
                                if(chowOptions[option][0] == -1)
                                {
                                    missing++;
                                }
                                // only one possible chow: confirm it right away
                                if(missing == 2)
                                {
                                    choosingChow = true;
                                    chowPending = true;
                                }
                            }
                            commandMenu.selected = 0;
                        } else
                        {
                            claimOffset++;
                        }
                    }
                    if(commandMenu.selected == 3)
                    {
                        // The player wins. On another seat's discard, that seat becomes the loser
                        // and its discard becomes the player's drawn tile before settle evaluates
                        // the hand. On the player's own turn it is a self-draw (loser 4), and all
                        // three opponents react.
                        winner = 0;
                        if(currentPlayer != 0)
                        {
                            loser = currentPlayer;
                            bubbles.showBubble(currentPlayer - 1, 3);
                        } else
                        {
                            loser = 4;
                            bubbles.showBubble(0, 3);
                            bubbles.showBubble(1, 3);
                            bubbles.showBubble(2, 3);
                        }
                        if(currentPlayer != 0)
                        {
                            hands[0].setDrawnTile(hands[currentPlayer].getSwapTile());
                        }
                        currentPlayer = 0;
                        commandMenu.reset();
                        settle();
                        state = 11;
                        Game.music.stop();
                        actionSprite = null;
                    }
                    if(commandMenu.selected == 4)
                    {
                        // fans[23] is raised as soon as kong is chosen and cleared again when the
                        // player discards. On the player's turn the kong is either already known
                        // (pendingKong) or picked with the kong cursor. On another seat's discard
                        // it gives way to other claims as pung does.
                        fans[23] = true;
                        if(currentPlayer == 0)
                        {
                            if(pendingKong != -1)
                            {
                                kongPending = true;
                                actionShowing = true;
                            } else
                            {
                                actionShowing = true;
                                choosingKong = true;
                            }
                            commandMenu.reset();
                        } else
                        {
                            if(commandMenu.enabled[3] && (claims[claimOffset + 1] % 10 + currentPlayer) % 4 != 0)
                            {
                                claimOffset++;
                            } else
                            {
                                kongPending = true;
                                actionShowing = true;
                                commandMenu.selected = 0;
                            }
                            counter = 0;
                        }
                    }
                    // Pass records what was declined, so checkClaims does not offer it again for
                    // this discard: the pung tile goes in passedClaims[0], and a declined win sets
                    // passedClaims[1] to 1. The cursor and the frame go back to the drawn-tile
                    // slot.
                    if(commandMenu.selected == 5)
                    {
                        commandMenu.selected = 0;
                        claimOffset++;
                        passed = true;
                        if(commandMenu.enabled[2])
                        {
                            passedClaims[0] = hands[currentPlayer].getSwapTile();
                        }
                        if(commandMenu.enabled[3])
                        {
                            passedClaims[1] = 1;
                        }
                        commandMenu.reset();
                        cursor = 16;
                        actionShowing = false;
                        resetFrame();
                        updateFrameTarget();
                    }
                    break;

                default:
                    break;
                }
                game.lastKey = 0;
            }
            // Kong choice keys: UP/4 and DOWN/6 move between the slots that can form a kong, and
            // FIRE/5 confirms. The key is consumed either way.
            if(choosingKong && game.lastKey != 0)
            {
                switch(game.lastKey)
                {
                case UP:
                case KEY_NUM4:
                    moveKongCursor(-1);
                    break;

                case DOWN:
                case KEY_NUM6:
                    moveKongCursor(1);
                    break;

                case FIRE:
                case KEY_NUM5:
                    kongPending = true;
                    break;

                default:
                    break;
                }
                game.lastKey = 0;
            }
            // A confirmed kong waits for playAction to finish, then is applied. When picked from
            // the hand, a tile that is already melded is added to that meld; otherwise the tiles
            // in hand become a concealed kong. When claimed, the discard becomes the drawn tile
            // and is melded. Either way a replacement is reserved and drawn at once through
            // drawNext.
            if(kongPending)
            {
                if(actionShowing)
                {
                    playAction(0, 2);
                } else
                {
                    if(choosingKong)
                    {
                        if(hands[0].isMeldTile(hands[0].getTile(kongCursor)))
                        {
                            Board.consume(hands[0].getTile(kongCursor), 1);
                            hands[0].addToPung(hands[0].getTile(kongCursor));
                            hands[0].swapTile(kongCursor);
                        } else
                        {
                            hands[0].declareConcealedKong(hands[0].getTile(kongCursor));
                        }
                        hands[currentPlayer].clearSwapTile();
                        commandMenu.reset();
                    } else
                    {
                        hands[0].setDrawnTile(hands[currentPlayer].getSwapTile());
                        hands[currentPlayer].clearSwapTile();
                        currentPlayer = 0;
                        Board.consume(hands[0].getDrawnTile(), 4);
                        hands[0].declareKong(hands[0].getDrawnTile());
                        hands[0].swapTile(16);
                        // currentPlayer is already 0 here, so this clear acts on the player's own
                        // swap slot.
                        hands[currentPlayer].clearSwapTile();
                        commandMenu.reset();
                    }
                    hands[0].sortHand();
                    wall.reserveReplacement();
                    counter = 0;
                    currentPlayer = 0;
                    commandMenu.selected = 0;
                    commandMenu.reset();
                    drawNext();
                    kongPending = false;
                    choosingKong = false;
                }
            }
            if(choosingChow && game.lastKey != 0)
            {
                switch(game.lastKey)
                {
                case UP:
                case KEY_NUM4:
                    moveChowCursor(-1);
                    break;

                case DOWN:
                case KEY_NUM6:
                    moveChowCursor(1);
                    break;

                case FIRE:
                case KEY_NUM5:
                    chowPending = true;
                    break;

                default:
                    break;
                }
                game.lastKey = 0;
            }
            // Applied after the chow animation. chowIndex + 1 names the chosen shape (1-3) for
            // consumeChow, and the two hand slots come from chowOptions.
            if(chowPending)
            {
                if(actionShowing)
                {
                    playAction(0, 1);
                } else
                {
                    Board.consumeChow(hands[currentPlayer].getSwapTile(), chowIndex + 1);
                    hands[0].declareChow(hands[currentPlayer].getSwapTile(), chowOptions[chowIndex][0], chowOptions[chowIndex][1]);
                    hands[currentPlayer].clearSwapTile();
                    cursor = 16;
                    resetFrame();
                    updateFrameTarget();
                    counter = 0;
                    currentPlayer = 0;
                    commandMenu.reset();
                    choosingChow = false;
                    chowPending = false;
                }
            }
            // Applied after the pung animation: the discard is melded with the player's tiles, and
            // the turn moves to the player with the cursor on the drawn-tile slot.
            if(pungPending)
            {
                if(actionShowing)
                {
                    playAction(0, 0);
                } else
                {
                    Board.consume(hands[currentPlayer].getSwapTile(), 3);
                    hands[0].declarePung(hands[currentPlayer].getSwapTile());
                    hands[currentPlayer].clearSwapTile();
                    cursor = 16;
                    resetFrame();
                    updateFrameTarget();
                    counter = 0;
                    currentPlayer = 0;
                    game.lastKey = 0;
                    commandMenu.reset();
                    pungPending = false;
                }
            }
            // Player's turn. With neither a drawn tile nor a discard pending, the player draws; if
            // the wall is empty, the round ends in state 11 instead.
            if(currentPlayer == 0)
            {
                idleTicks++;
                if(hands[0].getDrawnTile() == -1 && hands[0].getSwapTile() == -1)
                {
                    if(wall.getRemaining() <= 0)
                    {
                        state = 11;
                        Game.music.stop();
                        actionSprite = null;
                    } else
                    {
                        drawNext();
                    }
                    System.gc();
                }
                // Before any discard exists, a player who is dealer is checked for a kong in the
                // opening hand. passed keeps a declined offer from being raised again on every
                // frame.
                if(dealer == 0 && board.getHistoryCount() == 0 && !choosingKong && !passed && wall.getRemaining() > 0)
                {
                    updateFrameTarget();
                    kongTiles = hands[0].findKongTiles(hands[0].getDrawnTile());
                    if(kongTiles[0] != -1 && wall.getRemaining() > 0)
                    {
                        commandMenu.enableOption(4, true);
                        commandMenu.selected = 4;
                        kongCursor = hands[0].findTilePosition(kongTiles[0]);
                    }
                }
                // Cursor and discard keys work only with a drawn tile present, no animation or
                // confirmed meld pending, and the command menu closed.
                if(game.lastKey != 0 && hands[0].getDrawnTile() != -1 && !actionShowing && !kongPending && !pungPending && !commandMenu.enabled[0])
                {
                    switch(game.lastKey)
                    {
                    case UP:
                    case KEY_NUM4:
                        moveCursor(-1);
                        break;

                    case DOWN:
                    case KEY_NUM6:
                        moveCursor(1);
                        break;

                    case FIRE:
                    case KEY_NUM5:
                        // A discard is chosen only while the drawn tile's value is above 9. It
                        // moves the cursor slot into the swap slot, clears fans[23] and the pass
                        // records, and restarts claim checking at stage 1; the discard is
                        // committed below only after checking ends.
                        if(hands[0].getDrawnTile() > 9)
                        {
                            hands[0].swapTile(cursor);
                            fans[23] = false;
                            passedClaims[0] = -1;
                            passedClaims[1] = -1;
                            hands[0].sortHand();
                            for(int claim = 0; claim < 5; claim++)
                            {
                                claims[claim] = 0;
                            }
                            claimStage = 1;
                            claimCount = 0;
                        }
                        break;

                    default:
                        break;
                    }
                    game.lastKey = 0;
                    updateFrameTarget();
                }
                // While the discard is pending, checkClaims runs once per frame. It increases
                // counter only after reaching stage 6, so the discard is committed once counter
                // passes 1 after claim checking is over; seat 1 then plays.
                if(hands[0].getSwapTile() != -1)
                {
                    if(counter > 1)
                    {
                        resetFrame();
                        passedClaims[0] = -1;
                        passedClaims[1] = -1;
                        board.addDiscard(hands[0].getSwapTile());
                        hands[0].clearSwapTile();
                        Game.music.play("/sound/getcard.mid", "audio/midi", 1, true);
                        currentPlayer = 1;
                        counter = 0;
                        fans[23] = false;
                        claimStage = 1;
                        claimOffset = 1;
                    } else
                    {
                        idleTicks = 0;
                        checkClaims();
                    }
                }
            } else
            {
                // Opponent's turn. passed is cleared so that the next discard can be offered to
                // the player again.
                passed = false;
                if(hands[currentPlayer].getDrawnTile() == -1 && hands[currentPlayer].getSwapTile() == -1)
                {
                    if(wall.getRemaining() <= 0)
                    {
                        state = 11;
                        Game.music.stop();
                        actionSprite = null;
                    } else
                    {
                        int wanted = -1;
                        // The chance that an opponent asks the wall for its winning tile grows
                        // with the player's money: 10 percent plus one for each 1000, so 40
                        // percent at 30000. The draw is an ordinary one when findWinTile returns
                        // -1.
                        if(Math.abs(random.nextInt()) % 100 < 10 + money[0] / 1000)
                        {
                            wanted = hands[currentPlayer].findWinTile();
                        }
                        if(wanted != -1)
                        {
                            hands[currentPlayer].setDrawnTile(wall.drawTileMatching(currentPlayer, wanted));
                        } else
                        {
                            hands[currentPlayer].setDrawnTile(wall.drawTile(currentPlayer));
                        }
                        // Tiles above 49 are set aside as shown tiles and replaced, until a lower
                        // tile arrives or the wall runs out. Running out on such a tile ends the
                        // round with winner still 4.
                        while(hands[currentPlayer].getDrawnTile() > 49 && wall.getRemaining() > 0)
                        {
                            hands[currentPlayer].addShownTile(hands[currentPlayer].getDrawnTile());
                            hands[currentPlayer].setDrawnTile(wall.drawTile(currentPlayer));
                            fans[23] = true;
                        }
                        if(hands[currentPlayer].getDrawnTile() > 49 && wall.getRemaining() <= 0)
                        {
                            state = 11;
                            Game.music.stop();
                            actionSprite = null;
                        }
                    }
                } else
                {
                    if(hands[currentPlayer].getDrawnTile() != -1)
                    {
                        // An opponent whose drawn tile wins always declares a self-draw. Otherwise
                        // chooseDiscard picks the slot to throw, and claim checking starts over.
                        if(hands[currentPlayer].checkWin(hands[currentPlayer].getDrawnTile()))
                        {
                            winner = currentPlayer;
                            loser = 4;
                            settle();
                            state = 11;
                            Game.music.stop();
                            actionSprite = null;
                        } else
                        {
                            hands[currentPlayer].swapTile(hands[currentPlayer].chooseDiscard(hands[currentPlayer].getDrawnTile()));
                            hands[currentPlayer].sortHand();
                            claimStage = 1;
                            for(int claim = 0; claim < 5; claim++)
                            {
                                claims[claim] = 0;
                            }
                            claimCount = 0;
                        }
                        game.lastKey = 0;
                        fans[23] = false;
                    }
                    if(hands[currentPlayer].getSwapTile() != -1)
                    {
                        // An opponent's discard is committed once counter passes 2, and the turn
                        // passes to the next seat in order. While the player's command menu is
                        // open, claim checking pauses.
                        if(counter > 2)
                        {
                            board.addDiscard(hands[currentPlayer].getSwapTile());
                            hands[currentPlayer].clearSwapTile();
                            Game.music.play("/sound/getcard.mid", "audio/midi", 1, true);
                            currentPlayer = (currentPlayer + 1) % 4;
                            counter = 0;
                            claimStage = 0;
                            claimOffset = 1;
                        } else if(!commandMenu.enabled[0])
                        {
                            checkClaims();
                        }
                    }
                }
            }
        }
        // Pause menu. Items are drawn right to left, so LEFT (or 8) steps to the next index and
        // RIGHT (or 2) to the previous one, wrapping between 0 and 3. FIRE resumes play, opens
        // popup 1, opens the volume panel or exits.
        if(state == 10)
        {
            if(menuBg == null)
            {
                try
                {
                    menuBg = game.sprites.loadSprite("/menu/menu_bg.png");
                    menuBg.setPosition(tableX + 64, tableY + 75);
                    menuItems = game.sprites.loadFrames("/menu/menu_game.png", 8, 1);
                }
                catch(Exception exception) { }
            }
            if(popup.visible)
            {
                popup.update();
                // When the popup has just closed, the loop waits 100 ms, clears Game.keyDown and
                // reloads money[0] from Game.playerMoney.
                if(!popup.visible)
                {
                    try
                    {
                        Thread.sleep(100L);
                    }
                    catch(Exception exception) { }
                    Game.keyDown = false;
                    money[0] = Game.playerMoney;
                }
            } else if(volumePanel == null)
            {
                switch(game.lastKey)
                {
                case LEFT:
                case KEY_NUM8:
                    if(menuIndex == 3)
                    {
                        menuIndex = 0;
                    } else
                    {
                        menuIndex++;
                    }
                    break;

                case RIGHT:
                case KEY_NUM2:
                    if(menuIndex == 0)
                    {
                        menuIndex = 3;
                    } else
                    {
                        menuIndex--;
                    }
                    break;

                case FIRE:
                case KEY_NUM5:
                    if(menuIndex == 0)
                    {
                        state = 9;
                    } else if(menuIndex == 1)
                    {
                        popup.visible = true;
                        popup.show(1);
                        Game.keyDown = false;
                    } else if(menuIndex == 2)
                    {
                        if(volumePanel == null)
                        {
                            volumePanel = game.sprites.loadSprite("/menu/volume.png");
                            volumeBar = game.sprites.loadFrames("/menu/volume_bar.png", 1, 6);
                            volumePanel.setPosition((getWidth() - volumePanel.getWidth()) / 2, (getHeight() - volumePanel.getHeight()) / 2);
                        }
                    } else if(menuIndex == 3)
                    {
                        exitGame();
                    }
                    break;

                default:
                    break;
                }
                game.lastKey = 0;
            } else if(game.lastKey != 0)
            {
                // With the volume panel open, UP or 4 lowers the volume and DOWN or 6 raises it.
                // FIRE closes the panel and hands keys back to the menu.
                switch(game.lastKey)
                {
                case UP:
                case KEY_NUM4:
                    Game.music.changeVolume(-1);
                    break;

                case DOWN:
                case KEY_NUM6:
                    Game.music.changeVolume(1);
                    break;

                case FIRE:
                case KEY_NUM5:
                    volumePanel = null;
                    volumeBar = null;
                    break;

                default:
                    break;
                }
                game.lastKey = 0;
            }
        }
        // Result caption: the pointer and frame are released, and the caption is chosen by the
        // same three cases the painter uses for its layout. After 40 frames the all-hands view
        // with results (state 13) follows.
        if(state == 11)
        {
            tilePointer = null;
            tileFrame = null;
            if(actionSprite == null)
            {
                if(wall.getRemaining() <= 0 && winner == 4)
                {
                    actionSprite = game.sprites.loadSprite("/game/action_nowim.png");
                } else if(loser == 4)
                {
                    actionSprite = game.sprites.loadSprite("/game/action_selfwin.png");
                    Game.display.vibrate(1000);
                } else
                {
                    actionSprite = game.sprites.loadFrames("/game/hu_big.png", 1, 2);
                    Game.display.vibrate(1000);
                }
            }
            if(counter == 40)
            {
                actionSprite = null;
                table = null;
                table = game.sprites.loadSprite("/game/showtile_bg.png");
                state = 13;
                counter = 0;
                game.lastKey = 0;
            } else
            {
                counter++;
            }
        }
        if(state == 12)
        {
            if(playerLabels == null)
            {
                try
                {
                    playerLabels = game.sprites.loadFrames("/game/allplayer.png", 1, 4);
                }
                catch(Exception exception) { }
            }
            // Any key leaves the all-hands view and restores the play table.
            if(game.lastKey != 0)
            {
                state = 9;
                table = null;
                loadTable();
                System.gc();
                game.lastKey = 0;
            }
        }
        if(state == 13)
        {
            if(actionSprite == null)
            {
                actionSprite = game.sprites.loadFrames("/game/hu_small.png", 1, 3);
            }
            if(playerLabels == null)
            {
                playerLabels = game.sprites.loadFrames("/game/allplayer.png", 1, 4);
            }
            // FIRE continues. A round with no winner goes straight to next-round setup. Otherwise
            // the scoring sprites load and the list starts revealing, with counter at 2, so the
            // first item appears eight frames later.
            if(game.lastKey == FIRE)
            {
                table = null;
                tableBackground = null;
                System.gc();
                Game.music.stop();
                if(winner == 4)
                {
                    state = 16;
                } else
                {
                    Game.music.play("/sound/select.mid", "audio/midi", 1, false);
                    table = game.sprites.loadSprite("/count/count_table.png");
                    fanSprite = game.sprites.loadFrames("/count/count.png", 5, 7);
                    arrowSprite = game.sprites.loadFrames("/count/count_arrow.png", 1, 2);
                    digitSprite = game.sprites.loadFrames("/count/count2.png", 29, 1);
                    state = 14;
                    counter = 2;
                }
                System.gc();
            }
            game.lastKey = 0;
        }
        if(state == 14)
        {
            // One more scoring item is revealed every ten frames. Once more than five are out, the
            // view scrolls to keep the newest five visible; with seven revealed, fanScroll is 2.
            if(counter % 10 == 0 && fansShown < fanCount)
            {
                fansShown++;
                if(fansShown > 5)
                {
                    fanScroll = fansShown - 5;
                }
            }
            // A key pressed during the reveal shows every item at once and is consumed, so the
            // same press does not also scroll or continue.
            if(fansShown < fanCount && game.lastKey != 0)
            {
                fansShown = fanCount;
                if(fansShown > 5)
                {
                    fanScroll = fansShown - 5;
                }
                game.lastKey = 0;
            }
            if(fansShown < fanCount)
            {
                counter++;
            }
            if(game.lastKey != 0)
            {
                switch(game.lastKey)
                {
                case LEFT:
                    // LEFT scrolls toward later items while fanScroll + 4 < fanCount - 1, that is
                    // up to fanCount - 5; with seven items fanScroll stops at 2.
                    if(fanScroll + 4 < fanCount - 1)
                    {
                        fanScroll++;
                    }
                    break;

                case RIGHT:
                    if(fanScroll != 0)
                    {
                        fanScroll--;
                    }
                    break;

                case FIRE:
                    state = 15;
                    panel = null;
                    panel = game.sprites.loadSprite("/count/line.png");
                    break;

                default:
                    break;
                }
                game.lastKey = 0;
            }
        }
        if(state == 15)
        {
            if(popup.visible)
            {
                popup.update();
                if(popup.confirmed)
                {
                    popup.confirmed = false;
                    exitGame();
                }
            } else if(game.lastKey != 0)
            {
                // After round 16 the match ends on the rank screen unless the dealer won. A player
                // below 100 gets the game-over popup, and otherwise the next round is set up.
                if(roundNumber >= 16 && dealer != winner)
                {
                    state = 17;
                    fanSprite = null;
                    counter = 0;
                    Game.music.stop();
                    Game.music.play("/sound/clear.mid", "audio/midi", -1, false);
                } else if(Game.playerMoney < 100)
                {
                    popup.visible = true;
                    popup.show(6);
                    popup.gameOver = true;
                    Game.keyDown = false;
                } else
                {
                    state = 16;
                }
                game.lastKey = 0;
            }
        }
        if(state == 16)
        {
            // The deal moves to the next seat, and the round number rises, when another seat won,
            // or when nobody won but tiles remain. The dealer keeps the deal and extends the
            // streak after a dealer win or an empty-wall draw. Dealer 3 losing hands the deal to
            // seat 0.
            if(winner != dealer && (winner != 4 || wall.getRemaining() > 0))
            {
                dealerStreak = 0;
                roundNumber++;
                dealer = (dealer + 1) % 4;
                currentPlayer = dealer;
            } else
            {
                dealerStreak++;
            }
            // Everything for the new round is reset before state 3 rolls the dice. Progress, money
            // and role data are saved so the second constructor can resume from this point.
            wall.shuffle();
            hands[0].reset();
            hands[1].reset();
            hands[2].reset();
            hands[3].reset();
            board.reset();
            resetRound();
            state = 3;
            commandMenu.reset();
            Game.records.saveProgress(roundNumber, dealer, dealerStreak, rating);
            Game.records.save("MoneyInfo", money);
            Game.records.save("RoleInfo", roleInfo);
        }
        if(state == 17)
        {
            actionSprite = null;
            if(levelBg == null)
            {
                levelBg = game.sprites.loadSprite("/game/level_bg.png");
                rankSprite = game.sprites.loadFrames("/game/r_num.png", 5, 1);
            }
            // Rank frame from rating: above 12 gives frame 0, 9-12 frame 1, 4-8 frame 2, -2 to 3
            // frame 3, and -3 or lower frame 4.
            if(rating > 12)
            {
                rankSprite.setFrame(0);
            } else if(rating > 8)
            {
                rankSprite.setFrame(1);
            } else if(rating > 3)
            {
                rankSprite.setFrame(2);
            } else if(rating > -3)
            {
                rankSprite.setFrame(3);
            } else
            {
                rankSprite.setFrame(4);
            }
            levelBg.setPosition((game.getWidth() - levelBg.getWidth()) / 2, (game.getHeight() - levelBg.getHeight()) / 2);
            rankSprite.setPosition(levelBg.getX() + 38, levelBg.getY() + 67);
            // Any key saves the player's money and ends the match.
            if(game.lastKey != 0)
            {
                Game.records.saveMoney(money[0]);
                exitGame();
            }
        }
    }

    /**
     * Ends the match. It drops references to every sprite, table and game object, stops the music
     * and sets Game.gameState to 2. finished makes gameLoop return after this update without
     * painting, so the fields nulled here must not be used afterwards.
     */
    private void exitGame()
    {
        table = null;
        tableBackground = null;
        panel = null;
        windPos = null;
        seatPos = null;
        handPos = null;
        discardPos = null;
        actionSprite = null;
        windWordSprite = null;
        tileTop = null;
        numberSprite = null;
        dealerMark = null;
        smallTiles = null;
        tinyTiles = null;
        handTiles = null;
        leftTile = null;
        rightTile = null;
        backTile = null;
        tileUp = null;
        tilePointer = null;
        tileFrame = null;
        menuBg = null;
        menuItems = null;
        volumePanel = null;
        volumeBar = null;
        chowOptions = null;
        kongTiles = null;
        playerLabels = null;
        fans = null;
        fanSprite = null;
        arrowSprite = null;
        digitSprite = null;
        money = null;
        moneyChange = null;
        passedClaims = null;
        claims = null;
        wall = null;
        hands = null;
        board = null;
        random = null;
        Game.music.stop();
        finished = true;
        Game.gameState = 2;
    }

    /**
     * Handles the seat at (dealer + counter / 8) mod 4. Any of its slots 8-15 holding a tile of 50
     * or more goes to the shown tiles and is refilled from the wall, and the dealer's drawn tile
     * (slot 16) is checked the same way on every pass of the slot loop. If nothing was replaced,
     * counter jumps 8 to the next seat and the check repeats. It returns once something was
     * replaced or counter reaches 248. A refill that is itself 50 or more is caught on that seat's
     * next visit.
     */
    private void replaceFlowers()
    {
        while(true)
        {
            boolean replaced = false;
            int seat = counter / 8;
            for(int pos = 15; pos >= 8; pos--)
            {
                if(hands[(dealer + seat) % 4].getTile(pos) >= 50)
                {
                    hands[(dealer + seat) % 4].addShownTileAt(pos);
                    hands[(dealer + seat) % 4].setTile(wall.drawTile((dealer + seat) % 4), pos);
                    replaced = true;
                }
                if(hands[dealer].getDrawnTile() >= 50)
                {
                    hands[dealer].addShownTileAt(16);
                    hands[dealer].setTile(wall.drawTile(dealer), 16);
                    replaced = true;
                }
            }
            if(replaced || counter >= 248)
            {
                return;
            }
            counter += 8;
        }
    }

    /**
     * Target for the selection frame: the drawn-tile slot for cursor 16, otherwise row cursor of
     * the hand column, 2 pixels up and left so the frame surrounds the tile. Cursor 5 gives y =
     * tableY + 7 + 5 × tile height - 2. It does nothing until tilePointer is loaded.
     */
    private void updateFrameTarget()
    {
        if(tilePointer != null)
        {
            if(cursor == 16)
            {
                frameTargetX = tableX + handPos[1][0] - 2;
                frameTargetY = tableY + handPos[1][1] - 2;
                return;
            }
            frameTargetX = tableX + handPos[0][0] - 2;
            frameTargetY = tableY + handPos[0][1] + cursor * handTiles.getHeight() - 2;
        }
    }

    /**
     * Snaps the frame and the pointer to the drawn-tile slot without animation; tileFrame and
     * tilePointer must already be loaded.
     */
    private void resetFrame()
    {
        tileFrame.setPosition(tableX + handPos[1][0] - 2, tableY + handPos[1][1] - 2);
        tilePointer.setPosition(tileFrame.getX() + 25, tileFrame.getY());
    }

    /**
     * Steps kongCursor through slots 0-16 with wraparound until it lands on the slot of one of the
     * five kongTiles; from slot 16 a step of +1 goes to 0. At least one of those tiles must sit in
     * the hand for the loop to stop.
     */
    private void moveKongCursor(int step)
    {
        do
        {
            if(kongCursor == 0 && step == -1)
            {
                kongCursor = 16;
            } else if(kongCursor == 16 && step == 1)
            {
                kongCursor = 0;
            } else
            {
                kongCursor = (byte)(kongCursor + step);
            }
        } while(kongCursor != hands[0].findTilePosition(kongTiles[0]) && kongCursor != hands[0].findTilePosition(kongTiles[1]) && kongCursor != hands[0].findTilePosition(kongTiles[2]) && kongCursor != hands[0].findTilePosition(kongTiles[3]) && kongCursor != hands[0].findTilePosition(kongTiles[4]));
    }

    /**
     * Steps chowIndex through 0-2 with wraparound, skipping options whose first slot is -1;
     * starting from -1 with step 1, it tests option 0 first. At least one option must be available
     * for the loop to stop.
     */
    private void moveChowCursor(int step)
    {
        do
        {
            if(chowIndex == 0 && step == -1)
            {
                chowIndex = 2;
            } else if(chowIndex == 2 && step == 1)
            {
                chowIndex = 0;
            } else
            {
                chowIndex += step;
            }
        } while(chowOptions[chowIndex][0] == -1);
    }

    /**
     * Runs the claim animation one step per call, 15 calls in all. Call 0 plays
     * action_<action>.mid, shows the claimant's and the discarder's bubbles, and places the sprite
     * at the seat. Calls 1-12 only count, call 13 moves the sprite off screen, and call 14 resets
     * actionFrame, clears actionShowing and stops the music. Callers pass 0 for pung, 1 for chow
     * and 2 for kong, which selects both the sprite frame and the sound.
     */
    private void playAction(int seat, int action)
    {
        if(actionFrame == 0)
        {
            Game.music.play((new StringBuffer()).append("/sound/action_").append(action).append(".mid").toString(), "audio/midi", 1, true);
            if(seat > 0)
            {
                bubbles.showBubble(seat - 1, 2);
            }
            // discarderBubble is -1 when the player discarded, so seat 0 never gets a bubble here.
            if(discarderBubble >= 0)
            {
                bubbles.showBubble(discarderBubble, 3);
                discarderBubble = -1;
            }
        }
        actionSprite.setFrame(action);
        if(actionFrame == 0)
        {
            actionSprite.setPosition(seatPos[seat][0], seatPos[seat][1]);
            actionFrame++;
            return;
        }
        if(actionFrame < 5)
        {
            actionFrame++;
            return;
        }
        if(actionFrame < 13)
        {
            actionFrame++;
            return;
        }
        if(actionFrame < 14)
        {
            actionSprite.setPosition(-100, -100);
            actionFrame++;
            return;
        }
        actionFrame = 0;
        actionShowing = false;
        Game.music.stop();
    }

    /**
     * Draws for currentPlayer, setting aside tiles above 49 (and raising fans[23]) until a lower
     * one arrives; if the wall runs out on such a tile, the round ends. For the player it then
     * puts the cursor on the drawn slot and opens the kong and win options when findKongTiles or
     * checkWin allow them. Win is checked last, so it ends up selected when both apply.
     */
    private void drawNext()
    {
        hands[currentPlayer].setDrawnTile(wall.drawTile(currentPlayer));
        {
            while(hands[currentPlayer].getDrawnTile() > 49 && wall.getRemaining() > 0)
            {
                hands[currentPlayer].addShownTile(hands[currentPlayer].getDrawnTile());
                hands[currentPlayer].setDrawnTile(wall.drawTile(currentPlayer));
                fans[23] = true;
            }
            if(hands[currentPlayer].getDrawnTile() > 49 && wall.getRemaining() <= 0)
            {
                state = 11;
                Game.music.stop();
                actionSprite = null;
            }
            if(currentPlayer == 0)
            {
                cursor = 16;
                updateFrameTarget();
                kongTiles = hands[0].findKongTiles(hands[0].getDrawnTile());
                if(kongTiles[0] != -1)
                {
                    commandMenu.enableOption(4, true);
                    kongCursor = hands[0].findTilePosition(kongTiles[0]);
                    commandMenu.selected = 4;
                }
                if(hands[0].checkWin(hands[0].getDrawnTile()))
                {
                    commandMenu.enableOption(3, true);
                    commandMenu.selected = 3;
                }
            }
        }
    }

    /**
     * Moves cursor one slot, wrapping between 0 and 16, and skips slots whose tile value is above
     * 60 or whose display index is negative. At least one selectable slot is needed for the loop
     * to stop.
     */
    private void moveCursor(int step)
    {
        do
        {
            if(step == -1)
            {
                if(cursor == 0)
                {
                    cursor = 16;
                } else
                {
                    cursor--;
                }
            } else if(step == 1)
            {
                if(cursor == 16)
                {
                    cursor = 0;
                } else
                {
                    cursor++;
                }
            }
        } while(hands[0].getTile(cursor) > 60 || hands[0].getTileIndex(cursor) < 0);
    }

    // stages: 1 win, 2 kong, 3 pung, 4 chow, 5 resolve the collected claims
    private void checkClaims()
    {
        // Runs once per frame while a discard is pending. Stages 1-3 test one seat per call,
        // moving by claimOffset from the seat after the discarder, and each hit is stored in
        // claims as stage × 10 + offset; seat 0 winning on seat 2's discard gives 12. A kong or
        // pung hit jumps straight to stage 4. When the seat tested is the player's, matching
        // options are switched on in commandMenu rather than carried out. Stage 5 resolves the
        // claims in order, and after an empty entry stage 6 only counts frames.
        if(claimStage == 1)
        {
            discarderBubble = currentPlayer - 1;
            if(claimOffset == 0)
            {
                claimOffset++;
            }
            if(hands[(currentPlayer + claimOffset) % 4].checkWin(hands[currentPlayer].getSwapTile()))
            {
                if((currentPlayer + claimOffset) % 4 == 0)
                {
                    // A win the player already passed on for this discard is skipped.
                    if(passedClaims[1] == 1)
                    {
                        claimOffset++;
                    } else
                    {
                        commandMenu.enableOption(3, false);
                        commandMenu.selected = 3;
                        claims[claimCount] = claimStage * 10 + claimOffset;
                        claimCount++;
                        claimOffset++;
                    }
                } else
                {
                    claims[claimCount] = claimStage * 10 + claimOffset;
                    claimCount++;
                    claimOffset++;
                }
            } else
            {
                claimOffset++;
            }
            // After offset 3, the seat just before the discarder, the stage is complete.
            if(claimOffset == 4)
            {
                claimStage++;
                claimOffset = 1;
                return;
            }
        } else if(claimStage == 2)
        {
            // Stage 2 tests the player with hasTripleInHand and, on a hit, opens both the kong and
            // the pung option; opponents are tested with hasTripleInSuit. The first hit ends the
            // search and goes to stage 4.
            if((currentPlayer + claimOffset) % 4 == 0)
            {
                if(hands[0].hasTripleInHand(hands[currentPlayer].getSwapTile()))
                {
                    claims[claimCount] = claimStage * 10 + claimOffset;
                    claimCount++;
                    commandMenu.enableOption(4, false);
                    commandMenu.enableOption(2, false);
                    commandMenu.selected = 4;
                    claimOffset = 1;
                    claimStage = 4;
                } else
                {
                    claimOffset++;
                }
            } else if(hands[(currentPlayer + claimOffset) % 4].hasTripleInSuit(hands[currentPlayer].getSwapTile()))
            {
                claims[claimCount] = claimStage * 10 + claimOffset;
                claimCount++;
                claimStage = 4;
                claimOffset = 1;
            } else
            {
                claimOffset++;
            }
            if(claimOffset == 4)
            {
                claimStage++;
                claimOffset = 1;
                return;
            }
        } else if(claimStage == 3)
        {
            if((currentPlayer + claimOffset) % 4 == 0)
            {
                // Stage 3 skips the player when this tile's pung was already declined.
                if(hands[currentPlayer].getSwapTile() != passedClaims[0])
                {
                    if(hands[0].hasAdjacentPair(hands[currentPlayer].getSwapTile()))
                    {
                        claims[claimCount] = claimStage * 10 + claimOffset;
                        claimCount++;
                        commandMenu.enableOption(2, false);
                        commandMenu.selected = 2;
                        claimStage = 4;
                        claimOffset = 1;
                    } else
                    {
                        claimOffset++;
                    }
                } else
                {
                    claimOffset++;
                }
            } else if(hands[(currentPlayer + claimOffset) % 4].canFormPair(hands[currentPlayer].getSwapTile()))
            {
                claims[claimCount] = claimStage * 10 + claimOffset;
                claimCount++;
                claimStage = 4;
                claimOffset = 1;
            } else
            {
                claimOffset++;
            }
            if(claimOffset == 4)
            {
                claimStage++;
                claimOffset = 1;
                return;
            }
        } else if(claimStage == 4)
        {
            // Chow is tested only for tiles below 40 and only for the seat right after the
            // discarder, because claimOffset is always 1 on arrival here. For the player it opens
            // option 1; for an opponent, chowChoice keeps what chooseBestMeld returned. The stage
            // then moves to 5 with claimOffset indexing claims from 0, and if anything was claimed
            // the first animation is prepared.
            if(hands[currentPlayer].getSwapTile() < 40)
            {
                if((currentPlayer + claimOffset) % 4 == 0)
                {
                    if(hands[0].findChowStart(hands[currentPlayer].getSwapTile()) != -1)
                    {
                        claims[claimCount] = claimStage * 10 + claimOffset;
                        claimCount++;
                        commandMenu.enableOption(1, false);
                        commandMenu.selected = 1;
                    }
                } else
                {
                    chowChoice = hands[currentPlayer + claimOffset].chooseBestMeld(hands[currentPlayer].getSwapTile());
                    if(chowChoice != 0)
                    {
                        claims[claimCount] = claimStage * 10 + claimOffset;
                        claimCount++;
                    }
                }
            }
            claimStage = 5;
            claimOffset = 0;
            if(claims[0] != 0)
            {
                actionShowing = true;
                actionSprite.setPosition(-100, -100);
                return;
            }
        } else
        {
            if(claimStage == 5)
            {
                // Stage 5 handles claims[claimOffset]. For the player's claims it opens the menu
                // (enabled[0]) and waits; a choice that gives way advances claimOffset. An
                // opponent's claim is carried out directly: a win ends the round at once, while a
                // kong, pung or chow first runs playAction over several frames with claimStage
                // staying at 5.
                int offset = claims[claimOffset] % 10;
                if(claims[claimOffset] / 10 == 1)
                {
                    if((currentPlayer + offset) % 4 == 0)
                    {
                        commandMenu.enabled[0] = true;
                    } else
                    {
                        actionSprite = null;
                        commandMenu.reset();
                        loser = currentPlayer;
                        winner = (currentPlayer + claims[claimOffset] % 10) % 4;
                        hands[winner].setDrawnTile(hands[loser].getSwapTile());
                        settle();
                        state = 11;
                        Game.music.stop();
                        actionSprite = null;
                        // Bubble slots are the seat minus one, so the player (seat 0) gets none.
                        if(loser < 4)
                        {
                            if(loser > 0)
                            {
                                bubbles.showBubble(loser - 1, 3);
                            }
                            bubbles.showBubble(winner - 1, 5);
                        } else
                        {
                            for(int seat = 0; seat < 3; seat++)
                            {
                                if(seat + 1 == winner)
                                {
                                    bubbles.showBubble(seat, 4);
                                } else
                                {
                                    bubbles.showBubble(seat, 3);
                                }
                            }
                        }
                    }
                }
                if(claims[claimOffset] / 10 == 2 || claims[claimOffset] / 10 == 3)
                {
                    // If the player has already passed, both options are off and the claim is
                    // skipped.
                    if((currentPlayer + offset) % 4 == 0)
                    {
                        if(!commandMenu.enabled[2] && !commandMenu.enabled[4])
                        {
                            claimOffset++;
                        } else
                        {
                            commandMenu.enabled[0] = true;
                        }
                    } else
                    {
                        commandMenu.reset();
                        if(claims[claimOffset] / 10 == 2)
                        {
                            if(actionShowing)
                            {
                                playAction((currentPlayer + offset) % 4, 2);
                            } else
                            {
                                // The claimant melds the discard, a replacement is reserved and
                                // drawn through drawNext, and the turn passes to the claimant.
                                // Clearing the discarder's swap slot ends claim checking for this
                                // discard.
                                Board.consume(hands[currentPlayer].getSwapTile(), 4);
                                hands[(currentPlayer + offset) % 4].declareKong(hands[currentPlayer].getSwapTile());
                                wall.reserveReplacement();
                                hands[currentPlayer].clearSwapTile();
                                hands[currentPlayer].sortHand();
                                currentPlayer = (currentPlayer + offset) % 4;
                                drawNext();
                            }
                        } else if(actionShowing)
                        {
                            playAction((currentPlayer + offset) % 4, 0);
                        } else
                        {
                            // The discard joins the claimant's pung and the turn moves to the
                            // claimant. Clearing the discarder's swap slot stops further claim
                            // checking.
                            Board.consume(hands[currentPlayer].getSwapTile(), 3);
                            hands[(currentPlayer + offset) % 4].declarePung(hands[currentPlayer].getSwapTile());
                            hands[currentPlayer].clearSwapTile();
                            hands[currentPlayer].sortHand();
                            currentPlayer = (currentPlayer + offset) % 4;
                        }
                    }
                }
                if(claims[claimOffset] / 10 == 4)
                {
                    if((currentPlayer + offset) % 4 == 0)
                    {
                        if(commandMenu.enabled[1])
                        {
                            commandMenu.enabled[0] = true;
                        } else
                        {
                            claimOffset++;
                        }
                    } else
                    {
                        if(actionShowing)
                        {
                            playAction((currentPlayer + offset) % 4, 1);
                        } else
                        {
                            // chowChoice from stage 4 selects the shape, and findNeighborPositions
                            // returns the two hand slots used with the discard.
                            Board.consumeChow(hands[currentPlayer].getSwapTile(), chowChoice);
                            int[] positions = hands[(currentPlayer + offset) % 4].findNeighborPositions(hands[currentPlayer].getSwapTile(), chowChoice);
                            hands[(currentPlayer + offset) % 4].declareChow(hands[currentPlayer].getSwapTile(), positions[0], positions[1]);
                            hands[currentPlayer].clearSwapTile();
                            hands[currentPlayer].sortHand();
                            currentPlayer = (currentPlayer + offset) % 4;
                        }
                        commandMenu.reset();
                    }
                }
                // An empty entry ends resolution; stage 6 then only advances counter, so the
                // discard can be committed.
                if(claims[claimOffset] == 0)
                {
                    claimStage = 6;
                }
                return;
            }
            counter++;
        }
    }

    /**
     * Scores a finished hand for winner against loser (4 for a self-draw) and moves money.
     * fans[23] is saved before evaluateFans replaces the flags and restored afterwards. Flags
     * added here depend on the table: dealer streak, dealer involvement, self-draw, number of
     * discards so far, empty wall, eight shown tiles, and pungs matching the round wind or a seat
     * computed from the dice. Money and rating are updated last, and money[0] is saved
     * immediately.
     */
    private void settle()
    {
        boolean lastTile = fans[23];
        fans = hands[winner].evaluateFans(hands[winner].getDrawnTile());
        fans[23] = lastTile;
        // A discard win by a non-dealer, off a non-dealer's discard, breaks the dealer streak. A
        // dealer win, a self-draw or the dealer paying keeps it, and fan 20 is set while it is
        // above zero.
        if(winner != dealer && loser != 4 && loser != dealer)
        {
            dealerStreak = 0;
        }
        if(dealerStreak > 0)
        {
            fans[20] = true;
        } else
        {
            dealerStreak = 0;
        }
        if(dealer == winner || loser == dealer || loser == 4)
        {
            fans[19] = true;
        }
        if(loser == 4)
        {
            fans[21] = true;
        }
        if(fans[21] && fans[22])
        {
            fans[26] = true;
        }
        // No discards yet sets fan 0. One to three discards set fan 1 on a self-draw and fan 3 on
        // a discard win.
        if(board.getHistoryCount() == 0)
        {
            fans[0] = true;
        } else if(board.getHistoryCount() < 4)
        {
            if(fans[21])
            {
                fans[1] = true;
            } else
            {
                fans[3] = true;
            }
        }
        if(wall.getRemaining() <= 0 && loser == 4)
        {
            fans[24] = true;
        }
        // Eight shown tiles set fan 9 when the winner is the seat whose turn it is, and fan 10
        // otherwise.
        if(hands[winner].getShownCount() == 8)
        {
            if(winner == currentPlayer)
            {
                fans[9] = true;
            } else
            {
                fans[10] = true;
            }
        }
        if(hands[winner].hasPungOf(40 + roundWind))
        {
            fans[30] = true;
        }
        // Seat value for fan 31: with dealer 1, dice sum 8 and winner 2, (9 mod 4) - 2 = -1, so
        // seat 1 is checked.
        fans[31] = hands[winner].hasHonorPungOf(Math.abs((dealer + dice.getSum()) % 4 - winner));
        fanCount = 0;
        fanScroll = 0;
        // fanCount drives the reveal in state 14. totalFan adds fanPoints for each set flag, and
        // zeroing it at fan 0 discards the previous round's total.
        for(int fan = 0; fan < 32; fan++)
        {
            if(fans[fan])
            {
                fanCount++;
            }
        }
        for(int fan = 0; fan < 32; fan++)
        {
            if(fan == 0)
            {
                totalFan = 0;
            }
            if(fans[fan])
            {
                totalFan += fanPoints(fan);
            }
        }
        for(byte seat = 0; seat < 4; seat++)
        {
            moneyChange[seat] = 0;
        }
        // Rating: an opponent's self-draw costs 1, paying for a discard costs 2, a player
        // self-draw earns 3 and a player discard win earns 1; other outcomes leave it unchanged.
        if(loser == 4 && winner != 0)
        {
            rating--;
        } else if(loser == 0)
        {
            rating -= 2;
        } else if(loser == 4 && winner == 0)
        {
            rating += 3;
        } else if(winner == 0)
        {
            rating++;
        }
        // Dealer self-draw: each of the three other seats pays 100 + 50 per point, and the winner
        // collects 300 + 150 per point, which balances. At 4 points that is -300 each and +900.
        if(loser == 4)
        {
            if(winner == dealer)
            {
                for(byte seat = 0; seat < 4; seat++)
                {
                    if(seat == winner)
                    {
                        moneyChange[seat] = 300 + totalFan * 3 * 50;
                        money[seat] += moneyChange[seat];
                    } else
                    {
                        moneyChange[seat] = -1 * (100 + totalFan * 50);
                        money[seat] += moneyChange[seat];
                    }
                }
            } else
            {
                // Self-draw by another seat, with k = 2 × dealerStreak + 1: each non-winner pays
                // 100 + 50 × (points - k), the dealer pays k × 50 more, and the winner gets 300 +
                // 50 × (3 × points - 2k). At 5 points with streak 0 (k = 1) that is -300, -300,
                // -350 and +950.
                for(byte seat = 0; seat < 4; seat++)
                {
                    if(seat == winner)
                    {
                        moneyChange[seat] = 300 + (totalFan * 3 - ((dealerStreak << 1) + 1 << 1)) * 50;
                    } else
                    {
                        moneyChange[seat] = -1 * (100 + (totalFan - ((dealerStreak << 1) + 1)) * 50);
                        if(seat == dealer)
                        {
                            moneyChange[seat] -= ((dealerStreak << 1) + 1) * 50;
                        }
                    }
                    money[seat] += moneyChange[seat];
                }
            }
        } else
        {
            // Discard win: only the winner and the loser change, each by 100 + 50 per point, in
            // opposite directions.
            for(byte seat = 0; seat < 4; seat++)
            {
                if(seat == winner)
                {
                    moneyChange[seat] = 100 + totalFan * 50;
                    money[seat] += moneyChange[seat];
                } else if(seat == loser)
                {
                    moneyChange[seat] = -1 * (100 + totalFan * 50);
                    money[seat] += moneyChange[seat];
                }
            }
        }
        // The player's money goes back to Game and is saved at once, before the result screens
        // appear.
        Game.playerMoney = money[0];
        Game.records.saveMoney(money[0]);
    }

    /**
     * Only selects frame 27 + wind on smallTiles for wind 0-3; the caller positions and paints it.
     * Any other value leaves the previous frame in place.
     */
    private void drawWindIndicator(int wind)
    {
        if(wind == 0)
        {
            smallTiles.setFrame(27);
            return;
        }
        if(wind == 1)
        {
            smallTiles.setFrame(28);
            return;
        }
        if(wind == 2)
        {
            smallTiles.setFrame(29);
            return;
        }
        if(wind == 3)
        {
            smallTiles.setFrame(30);
        }
    }

    /**
     * Draws slots 0-15 of one seat's hand in that seat's column. Slots with a display index 0-59
     * are in-hand tiles: face up for the player and in state 13, and tileTop otherwise. Other
     * slots are drawn only from state 9 on: values ending in 4 show tileTop and the rest their
     * small face. For values ending in 4 or 3, the second of every three such slots adds a copy 8
     * pixels to the right; for values ending in 4 that copy is a face for the player and tileTop
     * for opponents.
     */
    private void drawHand(int seat)
    {
        for(int pos = 0; pos < 16; pos++)
        {
            if(hands[seat].getTileIndex(pos) < 60 && hands[seat].getTileIndex(pos) >= 0)
            {
                if(seat != 0 && state != 13)
                {
                    tileTop.setPosition(tableX + handPos[0][0] + seat * columnWidth, tableY + handPos[0][1] + tileTop.getHeight() * pos);
                    tileTop.paint(graphics);
                } else
                {
                    handTiles.setFrame(hands[seat].getTileIndex(pos));
                    handTiles.setPosition(tableX + handPos[0][0] + seat * columnWidth, tableY + handPos[0][1] + handTiles.getHeight() * pos);
                    handTiles.paint(graphics);
                }
            } else if(state >= 9)
            {
                if(Math.abs(hands[seat].getTile(pos)) % 10 == 4)
                {
                    tileTop.setPosition(tableX + handPos[0][0] + seat * columnWidth, tableY + handPos[0][1] + tileTop.getHeight() * pos);
                    tileTop.paint(graphics);
                    if(meldStep == 1)
                    {
                        if(seat == 0)
                        {
                            smallTiles.setFrame(hands[seat].getMeldTileIndex(pos));
                            smallTiles.setPosition(tableX + handPos[0][0] + 8 + seat * columnWidth, tableY + handPos[0][1] + smallTiles.getHeight() * pos);
                            smallTiles.paint(graphics);
                        } else
                        {
                            tileTop.setPosition(tableX + handPos[0][0] + 8 + seat * columnWidth, tableY + handPos[0][1] + tileTop.getHeight() * pos);
                            tileTop.paint(graphics);
                        }
                    }
                    meldStep++;
                    if(meldStep == 3)
                    {
                        meldStep = 0;
                    }
                } else
                {
                    smallTiles.setFrame(hands[seat].getMeldTileIndex(pos));
                    smallTiles.setPosition(tableX + handPos[0][0] + seat * columnWidth, tableY + handPos[0][1] + smallTiles.getHeight() * pos);
                    smallTiles.paint(graphics);
                    if(Math.abs(hands[seat].getTile(pos)) % 10 == 3)
                    {
                        if(meldStep == 1)
                        {
                            smallTiles.setPosition(tableX + handPos[0][0] + 8 + seat * columnWidth, tableY + handPos[0][1] + smallTiles.getHeight() * pos);
                            smallTiles.paint(graphics);
                        }
                        meldStep++;
                        if(meldStep == 3)
                        {
                            meldStep = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Places tileFrame around a hand slot without animation, for kong and chow highlighting; slot
     * 16 is the drawn-tile spot. Row spacing uses tileUp's height, so tileUp must be loaded, which
     * happens during state 6. Slot 3 gives y = tableY + 5 + 3 × tile height - 1.
     */
    private void placeFrameAt(int pos)
    {
        if(pos == 16)
        {
            tileFrame.setPosition(tableX + handPos[1][0] - 2, tableY + handPos[1][1] - 1);
            return;
        }
        tileFrame.setPosition(tableX + handPos[1][0] - 2, tableY + handPos[1][0] + pos * tileUp.getHeight() - 1);
    }

    /**
     * Points for a scoring flag by index range: 0 gives 24, 1-2 give 16, 3-10 give 8, 11 gives 5,
     * 12-14 give 4, 15-18 give 2, and 19 and above give 1. The exception is 20, worth twice
     * dealerStreak (6 for a streak of 3).
     */
    private int fanPoints(int fan)
    {
        int value = fan != 0 ? fan >= 3 ? fan >= 11 ? fan >= 12 ? fan >= 15 ? fan >= 19 ? 1 : 2 : 4 : 5 : 8 : 16 : 24;
        if(fan == 20)
        {
            value = (short)(dealerStreak << 1);
        }
        return value;
    }

    /**
     * Writes value's digits from the bottom up in a column: units at y 250, each higher digit 15
     * pixels above, at x 45 + column × 52 - line × 20. Digit frames 0-8 mean 1-9 and frame 9 means
     * 0. No sign is drawn: each digit uses the absolute value, and value / 10 keeps the sign only
     * until it reaches 0. -1250 draws frames 9, 4, 1, 0 going up, and 0 draws a single 0.
     */
    private void drawNumber(int column, int row, int line, int value)
    {
        do
        {
            int digit = Math.abs(value) % 10;
            int rest = value / 10;
            if(digit == 0)
            {
                digitSprite.setFrame(9);
            } else
            {
                digitSprite.setFrame(digit - 1);
            }
            digitSprite.setPosition(tableX + 45 + column * 52 - line * 20, tableY + 250 - row * 15);
            digitSprite.paint(graphics);
            if(rest == 0)
            {
                return;
            }
            value = rest;
            row++;
        } while(true);
    }

}
