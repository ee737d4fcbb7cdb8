/*
 * Buys points from the table's in-game menu against a local BillingServer, which is reached
 * through the HTTP proxy properties. It checks that seat 0's money matches Game.playerMoney and
 * that the total rose by 30000.
 */
package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import billing.BillingServer;

/** Points bought from the in-game menu count at the table: the seat's money follows Game.playerMoney. */
public class TableBuyTest {

    @Test
    public void pointsBoughtAtTheTableStayAfterTheDialog() throws Exception {
        BillingServer server = new BillingServer(0, 5, "0912345678");
        // HTTP goes through the local server's port, and setPaid(true) makes that server answer
        // every purchase as paid.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        server.setPaid(true);
        final Table t = Table.atPlay(3);
        // State 10 with menuIndex 1 puts the table on the menu's buy item without pressing SOFT1.
        t.set("state", 10);
        t.set("menuIndex", 1);
        int before = ((int[]) t.get("money"))[0];
        t.key(Emulator.FIRE);
        t.run(new Table.Until() {
            public boolean holds() throws Exception { return t.game.lastKey == 0; }
        }, 5);
        // Two more FIRE presses, each followed by one update, step past the dialogs that come
        // after the purchase.
        for (int n = 0; n < 2; n++) {
            t.key(Emulator.FIRE);
            t.call("update");
        }
        server.stop();
        assertEquals(Game.playerMoney, ((int[]) t.get("money"))[0]);
        assertEquals(before + 30000, Game.playerMoney);
    }
}
