// Stands for https://monitor.taxi-service.example:61567/, where Lib.sendLog sends log lines
// (GET TaxiMonitor/log/logMessage?message=<line>) and looks for "success" in the answer.
package com.syrelio.isr.host;

import java.util.ArrayList;
import java.util.List;

public final class MonitorServer {

    static final List<String> lines = new ArrayList<>();

    /** The log lines received so far. */
    public static List<String> lines() {
        synchronized (WebHosts.class) {
            return new ArrayList<>(lines);
        }
    }

    static void answer(WebHosts.Call call) {
        String message = call.query.get("message");
        if (!call.path.equals("/TaxiMonitor/log/logMessage") || message == null || message.isEmpty()) {
            call.text(400, "failed: no message");
            return;
        }
        lines.add(message);
        call.text(200, "success");
    }
}
