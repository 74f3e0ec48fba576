/*
 * Sends JSON requests over HTTPS for login, password recovery and closing a chat, and hands each
 * result back to the Context, which must implement ClientHttpInterface. Each request method builds
 * a JSON body, and a RequestExecutor posts it on its own background thread, filling a three-slot
 * result of code, body or message, and request name. returnDataView then runs on the common
 * fork-join pool: successes go straight to responseMethod, while failures pass through
 * ControlError, which posts an error dialog to the main thread and supplies the message the caller
 * receives. The in array holds the request name in slot 0 and the current step in slot 1, where
 * the value Nothing drops the ApiKey header.
 */
package com.app.jafranet4.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.app.jafranet4.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientHttp {

    private Context mcontext;
    private String[] Respclient = {"Ok", "Resp"};
    String codeResponse = "1";
    String[] entrada;
    /**
     * Attempt counter seeded from the stored ContIntentos parameter; it rises by one for each
     * request these methods actually send.
     */
    int intentosGeneral = 0;
    String[] datos;
    /**
     * Bound to the main looper so runOnUiThread can reach the UI from the executor and pool
     * threads.
     */
    private Handler handler;

    public ClientHttp(Context context) {
        mcontext = context;
        handler = new Handler(Looper.getMainLooper());
        // An empty stored value counts from 0; a non-numeric stored value makes parseInt throw
        // NumberFormatException out of the constructor.
        String contIntentos = CommonsUtils.getParameter(mcontext, "ContIntentos").equalsIgnoreCase("") ? "0" : CommonsUtils.getParameter(mcontext, "ContIntentos");
        intentosGeneral = Integer.parseInt(contIntentos);
    }

    public void runOnUiThread(Runnable action) {
        handler.post(action);
    }

    /**
     * Returns true unless in[1] is Nothing, compared without case; true makes RequestExecutor add
     * the ApiKey header.
     */
    public boolean notBearerMethods(String[] in) {
        return !in[1].equalsIgnoreCase("Nothing");
    }

    /**
     * Receives the filled result array r from RequestExecutor on a fork-join pool thread, so
     * responseMethod is called off the main thread. The Context must implement
     * ClientHttpInterface, or the cast throws ClassCastException.
     */
    public void returnDataView(String[] r, String[] in, String[] datos, String[] datosSegundaPeticion) throws JSONException {
        Log.e("procedenciaReal", in[0]);
        // Stamps the request name into the third slot so the caller can tell which request
        // answered.
        r[2] = in[0];
        Log.e("procedencia", in[0]);
        Log.e("codigo", r[0]);



        // Only 200 counts as success, plus 202 when the request is HttpGuardaCTTrabajador. For
        // example, a 202 on any other request goes to ControlError.
        if (!r[0].equalsIgnoreCase("200") && !(in[0].equalsIgnoreCase("HttpGuardaCTTrabajador") && r[0].equalsIgnoreCase("202"))) {
            String resp = ControlError(r);
            if (!resp.equals("Reintento")) {
                r[0] = "0";
                r[1] = resp;
                try {
                    ((ClientHttpInterface) mcontext).responseMethod(r);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                // Re-sends the login with the saved session email and password, switching the step
                // to Login and passing the original datos comma-joined as the second-request data.
                String[] nuevoDatos = {CommonsUtils.getParameter(mcontext, "SessionEmail"), CommonsUtils.getParameter(mcontext, "SessionPass")};
                in[1] = "Login";
                login(in, nuevoDatos, TextUtils.join(",", datos));
            }
        } else {
            // A step name that differs from the request name marks a chained step, such as a login
            // run ahead of the real request.
            if (!in[0].equalsIgnoreCase(in[1])) {
                // Tokens are stored only for a 200 login reply; its data object must hold
                // Access_Token, Refresh_Token and Due_Date, or JSONException leaves this method.
                if (in[1].equalsIgnoreCase("login") && r[0].equalsIgnoreCase("200")) {
                    JSONObject jsonResponse = new JSONObject(r[1]);
                    JSONObject dataObject = (JSONObject) jsonResponse.get("data");
                    CommonsUtils.setParameterString(mcontext, "accessTokenUser", dataObject.getString("Access_Token"));
                    CommonsUtils.setParameterString(mcontext, "refreshTokenUser", dataObject.getString("Refresh_Token"));
                    CommonsUtils.setParameterString(mcontext, "dateToken", dataObject.getString("Due_Date"));
                }

                in[1] = in[0];
                String finalIn = in[1];
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (finalIn.equalsIgnoreCase("verifyUserEmail")) {

                        } else if (finalIn.equalsIgnoreCase("RecuperarContraseña")) {

                        }
                    }
                });
            } else {
                // Same name in both slots means no chained step, so the result goes straight to
                // the caller; a JSONException thrown by the caller is only printed.
                try {
                    ((ClientHttpInterface) mcontext).responseMethod(r);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps a failed result code to the message the caller receives and, except for the value
     * Reintento, shows that message in an error dialog.
     */
    private String ControlError(String[] r) {
        String message = "";
        Log.e("codeControlError", r[0]);
        switch (r[0]) {
            case "400":
            case "500": {

                // A body whose text is the word null is shown as Error: null instead of a bare
                // null.
                if(r[1].trim().equals("null")){
                    message = "Error: null";
                } else {
                    message = r[1];
                }

                break;
            }
            case "401":
            case "403": {
                // 401 and 403 return the marker Reintento1 instead of text taken from the
                // response.
                message = "Reintento1";
                break;
            }
            // Covers the code 0 left by a failed request and any code not listed. For example, a
            // read timeout leaves r as {"0", "Error", name} and, with a network still connected,
            // yields the communication-problem message.
            default: {
                ConnectivityManager cm = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected()) {

                    message = "Hubo un problema de comunicación, favor de reintentar nuevamente.";
                } else {

                    message = "Sin acceso a Internet, favor de verificar la conectividad del equipo.";
                }

            }
        }

        // ControlError runs on a pool thread, so the dialog is posted to the main thread.
        if (!message.equals("Reintento")) {
            String finalMessage = message;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogCommon.dialogError(mcontext, finalMessage, "classClientHttp", 0).show();
                }
            });
        }
        return message;
    }

    /**
     * Logs in with datos[0] as account and datos[1] as password, posting to url_login.
     * datosSegundaPeticion is the comma-joined data for any follow-up request.
     */
    public void login(String[] in, String[] datos, String datosSegundaPeticion) {
        entrada = in;
        this.datos = datos;
        String respuesta = "";

        intentosGeneral = intentosGeneral + 1;

        JSONObject obj;

        //creacion del request en formato JSON
        obj = new JSONObject();
        try {
            obj.put("cuenta", datos[0]);
            obj.put("password", datos[1]);
            obj.put("opcion", "ChkVel");
            respuesta = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Slot order is URL, HTTP method, body, as RequestExecutor reads them.
        String[] param = {mcontext.getString(R.string.url_login), "POST", respuesta};
        RequestExecutor requestExecutor = new RequestExecutor(param, mcontext, in, datos, datosSegundaPeticion);
        try {
            requestExecutor.execute();
        } catch (ExecutionException | InterruptedException e) {

        }
    }

    /**
     * Runs one HTTP request per instance and passes the result to returnDataView.
     */
    public class RequestExecutor {

        /**
         * Each instance owns a one-thread executor that execute shuts down, so an instance serves
         * a single call.
         */
        private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
        private Context mcontext;
        private String[] strings;
        /**
         * Defaults of code 0 and body Error stay in place whenever the request throws, so the
         * caller still gets a result.
         */
        private String[] list = {"0", "Error", "Method"};
        private Handler mUiHandler;

        String[] in;
        String[] datos;
        String[] datosSegundaPeticion;

        public RequestExecutor(String[] str, Context context, String[] in, String[] datos, String datosSegundaPeticion) {
            mcontext = context;
            strings = str;
            this.in = in;
            this.datos = datos;
            // Splits the comma-joined data, for example a,b into two elements; an empty string
            // gives one empty element.
            this.datosSegundaPeticion = datosSegundaPeticion.split(",");
        }

        /**
         * Returns right after queuing the work; the result arrives later through returnDataView.
         */
        public void execute() throws ExecutionException, InterruptedException {
            CompletableFuture<Boolean> future = CompletableFuture.supplyAsync(() -> {
                list[2] = in[0];

                Log.e("url", strings[0]);
                HttpsURLConnection connection = null;

                URL url = null;
                try {
                    url = new URL(strings[0]);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                try {
                    connection = (HttpsURLConnection) url.openConnection();
                    // A connect over 10 s or a read over 15 s throws SocketTimeoutException,
                    // caught below with the defaults untouched.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(15000);
                    connection.setRequestMethod(strings[1]);


                    if (notBearerMethods(in)) {
                        connection.setRequestProperty("ApiKey", "YOUR_API_KEY");
                    }

                    // Accepts only the host service.example, and only when the platform's default
                    // verifier also accepts it; any other host fails the TLS handshake.
                    connection.setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            Log.e("hostname", hostname);
                            if (hostname.equalsIgnoreCase("service.example")) {
                                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                            } else {
                                return false;
                            }
                        }
                    });

                    // Only POST, PUT and DELETE write a body; for other methods getResponseCode
                    // opens the connection itself.
                    if (Objects.equals(strings[1], "POST") || Objects.equals(strings[1], "PUT") || Objects.equals(strings[1], "DELETE")) {
                        connection.setDoOutput(true);
                        connection.setDoInput(true);

                        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                        connection.setRequestProperty("Accept", "application/json; charset=UTF-8");

                        connection.connect();

                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));

                        writer.write(strings[2]);
                        writer.flush();
                    }

                    int code = connection.getResponseCode();
                    Log.e("code", code + "");


                    // A 200 body must parse as a JSON object. If it does not, JSONException is
                    // caught below and the result keeps its defaults.
                    if (code == 200) {
                        BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(new BufferedInputStream(connection.getInputStream()), "UTF-8"));
                        StringBuffer responseOutput = new StringBuffer();
                        String line;

                        while ((line = bufferedreader.readLine()) != null) {
                            responseOutput.append(line);
                        }

                        JSONObject jsonResponse = new JSONObject(responseOutput.toString());
                        list[0] = code + "";
                        list[1] = jsonResponse.toString();

                    } else if (code == 401 || code == 403) {
                        // Only the code is set, so the body slot keeps its default Error.
                        list[0] = code + "";

                    } else {

                        // getErrorStream is null when the error has no body; the code is kept all
                        // the same.
                        InputStream errorStream = connection.getErrorStream();
                        if (errorStream != null) {
                            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(new BufferedInputStream(errorStream), "UTF-8"));
                            StringBuffer responseOutput = new StringBuffer();
                            String line;

                            while ((line = bufferedreader.readLine()) != null) {
                                responseOutput.append(line);
                            }
                            Log.e("resp_http_failed", responseOutput.toString());
                        }

                        list[0] = code + "";
                        // list[1] starts as Error, so in the shown flow it is non-empty and is
                        // replaced by the dialog_body_error text. For example, a 500 gives {"500",
                        // dialog_body_error, name}.
                        if (!list[1].isEmpty()) {
                            list[1] = mcontext.getString(R.string.dialog_body_error);
                        } else {
                            list[1] = "";
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as a bad URL, a refused connection or a timeout, is only
                    // printed; the supplier still returns true, so returnDataView runs.
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return true;
            }, mExecutorService);

            // With no executor given, thenAcceptAsync runs on ForkJoinPool.commonPool. A
            // JSONException is rethrown as RuntimeException inside that stage and does not reach
            // the caller of execute.
            future.thenAcceptAsync(aVoid -> {
                try {
                    returnDataView(list, in, datos, datosSegundaPeticion);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            });

            // shutdown lets the queued request finish, but any later execute on this instance
            // throws RejectedExecutionException.
            mExecutorService.shutdown();
        }

    }


    /**
     * Constructor de solicitud al servicio de restablecimiento de password.
     * @param datos -> [0] = veliz, [1] = code, [2] = año, [3] = mes, [4] = dia, [5] = cat.
     */
    public void recoverPassword(String[] in, String[] datos, String datosSegundaPeticion) {
        entrada = in;
        this.datos = datos;
        String respuesta = "";

        // A request is built and sent only when datosSegundaPeticion is empty; otherwise nothing
        // is sent and the counter stays the same.
        if (datosSegundaPeticion.isEmpty()) {
            intentosGeneral = intentosGeneral + 1;

            JSONObject obj;

            //creacion del request en formato JSON
            obj = new JSONObject();
            try {
                obj.put("veliz", datos[0]);
                obj.put("code", datos[1]);
                obj.put("year", datos[2]);
                obj.put("month", datos[3]);
                obj.put("day", datos[4]);
                obj.put("cat", datos[5]);
                respuesta = obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String[] param = {mcontext.getString(R.string.recover_pass), "POST", respuesta};
            RequestExecutor requestExecutor = new RequestExecutor(param, mcontext, in, datos, datosSegundaPeticion);
            try {
                requestExecutor.execute();
            } catch (ExecutionException | InterruptedException e) {

            }
        }
    }

    /**
     * Constructor de solicitud al servicio de cerrar conversacion.
     * @param datos -> [0] = idConversacion.
     */
    public void closeChat(String[] in, String[] datos, String datosSegundaPeticion) {
        entrada = in;
        this.datos = datos;
        String respuesta = "";

        if (datosSegundaPeticion.isEmpty()) {
            intentosGeneral = intentosGeneral + 1;

            JSONObject obj;

            obj = new JSONObject();
            try {
                // A non-numeric id makes parseInt throw NumberFormatException, which this
                // JSONException catch does not handle.
                obj.put("conversacionId", Integer.parseInt(datos[0]));
                respuesta = obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String[] param = {"", "POST", respuesta};
            RequestExecutor requestExecutor = new RequestExecutor(param, mcontext, in, datos, datosSegundaPeticion);
            try {
                requestExecutor.execute();
            } catch (ExecutionException | InterruptedException e) {

            }
        }
    }
}
