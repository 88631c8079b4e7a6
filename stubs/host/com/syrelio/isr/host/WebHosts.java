// Stands for the web hosts the app reaches over HTTPS, run on this machine: https://api.example/
// (SignInServer) and https://dispatch.example/ (DispatchServer) share port 443 and are told apart
// by the Host header; https://monitor.taxi-service.example:61567/ is MonitorServer. The names
// resolve to 127.0.0.1 through stubs/hosts; stubs/web-hosts.p12 (password "standin", one SAN per
// name, RegistrationServer's apps.example too) is the servers' key and the client's trust store. What the hosts know (drivers, orders,
// additionals) is given with load().
package com.syrelio.isr.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WebHosts {

    interface Handler {
        void handle(Call call) throws Exception;
    }

    private static HttpsServer web, monitor;

    /** Starts the servers once per class loader; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (web != null)
            return;
        SSLContext tls = tls();
        web = server(tls, 443, call -> {
            if (call.header("Host").startsWith("api.example"))
                SignInServer.answer(call);
            else
                DispatchServer.answer(call);
        });
        monitor = server(tls, 61567, MonitorServer::answer);
    }

    /** Replaces everything the hosts know with the JSON given:
     *  {"drivers": [...], "orders": [...], "additionals": {station: [...]}}. */
    public static synchronized void load(String data) throws Exception {
        JSONObject json = new JSONObject(data);
        SignInServer.load(json);
        DispatchServer.load(json);
        MonitorServer.lines.clear();
    }

    // Robolectric puts Conscrypt first, and SunJSSE's context then fails to start: use the first
    // provider, built only when a server starts.
    static SSLContext tls() throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/web-hosts.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        Provider conscrypt = Security.getProvider("Conscrypt");
        SSLContext tls = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    private static HttpsServer server(SSLContext tls, int port, Handler handler) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            Call call = new Call(exchange);
            try {
                synchronized (WebHosts.class) {
                    handler.handle(call);
                }
            } catch (Exception e) {
                call.text(500, "Internal Server Error: " + e);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /** One request and its answer. */
    static final class Call {
        final HttpExchange exchange;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final String body;

        Call(HttpExchange exchange) throws java.io.IOException {
            this.exchange = exchange;
            path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null)
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }

        String header(String name) {
            String value = exchange.getRequestHeaders().getFirst(name);
            return value == null ? "" : value;
        }

        void ok(Object body) throws Exception {
            json(200, new JSONObject().put("isError", false).put("body", body));
        }

        /** The error shape the app reads: error.errorCode and error.errorMessage["he-il"]. */
        void error(int status, String message) throws Exception {
            json(status, new JSONObject().put("isError", true).put("error", new JSONObject()
                    .put("errorCode", String.valueOf(status))
                    .put("errorMessage", new JSONObject().put("he-il", message))));
        }

        void json(int status, JSONObject json) throws java.io.IOException {
            send(status, "application/json; charset=utf-8", json.toString());
        }

        void text(int status, String text) {
            try {
                send(status, "text/plain; charset=utf-8", text);
            } catch (java.io.IOException ignored) {
            }
        }

        private void send(int status, String type, String text) throws java.io.IOException {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
