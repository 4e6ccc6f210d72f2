package stub;

/** The stub server's BlessingApi calls. */
class BlessingApi {
    static void register(StubServer s) {
    }
}
