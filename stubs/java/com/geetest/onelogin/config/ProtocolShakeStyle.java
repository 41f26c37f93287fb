/* Stand-in for the Geetest OneLogin SDK's protocol shake style (not on Maven Central). */
package com.geetest.onelogin.config;

public enum ProtocolShakeStyle {
    SHAKE_HORIZONTAL
}
