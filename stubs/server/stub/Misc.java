package stub;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stub server's small calls: the error logs and timeout reports that the app posts to
 * {@code :806/api/FeedBacks} (kept as sent, see {@link #feedBacks()}), and the device tokens that it
 * registers at {@code :802/service/sq/user.asmx/AppRegister?token=} (kept; see
 * {@link #isRegistered(String)}), answered with an asmx string "true" ("false" with no token).
 */
public class Misc {
    private static final List<JsonObject> feedBacks = new CopyOnWriteArrayList<>();
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public static List<JsonObject> feedBacks() {
        return feedBacks;
    }

    public static boolean isRegistered(String token) {
        return token != null && tokens.contains(token);
    }

    static void register(StubServer s) {
        s.route("POST", "806 /api/FeedBacks", (req, m) -> {
            feedBacks.add(req.json());
            req.ok("");
        });
        s.route("GET", "802 /service/sq/user.asmx/AppRegister", (req, m) -> {
            String token = req.param("token");
            boolean ok = token != null && !token.isEmpty() && !token.equals("null");
            if (ok) tokens.add(token);
            req.xmlString(String.valueOf(ok));
        });
    }
}
