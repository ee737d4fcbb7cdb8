/*
 * Asks a remote billing service for a user id, item pages and billing info through the
 * OperatorInfo methods. Each method builds its own HttpFetcher, using the stored session value
 * when it is nonzero, fetches one URL and returns the decoded response or a value cut from it.
 * Between calls the only shared state is the session value, so the methods can be called in any
 * order. An encoding failure is printed and leaves the method's result null.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class FetBillingClient implements OperatorInfo {

    /**
     * Passed to HttpFetcher when nonzero; zero selects the no-argument HttpFetcher constructor
     * instead.
     */
    private long gameSession;

    public FetBillingClient() {
        super();
        this.gameSession = 0L;
        System.gc();
    }

    public FetBillingClient(long gamesession) {
        super();
        this.gameSession = 0L;
        this.gameSession = gamesession;
        System.gc();
    }

    /**
     * Returns {"2", id} where id is the text between the <FetUid> tags, or null when the response
     * is empty or lacks the opening tag; the closing tag must follow the opening one or substring
     * throws.
     */
    public final String[] getCodes() {
        HttpFetcher httpconnection = null;
        String[] codes = null;
        try {
            try {
                if ((this.gameSession != 0L)) httpconnection = new HttpFetcher(this.gameSession); else httpconnection = new HttpFetcher();
                // Turning each char back into one byte with ISO-8859-1 and decoding those bytes as
                // UTF-8 recovers UTF-8 text that was read as one char per byte.
                String s = new String(httpconnection.fetch("http://www.idgateway.example/IDConvert/games.vendor.example/xhtml/getFetUid.jsp", null, null, null).getBytes("ISO-8859-1"), "utf-8");
                if ((!(s.equals("")))) {
                    String[] result = { "", "" };
                    codes = result;
                    if ((s.indexOf("<FetUid>") >= 0)) {
                        result[0] = "2";
                        // The offset 8 is the length of "<FetUid>", so "<FetUid>abc</FetUid>"
                        // yields "abc".
                        result[1] = s.substring((s.indexOf("<FetUid>") + 8), s.indexOf("</FetUid>"));
                    } else {
                        codes = null;
                    }
                } else {
                    codes = null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } finally {
        }
        return codes;
    }

    /**
     * Requests the item page in non-SMS mode, sending phone as uid with the item id, operator id
     * and platform string, all added to the URL unchanged.
     */
    public final String formatText(String gameitemid, String opid, String phone) {
        HttpFetcher httpconnection = null;
        String response = null;
        try {
            try {
                if ((this.gameSession != 0L)) httpconnection = new HttpFetcher(this.gameSession); else httpconnection = new HttpFetcher();
                response = new String(httpconnection.fetch((((((("http://games.vendor.example/xhtml/index.jsp?uid=" + phone) + "&game_item_id=") + gameitemid) + "&op_id=") + opid) + "&is_sms_billing=0") + "&ua=" + Platform.getPlatform(), null, null, null).getBytes("ISO-8859-1"), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } finally {
        }
        return response;
    }

    /**
     * Returns everything after the first '@' of the billing info, and passes the fixed code and
     * the whole message to RequestWaiter.execute.
     */
    public final String getName() {
        HttpFetcher httpconnection = null;
        Object spareFirst = null;
        Object spareSecond = null;
        String remapobjectid = null;
        try {
            try {
                if ((this.gameSession != 0L)) httpconnection = new HttpFetcher(this.gameSession); else httpconnection = new HttpFetcher();
                String message = new String(httpconnection.fetch("http://games.vendor.example/xhtml/ccnet_get_billing_info.jsp?", null, null, null).getBytes("ISO-8859-1"), "utf-8");
                String code = "55123";
                // With no '@', indexOf gives -1, so the start is 0 and the whole message is
                // returned.
                remapobjectid = message.substring((message.indexOf("@") + 1), message.length());
                new RequestWaiter().execute(code, message, true);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } finally {
        }
        return remapobjectid;
    }

    /**
     * Requests the item page in SMS-billing mode for the given SMS transaction id and item id, and
     * returns the decoded response.
     */
    public final String lookup(String smsmo, String gameitemid) {
        HttpFetcher httpconnection = null;
        String response = null;
        try {
            try {
                if ((this.gameSession != 0L)) httpconnection = new HttpFetcher(this.gameSession); else httpconnection = new HttpFetcher();
                // Appending the char '1' adds the text "1", so the query reads is_sms_billing=1.
                response = new String(httpconnection.fetch((((("http://games.vendor.example/xhtml/index.jsp?" + "&is_sms_billing=") + '1') + "&sms_trans_id=") + smsmo) + "&game_item_id=" + gameitemid + "&ua=" + Platform.getPlatform(), null, null, null).getBytes("ISO-8859-1"), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } finally {
        }
        return response;
    }
}
