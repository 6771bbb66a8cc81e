/*
 * Stand-in for the SDK's policy consent server, part of StandInServer: /sdk/policy/report.do takes
 * the consent ("agree") and withdrawal ("withdraw") reports and keeps the last kind per user.
 */
package com.melleria.standin;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInPolicy {

    /** The reports received, in order. */
    public static final List<Map<?, ?>> REPORTS = new CopyOnWriteArrayList<>();
    /** The last report kind by "game/userId". */
    public static final Map<String, String> CONSENTS = new ConcurrentHashMap<>();
    private static final Gson GSON = new Gson();

    static String answer(String path, String body) {
        if (!"/sdk/policy/report.do".equals(path)) {
            return null;
        }
        Map<?, ?> report = GSON.fromJson(body, Map.class);
        REPORTS.add(report);
        CONSENTS.put(report.get("game") + "/" + report.get("userId"), String.valueOf(report.get("type")));
        return "{\"status\":\"1\",\"message\":\"\"}";
    }
}
