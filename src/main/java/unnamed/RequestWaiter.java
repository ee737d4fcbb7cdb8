/*
 * Runs a request on a background thread and waits for its outcome. execute stores url and file,
 * passes itself to a new SmsSender thread, and polls every 500 ms until that thread ends or
 * timeoutMillis passes. It then returns the succeeded flag, which only markSucceeded sets to true.
 * The static accessors read url, file and running and set succeeded from outside an instance.
 */
package unnamed;

/**
 * 以背景執行緒執行請求，並等待其結果（最多約 10 秒）
 */
public final class RequestWaiter {
    private long timeoutMillis = 0L;
    private String url = null;
    private String file = null;
    private boolean running = true;
    private boolean succeeded = false;

    public RequestWaiter() {
        System.gc();
        this.timeoutMillis = 10000L;
    }

    public final boolean execute(String url, String file, boolean checkTimeout) {
        // A null or empty url or file returns false before any thread is started.
        if (url == null || url.equals("")) {
            return false;
        } else if (file == null || file.equals("")) {
            return false;
        } else {
            this.url = url;
            this.file = file;
            running = true;
            succeeded = false;

            try {
                SmsSender sender = new SmsSender(this);
                Thread t = new Thread(sender);
                t.start();

                boolean timeout = false;

                // The outer loop body runs only once, because timeout is set true after the inner
                // wait: for the 10000 ms limit that means at most 20 sleeps of 500 ms.
                while (!succeeded && !timeout) {
                    long iterations = 0L;
                    while (iterations < timeoutMillis && t.isAlive()) {
                        Thread.sleep(500L);
                        iterations += 500L;
                    }
                    timeout = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return succeeded;
        }
    }

    static String getUrl(RequestWaiter w) {
        return w.url;
    }

    static boolean isRunning(RequestWaiter w) {
        return w.running;
    }

    static String getFile(RequestWaiter w) {
        return w.file;
    }

    static boolean markSucceeded(RequestWaiter w, boolean value) {
        // The value argument is not read: succeeded is set to true and true is returned.
        return w.succeeded = true;
    }
}
