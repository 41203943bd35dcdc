// Stand-in for the RxHttp library, which Maven Central does not serve: the response cache modes.
package rxhttp.wrapper.cahce;

/**
 * This stub has only two modes; RxHttp has more, such as ONLY_CACHE.
 */
public enum CacheMode {
    /** Always ask the network; nothing is cached. The default. */
    ONLY_NETWORK,
    /** Ask the network; if it cannot be reached, answer with the last body stored for the same request. */
    REQUEST_NETWORK_FAILED_READ_CACHE
}
