// Stand-in for the SDK's server, which can't be had here: POST /config hands out a new random
// install id, POST /records prints the body it gets and answers {}. Run: java stubs/SignInServer.java 8080
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.UUID;

public class SignInServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes());
            String answer = "{}";
            if (exchange.getRequestURI().getPath().equals("/config")) {
                answer = "{\"data\":{\"installId\":\"" + UUID.randomUUID() + "\"}}";
            } else {
                System.out.println(body);
            }
            exchange.sendResponseHeaders(200, answer.length());
            exchange.getResponseBody().write(answer.getBytes());
            exchange.close();
        });
        server.start();
    }
}
