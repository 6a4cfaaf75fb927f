package dropboxserver;

import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.v2.common.UserRootInfo;
import com.dropbox.core.v2.files.CreateFolderError;
import com.dropbox.core.v2.files.CreateFolderResult;
import com.dropbox.core.v2.files.DeleteError;
import com.dropbox.core.v2.files.DeleteResult;
import com.dropbox.core.v2.files.DownloadError;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderError;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.LookupError;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.RelocationError;
import com.dropbox.core.v2.files.RelocationResult;
import com.dropbox.core.v2.files.SearchError;
import com.dropbox.core.v2.files.SearchMatch;
import com.dropbox.core.v2.files.SearchMatchType;
import com.dropbox.core.v2.files.SearchResult;
import com.dropbox.core.v2.files.UploadError;
import com.dropbox.core.v2.files.UploadWriteFailed;
import com.dropbox.core.v2.files.WriteConflictError;
import com.dropbox.core.v2.files.WriteError;
import com.dropbox.core.v2.users.FullAccount;
import com.dropbox.core.v2.users.Name;
import com.dropbox.core.v2.userscommon.AccountType;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import folders.FolderFiles;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Stand-in for Dropbox's API servers: an HttpRequestor for the real SDK that answers the routes
 * the app calls, in the API's JSON, from a folder on the device. The folder holds files/ (the
 * account's files), account.properties (name, email) and tokens/ (the tokens issued by
 * issueToken; any other token is refused).
 */
public class DropboxFolderServer extends HttpRequestor {
  private static final Charset UTF8 = Charset.forName("UTF-8");
  private final File root;
  private final File files;

  public DropboxFolderServer(File folder) {
    root = folder;
    files = new File(folder, "files");
    files.mkdirs();
  }

  /**
   * Issues a new access token for the account, as the sign-in page does.
   */
  public String issueToken() throws IOException {
    String token = UUID.randomUUID().toString().replace("-", "");
    File tokens = new File(root, "tokens");
    tokens.mkdirs();
    new FileOutputStream(new File(tokens, token)).close();
    return token;
  }

  public String getUid() {
    return String.valueOf(Math.abs(root.getAbsolutePath().hashCode()));
  }

  @Override
  public Response doGet(String url, Iterable<Header> headers) throws IOException {
    throw new IOException("Not served: " + url);
  }

