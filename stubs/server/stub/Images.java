package stub;

/** The stub server's Images calls. */
class Images {
    static void register(StubServer s) {
    }
}
