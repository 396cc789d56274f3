// Stand-in for the stats service: prints each report it receives.
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

public class StatsServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8123;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            System.out.println(new BufferedReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).readLine());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }
}
