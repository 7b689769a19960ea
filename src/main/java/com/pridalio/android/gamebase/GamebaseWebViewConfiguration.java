package com.pridalio.android.gamebase;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.Utility;

/**
 * <p>
 * Configuration to customize WebView style.
 * </p>
 * <p>
 * Use {@link GamebaseWebViewConfiguration.Builder} class to add and configure elements that are visible on the web view.
 * </p>
 */
public class GamebaseWebViewConfiguration extends ValueObject {
    /**
     * Every field is final and set only by the private constructor from a Builder, so an instance
     * never changes after build(); derive a variant through newBuilder(configuration).
     */
    private final int mStyle;
    private final int mScreenOrientation;
    /**
     * Holds an int color as used by android.graphics.Color; the builder default is Color.WHITE.
     */
    private final int mBackgroundColor;
    /**
     * The builder default is -1, the int value of an opaque white color, so it cannot be told
     * apart from an explicit white.
     */
    private final int mNavigationBarColor;
    private final boolean mBackButtonVisible;
    private final boolean mNavigationBarVisible;
    /**
     * The builder default of -1 is passed to the web view intent as it stands.
     */
    private final int mNavigationBarHeight;
    private final String mTitleText;
    private final boolean mFixedFontSize;
    @DrawableRes
    private final int mBackButtonImageResource;
    @DrawableRes
    private final int mCloseButtonImageResource;
    /**
     * Stored as given; the builder default is 0 and no range is checked here.
     */
    private final int mPopupCalcRule;
    /**
     * Width share of the screen for the popup style; the builder default of 1f stands for the full
     * width, for example 0.8f for 80 percent.
     */
    private final float mPopupWidthRatio;
    private final float mPopupHeightRatio;
    /**
     * Builder default -1; the value is passed on unchanged with the ratio fields and the calc
     * rule.
     */
    private final int mPopupWidthDp;
    private final int mPopupHeightDp;
    /**
     * Read by WebViewManager into its own flag, which decides whether a matched user scheme also
     * closes the web view.
     */
    private final boolean mAutoCloseByCustomScheme;

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builder class for creating instance of {@link GamebaseWebViewConfiguration}.
     */
    public static class Builder {
        /**
         * Defaults shown here are what any field keeps when its setter is never called, both for
         * newBuilder() and for build() without setters.
         */
        private int mStyle = GamebaseWebViewStyle.BROWSER;
        /**
         * 0 is the default screen orientation value, passed on without checks.
         */
        private int mScreenOrientation = 0;
        private int mBackgroundColor = Color.WHITE;
        private int mNavigationBarColor = -1;
        private boolean mBackButtonVisible = true;
        private boolean mNavigationBarVisible = true;
        private int mNavigationBarHeight = -1;
        /**
         * Null by default; WebViewManager passes it to the web view intent unchanged.
         */
        private String mTitleText = null;
        private boolean mFixedFontSize = false;
        @DrawableRes
        private int mBackButtonImageResource = 0;
        @DrawableRes
        private int mCloseButtonImageResource = 0;
        /**
         * Popup fields only take effect when the style is GamebaseWebViewStyle.POPUP, since the
         * browser style ignores the popup size.
         */
        private int mPopupCalcRule = 0;
        private float mPopupWidthRatio = 1f;
        private float mPopupHeightRatio = 1f;
        private int mPopupWidthDp = -1;
        private int mPopupHeightDp = -1;

        /**
         * Defaults to true, so a matched user scheme closes the web view unless this is turned
         * off.
         */
        private boolean mAutoCloseByCustomScheme = true;

        /**
         * Copies every field, including the title text reference, so that build() on the result
         * gives a configuration equal to the source until a setter is called.
         */
        public static Builder from(@NonNull final GamebaseWebViewConfiguration configuration) {
            // Any field added to the class must also be copied here and in the private
            // constructor, or it silently falls back to its default.
            Builder builder = GamebaseWebViewConfiguration.newBuilder();
            builder.mStyle = configuration.mStyle;
            builder.mScreenOrientation = configuration.mScreenOrientation;
            builder.mBackgroundColor = configuration.mBackgroundColor;
            builder.mNavigationBarColor = configuration.mNavigationBarColor;
            builder.mBackButtonVisible = configuration.mBackButtonVisible;
            builder.mNavigationBarVisible = configuration.mNavigationBarVisible;
            builder.mNavigationBarHeight = configuration.mNavigationBarHeight;
            builder.mTitleText = configuration.mTitleText;
            builder.mFixedFontSize = configuration.mFixedFontSize;
            builder.mBackButtonImageResource = configuration.mBackButtonImageResource;
            builder.mCloseButtonImageResource = configuration.mCloseButtonImageResource;
            builder.mPopupCalcRule = configuration.mPopupCalcRule;
            builder.mPopupWidthRatio = configuration.mPopupWidthRatio;
            builder.mPopupHeightRatio = configuration.mPopupHeightRatio;
            builder.mPopupWidthDp = configuration.mPopupWidthDp;
            builder.mPopupHeightDp = configuration.mPopupHeightDp;

            builder.mAutoCloseByCustomScheme = configuration.mAutoCloseByCustomScheme;
            return builder;
        }

