// Stands for https://dispatch.example/, the driver REST API MainActivity calls: birth-date login
// (POST v3/civil-dob-auth/login?civil-id&year&month&date), token refresh (GET
// v3/base-auth/refresh-token, "Cookie: refresh-token=<token>"), wallet and card payments (POST
// v3/credit-card-payment/wallet|card with "Authorization: Bearer <jwt>", amount in agorot), future
// and history drives (v3/driver/get-taxi-future-drives, get-taxi-history-drives), additionals
// (v3/driver/get-additionals, update-additionals-per-order), accepting an institution order
// (v3/driver/driver-accept-drive) and passenger status (v3/driver/update-passenger-status).
// Drivers and tokens are SignInServer's; orders ({"id", "taxiName", "station", "time" as
// yyyy-MM-ddTHH:mm, "passengers": [...]}) and additionals per station come from load().
package com.syrelio.isr.host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Routes each call by its path. Login and refresh use SignInServer's drivers and token maps, while
 * payment and order calls change the order objects that load() stored in place. So order() returns
 * the live, changed object, and payments() returns a copy of the list.
 */
public final class DispatchServer {

    private static final List<JSONObject> orders = new ArrayList<>();
    private static final List<JSONObject> payments = new ArrayList<>();
    private static JSONObject additionals = new JSONObject();

    static void load(JSONObject data) throws Exception {
        orders.clear();
        payments.clear();
        JSONArray list = data.optJSONArray("orders");
        for (int i = 0; list != null && i < list.length(); i++)
            orders.add(list.getJSONObject(i));
        additionals = data.optJSONObject("additionals") != null ? data.getJSONObject("additionals") : new JSONObject();
    }

    /** The order as the server holds it now (with "paid", "accepted", "additionals", statuses). */
    public static JSONObject order(String id) {
        synchronized (WebHosts.class) {
            for (JSONObject order : orders)
                if (order.optString("id").equals(id))
                    return order;
            return null;
        }
    }

    /** Payments taken so far: {method, orderId, paymentAmount, civilId}. */
    public static List<JSONObject> payments() {
        synchronized (WebHosts.class) {
            return new ArrayList<>(payments);
        }
    }

    static void answer(WebHosts.Call call) throws Exception {
        switch (call.path) {
            case "/v3/civil-dob-auth/login": {
                LocalDate birth;
                try {
                    birth = LocalDate.of(Integer.parseInt(call.query.get("year")), Integer.parseInt(call.query.get("month")),
                            Integer.parseInt(call.query.get("date")));
                } catch (RuntimeException e) {
                    call.error(400, "תאריך לידה לא תקין");
                    return;
                }
                JSONObject driver = SignInServer.driver("civilId", call.query.get("civil-id"));
                if (driver == null || !LocalDate.parse(driver.getString("birthDate")).equals(birth)) {
                    call.error(401, "תעודת זהות או תאריך לידה שגויים");
                    return;
                }
                call.ok(SignInServer.issueTokens(driver));
                return;
            }
            case "/v3/base-auth/refresh-token": {
                String cookie = call.header("Cookie");
                JSONObject driver = cookie.startsWith("refresh-token=") ? SignInServer.refreshTokens.get(cookie.substring(14)) : null;
                if (driver == null) {
                    call.error(401, "יש להתחבר שנית");
                    return;
                }
                call.ok(new JSONObject().put("jwtToken", SignInServer.replaceJwt(driver)));
                return;
            }
            case "/v3/credit-card-payment/wallet":
            case "/v3/credit-card-payment/card":
                pay(call, call.path.substring(call.path.lastIndexOf('/') + 1));
                return;
            case "/v3/driver/get-taxi-future-drives": {
                // A future drive is one whose time string sorts after the ISO string of now.
                String now = LocalDateTime.now().toString();
                JSONArray list = new JSONArray();
                for (JSONObject order : taxiOrders(call.query.get("taxiName"), call.query.get("station")))
                    if (order.getString("time").compareTo(now) > 0)
                        list.put(order);
                call.ok(list);
                return;
            }
            case "/v3/driver/get-taxi-history-drives": {
                JSONObject range = new JSONObject(call.body);
                String after, before;
                try {
                    after = LocalDateTime.parse(range.getString("after")).toString();
                    before = LocalDateTime.parse(range.getString("before")).toString();
                } catch (RuntimeException e) {
                    call.error(400, "תאריך לא תקין");
                    return;
                }
                JSONArray list = new JSONArray();
                for (JSONObject order : taxiOrders(call.query.get("taxiName"), call.query.get("station"))) {
                    // Parsing and printing again puts the order time in LocalDateTime's toString
                    // form, the same form as after and before. That way, string order follows time
                    // order.
                    String time = LocalDateTime.parse(order.getString("time")).toString();
                    if (time.compareTo(after) >= 0 && time.compareTo(before) <= 0)
                        list.put(order);
                }
                call.ok(list);
                return;
            }
            case "/v3/driver/get-additionals":
                call.ok(additionals.optJSONArray(call.query.get("station")) != null
                        ? additionals.getJSONArray(call.query.get("station")) : new JSONArray());
                return;
            case "/v3/driver/update-additionals-per-order": {
                JSONObject order = knownOrder(call, call.query.get("orderId"));
                if (order != null) {
                    order.put("additionals", new JSONArray(call.body));
                    call.ok(order);
                }
                return;
            }
            case "/v3/driver/driver-accept-drive": {
                JSONObject answer = new JSONObject(call.body);
                JSONObject order = knownOrder(call, answer.optString("orderId"));
                if (order != null) {
                    order.put("accepted", answer.getBoolean("accept"));
                    call.ok(order);
                }
                return;
            }
            case "/v3/driver/update-passenger-status": {
                JSONObject update = new JSONObject(call.body);
                JSONObject order = knownOrder(call, update.optString("orderId"));
                if (order == null)
                    return;
                JSONObject passenger = order.optJSONArray("passengers") == null ? null
                        : order.getJSONArray("passengers").optJSONObject(update.getInt("passengerIndex"));
                if (passenger == null) {
                    call.error(400, "אין נוסע כזה בהזמנה");
                    return;
                }
                passenger.put("status", update.getString("passengerEvent"));
                call.ok(order);
                return;
            }
            default:
                call.text(404, "Not Found");
        }
    }

