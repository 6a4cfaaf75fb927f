package requestserver;

import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the maker's request server, an HTTP server on loopback (nanohttpd). GET /cleaner
 * answers {"cleaner": PACKAGE} and GET /more_apps {"moreapp": STORE_PAGE} from its answers file
 * (answers.properties beside this file); POST /forgot_pass (form app_id, email, code) "mails" the
 * code: it appends "EMAIL CODE" as a line to the mailbox file. Anything else answers 404. Start it
 * with {@code new RequestServer(0, answers, mailbox).start()} (port 0 picks a free one, see
 * getBaseUrl) or from its main method: [port, default 8086] [answers file] [mailbox file].
 */
public class RequestServer extends NanoHTTPD {
  public static final String ANSWERS = "stubs/requestserver/answers.properties";

  private final Properties answers = new Properties();
  private final File mailbox;

  public RequestServer(int port, File answersFile, File mailbox) throws IOException {
    super("127.0.0.1", port);
    InputStream in = new FileInputStream(answersFile);
    answers.load(in);
    in.close();
    this.mailbox = mailbox;
  }

  public static void main(String[] args) throws IOException {
    RequestServer server = new RequestServer(args.length > 0 ? Integer.parseInt(args[0]) : 8086,
        new File(args.length > 1 ? args[1] : ANSWERS),
        new File(args.length > 2 ? args[2] : "target/request-server-mails.txt"));
    server.start(SOCKET_READ_TIMEOUT, false);
    System.out.println("Request server at " + server.getBaseUrl());
  }

  /** The address to put in the app's setting MoreAppsLauncher.KEY_SERVER_URL. */
  public String getBaseUrl() {
    return "http://127.0.0.1:" + getListeningPort();
  }

  @Override
  public Response serve(IHTTPSession session) {
    String uri = session.getUri();
    if (session.getMethod() == Method.GET && (uri.equals("/cleaner") || uri.equals("/more_apps"))) {
      String key = uri.equals("/cleaner") ? "cleaner" : "moreapp";
      return json(Collections.singletonMap(key, answers.getProperty(key)));
    }
    if (session.getMethod() == Method.POST && uri.equals("/forgot_pass")) {
      try {
        session.parseBody(new HashMap<String, String>());
        Map<String, List<String>> form = session.getParameters();
        Writer out = new FileWriter(mailbox, true);
        out.write(form.get("email").get(0) + " " + form.get("code").get(0) + "\n");
        out.close();
        return json(Collections.singletonMap("status", "sent"));
      } catch (Exception e) {
        return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
      }
    }
    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
  }

  private Response json(Object body) {
    return newFixedLengthResponse(Response.Status.OK, "application/json", new GsonBuilder().disableHtmlEscaping().create().toJson(body));
  }
}
