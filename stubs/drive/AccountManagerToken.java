package drive;

import android.accounts.AccountManager;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;

/**
 * Stand-in for the Play services token service (what GoogleAccountCredential asks): the signed-in
 * account's OAuth token for the credential's scope, from the device's AccountManager, sent as the
 * bearer token of each request.
 */
public class AccountManagerToken implements HttpRequestInitializer {
  private final GoogleAccountCredential credential;

  public AccountManagerToken(GoogleAccountCredential credential) {
    this.credential = credential;
  }

  /**
   * No handler retries after a 401 here, unlike GoogleAccountCredential, which clears the token
   * and asks again.
   */
  @Override public void initialize(HttpRequest request) throws IOException {
    try {
      String token = AccountManager.get(credential.getContext())
          .blockingGetAuthToken(credential.getSelectedAccount(), credential.getScope(), true);
      if (token != null) {
        request.getHeaders().setAuthorization("Bearer " + token);
      }
    } catch (Exception e) {
      throw new IOException(e);
    }
  }
}
