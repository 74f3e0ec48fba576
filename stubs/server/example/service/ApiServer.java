/*
 * Stand-in for the app's API server, which can't be had here. It is a small HTTPS server (the
 * JDK's own) on 127.0.0.1:8443 that serves the two endpoints that ClientHttp calls, answering from
 * the accounts in stubs/server/accounts.csv. Runs point service.example at 127.0.0.1 with
 * stubs/server/hosts (-Djdk.net.hosts.file) and trust its certificate, service.p12, through
 * stubs/server/truststore.p12.
 */
package example.service;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiServer {

    /** Read on every request, so a missing file gives HTTP 500. */
    public static Path accounts = Paths.get("stubs/server/accounts.csv");
    private static HttpsServer server;

    private interface Endpoint {
        JSONObject answer(JSONObject request) throws IOException, JSONException;
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs/server/service.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/login", exchange -> serve(exchange, ApiServer::login));
        server.createContext("/recover-password", exchange -> serve(exchange, ApiServer::recoverPassword));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serve(HttpExchange exchange, Endpoint endpoint) throws IOException {
        int code = 200;
        String body;
        try {
            body = endpoint.answer(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), UTF_8))).toString();
        } catch (JSONException | DateTimeException e) {
            code = 400;
            body = JSONObject.quote(e.getMessage());
        } catch (IOException e) {
            code = 500;
            body = JSONObject.quote(e.toString());
        }
        byte[] bytes = body.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** {cuenta, password, opcion: "ChkVel"}: a session cookie when the NIJ is the account's. */
    private static JSONObject login(JSONObject request) throws IOException, JSONException {
        if (!request.getString("opcion").equals("ChkVel")) {
            throw new JSONException("Unknown opcion " + request.getString("opcion"));
        }
        String[] account = find(request.getString("cuenta"));
        JSONObject data = new JSONObject();
        if (account != null && account[1].equals(request.getString("password"))) {
            data.put("error", "00").put("coo", "JAPSESSION").put("cooValue", UUID.randomUUID().toString());
        } else {
            data.put("error", "01").put("message", "El número de cuenta o el NIJ no son correctos.");
        }
        return new JSONObject().put("data", data);
    }

    /** {veliz, code, year, month, day, cat}: whether they are the account's data. */
    private static JSONObject recoverPassword(JSONObject request) throws IOException, JSONException {
        String[] account = find(request.getString("veliz"));
        String birth = LocalDate.of(request.getInt("year"), request.getInt("month"), request.getInt("day")).toString();
        boolean matches = account != null && account[2].equals(request.getString("code"))
                && account[3].equals(birth) && account[4].equals(request.getString("cat"));
        return new JSONObject().put("data", matches
                ? "Tus datos coinciden: tu NIJ fue desbloqueado."
                : "Los datos no coinciden con los de la cuenta.");
    }

    /** The row of the account: number, NIJ, check digit, birth date, lineage category. */
    private static String[] find(String number) throws IOException {
        for (String line : Files.readAllLines(accounts, UTF_8)) {
            String[] account = line.split(",");
            if (!line.startsWith("#") && account[0].equals(number)) {
                return account;
            }
        }
        return null;
    }
}
