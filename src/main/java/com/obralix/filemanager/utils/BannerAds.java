/*
 * Builds AdMob banners in three sizes, plus interstitials, all using ad unit ids from string
 * resources. The interstitials live in AdManager's static fields so that later calls reuse them. A
 * banner built once can move between screens through addBanner or loadBanner, which first detach
 * it from any earlier container. preloadAds creates the shared promotion interstitial on first use
 * and requests an ad only when none is loaded or in flight. The gift and startup interstitials are
 * built new on every call.
 */
package com.obralix.filemanager.utils;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.easy.filemanager.fileexplorer.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.utils.AppLogger;

/**
 * Creates, loads and places the app's banners and interstitials (AdManager holds them).
 */
public class BannerAds {

  public static AdView createMainBanner(Context context, AdListener listener) {
    return createBanner(context, AdSize.SMART_BANNER, listener);
  }

  public static AdView createSecondaryBanner(Context context, AdListener listener) {
    return createBanner(context, AdSize.BANNER, listener);
  }

  public static AdView createExitBanner(Context context, AdListener listener) {
    return createBanner(context, AdSize.MEDIUM_RECTANGLE, listener);
  }

  /**
   * Every banner starts loading as soon as it is built, so the listener passed in receives the
   * events of this first request.
   */
  private static AdView createBanner(Context context, AdSize size, AdListener listener) {
    AdView banner = new AdView(context);
    banner.setAdSize(size);
    banner.setAdUnitId(context.getString(R.string.ad_banner_test));
    banner.setAdListener(listener);
    banner.loadAd(new AdRequest.Builder().build());
    return banner;
  }

  /**
   * Moves a shared banner into this screen's container; without a banner nothing changes.
   */
  public static void addBanner(ViewGroup container, AdView banner) {
    // The early return skips a remove and re-add when the banner already sits in this container. A
    // banner that still has a parent must be detached first, because addView throws
    // IllegalStateException for a view that has a parent.
    if (banner == null || banner.getParent() == container) {
      return;
    }
    if (banner.getParent() != null) {
      ((ViewGroup) banner.getParent()).removeView(banner);
    }
    container.addView(banner);
  }

  /**
   * Places a shared banner in this screen and requests a new ad for it.
   */
  public static void loadBanner(ViewGroup container, AdView banner) {
    addBanner(container, banner);
    if (banner != null) {
      // Each call issues a new request, even when the banner was only just moved into place.
      banner.loadAd(new AdRequest.Builder().build());
    }
  }

  /**
   * Loads the promotion interstitial unless one is loaded or loading.
   */
  public static void preloadAds(Context context) {
    if (AdManager.interstitialAd == null) {
      AdManager.interstitialAd = createInterstitial(context);
    }
    if (!AdManager.interstitialAd.isLoaded() && !AdManager.interstitialAd.isLoading()) {
      AdManager.interstitialAd.loadAd(new AdRequest.Builder().build());
    }
  }

  public static void loadGiftAd(Context context) {
    // Any earlier gift interstitial, loaded or not, is replaced by a new one, and the new one's
    // request starts at once.
    AdManager.giftInterstitial = createInterstitial(context);
    AdManager.giftInterstitial.loadAd(new AdRequest.Builder().build());
  }

  /**
   * An interstitial shown as soon as it has loaded.
   */
  public static void showStartupAds(Activity activity) {
    final InterstitialAd startupAd = createInterstitial(activity);
    // The listener shows the ad from its load callback, so the ad appears whenever loading
    // finishes; if the load fails, nothing is shown.
    startupAd.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        startupAd.show();
      }
    });
    startupAd.loadAd(new AdRequest.Builder().build());
  }

  public static void logPromotionShown(Context context) {
    AppLogger.logInfo("Promotion shown: " + context.getClass().getSimpleName());
  }

  private static InterstitialAd createInterstitial(Context context) {
    // Building on the application context keeps the interstitials held in AdManager's static
    // fields from holding on to an activity. The ad unit id still comes from the given context's
    // resources.
    InterstitialAd ad = new InterstitialAd(context.getApplicationContext());
    ad.setAdUnitId(context.getString(R.string.ad_interstitial_test));
    return ad;
  }
}
