/*
 * Checks that OperatorFactory picks one client class for each operator id that the local
 * BillingServer reports, and reads the subscriber codes from it. It also checks that a missing
 * subscriber sends the purchase down the SMS route, and that HttpFetcher returns the body of a 302
 * that has no Location. Every test reaches its server through the JVM-wide http.proxyHost and
 * http.proxyPort properties. So each test must set proxyPort before it calls the factory, and must
 * stop its server afterwards.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import billing.BillingServer;
import main.Emulator;

/** The branches the purchase rests on, against the billing stand-in. */
public class BillingChainTest {
    /**
     * IDS and CLIENTS are parallel arrays: the operator id at index i must yield the class at
     * index i, so id 5 gives TwmBillingClient.
     */
    private static final int[] IDS = { 1, 2, 5, 12 };
    private static final Class[] CLIENTS = { BillingClient.class, FetBillingClient.class, TwmBillingClient.class,
            OperatorTwelve.class };

    @BeforeClass
    public static void boot() {
        Emulator.boot();
        // Set once for the whole class; serve() then only changes proxyPort, so the game's HTTP
        // requests go to 127.0.0.1.
        System.setProperty("http.proxyHost", "127.0.0.1");
    }

    // a stand-in for operator id, the game's HTTP pointed at it
    private static BillingServer serve(int id, String subscriber) throws IOException {
        // Port 0 lets the OS choose a free port, which getPort() reports.
        BillingServer server = new BillingServer(0, id, subscriber);
        // The property is global, so the server started last receives all traffic; every caller
        // stops its server in finally.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    @Test
    public void eachOperatorIdPicksItsClientAndReadsTheSubscriber() throws Exception {
        for (int i = 0; i < IDS.length; i++) {
            BillingServer server = serve(IDS[i], "0912345678");
            try {
                OperatorInfo operator = new OperatorFactory().createOperator();
                assertEquals(CLIENTS[i], operator.getClass());
                // The codes are the operator id as a string, followed by the subscriber number.
                assertArrayEquals(new String[] { String.valueOf(IDS[i]), "0912345678" }, operator.getCodes());
            } finally {
                server.stop();
            }
        }
        // Id 3 is not in IDS, so the factory is expected to give null.
        BillingServer unknown = serve(3, "0912345678");
        try {
            assertNull(new OperatorFactory().createOperator());
        } finally {
            unknown.stop();
        }
    }

    @Test
    public void noSubscriberTakesTheSmsRouteTo55123() throws Exception {
        for (int i = 0; i < IDS.length; i++) {
            // With a null subscriber, every subscriber page answers without the subscriber tag.
            BillingServer server = serve(IDS[i], null);
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            PrintStream out = System.out;
            // Output is captured because the SMS connection prints each message rather than
            // sending it.
            System.setOut(new PrintStream(log, true));
            try {
                OperatorInfo operator = new OperatorFactory().createOperator();
                assertNull(operator.getCodes());
                // T0001 is the part after '@' in the billing-info answer "MJ16 item 1@T0001".
                assertEquals("T0001", operator.getName());
            } finally {
                // Restored before the assertions, so a failure and any later test still print to
                // the real console.
                System.setOut(out);
                server.stop();
            }
            assertTrue(log.toString(), log.toString().indexOf("SMS to sms://55123: MJ16 item 1@T0001") >= 0);
        }
    }

    @Test
    public void aRedirectWithNoLocationIsReadAsTheAnswer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "<TelecomOperator_id>5</TelecomOperator_id>".getBytes();
                // Sends a 302 with no Location header, so the fetcher has no redirect to follow
                // and must keep this body.
                exchange.sendResponseHeaders(302, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        // Points the proxy at this plain server, so the request to portal.example never leaves the
        // machine.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            assertEquals("<TelecomOperator_id>5</TelecomOperator_id>",
                    new HttpFetcher(5000).fetch("http://portal.example/ingame/xhtml/getTelecom.jsp", null, null, null));
        } finally {
            server.stop(0);
        }
    }
}
