// Stand-in for the game's product and order servers, which cannot be had here. It listens on
// 127.0.0.1 at the given port and takes form-encoded POSTs:
//   /products answers the product XML of the file it was given (500 if that can't be read);
//   /order answers a JSON order made from the request: paycode from service_id, desc and price
//   from the request's own.
// Start: java -cp target/classes com.velmenex.server.GameServer PORT PRODUCT_XML_FILE
package com.velmenex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {
    private final HttpServer mServer;
    private final Map<String, Map<String, String>> mLastRequests = new ConcurrentHashMap<String, Map<String, String>>();

    public GameServer(int port, final File products) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/products", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                record(exchange);
                try {
                    reply(exchange, 200, new String(Files.readAllBytes(products.toPath()), "UTF-8"));
                } catch (IOException e) {
                    reply(exchange, 500, e.toString());
                }
            }
        });
        mServer.createContext("/order", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = record(exchange);
                reply(exchange, 200, "{\"order_id\":" + quote(params.get("order_id"))
                        + ",\"paycode\":" + quote(params.get("service_id"))
                        + ",\"desc\":" + quote(params.get("desc"))
                        + ",\"price\":" + quote(params.get("price")) + "}");
            }
        });
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** The form parameters of the last request to path, or null. */
    public Map<String, String> lastRequest(String path) {
        return mLastRequests.get(path);
    }

    private Map<String, String> record(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        mLastRequests.put(exchange.getRequestURI().getPath(), params);
        return params;
    }

    private static String quote(String value) {
        if (value == null) {
            return "null";
        }
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("GameServer on 127.0.0.1:" + server.getPort());
    }
}
