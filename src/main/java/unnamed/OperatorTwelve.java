/*
 * Implements OperatorInfo for operator 12. It fetches the subscriber id page itself and passes
 * every other call to a TwmBillingClient built with the same session.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Billing of operator 12: its own subscriber page, then the vendor's billing pages as for operator 5.
 */
public final class OperatorTwelve implements OperatorInfo {

    private long gameSession;
    private TwmBillingClient vendor;

    public OperatorTwelve() {
        this(0L);
    }

    public OperatorTwelve(long gamesession) {
        this.gameSession = gamesession;
        this.vendor = new TwmBillingClient(gamesession);
    }

    public final String[] getCodes() {
        HttpFetcher httpconnection;
        // A session of 0 counts as none, so the fetcher is then built without one.
        if ((this.gameSession != 0L)) httpconnection = new HttpFetcher(this.gameSession); else httpconnection = new HttpFetcher();
        String s = httpconnection.fetch("http://games.vendor.example/xhtml/getUid.jsp", null, null, null);
        try {
            // The page is re-read as UTF-8 from its ISO-8859-1 bytes; only a page containing <Uid>
            // yields {"12", id}, where id is the text between <Uid> and </Uid>.
            if (s != null && (s = new String(s.getBytes("ISO-8859-1"), "utf-8")).indexOf("<Uid>") >= 0) {
                return new String[] { "12", s.substring(s.indexOf("<Uid>") + 5, s.indexOf("</Uid>")) };
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Returns null when the fetch fails, when the page has no <Uid>, or when the charset is
        // unsupported; PopupMenu then falls back to lookup.
        return null;
    }

    public final String formatText(String gameitemid, String opid, String phone) {
        return this.vendor.formatText(gameitemid, opid, phone);
    }

    public final String getName() {
        return this.vendor.getName();
    }

    public final String lookup(String smsmo, String gameitemid) {
        return this.vendor.lookup(smsmo, gameitemid);
    }
}
