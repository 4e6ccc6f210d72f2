package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend (stubs/, not the app's code): one plain-Java HTTP server that the
 * app reaches as its HTTP proxy (http.proxyHost/http.proxyPort), so the request line carries the
 * absolute URL and the server tells the API (:806), the asmx services (:802) and the weather hosts
 * apart. It keeps what the app sends in memory and answers from it; starting data is in stubs/data.
 */
public class StubServer {

    /** One call of the API: answers when its method and path pattern match. */
    public interface Handler {
        void handle(Req req, Matcher m) throws Exception;
    }

    private static class Route {
        final String method; final Pattern pattern; final Handler handler;
        Route(String method, String regex, Handler handler) {
            this.method = method; this.pattern = Pattern.compile(regex); this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;

    /**
     * Adds a route. The regex is matched against "port path", e.g. "806 /api/Token", or, for the
     * weather hosts, "host path". Method "*" takes any method.
     */
    public void route(String method, String regex, Handler handler) {
        routes.add(new Route(method, regex, handler));
    }

    public StubServer() {
        Images.register(this);
        Accounts.register(this);
        Misc.register(this);
        WallpaperApi.register(this);
        WeatherApi.register(this);
        BlessingApi.register(this);
        AnswerApi.register(this);
        MineApi.register(this);
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.createContext("/", this::dispatch);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Req req = new Req(ex);
        try {
            String key = req.port + " " + req.path;
            String hostKey = req.host + " " + req.path;
            for (Route r : routes) {
                if (!r.method.equals("*") && !r.method.equalsIgnoreCase(req.method)) continue;
                Matcher m = r.pattern.matcher(key);
                if (!m.matches()) m = r.pattern.matcher(hostKey);
                if (m.matches()) {
                    r.handler.handle(req, m);
                    if (!req.answered) req.send(204, "text/plain", new byte[0]);
                    return;
                }
            }
            req.send(404, "text/plain", ("no route for " + req.method + " " + key).getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            if (!req.answered) req.send(500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    /** Runs the server on the given port (0: a free one) and prints the port it listens on. */
    public static void main(String[] args) throws Exception {
        int port = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server listening on 127.0.0.1:" + port);
    }
}
