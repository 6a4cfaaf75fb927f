/*
 * Inflates the drawer layout and makes the fragment the click listener of every entry in ENTRIES.
 * refresh() runs as the view is created, and can run again later, to show or hide the entries that
 * depend on device or ad state. setUp() must be called before taps can close the drawer, because
 * it supplies the DrawerLayout and the view to close. A tap closes the drawer, if set, and then
 * hands the tapped view to MainActivity.onNavigationDrawerItemSelected.
 */
package com.obralix.filemanager.activities.menu;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.AppConfig;
import com.obralix.filemanager.activities.main.MainActivity;
import com.obralix.filemanager.utils.AdManager;
import com.obralix.filemanager.utils.AppUtils;

/**
 * The navigation drawer: one entry per screen; a tap closes the drawer and hands the entry to
 * MainActivity.onNavigationDrawerItemSelected.
 */
public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {
  /**
   * Every id here must exist in fragment_navigation_drawer, because onCreateView uses each
   * findViewById result without a null check.
   */
  private static final int[] ENTRIES = {R.id.ll_home_settings, R.id.ll_internal_settings, R.id.ll_sdcard_settings,
      R.id.ll_downloads_settings, R.id.ll_images_settings, R.id.ll_videos_settings, R.id.ll_audios_settings,
      R.id.ll_documents_settings, R.id.ll_compress_settings, R.id.ll_apps_settings, R.id.ll_favorites_settings,
      R.id.ll_recycle_bin_settings, R.id.ll_cloud_settings, R.id.ll_PcFile_Settings, R.id.ll_junk_clean_settings,
      R.id.ll_more_app_settings, R.id.ll_feedback_settings, R.id.ll_share_settings, R.id.ll_rate_app_settings,
      R.id.ll_store_settings, R.id.ll_settings, R.id.ll_remove_ads_settings, R.id.ll_gift_settings};

  /**
   * Stays null until setUp() runs, and onClick then skips closing the drawer.
   */
  private DrawerLayout drawerLayout;
  private View containerView;
  private View rootView;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
    for (int id : ENTRIES) {
      rootView.findViewById(id).setOnClickListener(this);
    }
    refresh();
    return rootView;
  }

  public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
    this.drawerLayout = drawerLayout;
    // Needs the fragment to be attached, because getActivity() supplies the view to close.
    containerView = getActivity().findViewById(fragmentId);
    toolbar.setNavigationIcon(R.drawable.ic_menu);
  }

  /**
   * Shows the SD card entry only with a card, the remove-ads entry only in the free build and the
   * gift entry only while a gift ad is ready.
   */
  public void refresh() {
    // Reads rootView, so refresh() only works after onCreateView has run.
    rootView.findViewById(R.id.ll_sdcard_settings).setVisibility(AppUtils.isSdCardMounted(getActivity()) ? View.VISIBLE : View.GONE);
    rootView.findViewById(R.id.ll_remove_ads_settings).setVisibility(AppConfig.proVersion ? View.GONE : View.VISIBLE);
    // Checked every time refresh() runs, so the gift entry appears or disappears with the ad's
    // loaded state.
    boolean giftReady = AdManager.giftInterstitial != null && AdManager.giftInterstitial.isLoaded();
    rootView.findViewById(R.id.ll_gift_settings).setVisibility(giftReady ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onClick(View view) {
    if (drawerLayout != null) {
      drawerLayout.closeDrawer(containerView);
    }
    ((MainActivity) getActivity()).onNavigationDrawerItemSelected(view);
  }
}
