/*
 * Stand-in for the media server behind https://media.example/ and https://audio.example/.
 * A small HTTPS file server on 127.0.0.1: it serves the files of a data folder under their
 * paths (GET only) and answers 404 for anything not there. The Host header is ignored.
 *
 * Standalone: java stubs/server/MediaServer.java <dataDir> <keystore.jks> <password> [port]
 * From tests: MediaServer.start(dataDir, keystore, password, port) ... server.stop()
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MediaServer {

    private final HttpsServer server;
    private final ExecutorService executor;

    private MediaServer(HttpsServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /**
     * Starts serving dataDir on 127.0.0.1:port with the only key entry of the keystore.
     */
    public static MediaServer start(File dataDir, File keystore, char[] password, int port) throws Exception {
        final File root = dataDir.getCanonicalFile();

        KeyStore ks = KeyStore.getInstance("JKS");
        FileInputStream in = new FileInputStream(keystore);
        try {
            ks.load(in, password);
        } finally {
            in.close();
        }
        // Keep only the key entry, so the key manager has exactly one certificate to offer.
        KeyStore keyOnly = KeyStore.getInstance("JKS");
        keyOnly.load(null, null);
        Enumeration<String> aliases = ks.aliases();
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            if (ks.isKeyEntry(alias)) {
                keyOnly.setKeyEntry(alias, ks.getKey(alias, password), password, ks.getCertificateChain(alias));
                break;
            }
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyOnly, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(root, exchange);
            }
        });
        ExecutorService executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return new MediaServer(server, executor);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static void serve(File root, HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            exchange.sendResponseHeaders(200, file.length());
            OutputStream out = exchange.getResponseBody();
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
        } finally {
            exchange.close();
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".mp3"))
            return "audio/mpeg";
        if (name.endsWith(".png"))
            return "image/png";
        if (name.endsWith(".txt"))
            return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: java MediaServer.java <dataDir> <keystore.jks> <password> [port]");
            System.exit(2);
        }
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        start(new File(args[0]), new File(args[1]), args[2].toCharArray(), port);
        System.out.println("MediaServer serving " + args[0] + " on https://127.0.0.1:" + port + "/");
        // The server threads do the work; this thread only waits until the process is killed.
        Thread.currentThread().join();
    }
}
