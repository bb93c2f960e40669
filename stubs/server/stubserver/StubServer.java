/*
 * Stand-in for the game server, its id service and the cross-promotion API: hosts that can't be
 * had here. One process-wide instance listens on 127.0.0.1, plain HTTP on port 80 and HTTPS on 443
 * (certificate for app.game.example and api.cropro.jp, made at build time), and the hosts file
 * stubs/hosts points the names that the app fixes at it. It reads what it is sent, answers from
 * stubs/server-data, and records each request in REQUESTS.
 */
package stubserver;

import com.android.vending.billing.PlayBillingStandIn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StubServer implements HttpHandler {

    /** The key that the app encrypts the login id with (UserIdStore.getEncryptedUuid). */
    static final String LOGIN_ID_KEY = "XXXXXXXXXXXXXXXX";
    /** Consumer secrets of the cross-promotion API by consumer key, as the app's manifest holds them. */
    static final Map<String, String> CROPRO_SECRETS = Map.of("7101", "sangoku-cropro-secret");

    /** Each request seen: "METHOD host path?query body", oldest first. */
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<String>();

    private static StubServer instance;

    private final File data;
    private final KeyPair idKeys;
    /**
     * A nonce from init stays here until one uuid request signs it, and is then removed, so each
     * nonce serves one registration; issued uuids and developer payloads are kept the same way.
     */
    private final Set<String> nonces = ConcurrentHashMap.newKeySet();
    private final Set<String> uuids = ConcurrentHashMap.newKeySet();
    private final Set<String> payloads = ConcurrentHashMap.newKeySet();
    /** Each issued user's push registration id. */
    private final Map<String, String> registrations = new ConcurrentHashMap<String, String>();
    private volatile boolean croproDown;

    private StubServer(File data) throws Exception {
        this.data = data;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        idKeys = generator.generateKeyPair();
    }

    /** Starts the servers once; later calls return the running instance. */
    public static synchronized StubServer start() throws Exception {
        if (instance == null) {
            File base = new File(System.getProperty("stub.dir", "stubs"));
            instance = new StubServer(new File(base, "server-data"));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", instance);
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", instance);
            https.start();
        }
        return instance;
    }

    /** While down, the cross-promotion API answers 503. */
    public void setCroproDown(boolean down) {
        croproDown = down;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            // The port is stripped, so "app.game.example:443" routes like "app.game.example"; a
            // missing Host header becomes the text "null".
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":.*", "");
            String path = exchange.getRequestURI().getRawPath();
            String query = exchange.getRequestURI().getRawQuery();
            REQUESTS.add(exchange.getRequestMethod() + " " + host + " " + path
                    + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body));
            Map<String, String> params = form(query);
            // A body field overrides a query field of the same name.
            params.putAll(form(body));
            if (host.equals("api.cropro.jp")) {
                cropro(exchange, body, params);
            } else if (path.equals("/init")) {
                init(exchange);
            } else if (path.startsWith("/uuid")) {
                uuid(exchange, params);
            } else if (path.startsWith("/login/register")) {
                login(exchange, params);
            } else if (path.equals("/login/registnotify") || path.equals("/login/unregistnotify")) {
                pushRegistration(exchange, path.equals("/login/registnotify"), params);
            } else if (path.equals("/purchase/andutl")) {
                purchase(exchange, params);
            } else if (path.equals("/purchase/menu_list")) {
                reply(exchange, 200, "application/json", read("menu_list.json"));
            } else {
                page(exchange, path);
            }
        } catch (Exception e) {
            try {
                reply(exchange, 500, "text/plain", String.valueOf(e));
            } catch (Exception ignored) {
                exchange.close();
            }
        }
    }

    private void init(HttpExchange exchange) throws Exception {
        String nonce = UUID.randomUUID().toString().replace("-", "");
        nonces.add(nonce);
        JSONObject json = new JSONObject();
        json.put("succeeded", true);
        json.put("public_key", Base64.getEncoder().encodeToString(idKeys.getPublic().getEncoded()));
        json.put("nonce", nonce);
        reply(exchange, 200, "application/json", json.toString());
    }

    /**
     * value2 holds the client key "p" and the nonce signed with it "s", encrypted with the issued
     * public key; the reply's value holds u, t and ts, encrypted with the private key.
     */
    private void uuid(HttpExchange exchange, Map<String, String> params) throws Exception {
        JSONObject result = new JSONObject();
        String value1 = params.getOrDefault("value1", "");
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, idKeys.getPrivate());
        JSONObject spv = new JSONObject(new String(rsa.doFinal(
                Base64.getMimeDecoder().decode(params.getOrDefault("value2", ""))), "UTF-8"));
        String signedNonce = null;
        // Every outstanding nonce is tried; if more than one matches, the last one found is used.
        for (String nonce : nonces) {
            if (hmacHex(spv.getString("p"), nonce).equals(spv.getString("s"))) {
                signedNonce = nonce;
            }
        }
        // Only the length of value1 is checked, and it must be exactly 200 characters.
        if (value1.length() != 200 || signedNonce == null) {
            result.put("succeeded", false);
        } else {
            nonces.remove(signedNonce);
            String uuid = UUID.randomUUID().toString();
            uuids.add(uuid);
            JSONObject value = new JSONObject();
            value.put("u", uuid);
            value.put("t", UUID.randomUUID().toString());
            value.put("ts", System.currentTimeMillis() / 1000);
            // This encrypts with the private key, so only the public key that init handed out can
            // read u, t and ts.
            rsa.init(Cipher.ENCRYPT_MODE, idKeys.getPrivate());
            result.put("succeeded", true);
            result.put("value", Base64.getEncoder().encodeToString(rsa.doFinal(value.toString().getBytes("UTF-8"))));
        }
        reply(exchange, 200, "application/json", result.toString());
    }

    private void login(HttpExchange exchange, Map<String, String> params) throws Exception {
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(LOGIN_ID_KEY.getBytes("UTF-8"), "AES"));
        String uuid = new String(aes.doFinal(Base64.getDecoder().decode(params.getOrDefault("social_id", ""))), "UTF-8");
        // A social_id that decrypts to a uuid the uuid step never issued gets a 403.
        if (!uuids.contains(uuid)) {
            reply(exchange, 403, "text/plain", "unknown user");
            return;
        }
        reply(exchange, 200, "application/json", read("login.json"));
    }

    /** Keeps (registnotify) or drops (unregistnotify) the push registration of a user it issued. */
    private void pushRegistration(HttpExchange exchange, boolean register, Map<String, String> params) throws Exception {
        String user = params.getOrDefault("social_id", "");
        String registration = params.getOrDefault("registration", "");
        if (!uuids.contains(user) || (register && registration.isEmpty())) {
            reply(exchange, 400, "text/plain", "unknown user or registration");
        } else if (register) {
            registrations.put(user, registration);
            reply(exchange, 200, "text/plain", "OK");
        } else {
            registrations.remove(user);
            reply(exchange, 200, "text/plain", "OK");
        }
    }

    /** utl=1 issues a developer payload; utl=3 checks the signed purchase and applies its effect. */
    private void purchase(HttpExchange exchange, Map<String, String> params) throws Exception {
        JSONObject result = new JSONObject();
        if ("1".equals(params.get("utl"))) {
            String payload = UUID.randomUUID().toString();
            payloads.add(payload);
            result.put("Type", "typeSn");
            result.put("Vals", payload);
        } else if ("3".equals(params.get("utl"))) {
            String signedData = params.getOrDefault("signed_data", "");
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(PlayBillingStandIn.publicKey());
            verifier.update(signedData.getBytes("UTF-8"));
            JSONObject purchase = new JSONObject(signedData);
            // The payload is removed only after the signature verifies, so a valid payload can be
            // redeemed once; with point "100", Vals becomes "1,100".
            if (!verifier.verify(Base64.getDecoder().decode(params.getOrDefault("signature", "")))
                    || !payloads.remove(params.get("payload"))
                    || !purchase.getString("developerPayload").equals(params.get("payload"))) {
                result.put("Vals", "exception");
            } else {
                String sku = purchase.getString("productId");
                JSONObject item = menuItem(sku);
                result.put("Vals", "1," + item.getString("point"));
                result.put("Price", new JSONObject().put(sku, item.getString("price")));
                result.put("Point", new JSONObject().put(sku, item.getString("point")));
            }
        }
        reply(exchange, 200, "application/json", result.toString());
    }

    private JSONObject menuItem(String sku) throws Exception {
        JSONArray menu = new JSONArray(read("menu_list.json"));
        for (int i = 0; i < menu.length(); i++) {
            if (menu.getJSONObject(i).getString("product_id").equals(sku)) {
                return menu.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("unknown sku " + sku);
    }

    private void cropro(HttpExchange exchange, String body, Map<String, String> params) throws Exception {
        if (croproDown) {
            reply(exchange, 503, "text/plain", "down");
            return;
        }
        JSONObject result = new JSONObject();
        String secret = CROPRO_SECRETS.get(params.get("consumer_key"));
        String signature = exchange.getRequestHeaders().getFirst("X-Auth-Signature");
        // The X-Auth-Signature header must equal the Base64 of HMAC-SHA256 over the raw body,
        // keyed by the secret for consumer_key.
        boolean signed = secret != null && signature != null && signature.equals(
                Base64.getEncoder().encodeToString(hmac(secret, body)));
        result.put("succeed", signed ? "true" : "false");
        result.put("error_code", signed ? "0" : "1");
        result.put("message", signed ? "ok" : "bad signature");
        reply(exchange, 200, "application/json", result.toString());
    }

    private void page(HttpExchange exchange, String path) throws Exception {
        File file = new File(data, "files" + path);
        if (file.isFile() && !path.contains("..")) {
            reply(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
            reply(exchange, 200, "text/html", "<!DOCTYPE html><html><head><title>" + path
                    + "</title></head><body>" + path + "</body></html>");
        }
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(data, name).toPath()), "UTF-8");
    }

    private static byte[] hmac(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        return mac.doFinal(text.getBytes("UTF-8"));
    }

    private static String hmacHex(String key, String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : hmac(key, text)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                // Pairs with no '=' or an empty name are skipped, so "a=1&b&=2" gives only a=1.
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws Exception {
        reply(exchange, status, type, text.getBytes("UTF-8"));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
