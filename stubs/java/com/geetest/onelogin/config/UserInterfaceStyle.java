/* Stand-in for the Geetest OneLogin SDK's bar style (not on Maven Central). */
package com.geetest.onelogin.config;

public enum UserInterfaceStyle {
    LIGHT
}