        /**
         * Creates instance of {@link GamebaseWebViewConfiguration}.
         *
         * @return an {@link GamebaseWebViewConfiguration} instance.
         */
        public GamebaseWebViewConfiguration build() {
            // The builder can be reused: later setter calls do not affect instances already built.
            return new GamebaseWebViewConfiguration(this);
        }

        /**
         * Sets whether the web view is closed automatically when a url starting with one of the user schemes is loaded.
         *<p>
         * The default is {@code true}.
         *
         * @param autoCloseByCustomScheme whether to close the web view on a user scheme.
         * @return a {@link Builder} instance.
         */
        public Builder enableAutoCloseByCustomScheme(boolean autoCloseByCustomScheme){
            mAutoCloseByCustomScheme= autoCloseByCustomScheme;
            return this;
        }
        /**
         * Sets whether to fixed font size.
         * <p>
         * You can set the font size to not be changed.
         * End-users may change the web font size on their device settings.
         * If this option is applied, your web page will keep the fixed font size.
         * </p>
         *
         * @param enable Should set whether to enable fixed font size.
         *               <table summary="">
         *               <tr>
         *               <td>ENABLE</td>
         *               <td>Set to fixed the font size</td>
         *               </tr>
         *
         *               <tr>
         *               <td>DISABLE</td>
         *               <td>Set to following the system font size</td>
         *               </tr>
         *               </table>
         * @return a {@link Builder} instance.
         */
        public Builder enableFixedFontSize(final boolean enable) {
            mFixedFontSize = enable;
            return this;
        }

        /**
         * Sets back button image resource.
         * <p>
         * <p>
         * Use this only if you have your back button image resource id in your project resources.
         * </p>
         *
         * @param resourceId Image resource id of back button.
         * @return a {@link Builder} instance.
         * {@see #setCloseButtonImageResource}
         */
        public Builder setBackButtonImageResource(@DrawableRes int resourceId) {
            mBackButtonImageResource = resourceId;
            return this;
        }

        /**
         * Sets back button visibility.
         *
         * @param visible Should set back button visibility.
         *                <table summary="">
         *                <tr>
         *                <td>true</td>
         *                <td>Show back button</td>
         *                </tr>
         *                <tr>
         *                <td>false</td>
         *                <td>Hide back button</td>
         *                </tr>
         *                </table>
         * @return a {@link Builder} instance.
         */
        public Builder setBackButtonVisible(boolean visible) {
            mBackButtonVisible = visible;
            return this;
        }

        /**
         * Sets web page background color. Default color is white.
         *
         * @param backgroundColor Color value for web page background.
         * @return a {@link Builder} instance.
         */
        public Builder setBackgroundColor(int backgroundColor) {
            mBackgroundColor = backgroundColor;
            return this;
        }

        /**
         * Sets close button image resource id.
         * <p>
         * Use this only if you have your close button image resource id in your project resources.
         * </p>
         *
         * @param resourceId Image resource id of close button.
         * @return a {@link Builder} instance.
         * {@see #setBackButtonImageResource}
         */
        public Builder setCloseButtonImageResource(@DrawableRes int resourceId) {
            mCloseButtonImageResource = resourceId;
            return this;
        }

        /**
         * Sets navigation bar background color.
         *
         * @param navigationBarColor Color value for navigation bar background.
         * @return a {@link Builder} instance.
         */
        public Builder setNavigationBarColor(int navigationBarColor) {
            mNavigationBarColor = navigationBarColor;
            return this;
        }

        /**
         * Sets navigation bar height.
         *
         * @param height Height value for navigation bar height.
         * @return a {@link Builder} instance.
         */
        public Builder setNavigationBarHeight(int height) {
            mNavigationBarHeight = height;
            return this;
        }

