/*
 * Holds the state every screen shares and runs the screens one after another on its own thread.
 * run builds the screen that gameState names and waits until that screen returns. It then clears
 * the key state and reads gameState again, so a screen picks the next one by setting gameState
 * before it returns. keyPressed turns each key into lastKey plus the five direction and fire flags
 * that screens poll. Money and unlocked opponents are read from the saved records when the canvas
 * is built.
 */
package main;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.CoinCounter;
import unnamed.LevelSelectCanvas;
import unnamed.MusicPlayer;
import unnamed.SavedGame;
import unnamed.Splash;
import unnamed.SplashScreen;
import unnamed.SpriteLoader;
import unnamed.TableCanvas;
import unnamed.TitleScreen;

/**
 * The canvas every screen draws on; its thread runs the screen that gameState names.
 */
public final class Game extends GameCanvas implements Runnable {
    // 1 splash, 2 title, 3 opponent select, 4 new table, 5 table continued from the saved records
    public static int gameState = 1;
    public static MusicPlayer music = new MusicPlayer();
    public static Random random = new Random();
    public static Display display;
    public static SavedGame records = new SavedGame();
    public static int playerMoney;
    // the three chosen opponents, 0..5
    public static int[] characterIds = { 0, 1, 2 };
    public static int screenX;
    public static int screenY;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean keyUp;
    public static boolean keyDown;
    public static boolean keyLeft;
    public static boolean keyRight;
    public static boolean keyFire;

    public Graphics graphics;
    public SpriteLoader sprites;
    public CoinCounter indicator;
    public Splash effects;
    // the last key: its game action where it has one, else its key code; 0 = none
    public int lastKey;
    // 1 = opponent 3 + i unlocked
    public int[] unlocked;
    /**
     * Costs of unlocking opponents 3, 4 and 5, in that order; PopupMenu indexes this array with
     * its dialog id minus 2.
     */
    public int[] unlockPrices = { 35000, 40000, 50000 };
    private Thread thread;

    public Game(Display display) {
        super(false);
        setFullScreenMode(true);
        Game.display = display;
        graphics = getGraphics();
        screenWidth = getWidth();
        screenHeight = getHeight();
        sprites = new SpriteLoader();
        indicator = new CoinCounter(graphics, sprites);
        effects = new Splash(graphics, screenWidth, screenHeight);
        int[] money = records.load("Money");
        // With no saved Money record the player starts with 30000 points; that record holds one
        // int, so money[0] is the whole value.
        playerMoney = money != null ? money[0] : 30000;
        unlocked = records.load("Unlocked");
        // With nothing saved, all three extra opponents start locked.
        if (unlocked == null) {
            unlocked = new int[3];
        }
    }

    public final void start() {
        thread = new Thread(this);
        thread.start();
    }

    public final void stop() {
        // Takes effect only once the running screen returns and the loop in run checks gameState
        // again; the thread is not interrupted.
        gameState = 0;
    }

    public void run() {
        while (gameState != 0) {
            switch (gameState) {
                case 1:
                    new SplashScreen(this).run();
                    break;
                case 2:
                    new TitleScreen(this).run();
                    break;
                case 3:
                    new LevelSelectCanvas(this).showSelection();
                    break;
                case 4:
                    new TableCanvas(this).gameLoop();
                    break;
                case 5:
                    // Continuing needs all three records, and if any one is absent all three fall
                    // back together (round 1, 30000 for each opponent, opponents 0, 1 and 2), so a
                    // partial save is never mixed with defaults.
                    int[] progress = records.load("Progress");
                    int[] money = records.load("MoneyInfo");
                    int[] roles = records.load("RoleInfo");
                    if (progress == null || money == null || roles == null) {
                        progress = new int[] { 1, 0, 0, 0 };
                        money = new int[] { 0, 30000, 30000, 30000 };
                        roles = new int[] { 0, 1, 2 };
                    }
                    // Slot 0 is the human's money, which lives in its own Money record, so the
                    // current total always replaces whatever the saved table held there.
                    money[0] = playerMoney;
                    new TableCanvas(this, progress, money, roles).gameLoop();
                    break;
                default:
                    return;
            }
            // Clears keys left over from the previous screen so the next one does not act on them.
            lastKey = 0;
            keyUp = keyDown = keyLeft = keyRight = keyFire = false;
        }
    }

    protected void keyPressed(int keyCode) {
        int action = 0;
        try {
            // getGameAction throws IllegalArgumentException for a key code the device does not
            // know; the action then stays 0.
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        // For example, the fire key gives lastKey = FIRE (8), while a key with no game action
        // keeps its raw code, such as -6.
        lastKey = action != 0 ? action : keyCode;
        // Each press sets at most one flag and clears the others; nothing in this class clears
        // them on release.
        keyUp = action == UP;
        keyDown = action == DOWN;
        keyLeft = action == LEFT;
        keyRight = action == RIGHT;
        keyFire = action == FIRE;
    }
}
