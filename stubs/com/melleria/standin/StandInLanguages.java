/*
 * Stand-in for the SDK's language server, part of StandInServer: languageConfig.json and the
 * language packs, each listed with its version and the md5 of its text.
 */
package com.melleria.standin;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInLanguages {

    /** One language the server offers. */
    public static class Pack {
        public String name;
        public String version;
        public String text;
        /** When set, listed instead of the text's md5 (a listing that does not match its pack). */
        public String md5;

        public Pack(String name, String version, String text) {
            this.name = name;
            this.version = version;
            this.text = text;
        }
    }

    /** The packs by language code. */
    public static final Map<String, Pack> PACKS = new ConcurrentHashMap<>();
    private static final Gson GSON = new Gson();

    static {
        Map<String, String> french = new LinkedHashMap<>();
        french.put("lt_other_common_ok", "D'accord");
        french.put("lt_other_common_cancel", "Annuler");
        french.put("lt_other_common_tips", "Conseil");
        PACKS.put("fr", new Pack("Français", "1", GSON.toJson(french)));
    }

    static String answer(String path, String host) {
        if (path.equals("/language/languageConfig.json")) {
            Map<String, Map<String, String>> config = new LinkedHashMap<>();
            for (Map.Entry<String, Pack> entry : PACKS.entrySet()) {
                Map<String, String> item = new LinkedHashMap<>();
                Pack pack = entry.getValue();
                item.put("name", pack.name);
                item.put("version", pack.version);
                item.put("md5", pack.md5 != null ? pack.md5 : StandInReports.md5(pack.text));
                item.put("url", "http://" + host + "/language/" + entry.getKey() + "/" + pack.version + "/" + entry.getKey() + ".json");
                config.put(entry.getKey(), item);
            }
            return GSON.toJson(config);
        }
        String[] parts = path.split("/");
        // /language/<code>/<version>/<code>.json
        if (parts.length == 5 && "language".equals(parts[1])) {
            Pack pack = PACKS.get(parts[2]);
            if (pack != null && pack.version.equals(parts[3])) {
                return pack.text;
            }
        }
        return null;
    }

}
