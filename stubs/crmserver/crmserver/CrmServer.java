/*
 * Stand-in for the CRM server that the auto-punch service posts attendance to, which can't be had
 * here. It serves POST dacamweb/appprocessor.php on 127.0.0.1 at a free port, reads the form field
 * "in" (the JSON request that AsyncT builds), keeps each punch of its RecordValues ("#"-ended) when
 * it accepts the request, and answers as the app reads replies: ["","",[]] when accepted,
 * ["<error text>"] when refused (no RecordValues or no APPID).
 */
package crmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class CrmServer implements HttpHandler {
    public static final String PATH = "/dacamweb/appprocessor.php";
    private final HttpServer server;
    private final List<String> punches = Collections.synchronizedList(new ArrayList<String>());

    public CrmServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, this);
        server.start();
    }

    /** The base address that AsyncT.serverURL takes, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public List<String> punches() {
        return new ArrayList<String>(punches);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new IllegalArgumentException("POST only");
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String request = null;
            for (String field : body.split("&")) {
                if (field.startsWith("in=")) {
                    request = URLDecoder.decode(field.substring(3), "UTF-8");
                }
            }
            if (request == null) {
                throw new IllegalArgumentException("No request");
            }
            JSONObject in = new JSONObject(request);
            String records = in.optString("RecordValues");
            if (records.isEmpty()) {
                throw new IllegalArgumentException("No RecordValues");
            }
            if (in.optString("APPID").isEmpty()) {
                throw new IllegalArgumentException("No APPID");
            }
            for (String punch : records.split("#")) {
                if (!punch.isEmpty()) {
                    punches.add(punch);
                }
            }
            reply = "[\"\",\"\",[]]";
        } catch (Exception e) {
            reply = "[" + JSONObject.quote(e.getMessage()) + "]";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
