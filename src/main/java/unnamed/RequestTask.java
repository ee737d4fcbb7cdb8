/*
 * Runnable that performs one HTTP exchange for an HttpFetcher and stores the trimmed reply back
 * into it. It reads the URL, headers, method code and payload from the fetcher, follows 302
 * redirects, and reads the body byte by byte. Every stream and connection it opened is closed in
 * finally, and an IOException leaves the fetcher's response unset.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

final class RequestTask implements Runnable {

	private final HttpFetcher request;
	
	RequestTask(HttpFetcher req) {
		this.request = req;
	}

	public final void run() {
		int value;
		StringBuffer contentBuf = new StringBuffer();
		HttpConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			try {
				conn = (HttpConnection) Connector.open(HttpFetcher.getUrl(this.request));
				// The method and the payload are applied only when at least one header is present.
				// Without headers the connection keeps its default method and sends no body.
				if (HttpFetcher.getHeaders(this.request) != null && HttpFetcher.getHeaders(this.request).size() > 0) {
					for (Enumeration enumeration = HttpFetcher.getHeaders(this.request).keys(); enumeration.hasMoreElements(); ) {
						String key = (String) enumeration.nextElement();
						conn.setRequestProperty(key, (String) HttpFetcher.getHeaders(this.request).get(key));
					}
					// The value from getReferer is parsed as a method code: 1 is POST, 2 is GET, 3
					// is HEAD, and any other number leaves the method unchanged.
					switch (Integer.parseInt(HttpFetcher.getReferer(this.request))) {
					case 1:
						conn.setRequestMethod("POST");
						break;
						
					case 2:
						conn.setRequestMethod("GET");
						break;
						
					case 3:
						conn.setRequestMethod("HEAD");
						break;
					}
					os = ((OutputConnection) conn).openOutputStream();
					os.write(HttpFetcher.getPayload(this.request).getBytes());
					os.flush();
				}
				// Each redirect opens the new location before closing the old connection. Only the
				// last connection in the chain is read.
				while (conn.getResponseCode() == 302 && conn.getHeaderField("location") != null) {
					HttpConnection redirected = (HttpConnection) Connector.open(conn.getHeaderField("location"));
					conn.close();
					conn = redirected;
				}
				if ((is = ((InputConnection) conn).openInputStream()) != null) {
					while ((value = is.read()) != -1) {
						is.available();
						// Each byte becomes one char with no charset decoding; BillingClient
						// undoes this with ISO-8859-1 and UTF-8.
						contentBuf.append((char) value);
					}
					String content = contentBuf.toString();
					String responseStr = content.trim();
					HttpFetcher.setResponse(this.request, responseStr);
				}
			}
			catch (IOException ioEx) {
				ioEx.printStackTrace();
			}
		}
		finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
				if (conn != null) {
					conn.close();
				}
			}
			catch (IOException ioEx) {
				ioEx.printStackTrace();
			}
		}
	}
}
