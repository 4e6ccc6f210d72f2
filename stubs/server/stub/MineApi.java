package stub;

/** The stub server's MineApi calls. */
class MineApi {
    static void register(StubServer s) {
    }
}
