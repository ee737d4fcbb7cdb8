/*
 * Runs one HTTP request on a RequestTask worker thread and waits up to a timeout for the answer.
 * fetch stores the request in fields and starts the thread. The task reads those fields through
 * the static getters and stores its answer with setResponse. If the thread is still alive when the
 * wait ends, it is interrupted and null is returned.
 */
package unnamed;

import java.util.Hashtable;

public final class HttpFetcher
{
    private long timeoutMs;
    private Hashtable headers;
    private String url;
    private String response;
    private String payload;
    private String referer;
    
    /**
     * The timeout is in milliseconds. The no-argument constructor uses 30000.
     */
    public HttpFetcher(final long timeout) {
        this.timeoutMs = 0L;
        this.headers = null;
        this.url = null;
        this.response = null;
        this.payload = null;
        this.referer = null;
        this.timeoutMs = timeout;
        System.gc();
    }
    
    public HttpFetcher() {
        this.timeoutMs = 0L;
        this.headers = null;
        this.url = null;
        this.response = null;
        this.payload = null;
        this.referer = null;
        this.timeoutMs = 30000L;
        System.gc();
    }
    
    public final String fetch(final String url, final String payload, final Hashtable headers, final String referer) {
        // An empty or null URL returns an empty string, while a timeout or an exception returns
        // null, so callers see two different failure values.
        if (url == null || url.equals("")) {
            return "";
        }
        this.url = url;
        this.headers = headers;
        this.payload = payload;
        this.referer = referer;
        this.response = null;
        try {
            final Thread thread = new Thread(new RequestTask(this));
            thread.start();
            // Polls in 500 ms steps, so the wait rounds up to a multiple of 500. A timeout of 1200
            // sleeps three times, 1500 ms in all, unless the thread finishes first.
            for (long n = 0L; n < this.timeoutMs && thread.isAlive(); n += 500L) {
                Thread.sleep(500L);
            }
            if (thread.isAlive()) {
                thread.interrupt();
                this.response = null;
            }
            return this.response;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return this.response = null;
        }
    }
    
    static String getUrl(final HttpFetcher httpFetcher) {
        return httpFetcher.url;
    }
    
    static Hashtable getHeaders(final HttpFetcher httpFetcher) {
        return httpFetcher.headers;
    }
    
    static String getReferer(final HttpFetcher httpFetcher) {
        return httpFetcher.referer;
    }
    
    static String getPayload(final HttpFetcher httpFetcher) {
        return httpFetcher.payload;
    }
    
    static String setResponse(final HttpFetcher httpFetcher, final String response) {
        return httpFetcher.response = response;
    }
}
