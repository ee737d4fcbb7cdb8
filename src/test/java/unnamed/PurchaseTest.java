/*
 * Drives dialog 1 of PopupMenu as the screens would, and checks the player's money after a paid
 * answer, an unpaid answer and an unreachable server. One BillingServer serves the whole class as
 * operator 5 with no subscriber, so every purchase takes the SMS route. Game.playerMoney and
 * Game.records are static and shared by all tests. Each test therefore reads its own baseline
 * first, and @Before resets the paid flag so the result does not depend on test order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.microedition.lcdui.Display;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import billing.BillingServer;
import main.Emulator;
import main.Game;

/** Dialog 1 says yes and runs the whole purchase chain against the billing stand-in (operator 5, SMS route). */
public class PurchaseTest {
    private static BillingServer server;
    private static Game game;

    @BeforeClass
    public static void start() throws Exception {
        // No subscriber, so the purchase must bill by SMS.
        server = new BillingServer(0, 5, null);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // The proxy properties are set before the Game is built, so every request from it goes to
        // this server.
        game = new Game(Display.getDisplay(Emulator.boot()));
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Before
    public void unpaid() {
        // Without this reset, a run after paidAnswerAddsAndSavesThePoints would still answer paid.
        server.setPaid(false);
    }

    // as the screens drive dialog 1: show it, then FIRE on "yes"; returns what the dialog says
    private static String buy() throws Exception {
        PopupMenu popup = new PopupMenu(game);
        popup.show(1);
        game.lastKey = 8;
        popup.update();
        // The dialog's message field is private, so it is read through reflection with access
        // forced open.
        Field message = PopupMenu.class.getDeclaredField("message");
        message.setAccessible(true);
        return (String) message.get(popup);
    }

    private static int savedMoney() {
        int[] money = Game.records.load("Money");
        // Gives -1 when no Money record has been saved yet, so the before-and-after comparison
        // still holds.
        return money != null ? money[0] : -1;
    }

    @Test
    public void unpaidAnswerLeavesTheMoneyAndTheDialogSaysFailed() throws Exception {
        int money = Game.playerMoney;
        int saved = savedMoney();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        try {
            assertEquals("Purchase failed", buy());
        } finally {
            System.setOut(out);
        }
        assertEquals(money, Game.playerMoney);
        assertEquals(saved, savedMoney());
        // The payment request must carry the transaction id from the billing-info page and item 1;
        // BillingServer logs each request URI.
        assertTrue(log.toString(), log.toString().indexOf("sms_trans_id=T0001&game_item_id=1") >= 0);
    }

    @Test
    public void paidAnswerAddsAndSavesThePoints() throws Exception {
        int money = Game.playerMoney;
        server.setPaid(true);
        assertEquals("Points added", buy());
        // A single purchase adds exactly ITEM_POINTS and saves the new total.
        assertEquals(money + PopupMenu.ITEM_POINTS, Game.playerMoney);
        assertEquals(Game.playerMoney, savedMoney());
    }

    @Test
    public void unreachableServerLeavesTheMoney() throws Exception {
        int money = Game.playerMoney;
        int saved = savedMoney();
        // Binding to port 0 and closing the socket again yields a port that nothing is listening
        // on, so the connection is refused.
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        String port = String.valueOf(free.getLocalPort());
        free.close();
        System.setProperty("http.proxyPort", port);
        try {
            assertEquals("Purchase failed", buy());
        } finally {
            // Restored in finally, so later tests reach the server again.
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
        assertEquals(money, Game.playerMoney);
        assertEquals(saved, savedMoney());
    }
}
