package stub;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stub server's images: one shared store that the other parts fill and the app's image loader
 * reads, in its URL styles.
 * <ul>
 * <li>{@link #putHash(int, byte[])} keeps an image under its NameHash (the wallpapers'; WallpaperApi
 * puts its data there). {@code GET :806/api/Images/Hash?hash=H&width=W&height=H} answers
 * {errorCode:0, reference:"<base64>"} (the "@down" style and the wallpaper downloads), scaled down
 * to fit W x H when both are given and smaller (GIFs are sent as they are), or errorCode 1 with a
 * message when no image has the hash. {@link #byHash(int)} reads it back.</li>
 * <li>{@link #putPath(String, byte[])} keeps an image under a path that ends in an image file's
 * extension (.jpg .jpeg .png .gif .bmp .webp; e.g. a forum upload's "/upload/abc.jpg");
 * {@code GET :806<path>} answers the raw bytes (the "@official" and plain
 * styles), 404 when none. {@link #byPath(String)} reads it back.</li>
 * </ul>
 */
public class Images {
    private static final Map<Integer, byte[]> byHash = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> byPath = new ConcurrentHashMap<>();

    public static void putHash(int hash, byte[] bytes) {
        byHash.put(hash, bytes);
    }

    public static byte[] byHash(int hash) {
        return byHash.get(hash);
    }

    public static void putPath(String path, byte[] bytes) {
        byPath.put(path, bytes);
    }

    public static byte[] byPath(String path) {
        return byPath.get(path);
    }

    static void register(StubServer s) {
        s.route("GET", "806 /api/Images/Hash", (req, m) -> {
            byte[] image = null;
            try {
                image = byHash.get(Integer.parseInt(req.param("hash")));
            } catch (NumberFormatException ignored) {
            }
            if (image == null) {
                req.result(1, "图片不存在", null);
                return;
            }
            image = scaled(image, intOr(req.param("width")), intOr(req.param("height")));
            req.ok(Base64.getEncoder().encodeToString(image));
        });
        s.route("GET", "806 (/.+\\.(?i:jpe?g|png|gif|bmp|webp))", (req, m) -> {
            byte[] image = byPath.get(m.group(1));
            if (image == null) {
                req.status(404, "no image at " + m.group(1));
            } else {
                req.send(200, type(image), image);
            }
        });
    }

    private static int intOr(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The image shrunk to fit width x height (aspect kept), in its own format; GIFs unchanged. */
    static byte[] scaled(byte[] image, int width, int height) throws IOException {
        if (width <= 0 || height <= 0 || type(image).equals("image/gif")) return image;
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(image));
        if (source == null || (source.getWidth() <= width && source.getHeight() <= height)) return image;
        double scale = Math.min((double) width / source.getWidth(), (double) height / source.getHeight());
        int w = Math.max(1, (int) Math.round(source.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(source.getHeight() * scale));
        boolean png = type(image).equals("image/png");
        BufferedImage target = new BufferedImage(w, h, png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = target.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(target, png ? "png" : "jpg", out);
        return out.toByteArray();
    }

    /** The content type by the image's first bytes. */
    static String type(byte[] image) {
        if (image.length > 3 && image[0] == 'G' && image[1] == 'I' && image[2] == 'F') return "image/gif";
        if (image.length > 3 && (image[0] & 0xff) == 0x89 && image[1] == 'P') return "image/png";
        return "image/jpeg";
    }
}
