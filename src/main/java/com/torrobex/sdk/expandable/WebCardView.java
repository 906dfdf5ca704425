/*
 * Shows an ad card that renders the HTML from the profile's TAG slot in a web view with JavaScript
 * enabled. While a page loads, PageClient shows and hides a spinner and a horizontal progress bar,
 * and ProgressClient updates the bar. PageClient intercepts every navigation the page attempts,
 * reports it as a click and hands the URL to openUrl, which opens it in an outside activity
 * instead of the web view. SafeWebView pauses and resumes itself as its window is hidden or shown,
 * and destroys itself when detached while paused or when activity is null.
 */
package com.torrobex.sdk.expandable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.torrobex.sdk.config.SdkConfig;
import com.torrobex.sdk.model.ADProfile;
import com.torrobex.sdk.model.SceneType;
import com.torrobex.sdk.util.Logger;

import java.lang.reflect.Method;
import java.net.URLDecoder;

public class WebCardView extends AdCard {
  private ProgressBar spinner = null;
  private ProgressBar progressBar = null;

  public WebCardView(final Activity activity, SceneType sceneType, ADProfile profile,
      CardFactory.CardEventListener listener) {
    super(activity, sceneType, profile, listener);
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public void attachTo(RelativeLayout layout) {
    super.attachTo(layout);
    // The web view takes the full body size and is centred; the spinner is centred over it and the
    // progress bar sits just below the spinner.
    int width = getBodyWidth();
    int height = getBodyHeight();
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(width, height);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);

    ADProfile.HtmlSpec spec =
        (ADProfile.HtmlSpec) profile.getAsset(ADProfile.AssetSlot.TAG);
    String codeFragment = spec.getHtml();
    PageClient pageClient = new PageClient();
    ProgressClient progressClient = new ProgressClient();

    WebView webView = new SafeWebView(activity);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setUseWideViewPort(true);
    webView.setWebViewClient(pageClient);
    webView.setWebChromeClient(progressClient);
    webView.setLayoutParams(params);
    webView.getSettings().setJavaScriptEnabled(true);
    // The HTML string is loaded directly rather than fetched, so links inside it are handled by
    // PageClient.
    webView.loadDataWithBaseURL(null, codeFragment, "text/html", "utf-8", null);
    webView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Returning true for ACTION_MOVE consumes drags so the page cannot scroll, while down and
        // up events still reach the web view and taps keep working.
        return (event.getAction() == MotionEvent.ACTION_MOVE);
      }
    });
    webView.setVerticalScrollBarEnabled(false);
    webView.setHorizontalScrollBarEnabled(false);

    layout.addView(webView);

    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);

    spinner = new ProgressBar(activity);
    // The fixed id lets the progress bar be placed below the spinner.
    spinner.setId(10001);
    spinner.setLayoutParams(params);
    spinner.setVisibility(View.GONE);

    layout.addView(spinner);

    params = new RelativeLayout.LayoutParams(getBodyWidth() / 2,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.BELOW, 10001);
    params.addRule(RelativeLayout.CENTER_HORIZONTAL);

    progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
    progressBar.setLayoutParams(params);
    // Both indicators stay hidden until onPageStarted shows them.
    progressBar.setVisibility(View.GONE);
    progressBar.setProgress(0);
    layout.addView(progressBar);
  }

  private class SafeWebView extends WebView {
    // pauses the web view while its window is hidden and resumes it when shown again

    private boolean paused = false;

    public SafeWebView(Context context) {
      super(context);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
      super.onWindowVisibilityChanged(visibility);

      // Only GONE and VISIBLE are handled; INVISIBLE leaves the paused state unchanged.
      if (visibility == View.GONE) {
        // going inactive
        try {
          // onPause is looked up by reflection and any failure is ignored, so the timers are still
          // paused even when the call fails.
          Method method = WebView.class.getMethod("onPause");
          method.invoke(this);
        } catch (Exception e) {
        }

        // pauseTimers acts on every WebView in the process, not just this one.
        pauseTimers();
        paused = true;
      } else if (visibility == View.VISIBLE) {
        // becoming active
        try {
          Method method = WebView.class.getMethod("onResume");
          method.invoke(this);
        } catch (Exception e) {
        }

        resumeTimers();
        paused = false;
      }
    }

    // a web view taken off a visible window may come back (the multi-offer pages keep their layout), so it is
    // destroyed once its window is hidden or its card released
    @Override
    public void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // A view detached while visible and with an activity is kept, so it can be added again.
      if (paused || activity == null) {
        try {
          // destroy the paused or released web view to clean up
          destroy();
        } catch (Exception e) {
        }
      }
    }
  }

  private class PageClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      try {
        // A decoding failure is logged only in development builds and does not stop the click from
        // being handled.
        Logger.debug(String.format("%s", URLDecoder.decode(url, "UTF-8")));
      } catch (Exception e) {
        if (SdkConfig.isDevelopment) {
          Logger.error(e);
        }
      }

      // Every navigation is reported as a click and opened outside the card; returning true keeps
      // the web view on its current page.
      clickListener.onClick(view);
      openUrl(url);
      return true;
    }

    @Override
    public void onPageFinished(WebView view, String uri) {
      spinner.setVisibility(View.GONE);
      progressBar.setVisibility(View.GONE);
      super.onPageFinished(view, uri);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      spinner.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.VISIBLE);
      super.onPageStarted(view, url, favicon);
    }
  }

  private class ProgressClient extends WebChromeClient {
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      // newProgress runs from 0 to 100, matching the bar's default maximum.
      progressBar.setProgress(newProgress);
      super.onProgressChanged(view, newProgress);
    }
  }

  private void openUrl(String url) {

    try {
      if (Uri.parse(url).getScheme() == null) {
        // no scheme: a web address
        url = "http://" + url;
      }

      Uri uri = Uri.parse(url);

      Intent browser = new Intent(Intent.ACTION_VIEW, uri);
      // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
      browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.startActivity(browser);
    } catch (Exception e) {
      // Failures, including no app able to handle the URI, are logged only in development builds.
      if (SdkConfig.isDevelopment) {
        Logger.error(e);
      }
    }
  }

  /**
   * Creates a WebCardView for each profile passed to it.
   */
  public static class WebCardFactory implements CardFactory {
    @Override
    public AdCard createView(final Activity activity, SceneType sceneType, ADProfile profile,
        CardEventListener listener) {
      return new WebCardView(activity, sceneType, profile, listener);
    }
  }
}
