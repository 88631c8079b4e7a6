// Stands for https://api.example/, the SMS sign-in service LoginSmsActivity calls: send-code
// (POST v3/phone-auth/send-code-with-id?phone&civilId), verify-code (POST
// v3/phone-auth/verify-code?phone&code, giving jwtToken, refreshToken and userData) and the
// approval check (GET v3/driver/get-itaxit-driver-validation with "Authorization: Bearer <jwt>").
// It also keeps the tokens it issued, which DispatchServer checks and refreshes.
package com.syrelio.isr.host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SignInServer {

    static final List<JSONObject> drivers = new ArrayList<>();
    private static final Map<String, String> codes = new HashMap<>();
    static final Map<String, JSONObject> jwts = new HashMap<>();
    static final Map<String, JSONObject> refreshTokens = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    static void load(JSONObject data) throws Exception {
        drivers.clear();
        codes.clear();
        jwts.clear();
        refreshTokens.clear();
        JSONArray list = data.optJSONArray("drivers");
        for (int i = 0; list != null && i < list.length(); i++)
            drivers.add(list.getJSONObject(i));
    }

    /** The code the last send-code call texted to this phone, as the phone would show it. */
    public static String sms(String phone) {
        synchronized (WebHosts.class) {
            return codes.get(phone);
        }
    }

    static void answer(WebHosts.Call call) throws Exception {
        String phone = call.query.get("phone");
        switch (call.path) {
            case "/v3/phone-auth/send-code-with-id": {
                if (phone == null || !phone.matches("\\d{10}")) {
                    call.text(400, "Bad Request: phone must be 10 digits");
                    return;
                }
                JSONObject driver = driver("phone", phone);
                if (driver == null || !driver.getString("civilId").equals(call.query.get("civilId"))) {
                    call.error(404, "לא נמצא נהג עם תעודת זהות ומספר טלפון אלה");
                    return;
                }
                codes.put(phone, String.format("%06d", random.nextInt(1000000)));
                call.ok(JSONObject.NULL);
                return;
            }
            case "/v3/phone-auth/verify-code": {
                String code = codes.get(phone);
                if (code == null || !code.equals(call.query.get("code"))) {
                    call.error(400, "קוד האימות שגוי");
                    return;
                }
                codes.remove(phone);
                call.ok(issueTokens(driver("phone", phone)));
                return;
            }
            case "/v3/driver/get-itaxit-driver-validation": {
                JSONObject driver = bearer(call);
                if (driver == null) {
                    call.error(401, "יש להתחבר שנית");
                    return;
                }
                call.ok(new JSONObject().put("id", driver.getString("civilId"))
                        .put("enabled", driver.optBoolean("enabled")).put("paid", driver.optBoolean("paid")));
                return;
            }
            default:
                call.text(404, "Not Found");
        }
    }

    static JSONObject driver(String key, String value) {
        for (JSONObject driver : drivers)
            if (driver.optString(key).equals(value))
                return driver;
        return null;
    }

    /** New tokens for a signed-in driver: {jwtToken, refreshToken, userData}. */
    static JSONObject issueTokens(JSONObject driver) throws Exception {
        String jwt = newToken(), refresh = newToken();
        jwts.put(jwt, driver);
        refreshTokens.put(refresh, driver);
        return new JSONObject().put("jwtToken", jwt).put("refreshToken", refresh)
                .put("userData", new JSONObject().put("firstName", driver.getString("firstName"))
                        .put("lastName", driver.getString("lastName")));
    }

    /** A new access token for the driver; the ones issued before stop working. */
    static String replaceJwt(JSONObject driver) {
        jwts.values().removeIf(d -> d == driver);
        String jwt = newToken();
        jwts.put(jwt, driver);
        return jwt;
    }

    /** The driver whose current access token the request carries, or null. */
    static JSONObject bearer(WebHosts.Call call) {
        String auth = call.header("Authorization");
        return auth.startsWith("Bearer ") ? jwts.get(auth.substring(7)) : null;
    }

    private static String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }
}
