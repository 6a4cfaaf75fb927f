package com.obralix.filemanager.viewer.texteditor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.R;
import com.utils.AppLogger;
import com.utils.AppPreferences;
import com.utils.ToastUtils;
import com.obralix.filemanager.activities.base.BaseActivity;
import com.obralix.filemanager.controller.fileoperation.FileOperations;
import com.obralix.filemanager.utils.ActionMessage;
import com.obralix.filemanager.utils.AppUtils;
import com.obralix.filemanager.utils.FileNameUtils;
import com.obralix.filemanager.utils.FileOpenUtils;
import com.obralix.filemanager.models.CloudActionMessageObject;
import com.obralix.filemanager.observer.ObserverService;

import java.io.File;

/**
 * Views and edits both local and cloud text files.
 * <p>
 * <p>Menu items:</p>
 * <ul>
 * <li>{@link #editMenuItem} switches to edit mode</li>
 * <li>{@link #saveMenuItem} saves the content</li>
 * </ul>
 */
public class TextEditorActivity extends BaseActivity {
  /**
   * Root view of the layout
   */
  View rootView;
  /**
   * For editing text
   */
  EditText editText;
  /**
   * Edit menu item
   */
  MenuItem editMenuItem;
  /**
   * Save menu item
   */
  MenuItem saveMenuItem;
  /**
   * Action type
   */
  String action;
  /**
   * Internal or external file path
   */
  String filePath;
  /**
   * Unused for local files
   */
  String cloudType = "";
  /**
   * Unused for local files
   */
  String cloudFileName = "";
  /**
   * Unused for local files
   */
  String cloudPathId = "";
  /**
   * Unused for local files
   */
  String cloudParentPathId = "";
  /**
   * Cloud file access helper
   */
  GoogleDriveEditor googleDriveHelper;
  /**
   * Like googleDriveHelper, only the helper matching cloudType is created, by initCloudHelper, and
   * the others stay null. Each upload and update method reads the client of its own helper.
   */
  DropboxEditor dropboxHelper;
  OneDriveEditor oneDriveHelper;
  BoxEditor boxHelper;
  /**
   * Text has modified
   */
  boolean modified = false;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.string.com_facebook_internet_permission_error_message);
    rootView = findViewById(com.easy.filemanager.fileexplorer.R.id.root_view);
    editText = (EditText) findViewById(com.easy.filemanager.fileexplorer.R.id.text_editor_content);

    Intent intent = getIntent();

    action = intent.getAction();
    if (action == null) {
      // Treat as default action and show file
      action = "ACTION_EDIT_LOCAL_FILE";
    }

    if ("ACTION_NEW_LOCAL_FILE".equals(action)
        || "ACTION_EDIT_LOCAL_FILE".equals(action)) {

      // Local actions take the path directly from PATH_TEXT.
      filePath = getIntent().getStringExtra("PATH_TEXT");
    } else if ("ACTION_NEW_CLOUD_FILE".equals(action)) {

      cloudType = intent.getStringExtra("CLOUD_TYPE");
      cloudFileName = intent.getStringExtra("CLOUD_FILE_NAME");
      cloudParentPathId = intent.getStringExtra("CLOUD_PARENT_PATH_ID");

      // A new cloud file is written to a local file named cloudFileName in the cloud folder and
      // uploaded from there. After upload it is renamed to the path for its cloud id.
      filePath = AppUtils.getCloudFolderPath(this, cloudType) + "/" + cloudFileName;

      initCloudHelper();
    } else if ("ACTION_EDIT_CLOUD_FILE".equals(action)) {

      cloudType = intent.getStringExtra("CLOUD_TYPE");
      cloudPathId = intent.getStringExtra("CLOUD_PATH_ID");
      cloudParentPathId = intent.getStringExtra("CLOUD_PARENT_PATH_ID");
      cloudFileName = intent.getStringExtra("CLOUD_FILE_NAME");

      // A supplied local copy wins; otherwise the path is built from type, id and name.
      filePath = intent.getStringExtra("PATH_TEXT");
      if (TextUtils.isEmpty(filePath)) {
        filePath = AppUtils.getCloudFilePath(this, cloudType, cloudPathId, cloudFileName);
      }

      initCloudHelper();
    }

    String title = FileNameUtils.getFileName(filePath);

    Toolbar toolbar = (Toolbar) findViewById(com.easy.filemanager.fileexplorer.R.id.tool_bar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    assert actionBar != null;
    actionBar.setTitle(title);
    actionBar.setDisplayHomeAsUpEnabled(true);

    // With no path, nothing is read and no text watcher is attached, so modified only changes
    // through the edit menu item.
    if (filePath != null) {
      ObserverService.untrackPathFromContext(this, filePath);

      // A failed read leaves the editor empty and shows the error text as a toast.
      ActionMessage result = FileOperations.readTextFile(this, filePath);
      if (result.isSuccess()) {
        editText.setText(result.getMessage());
      } else {
        Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
      }

      // Attached after the initial setText, so loading the file does not count as a modification.
      editText.addTextChangedListener(new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
          if (!TextEditorActivity.this.modified) {
            TextEditorActivity.this.modified = true;
          }
        }

        @Override public void afterTextChanged(Editable s) {

        }
      });
    }
  }

  /**
   * Initialize cloud helper
   */
  public void initCloudHelper() {

    // An unknown cloudType creates no helper. A null cloudType makes the string switch throw
    // NullPointerException.
    switch (cloudType) {
      case "GOOGLE_DRIVE":
        googleDriveHelper = new GoogleDriveEditor(this);
        break;
      case "DROPBOX":
        dropboxHelper = new DropboxEditor(this);
        break;
      case "ONE_DRIVE":
        oneDriveHelper = new OneDriveEditor(this);
        break;
      case "BOX":
        boxHelper = new BoxEditor(this);
        break;
    }
  }

  @Override public void onBackPressed() {
    AppLogger.logInfo("onBackPressed");
    AppPreferences.put(this, "KEY_APP_IS_UNLOCKED", true);

    // Unsaved edits prompt before leaving; otherwise back finishes normally.
    if (modified) {
      showSaveDialog(true);
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Show save dialog, be called when the cancel operation
   */
  private void showSaveDialog(final boolean saveOnExit) {
    AppLogger.logInfo("showAlertSaveFileInExit");
    new AlertDialog.Builder(this).setMessage(com.easy.filemanager.fileexplorer.R.string.message_text_editor_save)
        .setNegativeButton(com.easy.filemanager.fileexplorer.R.string.cancel, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            // Cancel discards the edits and finishes only when the dialog was opened for exiting.
            // Otherwise it just closes the dialog.
            if (saveOnExit) {
              AppUtils.setEditing(TextEditorActivity.this, false);
              finish();
            }
          }
        })
        .setPositiveButton(com.easy.filemanager.fileexplorer.R.string.ok, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            // OK saves and then finishes once the save succeeds; for cloud files, from the success
            // branch of the upload or update handler.
            save(new Runnable() {
              @Override public void run() {
                finish();
              }
            });
          }
        })
        .show();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.style.Base_CardView, menu);

    editMenuItem = menu.findItem(com.easy.filemanager.fileexplorer.R.id.text_editor_edit);
    saveMenuItem = menu.findItem(com.easy.filemanager.fileexplorer.R.id.text_editor_save);

    if ("ACTION_NEW_LOCAL_FILE".equals(action)
        || "ACTION_NEW_CLOUD_FILE".equals(action)) {

      // New files open directly in edit mode, so the edit item stays hidden
      AppLogger.logInfo(action);
      editMenuItem.setVisible(false);
      saveMenuItem.setVisible(true);

      enableEditor();
    } else {
      AppLogger.logInfo(action);
      editMenuItem.setVisible(true);
      saveMenuItem.setVisible(false);

      // Opened files start read-only until the edit item is chosen.
      disableEditor();
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    switch (id) {
      case android.R.id.home: {
        if (modified) {
          showSaveDialog(true);
        } else {
          AppPreferences.put(this, "KEY_APP_IS_UNLOCKED", true);
          AppUtils.setEditing(this, false);
          finish();
        }
        break;
      }
      case com.easy.filemanager.fileexplorer.R.id.text_editor_edit: {
        // Entering edit mode marks the text modified, so save writes and back prompts even if
        // nothing is typed.
        modified = true;
        enableEditor();

        editMenuItem.setVisible(false);
        saveMenuItem.setVisible(true);
        break;
      }
      case com.easy.filemanager.fileexplorer.R.id.text_editor_save: {
        save(null);
        break;
      }
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Set edit mode
   */
  private void enableEditor() {
    AppLogger.logInfo("enableEditor");
    editText.setFocusableInTouchMode(true);
    editText.setLongClickable(true);
    editText.setFocusable(true);
    editText.requestFocus();

    AppUtils.setEditing(this, true);
  }

  /**
   * Off edit mode
   */
  private void disableEditor() {
    AppLogger.logInfo("disableEditor");
    editText.setFocusable(false);
    editText.setFocusableInTouchMode(false);
    editText.setLongClickable(false);
  }

  /**
   * Save the content with the action type.
   *
   * @param executeAfterSave The operation will be executed after the save is complete
   */
  private void save(final Runnable executeAfterSave) {
    AppLogger.logInfo("save");

    // When nothing is modified, nothing is written and executeAfterSave is not run either.
    if (modified) {
      ObserverService.untrackPathFromContext(this, filePath);
      AppUtils.setEditing(this, false);
      // Leading and trailing whitespace is trimmed before writing.
      ActionMessage result = FileOperations.writeTextFile(this, filePath, editText.getText().toString().trim());

      // Cleared before the result is known; a failed local write, onCloudUploaded and
      // onCloudUpdated set it back to true.
      modified = false;

      if ("ACTION_NEW_LOCAL_FILE".equals(action)
          || "ACTION_EDIT_LOCAL_FILE".equals(action)) {

        // Show feedback result message
        ToastUtils.show(this, result.getMessage());

        // Execute the operation and set the result value if the action is completed
        if (executeAfterSave != null && result.isSuccess()) {
          // For local files the follow-up runs only when the write succeeded, before the result
          // is set.
          executeAfterSave.run();
        }

        if (result.isSuccess()) {
          setResult(Activity.RESULT_OK);
          FileOpenUtils.notifyFileAdded(this, filePath);
        } else {
          modified = true;
        }
      } else {
        // Every action other than the two local ones goes to the cloud path.
        saveToCloud(executeAfterSave);
      }
    }
  }

  /**
   * Save the content to cloud with the action type
   *
   * @param executeAfterSave The operation will be executed after the save is complete
   */
  private void saveToCloud(final Runnable executeAfterSave) {
    if ("ACTION_NEW_CLOUD_FILE".equals(action)) {
      // Maps cloudType to 0–3. An unknown type stays -1, and then nothing is sent.
      int cloudTypeInt = -1;

      switch (cloudType) {
        case "GOOGLE_DRIVE":
          cloudTypeInt = 0;
          break;
        case "DROPBOX":
          cloudTypeInt = 1;
          break;
        case "ONE_DRIVE":
          cloudTypeInt = 2;
          break;
        case "BOX":
          cloudTypeInt = 3;
          break;
      }

      switch (cloudTypeInt) {
        case 0:
          // Upload to google drive
          uploadGoogleDrive(executeAfterSave);
          break;
        case 1:
          // Upload to dropbox
          uploadDropbox(executeAfterSave);
          break;
        case 2:
          // Upload to one drive
          uploadOneDrive(executeAfterSave);
          break;
        case 3:
          // Upload to box
          uploadBox(executeAfterSave);
          break;
      }
    } else if ("ACTION_EDIT_CLOUD_FILE".equals(action)) {
      int cloudTypeInt = -1;

      switch (cloudType) {
        case "GOOGLE_DRIVE":
          cloudTypeInt = 0;
          break;
        case "DROPBOX":
          cloudTypeInt = 1;
          break;
        case "ONE_DRIVE":
          cloudTypeInt = 2;
          break;
        case "BOX":
          cloudTypeInt = 3;
          break;
      }

      switch (cloudTypeInt) {
        case 0:
          // Update to google drive
          updateGoogleDrive(executeAfterSave);
          break;
        case 1:
          // Update to dropbox
          updateDropbox(executeAfterSave);
          break;
        case 2:
          // Update to one drive
          updateOneDrive(executeAfterSave);
          break;
        case 3:
          // Update to box
          updateBox(executeAfterSave);
          break;
      }
    }
  }

  /**
   * Upload file to google drive
   *
   * @param executeAfterUpload a runnable will be executed if uploading is success
   */
  private void uploadGoogleDrive(final Runnable executeAfterUpload) {
    // Arguments are name, parent folder id, local path. Every result reaches onCloudUploaded,
    // which restores modified on failure.
    new GoogleDriveEditor.UploadTask(this, googleDriveHelper.client) {
      @Override protected void onPostExecute(Object o) {
        CloudActionMessageObject message = (CloudActionMessageObject) o;
        onResult(message);
      }

      @Override protected void onResult(CloudActionMessageObject message) {
        super.onResult(message);
        onCloudUploaded(message, executeAfterUpload);
      }
    }.execute(cloudFileName, cloudParentPathId, filePath);
  }

  /**
   * Update file to google drive
   *
   * @param executeAfterUpdate a runnable will be executed if updating is success
   */
  private void updateGoogleDrive(final Runnable executeAfterUpdate) {
    // Sends the existing file id, cloudPathId, rather than the parent id. Every result reaches
    // onCloudUpdated, which restores modified on failure.
    new GoogleDriveEditor.UpdateTask(this, googleDriveHelper.client){
      @Override protected void onPostExecute(Object o) {
        CloudActionMessageObject message = (CloudActionMessageObject) o;
        onResult(message);
      }

      @Override
      protected void onResult(CloudActionMessageObject message) {
        super.onResult(message);
        onCloudUpdated(message, executeAfterUpdate);
      }
    }.execute(cloudFileName, cloudPathId, filePath);
  }

  /**
   * Upload file to dropbox
   *
   * @param executeAfterUpload a runnable will be executed if uploading is success
   */
  private void uploadDropbox(final Runnable executeAfterUpload) {
    new DropboxEditor.UploadTask(this, dropboxHelper.client) {
      @Override protected void onPostExecute(Object o) {
        CloudActionMessageObject message = (CloudActionMessageObject) o;
        onResult(message);
      }

      @Override protected void onResult(CloudActionMessageObject message) {
        super.onResult(message);
        onCloudUploaded(message, executeAfterUpload);
      }
    }.execute(cloudFileName, cloudParentPathId, filePath);
  }

  /**
   * Update file to dropbox
   *
   * @param executeAfterUpdate a runnable will be executed if updating is success
   */
  private void updateDropbox(final Runnable executeAfterUpdate) {
    // Runs the Dropbox upload task with the parent folder id, the same arguments as a new upload.
    // Every result still goes to onCloudUpdated.
    new DropboxEditor.UploadTask(this, dropboxHelper.client) {
      @Override protected void onPostExecute(Object o) {
        CloudActionMessageObject message = (CloudActionMessageObject) o;
        onResult(message);
      }

      @Override
      protected void onResult(CloudActionMessageObject message) {
        super.onResult(message);
        onCloudUpdated(message, executeAfterUpdate);
      }
    }.execute(cloudFileName, cloudParentPathId, filePath);
  }

  /**
   * Upload file to one drive
   *
   * @param executeAfterUpload a runnable will be executed if uploading is success
   */
  private void uploadOneDrive(final Runnable executeAfterUpload) {
    OneDriveEditor.UploadTask task =
        new OneDriveEditor.UploadTask(this, oneDriveHelper.client, cloudFileName, cloudParentPathId,
            filePath);

    // Both outcomes reach onCloudUploaded, which restores modified on failure.
    task.setCallback(new OneDriveEditor.Callback() {
      @Override
      public void onComplete(CloudActionMessageObject cloudActionMessageObject) {
        onCloudUploaded(cloudActionMessageObject, executeAfterUpload);
      }

      @Override
      public void onError(CloudActionMessageObject cloudActionMessageObject) {
        onCloudUploaded(cloudActionMessageObject, executeAfterUpload);
      }
    });
    task.start();
  }

  /**
   * Update file to one drive
   *
   * @param executeAfterUpdate a runnable will be executed if updating is success
   */
  private void updateOneDrive(final Runnable executeAfterUpdate) {
    OneDriveEditor.UpdateTask task =
        new OneDriveEditor.UpdateTask(this, oneDriveHelper.client, cloudFileName, cloudPathId, filePath);

    // As with the upload, both outcomes reach onCloudUpdated.
    task.setCallback(new OneDriveEditor.Callback() {
      @Override
      public void onComplete(CloudActionMessageObject cloudActionMessageObject) {
        onCloudUpdated(cloudActionMessageObject, executeAfterUpdate);
      }

      @Override
      public void onError(CloudActionMessageObject cloudActionMessageObject) {
        onCloudUpdated(cloudActionMessageObject, executeAfterUpdate);
      }
    });
    task.start();
  }

  /**
   * Upload file to box
   *
   * @param executeAfterUpload a runnable will be executed if uploading is success
   */
  private void uploadBox(final Runnable executeAfterUpload) {
    new BoxEditor.UploadTask(this, boxHelper.client) {
      @Override protected void onPostExecute(Object o) {
        CloudActionMessageObject message = (CloudActionMessageObject) o;
        onResult(message);
      }

      @Override protected void onResult(CloudActionMessageObject message) {
        super.onResult(message);
        onCloudUploaded(message, executeAfterUpload);
      }
    }.execute(cloudFileName, cloudParentPathId, filePath);
  }

  /**
   * Update file to box
   *
   * @param executeAfterUpdate a runnable will be executed if updating is success
   */
  private void updateBox(final Runnable executeAfterUpdate) {
    new BoxEditor.UpdateTask(this, boxHelper.client) {
      @Override protected void onPostExecute(Object o) {
        CloudActionMessageObject message = (CloudActionMessageObject) o;
        onResult(message);
      }

      @Override
      protected void onResult(CloudActionMessageObject message) {
        super.onResult(message);
        onCloudUpdated(message, executeAfterUpdate);
      }
    }.execute(cloudFileName, cloudPathId, filePath);
  }

  /**
   * Handle after uploading file complete
   *
   * @param message The cloud file information
   * @param executeAfterUpload a runnable will be executed if uploading is success
   */
  private void onCloudUploaded(CloudActionMessageObject message, Runnable executeAfterUpload) {
    // Upload file error occur
    if (!message.isSuccess()) {
      // Marks the text unsaved again so back and home prompt once more.
      modified = true;
      // Upload file success
    } else {
      // After a successful upload the activity switches to editing the new cloud file. Later saves
      // go through the update path with the returned id instead of uploading again.
      AppLogger.logInfo("File ID: " + message.getId());
      setResult(Activity.RESULT_OK);
      // Set id file for editing
      cloudPathId = message.getId();
      // Set action read file after save file
      action = "ACTION_EDIT_CLOUD_FILE";
      // Get file path after file saved.
      String newFilePath = AppUtils.getCloudFilePath(this, cloudType, cloudPathId, cloudFileName);
      // Rename local file to new file path.
      moveFile(new File(filePath), newFilePath);
      // Set new file path as local path.
      filePath = newFilePath;
      if (executeAfterUpload != null) {
        executeAfterUpload.run();
      }
    }
  }

  /**
   * Handle after updating file complete
   *
   * @param message The cloud file information
   * @param executeAfterUpdate a runnable will be executed if updating is success
   */
  private void onCloudUpdated(CloudActionMessageObject message, Runnable executeAfterUpdate) {
    // Update file error occur
    if (!message.isSuccess()) {
      // Marks the text unsaved again so back and home prompt once more.
      modified = true;
      // Update file success
    } else {
      setResult(Activity.RESULT_OK);
      if (executeAfterUpdate != null) {
        executeAfterUpdate.run();
      }
    }
  }

  /**
   * Renames the local copy to the path of the uploaded cloud file.
   */
  private boolean moveFile(File src, String dest) {
    File desFile = new File(dest);

    AppLogger.logInfo("Must move\nfrom:" + src.getPath() + "\nto:" + desFile.getPath());

    // renameTo reports failure by returning false, not by throwing.
    boolean result = src.renameTo(desFile);

    AppLogger.logInfo("Result : " + result);

    return result;
  }
}
