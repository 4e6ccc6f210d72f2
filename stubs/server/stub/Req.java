package stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request to the stub server, with helpers to read it and to answer it. */
public class Req {
    public static final Gson GSON = new Gson();

    public final HttpExchange ex;
    public final String method, host, path;
    public final int port;
    public final Map<String, String> query = new LinkedHashMap<>();
    public final byte[] body;
    boolean answered;

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        method = ex.getRequestMethod();
        URI uri = ex.getRequestURI();
        String h = uri.getHost();
        if (h == null) {
            String hh = ex.getRequestHeaders().getFirst("Host");
            h = hh == null ? "localhost" : hh.replaceAll(":\\d+$", "");
            port = hh != null && hh.matches(".*:\\d+") ? Integer.parseInt(hh.replaceAll(".*:", "")) : 80;
        } else {
            port = uri.getPort() < 0 ? 80 : uri.getPort();
        }
        host = h;
        path = uri.getRawPath();
        parseForm(uri.getRawQuery(), query);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) bo.write(b, 0, n);
        body = bo.toByteArray();
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            try {
                into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (IOException ignored) {
            }
        }
    }

    public String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as form fields (application/x-www-form-urlencoded). */
    public Map<String, String> form() {
        Map<String, String> m = new LinkedHashMap<>();
        parseForm(bodyText(), m);
        return m;
    }

    /** The body as a JSON object; an empty object when it holds none. */
    public JsonObject json() {
        try {
            JsonElement e = JsonParser.parseString(bodyText());
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** A field from the query, the form body or the JSON body, in that order. */
    public String param(String name) {
        if (query.containsKey(name)) return query.get(name);
        String ct = header("Content-Type");
        if (ct != null && ct.contains("json")) {
            JsonObject o = json();
            return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
        }
        return form().get(name);
    }

    /** The bearer token of the Authorization header, or null. */
    public String bearer() {
        String a = header("Authorization");
        return a != null && a.startsWith("Bearer ") ? a.substring(7).trim() : null;
    }

    public void send(int status, String type, byte[] data) throws IOException {
        answered = true;
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(data);
            os.close();
        }
    }

    public void json(Object o) throws IOException {
        String s = o instanceof String ? (String) o : GSON.toJson(o);
        send(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    /** The API's wrapper: {errorCode, contents, reference}; reference is always a string. */
    public void result(int errorCode, String contents, Object reference) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", errorCode);
        o.addProperty("contents", contents);
        o.addProperty("reference", reference == null ? null
                : reference instanceof String ? (String) reference : GSON.toJson(reference));
        json(o);
    }

    public void ok(Object reference) throws IOException {
        result(0, "", reference);
    }

    /** An asmx answer: the text inside an XML string element. */
    public void xmlString(String text) throws IOException {
        String esc = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        send(200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<string xmlns=\"http://tempuri.org/\">" + esc + "</string>").getBytes(StandardCharsets.UTF_8));
    }

    public void status(int code, String text) throws IOException {
        send(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