        /**
         * Sets navigation bar visibility.
         *
         * @param visible Should set navigation bar visibility.
         *                <table summary="">
         *                <tr>
         *                <td>true</td>
         *                <td>Show navigation bar</td>
         *                </tr>
         *                <tr>
         *                <td>false</td>
         *                <td>Hide navigation bar</td>
         *                </tr>
         *                </table>
         * @return a {@link Builder} instance.
         */
        public Builder setNavigationBarVisible(boolean visible) {
            mNavigationBarVisible = visible;
            return this;
        }

        /**
         * Sets the rule used to calculate the popup size.
         *
         * @param popupCalcRule calc rule for popup size.
         * @return a {@link Builder} instance.
         */
        public Builder setPopupCalcRule(final int popupCalcRule) {
            mPopupCalcRule = popupCalcRule;
            return this;
        }

        /**
         * Sets popup Height in dp.
         *
         * @param height Height value for popup.
         * @return a {@link Builder} instance.
         */
        public Builder setPopupHeightDp(final int height) {
            mPopupHeightDp = height;
            return this;
        }

        /**
         * Sets popup Height ratio in screen.
         *
         * @param height Height value for popup.
         * @return a {@link Builder} instance.
         */
        public Builder setPopupHeightRatio(final float height) {
            mPopupHeightRatio = height;
            return this;
        }

        /**
         * Sets popup width in dp.
         *
         * @param width Width value for popup.
         * @return a {@link Builder} instance.
         */
        public Builder setPopupWidthDp(final int width) {
            mPopupWidthDp = width;
            return this;
        }

        /**
         * Sets popup width ratio in screen.
         *
         * @param width Width value for popup.
         * @return a {@link Builder} instance.
         */
        public Builder setPopupWidthRatio(final float width) {
            mPopupWidthRatio = width;
            return this;
        }

        /**
         * Sets web page orientation.
         *
         * @param orientation Screen orientation value for web page.
         * @return a {@link Builder} instance.
         */
        public Builder setScreenOrientation(int orientation) {
            mScreenOrientation = orientation;
            return this;
        }

        /**
         * GamebaseWebViewStyle Should set web view style.
         *
         * @param style Style value for web view.
         * @return a {@link Builder} instance.
         * {@link GamebaseWebViewStyle#BROWSER} and {@link GamebaseWebViewStyle#POPUP} style support.
         * Default is {@link GamebaseWebViewStyle#BROWSER}
         */
        public Builder setStyle(int style) {
            mStyle = style;
            return this;
        }

        /**
         * Sets web page title text string.
         *
         * @param titleText String value for web page title text.
         * @return a {@link Builder} instance.
         */
        public Builder setTitleText(String titleText) {
            mTitleText = titleText;
            return this;
        }


        /**
         * Sets back button image resource.
         * <p>
         * <p>
         * Use this only if you have your back button image resource in your project resources.
         * </p>
         *
         * @param context the context used to look up the resource.
         * @param name Drawable resource name of back button.
         * @return a {@link Builder} instance.
         * {@see #setCloseButtonImageResource}
         */
        public Builder setBackButtonImageResource(@NonNull final Context context, @NonNull final String name) {
            // Looks the id up by name in the "drawable" resource type; what a missing name yields
            // depends on Utility.getResourceId and is stored without a check.
            mBackButtonImageResource = Utility.getResourceId(context, name, "drawable");
            return this;
        }

        /**
         * Sets close button image resource.
         * <p>
         * Use this only if you have your close button image resource in your project resources.
         * </p>
         *
         * @param context the context used to look up the resource.
         * @param name Drawable resource name of close button.
         * @return a {@link Builder} instance.
         * {@see #setBackButtonImageResource}
         */
        public Builder setCloseButtonImageResource(@NonNull final Context context, @NonNull final String name) {
            // Same lookup as the back button overload; this replaces any id set earlier through
            // setCloseButtonImageResource(int).
            mCloseButtonImageResource = Utility.getResourceId(context, name, "drawable");
            return this;
        }
    }

    /**
     * Returns a back button image resource id.
     *
     * @return int corresponding to the back button image resource.
     */
    @DrawableRes
    public int getBackButtonImageResource() {
        return mBackButtonImageResource;
    }

