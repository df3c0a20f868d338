// Stand-in for the game's server, which can't be had here: it answers a POST to /submit.php with
// the form fields that it received. Start: java stubs/stub/GameServer.java [port]
package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class GameServer {
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/submit.php", exchange -> {
            byte[] fields = exchange.getRequestBody().readAllBytes();
            boolean post = exchange.getRequestMethod().equals("POST");
            exchange.sendResponseHeaders(post ? 200 : 405, post ? fields.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (post) out.write(fields);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getAddress().getPort();
        System.out.println("Game server stand-in on http://127.0.0.1:" + port + "/submit.php");
    }
}
