package stub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The stub server's calls of the Me tab: the feedback categories (stubs/data/feedback_categories.txt,
 * one a line, answered as an asmx ArrayOfString).
 */
public class MineApi {
    static void register(StubServer s) {
        s.route("GET", "802 /service/sq/feedback.asmx/getFeedBackCategories", (req, m) -> {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<ArrayOfString xmlns=\"http://tempuri.org/\">");
            for (String line : Files.readAllLines(new File("stubs/data/feedback_categories.txt").toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) xml.append("<string>").append(line.trim()).append("</string>");
            }
            req.send(200, "text/xml; charset=utf-8", xml.append("</ArrayOfString>").toString().getBytes(StandardCharsets.UTF_8));
        });
    }
}