    /**
     * Returns a background color value.
     *
     * @return int corresponding to {@link android.graphics.Color}.
     */
    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     * Returns a close button image resource id.
     *
     * @return int corresponding to close button image resource.
     */
    @DrawableRes
    public int getCloseButtonImageResource() {
        return mCloseButtonImageResource;
    }

    /**
     * Returns a navigation bar color value.
     *
     * @return int corresponding to {@link android.graphics.Color}.
     */
    public int getNavigationBarColor() {
        return mNavigationBarColor;
    }

    /**
     * Returns a navigation bar height value.
     *
     * @return int corresponding to navigation bar height.
     */
    public int getNavigationBarHeight() {
        return mNavigationBarHeight;
    }

    /**
     * Returns a popup calcRule.
     *
     * @return int corresponding to calcRule.
     */
    public int getPopupCalcRule() {
        return mPopupCalcRule;
    }

    /**
     * Returns a popup height in dp.
     *
     * @return int corresponding to height.
     */
    public int getPopupHeightDp() {
        return mPopupHeightDp;
    }

    /**
     * Returns a popup height ratio.
     *
     * @return float corresponding to height.
     */

    public float getPopupHeightRatio() {
        return mPopupHeightRatio;
    }

    /**
     * Returns a popup width in dp.
     *
     * @return int corresponding to width.
     */
    public int getPopupWidthDp() {
        return mPopupWidthDp;
    }

    /**
     * Returns a popup width ratio.
     *
     * @return float corresponding to width.
     */
    public float getPopupWidthRatio() {
        return mPopupWidthRatio;
    }

    /**
     * Returns a screen orientation value.
     *
     * @return int corresponding to {@link android.content.pm.ActivityInfo}.
     */
    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    /**
     * Returns a web page style value.
     *
     * @return style of web page style.
     */
    public int getStyle() {
        return mStyle;
    }

    /**
     * Returns a web page title text string.
     *
     * @return title string of web page.
     */
    public String getTitleText() {
        return mTitleText;
    }

    /**
     * Returns whether to fixed font size.
     *
     * @return true if set fixed font size, false otherwise.
     */
    public boolean isFixedFontSize() {
        return mFixedFontSize;
    }

    /**
     * Returns whether back button is visible or not.
     *
     * @return true if back button is visible, false otherwise.
     */
    public boolean isBackButtonVisible() {
        return mBackButtonVisible;
    }

    /**
     * Returns whether navigation bar is visible or not.
     *
     * @return true if navigation bar is visible, false otherwise.
     */
    public boolean isNavigationBarVisible() {
        return mNavigationBarVisible;
    }

    /**
     * Returns whether WebView is closed on a custom scheme.
     *
     * @return true if the auto close by custom scheme is enabled , false otherwise.
     */
    public boolean isAutoCloseByCustomScheme(){
        return mAutoCloseByCustomScheme;
    }


    /**
     * Reads the builder fields directly; must stay in step with Builder.from so no field is
     * dropped in a round trip.
     */
    private GamebaseWebViewConfiguration(Builder builder) {
        mStyle = builder.mStyle;
        mScreenOrientation = builder.mScreenOrientation;
        mBackgroundColor = builder.mBackgroundColor;
        mNavigationBarColor = builder.mNavigationBarColor;
        mBackButtonVisible = builder.mBackButtonVisible;
        mNavigationBarVisible = builder.mNavigationBarVisible;
        mNavigationBarHeight = builder.mNavigationBarHeight;
        mTitleText = builder.mTitleText;
        mFixedFontSize = builder.mFixedFontSize;
        mBackButtonImageResource = builder.mBackButtonImageResource;
        mCloseButtonImageResource = builder.mCloseButtonImageResource;
        mPopupCalcRule = builder.mPopupCalcRule;
        mPopupWidthRatio = builder.mPopupWidthRatio;
        mPopupHeightRatio = builder.mPopupHeightRatio;
        mPopupWidthDp = builder.mPopupWidthDp;
        mPopupHeightDp = builder.mPopupHeightDp;

        mAutoCloseByCustomScheme = builder.mAutoCloseByCustomScheme;
    }

    /***
     * Constructs a new builder instance from the given {@link GamebaseWebViewConfiguration}.
     *
     * @param configuration the {@link GamebaseWebViewConfiguration} to be used to instantiate the builder.
     * @return a {@link Builder} instance.
     */
    public static Builder newBuilder(@NonNull final GamebaseWebViewConfiguration configuration) {
        // Same as Builder.from(configuration).
        return GamebaseWebViewConfiguration.Builder.from(configuration);
    }
}
