/*
 * Runs the title menu as a blocking loop: each tick, update reads game.lastKey and advances a
 * state number, then the current screen is painted and flushed, then the thread sleeps for
 * delayMs. The states are 1 main menu, 2 options menu, 20 volume over the options menu, 21 info
 * panel, 22 scrolling credits and 23 a yes/no prompt, while 10, 11, 14 and 25 are exits. Most menu
 * changes go through nextState: slideOut closes blinds over 13 ticks, then state takes nextState
 * and slideIn opens them again. Each exit calls release, which ends the loop.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

import main.Game;
import main.Midlet;

public final class TitleScreen extends GameCanvas {
    private Game game;
    private Graphics graphics;
    private boolean finished;
    private int delayMs;
    private boolean slideIn;
    private boolean slideOut;
    private Sprite countTable;
    private Sprite menuBackground;
    private Sprite[] menuItems;
    private int selectedItem;
    private Sprite volumeSprite;
    private Sprite volumeBar;
    private PopupMenu dialog;
    private Sprite moreGame;
    private Sprite yesNo;
    private boolean yesNoChoice;
    private Sprite gameInfo;
    private boolean soundOn;
    private int slideOffset;
    private int state;
    private int nextState;
    private int creditsX;
    private Sprite credits1;
    private Sprite credits2;
    private int originX;
    private int originY;
    private int screenHeight;

    public TitleScreen(Game game) {
        super(false);
        this.game = game;
        graphics = game.graphics;
        setFullScreenMode(true);
    }

    public final void run() {
        delayMs = 30;
        state = 0;
        slideOffset = 0;
        selectedItem = 0;
        originX = Game.screenX;
        originY = Game.screenY;
        screenHeight = Game.screenHeight;
        // Read once here; when sound is off, main-menu item 1 is skipped during navigation.
        soundOn = Game.music.isSoundOn();

        // 標題背景
        countTable = game.sprites.loadSprite("/count/count_table.png");
        countTable.setPosition(originX, originY);

        // 選單
        menuBackground = game.sprites.loadSprite("/menu/menu_bg.png");
        // Centred on the table: for example, a 240 px table and a 200 px background put it at
        // originX + 20.
        menuBackground.setPosition(originX + (countTable.getWidth() - menuBackground.getWidth()) / 2, originY + (countTable.getHeight() - menuBackground.getHeight()) / 2);
        menuItems = new Sprite[2];
        menuItems[0] = game.sprites.loadFrames("/titlemenu/menu_main1.png", 10, 1);
        // The reversed sequence means setFrame(i) shows raw frame 9-i, so item i uses raw frame
        // 9-i normally and raw frame 4-i when selected (sequence index i+5).
        menuItems[0].setFrameSequence(new int[] {9, 8, 7, 6, 5, 4, 3, 2, 1, 0});
        menuItems[1] = game.sprites.loadFrames("/titlemenu/menu_main2.png", 10, 1);
        menuItems[1].setFrameSequence(new int[] {9, 8, 7, 6, 5, 4, 3, 2, 1, 0});
        dialog = new PopupMenu(game);

        // 音量設定
        volumeSprite = game.sprites.loadSprite("/menu/volume.png");
        volumeSprite.setPosition(originX + (countTable.getWidth() - volumeSprite.getWidth()) / 2, originY + (countTable.getHeight() - volumeSprite.getHeight()) / 2);
        volumeBar = game.sprites.loadFrames("/menu/volume_bar.png", 1, 6);

        // 說明
        gameInfo = game.sprites.loadSprite("/titlemenu/game_info_1.png");
        gameInfo.setPosition(originX + (countTable.getWidth() - gameInfo.getWidth()) / 2, originY + (countTable.getHeight() - gameInfo.getHeight()) / 2);

        credits1 = game.sprites.loadSprite("/titlemenu/end1.png");
        // Credits start one image width left of originX, fully outside the table, with credits2
        // placed further left behind credits1.
        creditsX = originX - credits1.getWidth();
        credits1.setPosition(creditsX, originY + (countTable.getHeight() - credits1.getHeight()) / 2);
        credits2 = game.sprites.loadSprite("/titlemenu/end2.png");
        credits2.setPosition(credits1.getX() - credits2.getWidth(), credits1.getY());

        // 更多遊戲
        moreGame = game.sprites.loadSprite("/titlemenu/moregame.png");
        yesNo = game.sprites.loadFrames("/titlemenu/yesno.png", 2, 2);
        // Centred horizontally on the table plus 15 px, but centred vertically on screenHeight
        // rather than on the table height.
        moreGame.setPosition(originX + (countTable.getWidth() - moreGame.getWidth()) / 2 + 15, originY + (screenHeight - moreGame.getHeight()) / 2);

        Game.music.play("/sound/title.mid", "audio/midi", -1, true);

        while (!finished) {
            update();

            // release nulls countTable, so after an exit the final pass draws nothing and the loop
            // ends.
            if (countTable != null) {
                countTable.paint(graphics);
                if (state == 21) {
                    gameInfo.paint(graphics);
                } else if (state == 22) {
                    credits1.setPosition(creditsX, credits1.getY());
                    credits1.paint(graphics);
                    credits2.setPosition(credits1.getX() - credits2.getWidth(), credits1.getY());
                    credits2.paint(graphics);
                } else if (state == 23) {
                    moreGame.paint(graphics);
                    // The two buttons use frames 0 and 3 when yesNoChoice is true, and frames 2
                    // and 1 when it is false.
                    if (yesNoChoice) {
                        yesNo.setFrame(0);
                    } else {
                        yesNo.setFrame(2);
                    }

                    yesNo.setPosition(moreGame.getX() - 30, moreGame.getY() + 52);
                    yesNo.paint(graphics);
                    if (yesNoChoice) {
                        yesNo.setFrame(3);
                    } else {
                        yesNo.setFrame(1);
                    }

                    yesNo.setPosition(moreGame.getX() - 30, moreGame.getY() + 16);
                    yesNo.paint(graphics);
                } else {
                    menuBackground.paint(graphics);
                }

                // 繪製主選單
                int i;
                // Menu items show in states 1, 2 and 20; the volume panel sits over the options
                // menu, so state 20 uses strip 1, while states 1 and 2 use state-1.
                if (state == 1 || state == 2 || state == 20) {
                    int subMenuIndex;
                    if (state == 20) {
                        subMenuIndex = 1;
                    } else {
                        subMenuIndex = state - 1;
                    }

                    for (i = 0; i < 5; ++i) {
                        if (i == selectedItem) {
                            menuItems[subMenuIndex].setFrame(i + 5);
                        } else {
                            menuItems[subMenuIndex].setFrame(i);
                        }

                        // Items run right to left from menuBackground.x + 92, spaced one frame
                        // width plus 2 px apart: with 20 px frames the x offsets are 92, 70, 48,
                        // 26 and 4.
                        menuItems[subMenuIndex].setPosition(menuBackground.getX() + 92 - i * (menuItems[0].getWidth() + 2), menuBackground.getY() + 41);
                        menuItems[subMenuIndex].paint(graphics);
                    }
                }

                // 音量
                if (state == 20) {
                    volumeSprite.paint(graphics);

                    // Draws volume+1 bars stacked downward from 40 px below the panel top; for
                    // example, volume 2 draws bar frames 0, 1 and 2.
                    for (i = 0; i <= Game.music.volume; ++i) {
                        volumeBar.setFrame(i);
                        volumeBar.setPosition(volumeSprite.getX() + 4, volumeSprite.getY() + 40 + i * volumeBar.getHeight());
                        volumeBar.paint(graphics);
                    }
                }

                dialog.paint();
                // Painted last so the closing strips cover both the menus and the dialog; their
                // width grows as slideOffset goes from 0 to 12.
                if (slideOut) {
                    graphics.setColor(0, 0, 0);

                    for (i = 0; i < 11; ++i) {
                        graphics.fillRect(i * game.getWidth() / 10, 0, game.getWidth() / 10 * slideOffset / 10 + 1, game.getHeight());
                    }
                }

                if (slideIn) {
                    graphics.setColor(0, 0, 0);

                    for (i = 0; i < 11; ++i) {
                        if (i % 2 == 0) {
                            graphics.fillRect(i * game.getWidth() / 10, slideOffset, game.getWidth() / 10 + 1, game.getHeight());
                        } else {
                            graphics.fillRect(i * game.getWidth() / 10, -slideOffset, game.getWidth() / 10 + 1, game.getHeight());
                        }
                    }
                }

                game.flushGraphics();
            }

            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Advances the transitions, runs the exit states, then handles at most one key per tick;
     * lastKey is cleared after use so a press acts only once.
     */
    private void update() {
        // 選單進場
        if (slideIn) {
            // slideIn steps 15 px per tick and ends once slideOffset exceeds the height: that is
            // 22 steps for 320 px (reaching 330).
            if (slideOffset > game.getHeight()) {
                slideIn = false;
                slideOffset = 0;
            } else {
                slideOffset += 15;
            }
        }

        // 選單退場
        if (slideOut) {
            // slideOut counts slideOffset from 0 to 12; on the next tick it moves to nextState and
            // starts slideIn within the same call, so the exit states below run right away.
            if (slideOffset > 11) {
                state = nextState;
                slideIn = true;
                slideOut = false;
                slideOffset = 0;
            } else {
                slideOffset++;
            }
        }

        // State 0 occurs only on the first tick: it opens the blinds onto the main menu.
        if (state == 0) {
            slideIn = true;
            state = 1;
            slideOffset = 0;
        }

        // 點選開始遊戲
        if (state == 10) {
            // Exits: states 10 and 11 set Game.gameState to 3 or 5 and release; state 14 releases
            // and then quits the MIDlet.
            Game.gameState = 3;
            release();
        }
        if (state == 11) {
            Game.gameState = 5;
            release();
        }
        if (state == 14) {
            release();
            Midlet.instance.quit();
        }

        if (state == 22) {
            // credits2's x was set by the previous paint. The pair scrolls 2 px per tick until
            // credits2 reaches the table's right edge, then the screen slides back to options.
            if (credits2.getX() < originX + countTable.getWidth()) {
                creditsX += 2;
            } else {
                creditsX = originX - credits1.getWidth();
                nextState = 2;
                slideOut = true;
            }
        }

        // 開啟更多遊戲網頁
        if (state == 25) {
            try {
                Midlet.instance.platformRequest("http://moregames.example/");
                release();
                Midlet.instance.quit();
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the state returns to options instead of quitting.
                state = 2;
            }
        }

        if (dialog.visible) {
            // While the dialog is open it is updated and lastKey is discarded, so keys have no
            // effect on the menu.
            dialog.update();
            game.lastKey = 0;
        } else {
            if (game.lastKey != 0) {
                // Items are drawn right to left, so RIGHT lowers the index; RIGHT wraps 0 to 4 and
                // LEFT wraps 4 to 0.
                if (game.lastKey == RIGHT) {
                    if (state == 1 || state == 2) {
                        if (selectedItem > 0) {
                            selectedItem--;
                            // With sound off, item 1 is skipped: RIGHT from 2 lands on 0, and LEFT
                            // from 0 lands on 2.
                            if (!soundOn && selectedItem == 1 && state == 1) {
                                selectedItem--;
                            }
                        } else {
                            selectedItem = 4;
                        }
                    }
                } else if (game.lastKey == LEFT) {
                    if (state == 1 || state == 2) {
                        if (selectedItem < 4) {
                            selectedItem++;
                            if (!soundOn && selectedItem == 1 && state == 1) {
                                selectedItem++;
                            }
                        } else {
                            selectedItem = 0;
                        }
                    }
                } else if (game.lastKey == UP) {
                    if (state == 20) {
                        // UP lowers the volume and DOWN raises it; on the yes/no screen, both keys
                        // flip the choice.
                        Game.music.changeVolume(-1);
                    } else if (state == 23) {
                        yesNoChoice = !yesNoChoice;
                    }
                } else if (game.lastKey == DOWN) {
                    if (state == 20) {
                        Game.music.changeVolume(1);
                    } else if (state == 23) {
                        yesNoChoice = !yesNoChoice;
                    }
                } else if (game.lastKey == FIRE && !slideOut) {
                    if (state == 1) {
                        switch (selectedItem) {
                            case 0:
                            case 1:
                                // Requires more than 100: with exactly 100 the item opens dialog 6
                                // and no slide starts.
                                if (Game.playerMoney > 100) {
                                    nextState = 10 + selectedItem;
                                    slideOut = true;
                                } else {
                                    nextState = 12;
                                    dialog.show(6);
                                    dialog.visible = true;
                                    PopupMenu.confirmed = false;
                                }
                                break;
                            case 2:
                                // nextState 12 is stored but no slide starts here; while the
                                // dialog is visible, the menu discards keys.
                                nextState = 12;
                                dialog.show(1);
                                dialog.visible = true;
                                PopupMenu.confirmed = false;
                                break;
                            case 3:
                                nextState = 2;
                                // Options opens with item 0 selected.
                                selectedItem = 0;
                                slideOut = true;
                                break;
                            default:
                                // Item 4 gives nextState 14, the quit state.
                                nextState = 10 + selectedItem;
                                slideOut = true;
                        }
                    } else if (state == 2) {
                        switch (selectedItem) {
                            case 0:
                                // Volume opens at once, with no slide, over the options menu; FIRE
                                // there returns to state 2.
                                state = 20;
                                break;
                            case 4:
                                // Returns to the main menu with item 3, the options entry,
                                // selected again.
                                nextState = 1;
                                selectedItem = 3;
                                slideOut = true;
                                break;
                            default:
                                // Items 1 to 3 map to 21 info, 22 credits and 23 the yes/no
                                // screen.
                                nextState = 20 + selectedItem;
                                slideOut = true;
                        }
                    } else if (state == 20) {
                        state = 2;
                    } else if (state == 23) {
                        if (yesNoChoice) {
                            // true goes to state 25, which calls platformRequest and quits; false
                            // returns to options.
                            nextState = 25;
                        } else {
                            nextState = 2;
                        }

                        slideOut = true;
                    } else {
                        if (state == 22) {
                            // Resets the credits to 10 px further left than their first start.
                            creditsX = originX - credits1.getWidth() - 10;
                        }

                        // Integer division maps states 21 and 22 back to 2.
                        nextState = state / 10;
                        slideOut = true;
                    }
                }

                game.lastKey = 0;
            }
        }
    }

    /**
     * Drops all sprite fields, stops the music and sets finished, so run exits after the current
     * pass without painting.
     */
    private void release() {
        countTable = null;
        menuBackground = null;
        menuItems = null;
        volumeSprite = null;
        volumeBar = null;
        moreGame = null;
        yesNo = null;
        gameInfo = null;
        credits1 = null;
        credits2 = null;
        Game.music.stop();
        finished = true;
        System.gc();
    }
}
