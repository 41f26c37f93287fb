/* Stand-in for the Pangle ad SDK's start callback (not on Maven Central). */
package adsdk;

public interface InitCallback {
    void success();

    void fail(int code, String msg);
}
