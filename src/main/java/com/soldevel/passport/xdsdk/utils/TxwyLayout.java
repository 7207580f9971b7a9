/*
 * Scales sizes from a 1920x1080 design to the current screen. init stores the screen size in
 * static fields shared by every constant, and w, h and getFontSize scale by the ratio for the
 * current orientation.
 */
package com.soldevel.passport.xdsdk.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 按设计稿尺寸缩放：L1080P 的设计稿横屏为 1920x1080，竖屏为 1080x1920
 */
public enum TxwyLayout {
    L1080P(1920, 1080);

    /**
     * Both stay 0 until init runs, and then every scaled size is 0.
     */
    private static int screenWidth;
    private static int screenHeight;

    // 横屏时设计稿的宽和高
    private final int designLong;
    private final int designShort;

    TxwyLayout(int designLong, int designShort) {
        this.designLong = designLong;
        this.designShort = designShort;
    }

    /**
     * 测量屏幕尺寸，在创建界面之前调用
     */
    public static void init(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    private boolean isLandscape() {
        // A square screen counts as portrait.
        return screenWidth > screenHeight;
    }

    private float scaleW() {
        // For a 2400x1080 landscape screen this gives 2400/1920 = 1.25 and scaleH gives 1080/1080
        // = 1, so w(1000) is 1250 and getFontSize(46) stays 46.
        return (float) screenWidth / (isLandscape() ? designLong : designShort);
    }

    private float scaleH() {
        return (float) screenHeight / (isLandscape() ? designShort : designLong);
    }

    /**
     * 设计稿宽度转为屏幕像素
     */
    public int w(int px) {
        return Math.round(px * scaleW());
    }

    /**
     * 设计稿高度转为屏幕像素
     */
    public int h(int px) {
        return Math.round(px * scaleH());
    }

    /**
     * 设计稿字号转为屏幕像素，按宽高中较小的比例缩放，文字不会超出
     */
    public float getFontSize(int px) {
        return px * Math.min(scaleW(), scaleH());
    }
}
