/*
 * Stand-in for the SDK's login server, part of StandInServer: guest registration and login,
 * the auto-login check and the channel sign-in checks, over an in-memory account table.
 */
package com.melleria.standin;

import com.google.gson.Gson;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StandInAccounts {

    /** One account of the stand-in server. */
    public static class Account {
        public final Map<String, String> fields = new LinkedHashMap<>();
        /** Set when the account's deletion is pending: logins answer 11000. */
        public boolean deleting;
        /** Set when the account is banned: auto-logins answer 10003. */
        public String bannedReason;
    }

    /** The accounts by sid. */
    public static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Gson GSON = new Gson();
    private static int sNextSid = 100001;

    static String answer(String path, String body) {
        switch (path) {
            case "/login/guestLogin.do":
                return guestLogin(form(body));
            case "/login/sdk/check_login.do":
                return checkLogin(form(body));
            case "/login/phoneLoginVerify/googleplayVerifySession.do":
            case "/login/phoneLoginVerify/facebook.do":
                return channelLogin(GSON.fromJson(body, Map.class));
            case "/login/mainland.do":
                return "{}";
            default:
                return null;
        }
    }

    static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static synchronized Account create(String channelType, String nickName) {
        Account account = new Account();
        String sid = String.valueOf(sNextSid++);
        account.fields.put("sid", sid);
        account.fields.put("token", UUID.randomUUID().toString());
        account.fields.put("userName", "player" + sid);
        account.fields.put("nickName", nickName);
        account.fields.put("bind", "0".equals(channelType) ? "0" : "1");
        account.fields.put("channelType", channelType);
        account.fields.put("timestamp", String.valueOf(System.currentTimeMillis()));
        account.fields.put("cid", sid);
        account.fields.put("thirdImageUrl", "");
        ACCOUNTS.put(sid, account);
        return account;
    }

    private static Account find(String field, String value) {
        for (Account account : ACCOUNTS.values()) {
            if (value != null && value.equals(account.fields.get(field))) {
                return account;
            }
        }
        return null;
    }

    private static String guestLogin(Map<String, String> request) {
        String username = request.get("username");
        Account account;
        if (username == null || username.isEmpty()) {
            account = create("0", "Guest");
            account.fields.put("username", "guest" + account.fields.get("sid"));
            account.fields.put("userpwd", UUID.randomUUID().toString().substring(0, 8));
        } else {
            account = find("username", username);
            if (account == null || !account.fields.get("userpwd").equals(request.get("userpwd"))) {
                return reply("10001", "unknown guest", null);
            }
            String key = StandInServer.aes(StandInServer.SETTINGS.getProperty("sign_key"),
                    username + "|" + request.get("userpwd") + "|" + request.get("game"));
            if (request.get("key") != null && !request.get("key").equals(key)) {
                return reply("10001", "bad key", null);
            }
        }
        if ("0".equals(request.get("area"))) {
            Map<String, String> limited = new HashMap<>();
            limited.put("username", account.fields.get("username"));
            limited.put("userpwd", account.fields.get("userpwd"));
            limited.put("sid", account.fields.get("sid"));
            return reply("70024", GSON.toJson(limited), null);
        }
        return loggedIn(account);
    }

    private static String checkLogin(Map<String, String> request) {
        Account account = ACCOUNTS.get(String.valueOf(request.get("userId")));
        if (account == null || !account.fields.get("token").equals(request.get("token"))) {
            return reply("10002", "token expired", null);
        }
        if (account.bannedReason != null) {
            return reply("10003", account.bannedReason, null);
        }
        return loggedIn(account);
    }

    private static String channelLogin(Map<?, ?> request) {
        String thirdToken = String.valueOf(request.get("thirdToken"));
        Account account = find("thirdToken", thirdToken);
        if (account == null) {
            account = create(String.valueOf(request.get("channelType")), String.valueOf(request.get("nickName")));
            account.fields.put("thirdToken", thirdToken);
        }
        return loggedIn(account);
    }

    private static String loggedIn(Account account) {
        if (account.deleting) {
            Map<String, String> data = new HashMap<>();
            data.put("loginAccess", account.fields.get("token"));
            data.put("leftTime", String.valueOf(7L * 24 * 3600 * 1000));
            return reply("11000", "deletion pending", GSON.toJson(data));
        }
        Map<String, String> map = new LinkedHashMap<>(account.fields);
        map.remove("thirdToken");
        return reply("1", GSON.toJson(map), null);
    }

    static String reply(String status, String message, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("message", message);
        reply.put("data", data);
        return GSON.toJson(reply);
    }
}
