package dropboxserver;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for Dropbox's sign-in page, which the SDK's AuthActivity opens in a browser: it
 * approves at once with a new token of the DropboxFolderServer in the folder that the setting
 * DROPBOX_SERVER_FOLDER names, and sends the OAuth redirect back to AuthActivity.
 */
public class DropboxSignInActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Uri request = getIntent().getData();
    String folder = PreferenceManager.getDefaultSharedPreferences(this).getString("DROPBOX_SERVER_FOLDER", "");
    // With no folder set, this page closes without sending any redirect back, so AuthActivity gets
    // no token; the real Dropbox page would wait for the user to sign in instead.
    if (!folder.isEmpty()) {
      DropboxFolderServer server = new DropboxFolderServer(new File(folder));
      try {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("db-" + request.getQueryParameter("k") + "://1/connect"
            + "?oauth_token=oauth2:&oauth_token_secret=" + server.issueToken() + "&uid=" + server.getUid()
            + "&state=" + Uri.encode(request.getQueryParameter("state")))));
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    finish();
  }
}
