/* Stand-in for the ad SDK's dynamic-render action registration annotation (obfuscated package, not on Maven Central). */
package com.lorradex.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Meta {
    int[] codes();
}
