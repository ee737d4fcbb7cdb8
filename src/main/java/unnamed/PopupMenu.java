/*
 * Draws and drives one dialog at a time over the current screen. show picks the dialog and centres
 * its panel. update consumes the last key each frame: it toggles yes and no, closes the dialog, or
 * on a confirmed choice buys points through operator billing or spends money to unlock an
 * opponent. paint draws the panel and its text, and draws the yes/no buttons unless the dialog is
 * a notice.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import main.Game;

/**
 * The dialogs: 1 buy points, 2..4 unlock opponent 3..5, 5 not enough money,
 * 6 money too low (a buy offer, or with gameOver set the game-over notice).
 */
public final class PopupMenu {
    // the item bought through the operator's billing, and the points it adds
    static final String ITEM = "1";
    static final int ITEM_POINTS = 30000;
    // the answer of the billing pages that says the item is paid
    static final String PAID = "<Paid>1</Paid>";
    private static final String[] TEXTS = { "", "Buy " + ITEM_POINTS + " points?", "Unlock this opponent?",
            "Unlock this opponent?", "Unlock this opponent?", "Not enough money", "Too little money to play. Buy points?" };

    /**
     * Static and set here only when the game-over notice is confirmed, so it stays true until
     * other code resets it.
     */
    public static boolean confirmed;
    public boolean visible;
    public boolean gameOver;

    private Game game;
    private Graphics graphics;
    private Sprite panel;
    private Sprite yesNo;
    private int id;
    private boolean yes;
    private String message;

    public PopupMenu(Game game) {
        this.game = game;
        graphics = game.graphics;
        yesNo = game.sprites.loadFrames("/titlemenu/yesno.png", 2, 2);
    }

    public final void show(int id) {
        this.id = id;
        yes = true;
        message = null;
        visible = true;
        // Each dialog id has its own panel image, centred on the canvas.
        panel = game.sprites.loadSprite("/popup/dialog" + id + ".png");
        panel.setPosition((game.getWidth() - panel.getWidth()) / 2, (game.getHeight() - panel.getHeight()) / 2);
    }

    /**
     * A notice has no yes/no choice: a purchase result message, dialog 5, or dialog 6 when
     * gameOver is set.
     */
    private boolean isNotice() {
        return message != null || id == 5 || id == 6 && gameOver;
    }

    public final void update() {
        int key = game.lastKey;
        // The key and all flags are consumed here so the screen underneath does not also act on
        // them.
        game.lastKey = 0;
        Game.keyUp = Game.keyDown = Game.keyLeft = Game.keyRight = Game.keyFire = false;
        // The game actions UP (1), LEFT (2), RIGHT (5) and DOWN (6) all just flip the choice,
        // since there are only two.
        if (key == 1 || key == 2 || key == 5 || key == 6) {
            yes = !yes;
        } else if (key == -7 && !isNotice()) {
            visible = false;
        } else if (key == 8 || key == -6) {
            if (message != null || id == 5) {
                visible = false;
            } else if (id == 6 && gameOver) {
                confirmed = true;
                visible = false;
            } else if (!yes) {
                visible = false;
            } else if (id == 1 || id == 6) {
                // The dialog stays open and turns into a notice that shows the result, which the
                // next fire or -6 closes.
                message = purchase();
            } else {
                // For example, id 3 charges unlockPrices[1] = 40000 and sets unlocked[1], which
                // unlocks opponent 4; money and flags are saved together.
                Game.playerMoney -= game.unlockPrices[id - 2];
                game.unlocked[id - 2] = 1;
                Game.records.saveMoney(Game.playerMoney);
                Game.records.save("Unlocked", game.unlocked);
                visible = false;
            }
        }
    }

    // buys ITEM through the phone operator's billing; only a paid answer adds the points
    private String purchase() {
        try {
            OperatorInfo operator = new OperatorFactory().createOperator();
            if (operator != null) {
                String[] codes = operator.getCodes();
                String answer;
                if (codes != null) {
                    answer = operator.formatText(ITEM, codes[0], codes[1]);
                } else {
                    answer = operator.lookup(operator.getName(), ITEM);
                }
                if (answer != null && answer.indexOf(PAID) >= 0) {
                    Game.playerMoney += ITEM_POINTS;
                    Game.records.saveMoney(Game.playerMoney);
                    return "Points added";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Purchase failed";
    }

    public final void paint() {
        if (!visible) {
            return;
        }
        panel.paint(graphics);
        graphics.setColor(0xffffff);
        graphics.drawString(message != null ? message : TEXTS[id], game.getWidth() / 2, panel.getY() + 4,
                Graphics.TOP | Graphics.HCENTER);
        if (!isNotice()) {
            // Frames 0/2 and 3/1 give each button a highlighted and a plain look, picked by the
            // current choice.
            yesNo.setFrame(yes ? 0 : 2);
            yesNo.setPosition(panel.getX() + 10, panel.getY() + 52);
            yesNo.paint(graphics);
            yesNo.setFrame(yes ? 3 : 1);
            yesNo.setPosition(panel.getX() + 10, panel.getY() + 16);
            yesNo.paint(graphics);
        }
    }
}
