package ad.bridge

/**
 * Result callback of the ad flows: (ok, code or rewarded, message). Typed loosely so that the
 * Java CompletionCallback (a raw Function3) is accepted.
 */
typealias ResultCallback = (Any?, Any?, Any?) -> Any?
