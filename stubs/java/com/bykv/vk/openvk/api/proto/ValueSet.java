/* Stand-in for the Pangle SDK's parameter set (not on Maven Central). */
package com.bykv.vk.openvk.api.proto;

public interface ValueSet {
    boolean isEmpty();
}
