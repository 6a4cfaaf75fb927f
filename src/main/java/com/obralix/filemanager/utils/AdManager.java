/*
 * Holds the app's banner and interstitial ads and an action counter in static fields, so they live
 * as long as the process and stay null until a screen assigns them.
 */
package com.obralix.filemanager.utils;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The app's ads, shared by its screens: the banners MainActivity creates (the secondary one is
 * shown by the other screens), the promotion and gift interstitials, and the action counter.
 */
public class AdManager {
  public static int actionCount;
  public static AdView mainBanner;
  public static AdView secondaryBanner;
  public static AdView exitBanner;
  public static InterstitialAd interstitialAd;
  public static InterstitialAd giftInterstitial;
}
