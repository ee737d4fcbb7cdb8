// Stand-in for the phone operator's billing servers: a plain local HTTP server that the game reaches
// as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>). It answers the operator page,
// the subscriber pages, the billing-info page and the payment and look-up pages, logs each request,
// and answers unpaid unless a test calls setPaid(true).
package billing;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class BillingServer implements HttpHandler {
    // the subscriber pages of the clients and the tag each one reads
    private static final String[][] SUBSCRIBER_PAGES = { { "/membersvc/AuthCS", "subno" },
            { "/getFetUid.jsp", "FetUid" }, { "/getTwmUid.jsp", "TwmUid" }, { "/getUid.jsp", "Uid" } };

    private HttpServer server;
    private int operator;
    private String subscriber;
    private volatile boolean paid;

    /** Starts answering on port (0: any free port) as operator 1, 2, 5 or 12; subscriber null: none. */
    public BillingServer(int port, int operator, String subscriber) throws IOException {
        this.operator = operator;
        this.subscriber = subscriber;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        System.out.println("Billing: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        String answer = answer(exchange.getRequestURI().getPath());
        byte[] body = answer != null ? answer.getBytes("UTF-8") : new byte[0];
        exchange.sendResponseHeaders(answer != null ? 200 : 404, body.length > 0 ? body.length : -1);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String answer(String path) {
        if (path.endsWith("/getTelecom.jsp")) {
            return "<TelecomOperator_id>" + operator + "</TelecomOperator_id>";
        }
        for (int i = 0; i < SUBSCRIBER_PAGES.length; i++) {
            if (path.endsWith(SUBSCRIBER_PAGES[i][0])) {
                String tag = SUBSCRIBER_PAGES[i][1];
                return subscriber != null ? "<" + tag + ">" + subscriber + "</" + tag + ">" : "<Result>no subscriber</Result>";
            }
        }
        if (path.endsWith("/ccnet_get_billing_info.jsp")) {
            return "MJ16 item 1@T0001";
        }
        if (path.endsWith("/index.jsp")) {
            return paid ? "<Paid>1</Paid>" : "<Paid>0</Paid>";
        }
        return null;
    }

    /** java billing.BillingServer PORT OPERATOR [SUBSCRIBER] */
    public static void main(String[] args) throws IOException {
        BillingServer stand = new BillingServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                args.length > 2 ? args[2] : null);
        System.out.println("Billing stand-in on 127.0.0.1:" + stand.getPort() + ", operator " + args[1]
                + (args.length > 2 ? ", subscriber " + args[2] : ", no subscriber (SMS billing)") + "; answers unpaid");
    }
}
