// Stand-in for the RxHttp library, which Maven Central does not serve: one request (form POST or
// GET) that runs through OkHttp on Schedulers.io() and turns the JSON body into an object with Gson.
package rxhttp.wrapper.param;

import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.parse.SimpleParser;

/**
 * Params are copied when asParser is called, so a later add does not change an Observable already
 * built. The request is built, run and parsed only on subscription, on the io scheduler, and
 * disposing it cancels the call. In REQUEST_NETWORK_FAILED_READ_CACHE mode a successful body is
 * cached under the method, the url without excluded query names, and for POST the form fields that
 * are not excluded. A network IOException then falls back to that body as a made-up 200 unless the
 * call was cancelled. A non-2xx answer throws HttpStatusException, and a null parse result becomes
 * an IOException.
 */
public final class RxHttpFormParam {

    private static final HttpUrl BASE_URL = HttpUrl.get("http://localhost/");
    private static final String TAG = "RxHttp";

    private final String url;
    private final boolean post;
    private final List<String[]> params = new ArrayList<>();

    RxHttpFormParam(String url, boolean post) {
        this.url = url;
        this.post = post;
    }

    /** Adds a form field (POST) or query parameter (GET); a null value is skipped. */
    public RxHttpFormParam add(String key, Object value) {
        if (key != null && value != null) params.add(new String[]{key, String.valueOf(value)});
        return this;
    }

    /** Runs the request when subscribed and parses the JSON body into type. */
    public <T> Observable<T> asClass(Class<T> type) {
        return asParser(new SimpleParser<T>((Type) type) {
        });
    }

    /** Runs the request when subscribed and turns the response into a value with parser. */
    public <T> Observable<T> asParser(SimpleParser<T> parser) {
        final List<String[]> snapshot = new ArrayList<>(params);
        return Observable.<T>create(emitter -> {
            try {
                Request request = buildRequest(snapshot);
                Call call = RxHttp.client().newCall(request);
                emitter.setCancellable(call::cancel);
                T result = execute(call, request, cacheKey(request, snapshot), parser);
                if (result == null) throw new IOException("response parsed to null: " + request.url());
                emitter.onNext(result);
                emitter.onComplete();
            } catch (Exception e) {
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io());
    }

    private Request buildRequest(List<String[]> snapshot) {
        HttpUrl httpUrl = BASE_URL.resolve(url);
        if (httpUrl == null) throw new IllegalArgumentException("unusable url: " + url);
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] p : snapshot) form.add(p[0], p[1]);
            return new Request.Builder().url(httpUrl).post(form.build()).build();
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (String[] p : snapshot) builder.addQueryParameter(p[0], p[1]);
        return new Request.Builder().url(builder.build()).get().build();
    }

    /** Method, url and params, leaving out the names excluded through RxHttpPlugins.setExcludeCacheKeys. */
    private static String cacheKey(Request request, List<String[]> snapshot) {
        HttpUrl.Builder urlBuilder = request.url().newBuilder().query(null);
        StringBuilder key = new StringBuilder(request.method()).append(' ');
        HttpUrl requestUrl = request.url();
        for (int i = 0; i < requestUrl.querySize(); i++) {
            String name = requestUrl.queryParameterName(i);
            if (!RxHttpPlugins.isExcludedFromCacheKey(name)) urlBuilder.addQueryParameter(name, requestUrl.queryParameterValue(i));
        }
        key.append(urlBuilder.build());
        if ("POST".equals(request.method())) {
            for (String[] p : snapshot) {
                if (!RxHttpPlugins.isExcludedFromCacheKey(p[0])) key.append('&').append(p[0]).append('=').append(p[1]);
            }
        }
        return key.toString();
    }

    private static <T> T execute(Call call, Request request, String cacheKey, SimpleParser<T> parser) throws IOException {
        boolean useCache = RxHttpPlugins.getCacheMode() == CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE;
        log("--> " + request.method() + " " + request.url());
        Response response;
        try {
            response = call.execute();
        } catch (IOException networkFailure) {
            log("<-- failed " + request.url() + ": " + networkFailure);
            String cached = useCache && !call.isCanceled() ? RxHttpPlugins.readCache(cacheKey) : null;
            if (cached == null) throw networkFailure;
            log("<-- served from cache " + request.url());
            return parser.onParse(new Response.Builder()
                    .request(request)
                    .protocol(Protocol.HTTP_1_1)
                    .code(200)
                    .message("from cache")
                    .body(ResponseBody.create(cached, null))
                    .build());
        }
        try (Response r = response) {
            ResponseBody body = r.body();
            String text = body == null ? "" : body.string();
            log("<-- " + r.code() + " " + request.url() + "\n" + text);
            if (!r.isSuccessful()) throw new HttpStatusException(r.code(), r.message(), request.url().toString());
            if (useCache) RxHttpPlugins.writeCache(cacheKey, text);
            MediaType contentType = body == null ? null : body.contentType();
            return parser.onParse(r.newBuilder().body(ResponseBody.create(text, contentType)).build());
        }
    }

    private static void log(String message) {
        if (!RxHttp.isDebug()) return;
        if (!RxHttp.isSegmentPrint()) {
            Log.d(TAG, message);
            return;
        }
        for (int start = 0; start < message.length(); start += 3000) {
            Log.d(TAG, message.substring(start, Math.min(message.length(), start + 3000)));
        }
    }

    /** The request reached the server, which answered with a non-2xx status. */
    public static final class HttpStatusException extends IOException {
        private static final long serialVersionUID = 1L;

        private final int code;

        HttpStatusException(int code, String message, String url) {
            super("HTTP " + code + " " + message + " for " + url);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
