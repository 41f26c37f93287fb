/* Stand-in for the Geetest OneLogin SDK's auth page theme (not on Maven Central): the stand-in opens no auth page, so the builder keeps nothing. */
package com.geetest.onelogin.config;

public final class OneLoginThemeConfig {
    OneLoginThemeConfig() {
    }

    /**
     * Each setter in this stub ignores its arguments and only returns the builder, so build()
     * gives a config that holds no settings, unlike the Geetest SDK, whose builder keeps them to
     * style its auth page.
     */
    public static final class Builder {
        public Builder setStatusBar(int color, UserInterfaceStyle style, boolean light) { return this; }
        public Builder setNavigationBar(int color, UserInterfaceStyle style, boolean light) { return this; }
        public Builder setAuthNavTextView(String text, int color, int size, boolean bold, String webText, int webColor, int webSize) { return this; }
        public Builder setAuthNavReturnImgView(String img, int w, int h, boolean hidden, int x) { return this; }
        public Builder setAuthBGImgPath(String path) { return this; }
        public Builder setLogoImgView(String img, int w, int h, boolean hidden, int y, int yBottom, int x) { return this; }
        public Builder setNumberView(int color, int size, int y, int yBottom, int x) { return this; }
        public Builder setSlogan(boolean show) { return this; }
        public Builder setSloganView(int color, int size, int y, int yBottom, int x) { return this; }
        public Builder setLogBtnLayout(String img, String disabledImg, int w, int h, int y, int yBottom, int x) { return this; }
        public Builder setLogBtnTextView(String text, int color, int size) { return this; }
        public Builder setLogBtnDisableIfUnChecked(boolean disable) { return this; }
        public Builder setSwitchView(String text, int color, int size, boolean hidden, int y, int yBottom, int x) { return this; }
        public Builder setPrivacyCheckBox(String unchecked, String checked, boolean isChecked, int w, int h) { return this; }
        public Builder setPrivacyTextView(String start, String and1, String and2, String end) { return this; }
        public Builder setPrivacyClauseView(int baseColor, int clauseColor, int size) { return this; }
        public Builder setPrivacyUnCheckedToastText(String text) { return this; }
        public Builder setProtocolShakeStyle(ProtocolShakeStyle style) { return this; }
        public Builder setLanguageType(OLLanguageType type) { return this; }

        public Builder setPrivacyClauseText(String name1, String url1, String name2, String url2, String name3, String url3) { return this; }

        public OneLoginThemeConfig build() {
            return new OneLoginThemeConfig();
        }
    }
}
