/*
 * Stand-in for the magazine's content server, which cannot be had here. It answers
 * GET /latest/online.cba as the MIDlet's online reader reads it: an int (the article's length),
 * then the title and the body as DataOutput UTF strings. The article is the newest file in the
 * folder named on the command line, read anew for each request: its file name is the title, and
 * its UTF-8 text, with line ends turned into "~" as Config.loadArticle does, is the body.
 *
 * The MIDlet's URL names the real host; start MicroEmulator with -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT and the request comes here, with the absolute URI in its request line.
 *
 * Usage: java stubs/ContentServer.java FOLDER [PORT]   (PORT 8080 if left out, 0 for any free)
 */

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class ContentServer {

    public static void main(String[] args) throws Exception {
        File folder = new File(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/latest/online.cba", exchange -> {
            File newest = null;
            File[] files = folder.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].isFile()
                        && (newest == null || files[i].lastModified() > newest.lastModified())) {
                    newest = files[i];
                }
            }
            if (newest == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String body = new String(Files.readAllBytes(newest.toPath()), StandardCharsets.UTF_8)
                .replace("\r", "").replace('\n', '~');
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            data.writeInt(body.length());
            data.writeUTF(newest.getName());
            data.writeUTF(body);
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, bytes.size());
            try (OutputStream out = exchange.getResponseBody()) {
                bytes.writeTo(out);
            }
        });
        server.start();
        System.out.println("Serving the newest article of " + folder + " on port "
            + server.getAddress().getPort());
    }
}
