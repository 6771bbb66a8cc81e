/*
 * Stand-in for the SDK's voice-message servers, part of StandInServer: the translation of
 * recognised text over a small word table, and the upload of recordings, which it serves back at
 * the address the upload answers.
 */
package com.melleria.standin;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInAudio {

    /** The uploaded recordings by the name they are served under (/audio/file/<name>). */
    public static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    /** The words the translator knows: a column per language, the codes in the first row. */
    private static final String[][] WORDS = {
            {"en", "fr", "es", "de"},
            {"hello", "bonjour", "hola", "hallo"},
            {"my", "mon", "mi", "mein"},
            {"friend", "ami", "amigo", "freund"},
            {"good", "bon", "buen", "guten"},
            {"morning", "matin", "dia", "morgen"},
            {"thanks", "merci", "gracias", "danke"}};
    /** Words the translator refuses: the reply is code 2 with them masked. */
    private static final List<String> SENSITIVE = Arrays.asList("idiot", "stupid");
    private static final Pattern PART = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
    private static final Gson GSON = new Gson();

    static byte[] answer(String path, String host, String body) {
        String text;
        if (path.equals("/audio/translate")) {
            text = translate(GSON.fromJson(body, Map.class));
        } else if (path.equals("/audio/upload")) {
            text = upload(host, multipart(body));
        } else {
            return path.startsWith("/audio/file/") ? FILES.get(path.substring("/audio/file/".length())) : null;
        }
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** Code 1 with the text word by word in targetLanguage (unknown words kept), 2 when it holds a refused word, 3 for a language not served. */
    private static String translate(Map<?, ?> request) {
        Object language = request.get("targetLanguage");
        Object text = request.get("text");
        if (language == null || "".equals(language) || text == null || "".equals(text)) {
            return reply(1001, "targetLanguage and text are required", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("sourceText", text);
        int column = Arrays.asList(WORDS[0]).indexOf(language);
        if (column < 0) {
            data.put("code", 3);
            return reply(0, "language not served", data);
        }
        StringBuilder translated = new StringBuilder();
        StringBuilder masked = new StringBuilder();
        boolean refused = false;
        for (String word : ((String) text).split(" ")) {
            String lower = word.toLowerCase(Locale.ROOT);
            String out = word;
            for (int i = 1; i < WORDS.length; i++) {
                out = WORDS[i][0].equals(lower) ? WORDS[i][column] : out;
            }
            refused |= SENSITIVE.contains(lower);
            translated.append(translated.length() > 0 ? " " : "").append(out);
            masked.append(masked.length() > 0 ? " " : "").append(SENSITIVE.contains(lower) ? "***" : word);
        }
        data.put("code", refused ? 2 : 1);
        data.put("text", (refused ? masked : translated).toString());
        return reply(0, "", data);
    }

    /** Keeps the file of a signed upload by a known account and answers the address it is served at. */
    private static String upload(String host, Map<String, String> form) {
        String sid = form.get("sid");
        String sign = StandInReports.md5(form.get("channelNo") + sid + form.get("game") + form.get("roleId") + StandInServer.SETTINGS.getProperty("sign_key"));
        if (!sign.equals(form.get("sign"))) {
            return reply(1002, "bad sign", null);
        }
        if (sid == null || !StandInAccounts.ACCOUNTS.containsKey(sid)) {
            return reply(1003, "no such account", null);
        }
        String name = form.get("file.filename");
        String content = form.get("file");
        if (name == null || content == null || content.isEmpty()) {
            return reply(1001, "file is required", null);
        }
        FILES.put(name, content.getBytes(StandardCharsets.UTF_8));
        Map<String, Object> data = new HashMap<>();
        data.put("oss", "http://" + host + "/audio/file/" + name);
        return reply(0, "", data);
    }

    /** The fields of a multipart body; a file part's content under its field name, its file name under name + ".filename". */
    private static Map<String, String> multipart(String body) {
        Map<String, String> form = new HashMap<>();
        String boundary = body.substring(0, body.indexOf("\r\n"));
        for (String part : body.split(Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n");
            Matcher m = PART.matcher(part);
            if (start < 0 || !m.find()) {
                continue;
            }
            form.put(m.group(1), part.substring(start + 4, part.length() - 2));
            if (m.group(3) != null) {
                form.put(m.group(1) + ".filename", m.group(3));
            }
        }
        return form;
    }

    private static String reply(int status, String message, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("message", message);
        reply.put("data", data);
        return GSON.toJson(reply);
    }
}
