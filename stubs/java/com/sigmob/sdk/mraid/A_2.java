/* Stand-in for a Sigmob SDK worker-pool holder (not on Maven Central): keeps its size. */
package com.sigmob.sdk.mraid;

public final class A_2 {
    public final int size;

    public A_2(int size) {
        this.size = size;
    }
}
