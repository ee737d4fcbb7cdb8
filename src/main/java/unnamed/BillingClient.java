/*
 * Makes billing and subscriber HTTP requests through HttpFetcher and returns the response text
 * re-decoded as UTF-8. Every method builds a fetcher the same way: with the stored session id when
 * it is nonzero, otherwise with no id. RequestTask stores each response byte as one char, so
 * getBytes("ISO-8859-1") gets the raw bytes back before they are decoded as UTF-8.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class BillingClient implements OperatorInfo {

	private long sessionId;
	
	public BillingClient() {
		this.sessionId = 0L;
		System.gc();
	}
	
	public BillingClient(final long sessId) {
		this.sessionId = sessId;
		System.gc();
	}
	
	/**
	 * Returns {"1", subscriber number} when the reply contains a subno element, and null for an
	 * empty reply or one with no subno. The number is cut to 10 characters, so "ABCDEFGHIJKL"
	 * becomes "ABCDEFGHIJ".
	 */
	public final String[] getCodes() {
		String[] codes;
		HttpFetcher connection;
		try {
			if (this.sessionId != 0L) {
				connection = new HttpFetcher(this.sessionId);
			} else {
				connection = new HttpFetcher();
			}
			String temp = new String(connection.fetch("http://online.emome.net/membersvc/AuthCS?serviceId=SERVICE_ID&passwd=PASSWORD", null, null, null).getBytes("ISO-8859-1"), "utf-8");
			
			 if (!temp.equals("")) {
                 codes = new String[] { "", "" };
                 if (temp.indexOf("<subno>") >= 0) {
                         codes[0] = "1";
                         // 7 is the length of the opening tag "<subno>", so the substring starts
                         // just after it.
                         codes[1] = temp.substring(temp.indexOf("<subno>") + 7, temp.indexOf("</subno>"));
                         if (codes[1].length() > 10) {
                                 codes[1] = codes[1].substring(0, 10);
                         }
                 }
                 else {
                         codes = null;
                 }
			 }
			 else {
                 codes = null;
			 }
		}
		catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
			codes = null;
		}
		return codes;
	}
	
	/**
	 * 付費的網址
	 */
	public final String formatText(String gameItemId, String opId, String uid) {
		String xml = null;
		HttpFetcher connection = null;
		try {
			if (this.sessionId != 0L) {
				connection = new HttpFetcher(this.sessionId);
			} else {
				connection = new HttpFetcher();
			}
			// The values are joined into the query as given, with is_sms_billing fixed at 0 and ua
			// set from Platform.getPlatform(). The decoded page is returned, or null if UTF-8
			// decoding is unavailable.
			xml = new String(connection.fetch("http://ingame.example/xhtml/index.jsp?uid=" + uid + "&game_item_id=" + gameItemId + "&op_id=" + opId + "&is_sms_billing=0" + "&ua=" + Platform.getPlatform(), null, null, null).getBytes("ISO-8859-1"), "utf-8");
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		return xml;
	}
	
	/**
	 * 取得計費資訊，回傳「@」之後的內容
	 */
	public final String getName() {
		String httpGetUrl;
		HttpFetcher connection;
		String content = null;
		try {
			if (this.sessionId != 0L) {
				connection = new HttpFetcher(this.sessionId);
			} else {
				connection = new HttpFetcher();
			}

			
			String infoXML = new String(connection.fetch("http://ingame.example/xhtml/ccnet_get_billing_info.jsp?", null, null, null).getBytes("ISO-8859-1"), "utf-8");
			
			httpGetUrl = "55123";
			// Everything after the first "@". If there is no "@", indexOf gives -1 and the whole
			// reply is returned.
			content = infoXML.substring(infoXML.indexOf("@") + 1, infoXML.length());
			
			RequestWaiter validator = new RequestWaiter();
			// The full reply, not just the part after "@", is passed on together with the fixed
			// code.
			validator.execute(httpGetUrl, infoXML, true);
			
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		return content;
	}	
	
	public final String lookup(String uid, String gameItemId) {
	    String result;
	    HttpFetcher connection;
	    if (this.sessionId != 0L) {
	            connection = new HttpFetcher(this.sessionId);
	    }
	    else {
            connection = new HttpFetcher();
	    }
        // The same page as formatText but with is_sms_billing=1, and uid sent as auer_trans_id.
        final String url = "http://ingame.example/xhtml/index.jsp?&is_sms_billing=1&auer_trans_id=" + uid + "&game_item_id=" + gameItemId + "&ua=" + Platform.getPlatform();
	    try {
	            final String encoding = "utf-8";
	            final String defaultEnc = "ISO-8859-1";
	            final String content = connection.fetch(url, null, null, null);
	            result = new String(content.getBytes(defaultEnc), encoding);
	    }
	    catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = null;
	    }
	    return result;
	}
}
