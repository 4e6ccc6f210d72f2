/*
 * Calls the test server's HTTP API directly, as a second client would, so tests can seed posts and
 * read them back apart from the screens. user registers an account with a unique name and returns
 * its id and token. call sends one request and returns the body as text. ask, thread and status
 * build on call for the forum post endpoints.
 */
package com.cyroto.shiqi.forum.answer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stub.Accounts;

/** Users and calls to the stubs/ server as another client of the API would make them. */
final class AnswerCalls {
    private AnswerCalls() {
    }

    /** Registers a user; returns {id, token key "token,expiry"}. */
    static String[] user(String name, boolean verified) {
        // System.nanoTime makes each name unique, so tests can reuse a base name such as "asker".
        String id = Accounts.addUser(name + System.nanoTime(), "pw", verified);
        return new String[]{id, Accounts.issueToken(id)};
    }

    static String call(String method, String path, String[] user, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:806" + path).openConnection();
        c.setRequestMethod(method);
        // Only the part before the first comma goes in the Bearer header; a null user sends the
        // request without one.
        if (user != null) c.setRequestProperty("Authorization", "Bearer " + user[1].split(",")[0]);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Codes of 400 and above read the error stream, so error bodies come back as text instead
        // of as an exception from getInputStream.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] b = new byte[4096];
            // read returns -1 at end of stream, so the loop stops at the first non-positive count.
            for (int n; (n = in.read(b)) > 0; ) bytes.write(b, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Asks a question (or answers the question followId); returns the new post's id. */
    static int ask(String[] user, int category, int followId, String subject) throws Exception {
        JSONObject o = new JSONObject().put("FollowId", followId).put("MainCategoryId", category)
                .put("Subject", subject).put("Body", "body of " + subject);
        // The server returns the new id as a string under "reference".
        return Integer.parseInt(new JSONObject(call("POST", "/api/ForumPosts/V2", user, o.toString())).getString("reference"));
    }

    /** The question and its answers as the user sees them. */
    static JSONArray thread(int id, String[] user) throws Exception {
        // Floor 0 with size 10 is the first ten posts of the thread; the tests read index 0 as the
        // question.
        return new JSONArray(call("GET", "/api/ForumPosts/Post/" + id + "/Floor/0/Size/10", user, null));
    }

    static int status(int id, int status, String[] user) throws Exception {
        // Returns the server's errorCode; the rules test expects 0 when the owner acts and 1 when
        // anyone else does.
        return new JSONObject(call("PUT", "/api/ForumPosts/" + id + "/Status/" + status, user, null)).getInt("errorCode");
    }
}
