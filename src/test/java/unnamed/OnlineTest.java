/*
 * Runs the online item against a real HTTP exchange. A content server, started as a separate Java
 * process, serves a temporary folder, and the MIDlet reaches it through the JVM's HTTP proxy
 * properties. Stopping the server with SIGSTOP holds the request open so the loading article can
 * be seen, and SIGCONT lets the request finish. The second test points the proxy at a closed port
 * and expects the loading article to stay.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Host.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * Job 7: the online item shows the loading article, then the one the content server sends.
 */
public class OnlineTest {

    private Process server;

    @After
    public void stopServer() {
        if (server != null) {
            server.destroy();
        }
    }

    /** Sends the MIDlet's requests for any host to this machine's port. */
    private static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private static void signal(Process p, String sig) throws Exception {
        // Sends a POSIX signal through the kill command, so the system must provide one. waitFor
        // waits for kill to exit before the test goes on.
        new ProcessBuilder("kill", "-" + sig, String.valueOf(p.pid())).start().waitFor();
    }

    /** Waits until the download thread is done. */
    private static void fetched(MainScreen s) throws Exception {
        // Polls the private fetchingNews flag for up to about five seconds, then paints one frame
        // of whatever state the download left.
        for (int i = 0; i < 500 && Boolean.TRUE.equals(get(s, "fetchingNews")); i++) {
            Thread.sleep(10);
        }
        frame(s);
    }

    private static void write(File folder, String name, String text, long time) throws Exception {
        File f = new File(folder, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // The modification times order the files: each file written later gets a larger time and
        // is expected to be the one served.
        f.setLastModified(time);
    }

    @Test
    public void showsLoadingThenTheNewestServedArticle() throws Exception {
        File folder = Files.createTempDirectory("articles").toFile();
        write(folder, "old", "Старая", 1000000);
        write(folder, "news", "Свежий номер\nуже в продаже", 2000000);
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "stubs/ContentServer.java", folder.getPath(), "0").start();
        // The port is read after the last space of the server's first output line. This blocks
        // until the server has printed that line.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        proxy(Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1)));
        MainScreen s = menu();
        // Stopping the server before FIRE keeps the request waiting, so the loading title and text
        // can be checked before any reply arrives.
        signal(server, "STOP");
        key(s, FIRE);
        assertEquals("loading", get(s, "title"));
        assertEquals("Загрузка...", ReaderTest.lines(s)[0]);
        signal(server, "CONT");
        fetched(s);
        assertEquals("news", get(s, "title"));
        assertEquals("Свежий номер", ReaderTest.lines(s)[0]);
        assertEquals("уже в продаже", ReaderTest.lines(s)[1]);
        // Back leaves the reader. A newer file is then written, so the second FIRE must fetch
        // again and show later instead of the first article.
        key(s, SOFT_RIGHT);
        write(folder, "later", "Новее", 3000000);
        key(s, FIRE);
        fetched(s);
        assertEquals("later", get(s, "title"));
    }

    @Test
    public void withNoServerTheLoadingArticleStays() throws Exception {
        // Binding port 0 and closing it again gives a port that nothing listens on at that moment,
        // so the proxy connection fails.
        ServerSocket free = new ServerSocket(0);
        proxy(free.getLocalPort());
        free.close();
        MainScreen s = menu();
        key(s, FIRE);
        fetched(s);
        assertEquals("loading", get(s, "title"));
        assertEquals("Загрузка...", ReaderTest.lines(s)[0]);
        // State 3 is the state the reader tests see while an article is open.
        assertEquals(Integer.valueOf(3), get(s, "state"));
        // shorter than the screen, so it cannot scroll
        assertEquals(0, ReaderTest.scrollY(s));
    }
}
