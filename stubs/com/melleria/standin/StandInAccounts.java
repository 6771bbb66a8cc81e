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
        /** The channel sign-ins bound to the account: channel type -> the channel's token. */
        public final Map<String, String> channels = new LinkedHashMap<>();
    }

    /** The accounts by sid. */
    public static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Gson GSON = new Gson();
    /**
     * Sids start at 100001 and count up for each process; the table is held only in memory, so
     * every account and sid is lost when the process ends, unlike a login server that keeps its
     * users.
     */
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
            case "/login/checkChannelBindStatusV2.do":
            case "/login/bindAccountV2.do":
                return bind(path.contains("check"), GSON.fromJson(body, Map.class));
            case "/sdk/bind/list.do":
            case "/sdk/bind/unbind.do":
                return boundChannels(path.contains("unbind"), GSON.fromJson(StandInServer.aesDecrypt(body), Map.class));
            case "/user_apply_destroy/sdk_cancel":
                return cancelDeletion(GSON.fromJson(StandInServer.aesDecrypt(body), Map.class));
            // The page reports a fixed phone number as linked at once, with no form for the user
            // to enter a number as a real bind page has.
            case "/userOperation/bindUserPhoneInfo":
                // the page binds the phone and hands its result to the SDK's bridge
                return "<html><body><script>window.jsObject.bindPhoneResult(JSON.stringify({status:'1',"
                        + "message:'phone linked',phone:'+10000000000'}));window.jsObject.close();</script></body></html>";
            case "/userOperation/bindUserEmailInfo":
                return "<html><body><script>window.jsObject.close();</script></body></html>";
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
        account.fields.put("bind", "0".equals(channelType) ? "" : channelType);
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
            account.fields.put("username", account.fields.get("userName"));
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
        return loggedIn(account);
    }

    private static Account findChannelUser(Object thirdToken) {
        for (Account account : ACCOUNTS.values()) {
            if (account.channels.containsValue(String.valueOf(thirdToken))) {
                return account;
            }
        }
        return null;
    }

    private static String channelLogin(Map<?, ?> request) {
        Account account = findChannelUser(request.get("thirdToken"));
        if (account == null) {
            String channelType = String.valueOf(request.get("channelType"));
            account = create(channelType, String.valueOf(request.get("nickName")));
            account.channels.put(channelType, String.valueOf(request.get("thirdToken")));
        }
        return loggedIn(account);
    }

    /** The logged-in account a request names by userId and token, or null. */
    private static Account caller(Map<?, ?> request) {
        Account account = ACCOUNTS.get(String.valueOf(request.get("userId")));
        return account != null && account.fields.get("token").equals(request.get("token")) ? account : null;
    }

    private static String bind(boolean check, Map<?, ?> request) {
        Account account = caller(request);
        if (account == null) {
            return reply("10002", "token expired", null);
        }
        Account owner = findChannelUser(request.get("thirdToken"));
        if (check) {
            Map<String, String> data = new HashMap<>();
            data.put("bindStatus", owner == null ? "0" : "1");
            return reply("1", "", data);
        }
        if (owner != null) {
            return reply("70004", "already bound", null);
        }
        account.channels.put(String.valueOf(request.get("channelType")), String.valueOf(request.get("thirdToken")));
        bound(account);
        return reply("1", "", null);
    }

    private static String boundChannels(boolean unbind, Map<?, ?> request) {
        Account account = caller(request);
        if (account == null) {
            return "{\"status\":\"10002\",\"msg\":\"token expired\"}";
        }
        if (unbind) {
            String channelType = String.valueOf(((Number) request.get("channelType")).intValue());
            if (account.channels.remove(channelType) == null) {
                return "{\"status\":\"30002\",\"msg\":\"not bound\"}";
            }
            bound(account);
            return "{\"status\":\"0\",\"msg\":\"\"}";
        }
        String list = "[" + String.join(",", account.channels.keySet()) + "]";
        return "{\"status\":\"0\",\"msg\":\"\",\"encryptedData\":\"" + StandInServer.aesEncrypt(list) + "\"}";
    }

    /** The account's bind list and login channel after a bind or an unbind, as the client keeps them. */
    private static void bound(Account account) {
        account.fields.put("bind", String.join(",", account.channels.keySet()));
        if (!account.channels.containsKey(account.fields.get("channelType"))) {
            account.fields.put("channelType", account.channels.isEmpty() ? "0" : account.channels.keySet().iterator().next());
        }
    }

    private static String cancelDeletion(Map<?, ?> request) {
        Account account = find("token", String.valueOf(request.get("loginAccess")));
        if (account == null || !account.deleting) {
            return "{\"status\":1,\"message\":\"no deletion pending\"}";
        }
        account.deleting = false;
        return "{\"status\":0}";
    }

    private static String loggedIn(Account account) {
        if (account.deleting) {
            Map<String, String> data = new HashMap<>();
            data.put("loginAccess", account.fields.get("token"));
            // leftTime is a fixed 30 days in milliseconds, 30 × 24 × 3600 × 1000 = 2592000000, and
            // does not shrink however long the deletion has been pending.
            data.put("leftTime", String.valueOf(30L * 24 * 3600 * 1000));
            return reply("11000", "deletion pending", GSON.toJson(data));
        }
        return reply("1", GSON.toJson(account.fields), null);
    }

    static String reply(String status, String message, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("message", message);
        reply.put("data", data);
        return GSON.toJson(reply);
    }
}
