// Stand-in for the RxHttp library, which Maven Central does not serve: the global plugin settings
// (response cache directory, size and mode, and the param names left out of the cache key).
package rxhttp;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;
import rxhttp.wrapper.cahce.CacheMode;

public final class RxHttpPlugins {

    private static File cacheDir;
    private static long cacheMaxSize;
    private static CacheMode cacheMode = CacheMode.ONLY_NETWORK;
    private static Set<String> excludedKeys = Collections.emptySet();

    private RxHttpPlugins() {
    }

    /** Sets where response bodies are cached, how many bytes the cache may hold, and the cache mode. */
    public static synchronized void setCache(File dir, long maxSize, CacheMode mode) {
        cacheDir = dir;
        cacheMaxSize = maxSize;
        cacheMode = mode == null ? CacheMode.ONLY_NETWORK : mode;
    }

    /** Sets the param names left out of the cache key (for example a changing timestamp). */
    public static synchronized void setExcludeCacheKeys(String... keys) {
        excludedKeys = keys == null ? Collections.<String>emptySet() : new HashSet<>(Arrays.asList(keys));
    }

    public static synchronized CacheMode getCacheMode() {
        return cacheMode;
    }

    public static synchronized boolean isExcludedFromCacheKey(String name) {
        return excludedKeys.contains(name);
    }

    /** Returns the body last stored under the key, or null when there is none. */
    public static synchronized String readCache(String cacheKey) {
        File file = cacheFile(cacheKey);
        if (file == null || !file.isFile()) return null;
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            return source.readUtf8();
        } catch (IOException e) {
            Log.w("RxHttp", "cache read failed: " + e);
            return null;
        }
    }

    /** Stores the body under the key, then drops the oldest entries while the cache is over its size. */
    public static synchronized void writeCache(String cacheKey, String body) {
        File file = cacheFile(cacheKey);
        if (file == null) return;
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) return;
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeUtf8(body);
        } catch (IOException e) {
            Log.w("RxHttp", "cache write failed: " + e);
            return;
        }
        trim();
    }

    private static File cacheFile(String cacheKey) {
        if (cacheDir == null || cacheMode == CacheMode.ONLY_NETWORK) return null;
        return new File(cacheDir, ByteString.encodeUtf8(cacheKey).md5().hex());
    }

    private static void trim() {
        File[] files = cacheDir.listFiles();
        if (files == null) return;
        long total = 0;
        for (File f : files) total += f.length();
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File f : files) {
            if (total <= cacheMaxSize) break;
            total -= f.length();
            f.delete();
        }
    }
}
