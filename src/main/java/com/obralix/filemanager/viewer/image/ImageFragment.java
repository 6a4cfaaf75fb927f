/*
 * Shows one image file with pan and zoom, taking its FileInfo from the fragment arguments. A tap
 * is passed to the hosting viewer activity, which toggles its controls. While resumed, the
 * fragment listens for "reset_image" broadcasts. When a broadcast names its own file, it snaps the
 * image back to default zoom; the activity sends these for the pages beside the selected one.
 */
package com.obralix.filemanager.viewer.image;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.easy.filemanager.fileexplorer.R;
import com.obralix.filemanager.utils.AppUtils;
import com.obralix.filemanager.models.actionfile.FileInfo;

public class ImageFragment extends Fragment implements View.OnClickListener {
  FileInfo fileInfo;
  SubsamplingScaleImageView imageView;
  BroadcastReceiver resetReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      FileInfo broadcastedInfo = (FileInfo) intent.getSerializableExtra("reset_file_info");
      // fileInfo and imageView are set in onCreateView, which runs before onResume registers this
      // receiver. Matching is by path, and nothing is reset when the scale is already 1.
      if (fileInfo.getPath().equals(broadcastedInfo.getPath())
          && imageView.getScale() != 1f) {
        imageView.resetScaleAndCenter();
      }
    }
  };

  public static ImageFragment newInstance(FileInfo fileInfo) {
    Bundle bundle = new Bundle();
    bundle.putSerializable("info", fileInfo);
    ImageFragment imageFragment = new ImageFragment();
    imageFragment.setArguments(bundle);
    return imageFragment;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    imageView =
        (SubsamplingScaleImageView) inflater.inflate(R.layout.fragment_image_viewer, container, false);
    // Expects the "info" entry that newInstance puts in the arguments.
    fileInfo = (FileInfo) getArguments().getSerializable("info");
    Uri uri = AppUtils.getUri(fileInfo.path, getContext());
    // When no Uri is resolved, no image is set, but the view still takes taps.
    if (uri != null) {
      imageView.setImage(ImageSource.uri(uri));
    }
    imageView.setOnClickListener(this);
    imageView.setMinimumTileDpi(100);
    return imageView;
  }

  @Override public void onClick(View v) {
    // The cast assumes the host is ImageViewerActivity; after detach, the tap is ignored.
    if (getActivity() != null) {
      ((ImageViewerActivity) getActivity()).toggleControls();
    }
  }

  @Override public void onResume() {
    super.onResume();
    IntentFilter intentFilter = new IntentFilter("reset_image");
    // Must stay paired with the unregister in onPause, so only a resumed fragment reacts.
    getActivity().registerReceiver(resetReceiver, intentFilter);
  }

  @Override public void onPause() {
    super.onPause();
    getActivity().unregisterReceiver(resetReceiver);
  }
}
