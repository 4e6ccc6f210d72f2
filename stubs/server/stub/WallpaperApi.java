package stub;

/** The stub server's WallpaperApi calls. */
class WallpaperApi {
    static void register(StubServer s) {
    }
}
