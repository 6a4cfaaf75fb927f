/*
 * Every call names its cloud by a type string. The activity passes its result, permission and
 * resume callbacks through here, and logout reports back through CloudActionHandler.SyncCallback.
 */
package com.obralix.filemanager.controller;

import android.content.Intent;

/**
 * Sign-in and sign-out of the clouds, by cloud type, for the account screen.
 */
public interface CloudActions {
  void login(String cloudType);

  void onActivityResult(String cloudType, Intent data);

  void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

  void logout(String cloudType, CloudActionHandler.SyncCallback callback);

  void onResume();
}
