/*
 * Stand-in for the SDK's servers (config, login, pay, logs, language, audio): one small HTTP
 * server on 127.0.0.1 that the example and the tests start. It answers from the requests it gets,
 * with the same AES settings the SDK reads from the game's melleria_sdk.properties. The game's
 * bundled config names it among its backup domains (http://127.0.0.1:18080).
 */
package com.melleria.standin;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {

    public static final int PORT = 18080;
    /** The paths asked for, in order, for the example's output and the tests. */
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

    private static HttpServer sServer;
    private static Context sContext;
    static final Properties SETTINGS = new Properties();

    public static synchronized void start(Context context) {
        sContext = context.getApplicationContext();
        if (sServer != null) {
            return;
        }
        try (InputStream in = context.getAssets().open("melleria_sdk.properties")) {
            SETTINGS.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            sServer.createContext("/", StandInServer::handle);
            sServer.start();
            // the server's English is one version ahead of the pack the SDK bundles
            StandInLanguages.PACKS.put("en", new StandInLanguages.Pack("English", "2",
                    new String(asset("language/en.json"), StandardCharsets.UTF_8)));
        } catch (BindException e) {
            // the port is already served: by this server as another class loader of this process loaded it
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server failed to start", e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        REQUESTS.add(path);
        byte[] body = readAll(exchange.getRequestBody());
        if (StandInChecks.serve(exchange, path, body)) return;
        int status = 200;
        byte[] reply;
        try {
            reply = answer(exchange, path, new String(body, StandardCharsets.UTF_8));
            if (reply == null) {
                status = 404;
                reply = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static byte[] answer(HttpExchange exchange, String path, String body) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        byte[] report = StandInReports.answer(path, body, exchange.getRemoteAddress().getAddress().getHostAddress());
        if (report != null) {
            return report;
        }
        if (path.startsWith("/Android/")) {
            // the config files, as the game bundles them: /Android/common/x and /Android/game/<game>/x
            return asset("config/" + path.substring("/Android/".length()));
        }
        if (path.startsWith("/audio/")) return StandInAudio.answer(path, host, body);
        String text = path.startsWith("/language/") ? StandInLanguages.answer(path, host)
                : path.startsWith("/sdk/policy/") ? StandInPolicy.answer(path, body)
                : StandInAccounts.answer(path, body);
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] asset(String name) throws IOException {
        try (InputStream in = sContext.getAssets().open(name)) {
            return readAll(in);
        } catch (java.io.FileNotFoundException e) {
            return null;
        }
    }

    /** AES as the SDK's AesUtil: the game's aes_key and aes_iv. */
    static String aesEncrypt(String text) {
        return aes(SETTINGS.getProperty("aes_key"), text);
    }

    static String aesDecrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SETTINGS.getProperty("aes_key").getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(SETTINGS.getProperty("aes_iv").getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text.trim())), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES/CBC/PKCS5Padding with the given key and the game's aes_iv, Base64, as the SDK's AesUtil and CookieUtil. */
    static String aes(String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(SETTINGS.getProperty("aes_iv").getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
