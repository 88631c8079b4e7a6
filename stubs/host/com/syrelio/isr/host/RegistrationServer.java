// Stand-in for the registration server https://apps.example:8888/ that UserSettingActivity calls
// (Pon mode): GET getOrganizations answers [{OrgId, OrgName}], GET getProviders answers
// [{Id, Name}], POST postRegRequest takes the driver's details as JSON and answers, as plain text,
// the address of the SPM server it assigns: the one of the organisation asked for.
// Its data is JSON given by a test or run:
// {"organizations": [{"OrgId", "OrgName", "IpServer"}], "providers": [{"Id", "Name"}]}.
// It serves TLS with the web stand-ins' certificate (see WebHosts).
package com.syrelio.isr.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Serves three HTTPS contexts on loopback port 8888 from JSON parsed once at construction. The
 * list endpoints copy only the id and name of each entry, so IpServer is given out only by
 * postRegRequest once OrgId matches.
 */
public class RegistrationServer {
    public static final int PORT = 8888;
    private static final String[] REQUIRED = {"Fname", "Lname", "PhoneNumber", "VehicleId", "IMEI_Id"};

    private final JSONArray organizations;
    private final JSONArray providers;
    private final HttpsServer server;

    public RegistrationServer(String data) throws Exception {
        JSONObject tree = (JSONObject) new JSONParser().parse(data);
        organizations = (JSONArray) tree.get("organizations");
        providers = (JSONArray) tree.get("providers");
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(WebHosts.tls()));
        server.createContext("/getOrganizations", exchange -> list(exchange, organizations, "OrgId", "OrgName"));
        server.createContext("/getProviders", exchange -> list(exchange, providers, "Id", "Name"));
        server.createContext("/postRegRequest", this::register);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @SuppressWarnings("unchecked")
    private static void list(HttpExchange exchange, JSONArray entries, String idKey, String nameKey) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "GET only");
            return;
        }
        JSONArray list = new JSONArray();
        for (Object entry : entries) {
            JSONObject item = new JSONObject();
            item.put(idKey, ((JSONObject) entry).get(idKey));
            item.put(nameKey, ((JSONObject) entry).get(nameKey));
            list.add(item);
        }
        answer(exchange, 200, list.toJSONString());
    }

    private void register(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "POST only");
            return;
        }
        JSONObject request;
        try {
            request = (JSONObject) new JSONParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            answer(exchange, 400, "not JSON");
            return;
        }
        for (String key : REQUIRED)
            if (request.get(key) == null || request.get(key).toString().isEmpty()) {
                answer(exchange, 400, "missing " + key);
                return;
            }
        if (find(providers, "Id", request.get("CellProviderId")) == null) {
            answer(exchange, 400, "unknown CellProviderId");
            return;
        }
        JSONObject organization = find(organizations, "OrgId", request.get("OrgId"));
        if (organization == null) {
            answer(exchange, 400, "unknown OrgId");
            return;
        }
        answer(exchange, 200, organization.get("IpServer").toString());
    }

    /**
     * Ids compare by their string form, so a JSON number 3 matches a request's "3". A null id
     * matches nothing.
     */
    private static JSONObject find(JSONArray entries, String idKey, Object id) {
        for (Object entry : entries)
            if (id != null && id.toString().equals(String.valueOf(((JSONObject) entry).get(idKey))))
                return (JSONObject) entry;
        return null;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
