/*
 * Stand-in for the recognition server at http://recognizer.example/TrackId.php, which can't be had
 * here; the phone reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 * It reads the multipart part amrFile and names the catalogue track whose audio (NAME.amr) holds
 * the upload less its 6-byte #!AMR header: "OK " and the three lines of NAME.txt joined by CRLF, or
 * "SORRY " and a message. A client that sends no user id gets one in Set-Cookie.
 * Usage: java RecognitionServer PORT CATALOGUE
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class RecognitionServer {

    private static final String AMR = "#!AMR\n";

    public static HttpServer start(int port, File catalogue) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/TrackId.php", exchange -> answer(exchange, catalogue));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File catalogue) throws IOException {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie == null || !cookie.matches(".*userid=[^;\\s]+.*")) {
            exchange.getResponseHeaders().add("Set-Cookie", "userid=" + UUID.randomUUID() + "; path=/");
        }
        String audio = part(exchange, "amrFile");
        if (audio == null || !audio.startsWith(AMR)) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        String reply = "SORRY No track matches the recording";
        for (File track : catalogue.listFiles((dir, name) -> name.endsWith(".amr"))) {
            if (latin1(Files.readAllBytes(track.toPath())).contains(audio.substring(AMR.length()))) {
                File lines = new File(catalogue, track.getName().replace(".amr", ".txt"));
                reply = "OK " + String.join("\r\n", Files.readAllLines(lines.toPath(), StandardCharsets.UTF_8));
            }
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    /** The content of the multipart part with this name, its bytes as ISO-8859-1 characters, or null. */
    private static String part(HttpExchange exchange, String name) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        for (String part : latin1(readAll(exchange.getRequestBody())).split(Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n");
            if (start > 0 && part.substring(0, start).contains("name=\"" + name + "\"")) {
                return part.substring(start + 4, part.lastIndexOf("\r\n"));
            }
        }
        return null;
    }

    private static String latin1(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }
}