  @Override
  public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
    throw new IOException("Not served: " + url);
  }

  @Override
  public Uploader startPost(final String url, final Iterable<Header> headers) {
    final ByteArrayOutputStream body = new ByteArrayOutputStream();
    return new Uploader() {
      @Override
      public OutputStream getBody() {
        return body;
      }

      @Override
      public void close() {
      }

      @Override
      public void abort() {
      }

      @Override
      public Response finish() throws IOException {
        return serve(url.substring(url.indexOf("/2/") + 3), headers, body.toByteArray());
      }
    };
  }

  /**
   * An API error of a route: its summary and its error object's JSON.
   */
  private static class ApiError extends Exception {
    final String json;

    ApiError(String summary, Object error) {
      super(summary);
      json = error.toString();
    }
  }

  private Response serve(String route, Iterable<Header> headers, byte[] body) throws IOException {
    String token = "", arg = new String(body, UTF8);
    for (Header header : headers) {
      if (header.getKey().equals("Authorization")) {
        token = header.getValue().replace("Bearer ", "");
      } else if (header.getKey().equals("Dropbox-API-Arg")) {
        arg = header.getValue();
      }
    }
    if (token.isEmpty() || !new File(new File(root, "tokens"), token).exists()) {
      return json(401, "{\"error_summary\": \"invalid_access_token/\", \"error\": {\".tag\": \"invalid_access_token\"}}");
    }
    JsonElement parsed = new JsonParser().parse(arg.isEmpty() ? "null" : arg);
    JsonObject args = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
    try {
      switch (route) {
        case "users/get_current_account":
          return json(200, account().toString());
        case "auth/token/revoke":
          new File(new File(root, "tokens"), token).delete();
          return json(200, "null");
        case "files/list_folder":
          File listed = existing(args, "path", ListFolderError.path(LookupError.NOT_FOUND));
          // recursive and limit are ignored and the whole folder comes in one page with has_more
          // false, unlike Dropbox, which can page with a cursor; the cursor here is only the
          // folder's modification time, and list_folder/continue is not served.
          return json(200, new ListFolderResult(list(listed), String.valueOf(listed.lastModified()), false).toString());
        case "files/search":
          List<SearchMatch> matches = new ArrayList<>();
          // Any name containing the query, in any case, anywhere under the path matches, with no
          // cap on results, while Dropbox's search stops at max_results and pages with start.
          search(existing(args, "path", SearchError.path(LookupError.NOT_FOUND)), args.get("query").getAsString().toLowerCase(), matches);
          return json(200, new SearchResult(matches, false, matches.size()).toString());
        case "files/create_folder_v2":
          File folder = resolve(args.get("path").getAsString());
          // autorename is ignored, so an existing folder is always a conflict, unlike Dropbox,
          // which would pick a new name when asked.
          if (folder.exists() || !folder.mkdir()) {
            throw new ApiError("path/conflict/folder/", CreateFolderError.path(WriteError.conflict(WriteConflictError.FOLDER)));
          }
          return json(200, new CreateFolderResult((FolderMetadata) metadata(folder)).toString());
        case "files/copy_v2":
        case "files/move_v2":
          return json(200, new RelocationResult(relocate(args, route.equals("files/move_v2"))).toString());
        case "files/delete_v2":
          File deleted = existing(args, "path", DeleteError.pathLookup(LookupError.NOT_FOUND));
          Metadata metadata = metadata(deleted);
          FolderFiles.delete(deleted);
          return json(200, new DeleteResult(metadata).toString());
        case "files/download":
          File file = existing(args, "path", DownloadError.path(LookupError.NOT_FOUND));
          Map<String, List<String>> result = new HashMap<>();
          result.put("Dropbox-API-Result", Collections.singletonList(metadata(file).toString()));
          return new Response(200, new FileInputStream(file), result);
        case "files/upload":
          return json(200, upload(args, body).toString());
        default:
          return new Response(400, new ByteArrayInputStream(("Unknown route: " + route).getBytes(UTF8)),
              new HashMap<String, List<String>>());
      }
    } catch (ApiError e) {
      return json(409, "{\"error_summary\": \"" + e.getMessage() + "\", \"error\": " + e.json + "}");
    }
  }

  private Response json(int status, String json) {
    Map<String, List<String>> headers = new HashMap<>();
    headers.put("Content-Type", Collections.singletonList("application/json"));
    return new Response(status, new ByteArrayInputStream(json.getBytes(UTF8)), headers);
  }

  private FullAccount account() throws IOException {
    Properties account = new Properties();
    File file = new File(root, "account.properties");
    if (file.exists()) {
      InputStream in = new FileInputStream(file);
      account.load(in);
      in.close();
    }
    String name = account.getProperty("name", root.getName());
    String id = "dbid:" + sha1(root.getAbsolutePath()).substring(0, 35);
    return new FullAccount(id, new Name(name, "", name, name, name.substring(0, 1)), account.getProperty("email", ""),
        true, false, "en", "", false, AccountType.BASIC, new UserRootInfo("1", "1"));
  }

  /**
   * The file at an API path ("/a/b", "" for the root, or an "id:" of this server), matching
   * names without regard to case as Dropbox does.
   */
  private File resolve(String path) {
    if (path.startsWith("id:")) {
      path = new String(FolderFiles.unhex(path.substring(3)), UTF8);
    }
    File file = files;
    for (String part : path.split("/")) {
      if (part.isEmpty()) {
        continue;
      }
      File next = new File(file, part);
      String[] names = file.list();
      for (int i = 0; names != null && i < names.length; i++) {
        if (names[i].equalsIgnoreCase(part)) {
          next = new File(file, names[i]);
        }
      }
      file = next;
    }
    return file;
  }

  private File existing(JsonObject args, String key, Object notFound) throws ApiError {
    File file = resolve(args.get(key).getAsString());
    if (!file.exists()) {
      throw new ApiError("path/not_found/", notFound);
    }
    return file;
  }

  private Metadata metadata(File file) {
    String display = file.getAbsolutePath().substring(files.getAbsolutePath().length());
    String lower = display.toLowerCase();
    // The id is derived from the lowercased path, so it changes when the item is moved or renamed,
    // unlike Dropbox, whose ids stay the same.
    String id = "id:" + FolderFiles.hex(lower.getBytes(UTF8));
    if (file.isDirectory()) {
      return FolderMetadata.newBuilder(file.getName(), id).withPathLower(lower).withPathDisplay(display).build();
    }
    Date modified = new Date(file.lastModified() / 1000 * 1000);
    // client_modified equals server_modified here, both from the file's own modification time,
    // unlike Dropbox, which keeps the client_modified given at upload.
    return FileMetadata.newBuilder(file.getName(), id, modified, modified, String.format("%09x", file.lastModified()),
        file.length()).withPathLower(lower).withPathDisplay(display).build();
  }

  private List<Metadata> list(File folder) {
    List<Metadata> entries = new ArrayList<>();
    File[] children = folder.listFiles();
    for (int i = 0; children != null && i < children.length; i++) {
      entries.add(metadata(children[i]));
    }
    return entries;
  }

  private void search(File folder, String query, List<SearchMatch> matches) {
    File[] children = folder.listFiles();
    for (int i = 0; children != null && i < children.length; i++) {
      if (children[i].getName().toLowerCase().contains(query)) {
        matches.add(new SearchMatch(SearchMatchType.FILENAME, metadata(children[i])));
      }
      search(children[i], query, matches);
    }
  }

  private Metadata relocate(JsonObject args, boolean move) throws ApiError, IOException {
    File from = existing(args, "from_path", RelocationError.fromLookup(LookupError.NOT_FOUND));
    File to = resolve(args.get("to_path").getAsString());
    // autorename is ignored for copies and moves, unlike Dropbox, which picks a free name when
    // asked.
    if (to.exists() && !to.equals(from)) {
      throw new ApiError("to/conflict/", RelocationError.to(WriteError.conflict(WriteConflictError.FILE)));
    }
    if ((to.getAbsolutePath() + "/").startsWith(from.getAbsolutePath() + "/") && !to.equals(from)) {
      throw new ApiError("cant_move_folder_into_itself/", RelocationError.CANT_MOVE_FOLDER_INTO_ITSELF);
    }
    if (move) {
      from.renameTo(to);
    } else {
      FolderFiles.copy(from, to);
    }
    return metadata(to);
  }

  private Metadata upload(JsonObject args, byte[] content) throws ApiError, IOException {
    File file = resolve(args.get("path").getAsString());
    JsonElement mode = args.get("mode");
    // Mode update is treated like add, unlike Dropbox, which overwrites when the given rev
    // matches.
    boolean overwrite = mode != null && (mode.isJsonObject() ? mode.getAsJsonObject().get(".tag").getAsString()
        : mode.getAsString()).equals("overwrite");
    boolean autorename = args.has("autorename") && args.get("autorename").getAsBoolean();
    String name = file.getName();
    int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
    for (int i = 1; file.exists() && !overwrite && autorename; i++) {
      file = new File(file.getParentFile(), name.substring(0, dot) + " (" + i + ")" + name.substring(dot));
    }
    if (file.isDirectory() || (file.exists() && !overwrite)) {
      throw new ApiError("path/conflict/file/", UploadError.path(new UploadWriteFailed(WriteError.conflict(WriteConflictError.FILE), "")));
    }
    file.getParentFile().mkdirs();
    FolderFiles.write(new ByteArrayInputStream(content), file);
    return metadata(file);
  }

  private static String sha1(String text) {
    try {
      return FolderFiles.hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(UTF8)));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
