/*
 * Each public method names a server path and hands its fields to post. post builds the query,
 * sends the request on a new thread, reads the status and JSON body, and picks either success or
 * an error message. It then posts the result to the main looper for
 * ProgressNetworkCallback.onAnswer. The server field is static and read each time a request opens,
 * so changing it affects only later calls; the tests point it at their own server. copy is also
 * used by ImageSelector to write a picked image to a file.
 */
package io.braneren.safetyapp.safety.network;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Client of the app's server. Each call is one HTTP POST with its parameters URL-encoded in the
 * query string and, for uploads, the JPEG file as the body. It runs on its own thread, and the
 * answer reaches the callback on the main thread.
 */
public class NetworkAPI {

    /**
     * The server's address: the system property safety.server, else the stand-in server started
     * on this machine.
     */
    public static String server = System.getProperty("safety.server", "http://localhost:8080");

    public void login(String email, String password, ProgressNetworkCallback cb) {
        // There is no session yet at login, so token is null and goes out as an empty token
        // parameter.
        post("login", null, null, cb, "email", email, "password", password);
    }

    public void userInfo(String token, ProgressNetworkCallback cb) {
        post("user", token, null, cb);
    }

    public void enterprisePlaces(String token, ProgressNetworkCallback cb) {
        post("places", token, null, cb);
    }

    public void enterpriseInfo(String token, ProgressNetworkCallback cb) {
        post("enterprise", token, null, cb);
    }

    public void rankingInfo(String token, ProgressNetworkCallback cb) {
        post("ranking", token, null, cb);
    }

    public void createReport(String token, String title, String probability, String consequence,
                             String assessment, String level1Id, String level2Id, String level3Id,
                             String imagePath, String comment, ProgressNetworkCallback cb) {
        // Together with uploadPhoto, this is one of the two calls that send a file: imagePath
        // becomes the JPEG body, and the three place levels go as placeFirst, placeSecond and
        // placeThird.
        post("reports/create", token, imagePath, cb, "title", title, "probability", probability,
                "consequence", consequence, "assessment", assessment, "placeFirst", level1Id,
                "placeSecond", level2Id, "placeThird", level3Id, "description", comment);
    }

    public void comment(String token, String reportId, String text, ProgressNetworkCallback cb) {
        post("reports/comment", token, null, cb, "id", reportId, "text", text);
    }

    public void like(String token, String reportId, ProgressNetworkCallback cb) {
        post("reports/like", token, null, cb, "id", reportId);
    }

    public void reportInfo(String token, String reportId, ProgressNetworkCallback cb) {
        post("reports/info", token, null, cb, "id", reportId);
    }

    public void closeReport(String token, String reportId, ProgressNetworkCallback cb) {
        post("reports/close", token, null, cb, "id", reportId);
    }

    public void evalReport(String token, String reportId, String comment, String quality,
                           String responseTime, String satisfaction, ProgressNetworkCallback cb) {
        post("reports/eval", token, null, cb, "id", reportId, "comment", comment, "quality", quality,
                "responseTime", responseTime, "satisfaction", satisfaction);
    }

    public void updateUser(String token, String name, String rut, String job, String phone,
                           String email, String role, String place1Id, String place2Id,
                           String place3Id, ProgressNetworkCallback cb) {
        post("user/update", token, null, cb, "name", name, "rut", rut, "job", job, "phone", phone,
                "email", email, "role", role, "placeFirst", place1Id, "placeSecond", place2Id,
                "placeThird", place3Id);
    }

    public void uploadPhoto(String token, String imagePath, ProgressNetworkCallback cb) {
        post("user/photo", token, imagePath, cb);
    }

    public void myReports(String token, ProgressNetworkCallback cb) {
        post("reports/mine", token, null, cb);
    }

    public void companyOpen(String token, ProgressNetworkCallback cb) {
        post("reports/open", token, null, cb);
    }

    public void companyClosed(String token, ProgressNetworkCallback cb) {
        post("reports/closed", token, null, cb);
    }

    public void myReportsSolved(String token, ProgressNetworkCallback cb) {
        post("reports/solved", token, null, cb);
    }

    /**
     * params holds names and values in turn. An answer counts as a failure when there is none,
     * when its status is an HTTP error, or when it says success 0; the callback then gets the
     * error message instead of the data.
     */
    private void post(final String path, final String token, final String filePath,
                      final ProgressNetworkCallback cb, final String... params) {
        // Every call gets its own thread, so independent calls can answer in any order. A caller
        // that needs order starts the next call from onSuccess, as updateLocalFiles does.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                String error;
                try {
                    // The token always comes first in the query, and a null token is sent as an
                    // empty value.
                    StringBuilder query = new StringBuilder("token=").append(URLEncoder.encode(token == null ? "" : token, "UTF-8"));
                    // params is walked in name/value pairs, so it must hold an even count. Names
                    // are appended as given and values are URL-encoded; for example ("id", "r5")
                    // adds "&id=r5", and a null value is sent empty.
                    for (int i = 0; i < params.length; i += 2) {
                        query.append('&').append(params[i]).append('=')
                                .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
                    }
                    // All parameters go in the URL even though the method is POST, which leaves
                    // the body for the image.
                    HttpURLConnection connection = (HttpURLConnection) new URL(server + "/" + path + "?" + query).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", filePath == null ? "application/x-www-form-urlencoded" : "image/jpeg");
                    OutputStream out = connection.getOutputStream();
                    if (filePath != null) {
                        copy(new FileInputStream(filePath), out);
                    }
                    // The output is closed before getResponseCode so the request is complete
                    // before the answer is read.
                    out.close();

                    int status = connection.getResponseCode();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    // A status of 400 or above is read from the error stream, so a JSON error body
                    // from the server still reaches the parser.
                    copy(status < 400 ? connection.getInputStream() : connection.getErrorStream(), body);
                    answer = new JSONObject(body.toString("UTF-8"));
                    // Success needs a status under 400 and a success value other than 0; a missing
                    // success key counts as 1. Status 200 with {"success":0,"error":"x"} gives the
                    // error "x", and status 500 with {} gives "Error del servidor (500)".
                    error = (status < 400 && answer.optInt("success", 1) != 0) ? null
                            : answer.optString("error", "Error del servidor (" + status + ")");
                } catch (Exception e) {
                    // Every statement that can throw runs before answer is assigned, so after any
                    // exception (a failed connection, a non-JSON body) data is null and this fixed
                    // message is used.
                    error = "No se pudo conectar con el servidor";
                }
                final JSONObject data = answer;
                final String message = error;
                // The handler on the main looper runs onAnswer on the UI thread, where the dialogs
                // can be dismissed and shown.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onAnswer(data, message);
                    }
                });
            }
        }).start();
    }

    /**
     * Copies in to out and closes in.
     */
    public static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        // With a non-empty buffer, read blocks until it has at least one byte or returns -1 at the
        // end of the stream, so the loop stops only at the end.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // out is left open; the caller closes it, as post and ImageSelector do.
        in.close();
    }
}
