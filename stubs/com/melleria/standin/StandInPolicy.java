/*
 * Stand-in for the SDK's policy consent server, part of StandInServer: /sdk/policy/report.do takes
 * the consent ("agree") and withdrawal ("withdraw") reports and keeps them.
 */
package com.melleria.standin;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInPolicy {

    /** The reports received, in order. */
    public static final List<Map<?, ?>> REPORTS = new CopyOnWriteArrayList<>();
    private static final Gson GSON = new Gson();

    static String answer(String path, String body) {
        if (!"/sdk/policy/report.do".equals(path)) {
            return null;
        }
        Map<?, ?> report = GSON.fromJson(body, Map.class);
        REPORTS.add(report);
        return "{\"status\":\"1\",\"message\":\"\"}";
    }
}
