/**
 * Stands in for the app's web API (/m3utojson.php, which refuses a text that is not an M3U list
 * with 400, and /lista.php) and for the web hosts the app
 * fetches from (http://channels.example, http://listas.example, http://api.ipify.org), which reach
 * it as an HTTP proxy. listas.example, a host the app's code does not name, serves users' own lists.
 * Data files are read from stubs/server/data, relative to the working directory. Plain sockets,
 * one request per connection: the JDK's HttpServer refuses proxied request lines with an empty
 * path ("GET http://api.ipify.org HTTP/1.1"), which is what the app's links produce.
 */
package replacement;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplacementServer {

    private static final Path DATA = Paths.get("stubs/server/data");
    private static final Pattern ATTR = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String JSON = "application/json; charset=utf-8";

    private final ServerSocket socket;

    private ReplacementServer(ServerSocket socket) {
        this.socket = socket;
    }

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public static ReplacementServer start() throws IOException {
        ReplacementServer server = new ReplacementServer(new ServerSocket(0, 50, InetAddress.getLoopbackAddress()));
        Thread thread = new Thread(server::serve, "replacement-server");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    public int port() {
        return socket.getLocalPort();
    }

    /**
     * Points the JVM's standard HTTP proxy settings at this server. 127.0.0.1 stays outside the
     * proxy (the JVM's default http.nonProxyHosts), so the API itself is reached directly.
     */
    public ReplacementServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    private void serve() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread thread = new Thread(() -> answer(client));
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // This accept failed; the server goes on with the next.
            }
        }
    }

    private void answer(Socket client) {
        try (Socket c = client) {
            c.setSoTimeout(10000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            String host = headers.getOrDefault("host", "").replaceFirst(":\\d*$", "");
            String path = URI.create(request[1]).getPath();
            if (host.equals("channels.example") || host.equals("listas.example")) {
                Path file = DATA.resolve("playlists").resolve(path.isEmpty() || path.equals("/") ? "default.m3u" : path.substring(1));
                if (Files.isRegularFile(file)) {
                    send(out, 200, TEXT, Files.readString(file));
                } else {
                    send(out, 404, TEXT, "Not found");
                }
            } else if (host.equals("api.ipify.org")) {
                // Answers with the connection's peer address, which is the loopback address for a
                // local client, and ignores the query string, unlike ipify, which returns the
                // caller's public IP and gives JSON for format=json.
                send(out, 200, TEXT, c.getInetAddress().getHostAddress());
            } else if (!host.equals("127.0.0.1") && !host.equals("localhost")) {
                send(out, 404, TEXT, "Not found");
            } else if (path.equals("/m3utojson.php")) {
                String content = form(body).get("content");
                if (content != null && !content.trim().startsWith("#EXTM3U")) {
                    send(out, 400, TEXT, "Not an M3U list");
                } else {
                    send(out, 200, JSON, toJson(content == null ? "" : content));
                }
            } else if (path.equals("/lista.php")) {
                send(out, 200, JSON, toJson(Files.readString(DATA.resolve("lista.m3u"))));
            } else {
                send(out, 404, TEXT, "Not found");
            }
        } catch (IOException | RuntimeException e) {
            // A broken request only closes its connection.
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** One channel per #EXTINF entry that is followed by a URL line. */
    static String toJson(String m3u) {
        List<Map<String, String>> channels = new ArrayList<>();
        Map<String, String> channel = null;
        for (String line : m3u.split("\r?\n|\r")) {
            line = line.trim();
            if (line.startsWith("#EXTINF")) {
                channel = parseExtinf(line);
            } else if (channel != null && !line.isEmpty() && !line.startsWith("#")) {
                channel.put("tv-url", line);
                channels.add(channel);
                channel = null;
            }
        }
        return GSON.toJson(Collections.singletonMap("Canales", channels));
    }

    private static Map<String, String> parseExtinf(String line) {
        // The title follows the first comma outside quoted attribute values.
        int comma = -1;
        boolean quoted = false;
        for (int i = 0; i < line.length() && comma < 0; i++) {
            char c = line.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                comma = i;
            }
        }
        Map<String, String> attrs = new HashMap<>();
        Matcher m = ATTR.matcher(comma < 0 ? line : line.substring(0, comma));
        while (m.find()) {
            attrs.put(m.group(1), m.group(2));
        }
        Map<String, String> channel = new LinkedHashMap<>();
        channel.put("tv-name", comma < 0 ? "" : line.substring(comma + 1).trim());
        channel.put("tv-url", "");
        channel.put("tv-logo", attrs.getOrDefault("tvg-logo", ""));
        channel.put("tv-category", attrs.getOrDefault("group-title", ""));
        channel.put("tv-id", attrs.getOrDefault("tvg-id", ""));
        return channel;
    }

    private static void send(OutputStream out, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : code == 400 ? " Bad Request" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }
}
