package drive;

import android.util.Base64;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.FileList;

import folders.FolderFiles;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for Google's Drive v3 server: an HttpTransport that answers the Drive v3 calls the app
 * makes (files list, create, copy, update, delete, media download, multipart upload) from a folder
 * on the device, in the API's JSON. A file's id is its path in the folder, Base64-encoded; the
 * folder itself is "root". A request without a bearer token is refused (401).
 */
public class DriveFolderTransport extends HttpTransport {
  private static final Charset UTF8 = Charset.forName("UTF-8");
  private static final int ID_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
  private static final String FOLDER = "application/vnd.google-apps.folder";
  private static final JsonFactory JSON = JacksonFactory.getDefaultInstance();
  private final File root;

  public DriveFolderTransport(File root) {
    this.root = root;
  }

  @Override public boolean supportsMethod(String method) {
    return true;
  }

  @Override protected LowLevelHttpRequest buildRequest(final String method, final String url) {
    return new LowLevelHttpRequest() {
      private final Map<String, String> headers = new HashMap<>();

      @Override public void addHeader(String name, String value) {
        headers.put(name.toLowerCase(Locale.US), value);
      }

      @Override public LowLevelHttpResponse execute() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (getStreamingContent() != null) {
          getStreamingContent().writeTo(body);
        }
        InputStream in = new ByteArrayInputStream(body.toByteArray());
        String override = headers.get("x-http-method-override");
        String token = headers.get("authorization");
        // Any non-empty bearer token is accepted, unlike Drive, which checks that the token is
        // valid.
        if (token == null || !token.startsWith("Bearer ") || token.length() == 7) {
          return error(401, "authError", "Login Required");
        }
        try {
          return serve(override != null ? override : method, new GenericUrl(url), getContentType(),
              readAll("gzip".equals(getContentEncoding()) ? new GZIPInputStream(in) : in));
        } catch (IllegalArgumentException e) {
          return error(404, "notFound", "File not found.");
        }
      }
    };
  }

  private LowLevelHttpResponse serve(String method, GenericUrl url, String type, byte[] body) throws IOException {
    List<String> path = url.getPathParts();
    int at = path.indexOf("files");
    File file = at + 1 < path.size() ? file(path.get(at + 1)) : null;
    boolean upload = path.contains("upload");
    if (file != null && !file.exists()) {
      return error(404, "notFound", "File not found: " + path.get(at + 1) + ".");
    }
    if ("GET".equals(method) && file == null) {
      return list((String) url.getFirst("q"));
    }
    if ("GET".equals(method)) {
      return "media".equals(url.getFirst("alt")) ? answer(200, mime(file), readAll(new FileInputStream(file))) : json(200, meta(file));
    }
    if ("DELETE".equals(method)) {
      FolderFiles.delete(file);
      return answer(204, null, new byte[0]);
    }
    // Only multipart upload bodies are read here, though Drive also takes simple and resumable
    // uploads.
    byte[][] parts = upload ? multipart(type, body) : new byte[][]{body, null};
    com.google.api.services.drive.model.File changes = parts[0].length == 0 ? new com.google.api.services.drive.model.File()
        : JSON.fromString(new String(parts[0], UTF8), com.google.api.services.drive.model.File.class);
    List<String> parents = changes.getParents();
    if ("POST".equals(method) && file == null) {
      File created = new File(parents == null ? root : file(parents.get(0)), changes.getName());
      // A name already in the folder gives 409 here, unlike Drive, which lets a folder hold
      // several items of one name.
      if (created.exists()) {
        return error(409, "conflict", created.getName() + " already exists.");
      }
      // A file's mimeType in the metadata is not kept, and later answers guess it from the name,
      // unlike Drive, which stores it.
      if (FOLDER.equals(changes.getMimeType()) ? !created.mkdir() : !write(created, parts[1])) {
        return error(403, "insufficientFilePermissions", "Cannot create " + created.getName() + ".");
      }
      return json(200, meta(created));
    }
    if ("POST".equals(method) && "copy".equals(path.get(path.size() - 1))) {
      File copy = new File(parents == null ? file.getParentFile() : file(parents.get(0)), changes.getName() == null ? file.getName() : changes.getName());
      if (file.isDirectory()) {
        return error(403, "fileNotCopyable", "Folders cannot be copied.");
      }
      if (copy.exists()) {
        return error(409, "conflict", copy.getName() + " already exists.");
      }
      write(copy, readAll(new FileInputStream(file)));
      return json(200, meta(copy));
    }
    if ("PATCH".equals(method)) {
      // removeParents is ignored, and addParents moves the item under that one folder, unlike
      // Drive, which applies both lists.
      String addParent = (String) url.getFirst("addParents");
      File moved = new File(addParent == null ? file.getParentFile() : file(addParent), changes.getName() == null ? file.getName() : changes.getName());
      if (!moved.equals(file) && (moved.exists() || !file.renameTo(moved))) {
        return error(409, "conflict", moved.getName() + " already exists.");
      }
      if (parts[1] != null) {
        write(moved, parts[1]);
      }
      return json(200, meta(moved));
    }
    return error(400, "badRequest", "Bad Request");
  }

  /**
   * The children of the folder in "'id' in parents", kept or left out by "mimeType = / != 'x'".
   */
  private LowLevelHttpResponse list(String q) throws IOException {
    // Only these two clauses of q are read and the rest is ignored; with no parent clause only the
    // root's children are listed, unlike Drive, which searches every file. All children come in
    // one page with no nextPageToken, while Drive pages its results.
    Matcher parent = Pattern.compile("'([^']*)' in parents").matcher(q == null ? "" : q);
    Matcher mime = Pattern.compile("mimeType\\s*(!?=)\\s*'([^']*)'").matcher(q == null ? "" : q);
    File folder = parent.find() ? file(parent.group(1)) : root;
    boolean filtered = mime.find();
    List<com.google.api.services.drive.model.File> files = new ArrayList<>();
    String[] names = folder.list();
    Arrays.sort(names);
    for (String name : names) {
      com.google.api.services.drive.model.File meta = meta(new File(folder, name));
      if (!filtered || meta.getMimeType().equals(mime.group(2)) == "=".equals(mime.group(1))) {
        files.add(meta);
      }
    }
    return json(200, new FileList().setKind("drive#fileList").setFiles(files));
  }

  private File file(String id) {
    return "root".equals(id) ? root : new File(root, new String(Base64.decode(id, ID_FLAGS), UTF8));
  }

  private String id(File file) {
    String path = file.getAbsolutePath().substring(root.getAbsolutePath().length());
    return path.isEmpty() ? "root" : Base64.encodeToString(path.substring(1).getBytes(UTF8), ID_FLAGS);
  }

  private String mime(File file) {
    String type = URLConnection.guessContentTypeFromName(file.getName());
    return file.isDirectory() ? FOLDER : type != null ? type : "application/octet-stream";
  }

  private com.google.api.services.drive.model.File meta(File file) {
    // Every answer carries the full metadata whatever the fields parameter asks, unlike Drive v3,
    // which returns only the requested fields or a short default set.
    return new com.google.api.services.drive.model.File().setKind("drive#file").setId(id(file))
        .setName(file.getName()).setMimeType(mime(file)).setModifiedTime(new DateTime(file.lastModified()))
        .setSize(file.isFile() ? file.length() : null)
        .setParents(file.equals(root) ? null : Collections.singletonList(id(file.getParentFile())));
  }

  /**
   * The metadata and the media of a multipart/related upload body.
   */
  private static byte[][] multipart(String type, byte[] body) {
    byte[] delimiter = ("\r\n--" + type.replaceAll(".*boundary=\"?([^\";]*)\"?.*", "$1")).getBytes(UTF8);
    byte[] blank = "\r\n\r\n".getBytes(UTF8);
    int metaStart = indexOf(body, blank, 0) + 4;
    int metaEnd = indexOf(body, delimiter, metaStart);
    int mediaStart = indexOf(body, blank, metaEnd) + 4;
    int mediaEnd = indexOf(body, delimiter, mediaStart);
    return new byte[][]{Arrays.copyOfRange(body, metaStart, metaEnd), Arrays.copyOfRange(body, mediaStart, mediaEnd)};
  }

  private static int indexOf(byte[] data, byte[] part, int from) {
    for (int i = from; i <= data.length - part.length; i++) {
      int j = 0;
      while (j < part.length && data[i + j] == part[j]) {
        j++;
      }
      if (j == part.length) {
        return i;
      }
    }
    throw new IllegalStateException("bad multipart body");
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[65536];
    for (int n; (n = in.read(buffer)) > 0; ) {
      out.write(buffer, 0, n);
    }
    in.close();
    return out.toByteArray();
  }

  private static boolean write(File file, byte[] content) throws IOException {
    OutputStream out = new FileOutputStream(file);
    try {
      out.write(content == null ? new byte[0] : content);
    } finally {
      out.close();
    }
    return true;
  }

  private static LowLevelHttpResponse json(int status, Object data) throws IOException {
    return answer(status, "application/json; charset=UTF-8", JSON.toString(data).getBytes(UTF8));
  }

  private static LowLevelHttpResponse error(int status, String reason, String message) throws IOException {
    String error = "{\"error\":{\"errors\":[{\"domain\":\"global\",\"reason\":\"" + reason + "\",\"message\":"
        + JSON.toString(message) + "}],\"code\":" + status + ",\"message\":" + JSON.toString(message) + "}}";
    return answer(status, "application/json; charset=UTF-8", error.getBytes(UTF8));
  }

  private static LowLevelHttpResponse answer(final int status, final String type, final byte[] body) {
    return new LowLevelHttpResponse() {
      @Override public InputStream getContent() {
        return new ByteArrayInputStream(body);
      }

      @Override public String getContentEncoding() {
        return null;
      }

      @Override public long getContentLength() {
        return body.length;
      }

      @Override public String getContentType() {
        return type;
      }

      @Override public String getStatusLine() {
        return "HTTP/1.1 " + status;
      }

      @Override public int getStatusCode() {
        return status;
      }

      @Override public String getReasonPhrase() {
        return null;
      }

      @Override public int getHeaderCount() {
        return 0;
      }

      @Override public String getHeaderName(int index) {
        return null;
      }

      @Override public String getHeaderValue(int index) {
        return null;
      }
    };
  }
}