    private static void pay(WebHosts.Call call, String method) throws Exception {
        JSONObject driver = SignInServer.bearer(call);
        if (driver == null) {
            call.error(401, "פג תוקף ההתחברות");
            return;
        }
        JSONObject request = new JSONObject(call.body);
        int amount;
        try {
            // A missing, non-numeric or non-positive paymentAmount all end as a 400. For example,
            // "1250" is shown as 12.50 in the message below.
            amount = Integer.parseInt(request.getString("paymentAmount"));
        } catch (RuntimeException e) {
            amount = 0;
        }
        if (amount <= 0) {
            call.error(400, "סכום לא תקין");
            return;
        }
        JSONObject order = null;
        // An orderId that names no order has already been answered with a 404 by knownOrder, so
        // this only returns.
        if (request.has("orderId") && (order = knownOrder(call, request.getString("orderId"))) == null)
            return;
        JSONObject result = new JSONObject();
        // A second payment for the same order is answered 200 with queryFailed true, not with an
        // HTTP error.
        if (order != null && order.has("paid")) {
            call.ok(result.put("querySuccessful", false).put("queryFailed", true)
                    .put("responseMessage", "ההזמנה " + order.getString("id") + " כבר שולמה"));
            return;
        }
        if (order != null)
            order.put("paid", amount);
        payments.add(new JSONObject().put("method", method).put("orderId", request.optString("orderId"))
                .put("paymentAmount", amount).put("civilId", driver.getString("civilId")).putOpt("taxiName", request.opt("taxiName")));
        call.ok(result.put("querySuccessful", true).put("queryFailed", false)
                .put("responseMessage", String.format("שולמו %.2f ₪", amount / 100.0)));
    }

    private static List<JSONObject> taxiOrders(String taxiName, String station) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject order : orders)
            if (order.optString("taxiName").equals(taxiName) && order.optString("station").equals(station))
                list.add(order);
        return list;
    }

    /** The order with this id, or null after answering 404. */
    private static JSONObject knownOrder(WebHosts.Call call, String id) throws Exception {
        for (JSONObject order : orders)
            if (order.optString("id").equals(id))
                return order;
        call.error(404, "ההזמנה לא נמצאה");
        return null;
    }
}
