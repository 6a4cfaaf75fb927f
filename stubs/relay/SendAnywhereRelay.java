package relay;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the Send Anywhere transfer server: an HTTP relay that holds sent files in memory
 * under a six-digit key. POST / makes a key; PUT /KEY/NAME stores a file; GET /KEY lists the
 * names, one a line; GET /KEY/NAME gives a file's bytes. An unknown key answers 404. Run it with
 * {@code new SendAnywhereRelay(port).start()} (port 0 picks a free one, see getListeningPort) or
 * from its main method, default port 8095.
 */
public class SendAnywhereRelay extends NanoHTTPD {

  /**
   * Keys are never removed here, so stored files stay in memory until the process ends, unlike
   * Send Anywhere, whose keys expire after a time.
   */
  private final Map<String, Map<String, byte[]>> sends = new ConcurrentHashMap<>();
  private final SecureRandom random = new SecureRandom();

  public SendAnywhereRelay(int port) {
    super("127.0.0.1", port);
  }

  public static void main(String[] args) throws IOException {
    new SendAnywhereRelay(args.length > 0 ? Integer.parseInt(args[0]) : 8095).start(SOCKET_READ_TIMEOUT, false);
  }

  @Override
  public Response serve(IHTTPSession session) {
    String[] parts = session.getUri().substring(1).split("/", 2);
    if (session.getMethod() == Method.POST) {
      String key;
      do {
        key = String.valueOf(100000 + random.nextInt(900000));
      } while (sends.putIfAbsent(key, new ConcurrentHashMap<String, byte[]>()) != null);
      return newFixedLengthResponse(Response.Status.CREATED, MIME_PLAINTEXT, key);
    }
    Map<String, byte[]> files = sends.get(parts[0]);
    if (files == null) {
      return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "No files for this key");
    }
    if (parts.length == 1) {
      return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, String.join("\n", files.keySet()));
    }
    if (session.getMethod() == Method.PUT) {
      byte[] data = new byte[Integer.parseInt(session.getHeaders().get("content-length"))];
      try {
        new DataInputStream(session.getInputStream()).readFully(data);
      } catch (IOException e) {
        return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.getMessage());
      }
      files.put(parts[1], data);
      return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "");
    }
    byte[] data = files.get(parts[1]);
    if (data == null) {
      return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "No such file");
    }
    return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new ByteArrayInputStream(data), data.length);
  }
}
