// Stands in for the Gmail API send endpoint (upload/gmail/v1/users/me/messages/send): an HTTPS server on loopback that stores each message as an .eml file.
package gmail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class GmailSendServer {

  public static final String PATH = "/upload/gmail/v1/users/me/messages/send";
  static final String KEYSTORE_FILE = "stubs/gmail/localhost.p12";
  static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

  private final AtomicLong nextId = new AtomicLong(System.currentTimeMillis() << 12);
  private HttpsServer server;
  private File outbox;

  /** Starts on loopback (port 0 picks a free one) and returns the bound port. */
  public int start(int port, File outbox) throws IOException, GeneralSecurityException {
    this.outbox = outbox;
    Files.createDirectories(outbox.toPath());
    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
    kmf.init(loadKeyStore(), KEYSTORE_PASSWORD);
    SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
    ssl.init(kmf.getKeyManagers(), null, null);
    server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    server.createContext(PATH, this::handle);
    server.start();
    return server.getAddress().getPort();
  }

  /** The URL the app posts to, for this server. */
  public String url() {
    return "https://localhost:" + server.getAddress().getPort() + PATH + "?uploadType=multipart";
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    try (InputStream in = exchange.getRequestBody()) {
      byte[] body = in.readAllBytes();
      String auth = exchange.getRequestHeaders().getFirst("Authorization");
      if (!"POST".equals(exchange.getRequestMethod())) {
        reply(exchange, 405, error(405, "httpMethodNotAllowed", "Method Not Allowed"));
      } else if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).trim().isEmpty()) {
        reply(exchange, 401, error(401, "required", "Login Required"));
      } else {
        String problem = check(body);
        if (problem != null) {
          reply(exchange, 400, error(400, "invalidArgument", problem));
        } else {
          String id = Long.toHexString(nextId.incrementAndGet());
          Files.write(new File(outbox, id + ".eml").toPath(), body);
          // Only the id comes back here, and the message is written to the outbox rather than
          // sent; the real endpoint sends it and returns a Message resource that also carries
          // threadId and labelIds.
          reply(exchange, 200, "{\"id\":\"" + id + "\"}");
        }
      }
    } finally {
      exchange.close();
    }
  }

  /** Null when the body is a MIME message with a recipient, otherwise what is wrong. */
  private static String check(byte[] body) {
    try {
      MimeMessage message = new MimeMessage(Session.getInstance(new Properties()),
          new ByteArrayInputStream(body));
      Address[] recipients = message.getAllRecipients();
      return recipients == null || recipients.length == 0 ? "Recipient address required" : null;
    } catch (MessagingException e) {
      return "Invalid message: " + e.getMessage();
    }
  }

  private static String error(int code, String reason, String message) {
    String m = message.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", " ").replace("\r", " ");
    return "{\"error\":{\"errors\":[{\"domain\":\"global\",\"reason\":\"" + reason + "\",\"message\":\""
        + m + "\"}],\"code\":" + code + ",\"message\":\"" + m + "\"}}";
  }

  private static void reply(HttpExchange exchange, int code, String json) throws IOException {
    byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    exchange.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  static KeyStore loadKeyStore() throws IOException, GeneralSecurityException {
    InputStream in = GmailSendServer.class.getResourceAsStream("localhost.p12");
    if (in == null) {
      in = new FileInputStream(KEYSTORE_FILE);
    }
    try (InputStream stream = in) {
      KeyStore ks = KeyStore.getInstance("PKCS12");
      ks.load(stream, KEYSTORE_PASSWORD);
      return ks;
    }
  }

  /** Makes HttpsURLConnection trust this server's localhost certificate (for tests and runs). */
  public static void trustLocalhost() throws IOException, GeneralSecurityException {
    KeyStore trust = KeyStore.getInstance("PKCS12");
    trust.load(null, null);
    trust.setCertificateEntry("localhost", loadKeyStore().getCertificate("localhost"));
    TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
    tmf.init(trust);
    SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
    ssl.init(null, tmf.getTrustManagers(), null);
    HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
  }

  /** Args: port (0 for any) and outbox folder. */
  public static void main(String[] args) throws Exception {
    GmailSendServer s = new GmailSendServer();
    s.start(Integer.parseInt(args[0]), new File(args[1]));
    System.out.println("Listening on " + s.url() + ", outbox " + new File(args[1]).getAbsolutePath());
  }
}
