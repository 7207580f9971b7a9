/*
 * Mirrors a WebView's load progress onto an optional ProgressBar.
 */
package com.soldevel.passport.xdsdk.wight;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 用网页加载进度驱动进度条，加载完隐藏；没有进度条时什么都不做
 */
public class MyWebChromeClient extends WebChromeClient {

    private final ProgressBar mProgressBar;

    public MyWebChromeClient(ProgressBar progressBar) {
        // May be null; onProgressChanged then only calls super.
        this.mProgressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (mProgressBar == null) {
            return;
        }
        // At 100 the bar hides, and any later lower value sets it VISIBLE again, so a new load
        // shows it once more.
        if (newProgress >= 100) {
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setProgress(newProgress);
        }
    }
}
