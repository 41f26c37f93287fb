package com.pichillilorenzo.flutter_inappwebview_android

/**
 * Values the web page reads through `window.xys` getters (on the JavaBridge thread) and
 * WebViewInfoTask (from Java). NativeWebViewActivity fills what the app knows when it opens;
 * the rest keeps these non-null defaults.
 */
object XysConfigHolder {
    @JvmField @Volatile var appConfigJson: String = "{}"
    @JvmField @Volatile var appStatusHeight: Int = 0
    @JvmField @Volatile var statusProportion: Double = 0.0
    @JvmField @Volatile var appTheme: Int = 0
    @JvmField @Volatile var gameRoomInfo: String = ""
    @JvmField @Volatile var step: Int = 0
    @JvmField @Volatile var statusBarHeight: Int = 0
}
