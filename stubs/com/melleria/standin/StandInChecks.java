/*
 * Stand-in for the SDK's integrity check server and the cloud log service's upload endpoint, part
 * of StandInServer. /integrity/valid.do checks an integrity token against the app registered here
 * (the example's package and cloud project) and the logged-in account; /<project>/logstores/
 * <logstore>/track takes logs signed with the registered access key and keeps them in LOGS.
 */
package com.melleria.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StandInChecks {

    /** The app registered for integrity checks, and the log service's access key, as the example's config names them. */
    static final String PACKAGE_NAME = "com.melleria.example";
    static final long CLOUD_PROJECT_NUMBER = 123456789012L;
    static final String ACCESS_KEY_ID = "example-key-id";
    static final String ACCESS_KEY_SECRET = "example-key-secret";

    /** One log the track endpoint took. */
    public static class Upload {
        public final String project;
        public final String logstore;
        public final Map<String, String> log;

        Upload(String project, String logstore, Map<String, String> log) {
            this.project = project;
            this.logstore = logstore;
            this.log = log;
        }
    }

    public static final List<Upload> LOGS = new CopyOnWriteArrayList<>();
    private static final Pattern TRACK = Pattern.compile("/([^/]+)/logstores/([^/]+)/track");
    private static final Gson GSON = new Gson();

    /** Answers the exchange when the path is one of these endpoints; false leaves it to StandInServer. */
    static boolean serve(HttpExchange exchange, String path, byte[] body) throws IOException {
        Matcher track = TRACK.matcher(path);
        if (track.matches()) {
            send(exchange, track(track.group(1), track.group(2), exchange.getRequestHeaders().getFirst("Authorization"), body), "");
        } else if ("/integrity/valid.do".equals(path)) {
            String text = new String(body, StandardCharsets.UTF_8);
            String reply = integrity(exchange.getRequestHeaders().getFirst("token"), parse(text));
            send(exchange, reply == null ? 400 : 200, reply == null ? "not json: " + text : reply);
        } else {
            return false;
        }
        return true;
    }

    private static String integrity(String loginToken, Map<?, ?> request) {
        if (request == null) {
            return null;
        }
        Map<?, ?> verdict;
        try {
            // The integrity token is read here as Base64url JSON, unlike Play Integrity tokens,
            // which are encrypted and are decoded through Google's server.
            verdict = parse(new String(Base64.getUrlDecoder().decode(String.valueOf(request.get("integrityToken"))), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            verdict = null;
        }
        StandInAccounts.Account account = StandInAccounts.ACCOUNTS.get(String.valueOf(request.get("userid")));
        String failed = verdict == null ? "integrity token not readable"
                : !String.valueOf(request.get("requestHash")).equals(verdict.get("requestHash")) ? "requestHash mismatch"
                : !PACKAGE_NAME.equals(verdict.get("packageName")) ? "packageName mismatch"
                : !(verdict.get("cloudProjectNumber") instanceof Number)
                        || ((Number) verdict.get("cloudProjectNumber")).longValue() != CLOUD_PROJECT_NUMBER ? "cloudProjectNumber mismatch"
                : account == null || !account.fields.get("token").equals(loginToken) ? "token does not belong to userid"
                : null;
        return failed == null ? StandInAccounts.reply("1", "success", verdict) : StandInAccounts.reply("2", failed, null);
    }

    private static int track(String project, String logstore, String authorization, byte[] body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(ACCESS_KEY_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // The signature here is an HMAC-SHA1 over the raw body alone, unlike the cloud log
            // service, which signs a canonical string of the verb, content digest, content type,
            // date, log headers and resource.
            String expected = "LOG " + ACCESS_KEY_ID + ":" + Base64.getEncoder().encodeToString(mac.doFinal(body));
            if (!expected.equals(authorization)) {
                return 401;
            }
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        Map<?, ?> request = parse(new String(body, StandardCharsets.UTF_8));
        Object logs = request == null ? null : request.get("__logs__");
        // Exactly one log per request is accepted here, unlike the service's track endpoint, whose
        // __logs__ list may hold many.
        if (!(logs instanceof List) || ((List<?>) logs).size() != 1 || !(((List<?>) logs).get(0) instanceof Map)) {
            return 400;
        }
        @SuppressWarnings("unchecked")
        Map<String, String> log = (Map<String, String>) ((List<?>) logs).get(0);
        LOGS.add(new Upload(project, logstore, log));
        return 200;
    }

    private static Map<?, ?> parse(String json) {
        try {
            return GSON.fromJson(json, Map.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void send(HttpExchange exchange, int status, String reply) throws IOException {
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
