// Stand-in for the RxHttp library, which Maven Central does not serve: the entry point that makes
// requests and holds the shared OkHttpClient and the debug-log switch.
package rxhttp.wrapper.param;

import okhttp3.OkHttpClient;

public final class RxHttp {

    private static OkHttpClient client;
    private static boolean debug;
    private static boolean segmentPrint;

    private RxHttp() {
    }

    /** A form POST to url (relative urls are resolved against http://localhost/). */
    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(url, true);
    }

    /** A GET to url; params become query parameters. */
    public static RxHttpFormParam get(String url) {
        return new RxHttpFormParam(url, false);
    }

    /** Sets the client every request uses. */
    public static synchronized void init(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** Turns request/response logging on or off; segmentPrint splits long bodies over several log lines. */
    public static synchronized void setDebug(boolean debugLog, boolean segment) {
        debug = debugLog;
        segmentPrint = segment;
    }

    static synchronized OkHttpClient client() {
        if (client == null) client = new OkHttpClient();
        return client;
    }

    static synchronized boolean isDebug() {
        return debug;
    }

    static synchronized boolean isSegmentPrint() {
        return segmentPrint;
    }
}
