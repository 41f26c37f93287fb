/* Stand-in for the Geetest OneLogin SDK's language type (not on Maven Central). */
package com.geetest.onelogin.config;

public enum OLLanguageType {
    SIMPLIFIED_CHINESE
}
