package stub;

/** The stub server's Misc calls. */
class Misc {
    static void register(StubServer s) {
    }
}
