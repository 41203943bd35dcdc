// Stand-in for the RxHttp library, which Maven Central does not serve: a cookie store that keeps
// cookies per host in memory and in one small file per host under a directory.
package rxhttp.wrapper.cookie;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Each host's cookies are read from its file on first use and then kept in a map. Each save
 * replaces stored cookies with the same name, domain and path, drops expired ones and rewrites
 * that host's whole file. Loading for a request drops expired cookies from memory only, not from
 * the file, and returns just those that match the url.
 */
public class CookieStore implements CookieJar {

    private final File dir;
    private final Map<String, List<Cookie>> cookiesByHost = new HashMap<>();

    public CookieStore(File dir) {
        this.dir = dir;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> stored = cookiesFor(url.host());
        for (Cookie cookie : cookies) {
            Iterator<Cookie> it = stored.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            stored.add(cookie);
        }
        removeExpired(stored);
        write(url.host(), stored);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> stored = cookiesFor(url.host());
        removeExpired(stored);
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : stored) {
            if (cookie.matches(url)) result.add(cookie);
        }
        return result;
    }

    private List<Cookie> cookiesFor(String host) {
        List<Cookie> stored = cookiesByHost.get(host);
        if (stored == null) {
            stored = read(host);
            cookiesByHost.put(host, stored);
        }
        return stored;
    }

    private static void removeExpired(List<Cookie> cookies) {
        long now = System.currentTimeMillis();
        Iterator<Cookie> it = cookies.iterator();
        while (it.hasNext()) {
            if (it.next().expiresAt() < now) it.remove();
        }
    }

    private File fileFor(String host) {
        return new File(dir, host.replace(':', '_'));
    }

    /** Each line of the file is one cookie in Set-Cookie form. */
    private List<Cookie> read(String host) {
        List<Cookie> cookies = new ArrayList<>();
        File file = fileFor(host);
        if (!file.isFile()) return cookies;
        HttpUrl url = new HttpUrl.Builder().scheme("http").host(host).build();
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            for (String line; (line = source.readUtf8Line()) != null; ) {
                Cookie cookie = Cookie.parse(url, line);
                if (cookie != null) cookies.add(cookie);
            }
        } catch (IOException e) {
            Log.w("RxHttp", "cookie read failed: " + e);
        }
        return cookies;
    }

    private void write(String host, List<Cookie> cookies) {
        StringBuilder text = new StringBuilder();
        for (Cookie cookie : cookies) text.append(cookie).append('\n');
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w("RxHttp", "cookie write failed: cannot create " + dir);
            return;
        }
        try (BufferedSink sink = Okio.buffer(Okio.sink(fileFor(host)))) {
            sink.writeUtf8(text.toString());
        } catch (IOException e) {
            Log.w("RxHttp", "cookie write failed: " + e);
        }
    }
}
