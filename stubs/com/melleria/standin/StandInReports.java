/*
 * Stand-in for the SDK's order, log and report servers, part of StandInServer: order lookups,
 * charge-fail logs, device-token and birth reports, the IP lookup and a share image.
 */
package com.melleria.standin;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class StandInReports {

    /** Orders by order id: {price in cents, currency, payChannel}. */
    public static final Map<String, Map<String, String>> ORDERS = new ConcurrentHashMap<>();
    /** The decrypted reports received: charge-fail logs and device tokens. */
    public static final List<Map<?, ?>> REPORTS = new CopyOnWriteArrayList<>();
    /** The birthdays recorded, by account name. */
    public static final Map<String, String> BIRTHS = new ConcurrentHashMap<>();
    private static final Gson GSON = new Gson();

    static byte[] answer(String path, String body, String remoteAddress) throws IOException {
        switch (path) {
            case "/sdk/order/get.do": {
                Map<?, ?> request = GSON.fromJson(StandInServer.aesDecrypt(body), Map.class);
                Map<String, String> order = ORDERS.get(String.valueOf(request.get("orderId")));
                return text(order == null ? StandInAccounts.reply("2", "no such order", null)
                        : StandInAccounts.reply("1", "", order));
            }
            case "/api/sdklog/charge_fail":
            case "/api/device/yd_saas": {
                Map<?, ?> report = GSON.fromJson(StandInServer.aesDecrypt(body), Map.class);
                REPORTS.add(report);
                boolean signed = md5(StandInServer.SETTINGS.getProperty("sign_key") + report.get("createDate")).equals(report.get("sign"));
                return text(path.endsWith("yd_saas") ? "{\"status\":" + (signed ? 0 : 1) + "}" : StandInAccounts.reply("1", "", null));
            }
            case "/login/addBirth.do":
            case "/login/japan/add_birth.do": {
                Map<String, String> form = StandInAccounts.form(body);
                String username = form.get("username");
                String sign = md5(username + form.get("birth") + StandInServer.SETTINGS.getProperty("sign_key"));
                if (!sign.equals(form.get("sign"))) {
                    return text(StandInAccounts.reply("2", "bad sign", null));
                }
                return text(StandInAccounts.reply(BIRTHS.putIfAbsent(username, form.get("birth")) == null ? "1" : "70013", "", null));
            }
            case "/myip":
                return text("{\"ip\":\"" + remoteAddress + "\"}");
            case "/share/image.png": {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
                return png.toByteArray();
            }
            default:
                return null;
        }
    }

    private static byte[] text(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
