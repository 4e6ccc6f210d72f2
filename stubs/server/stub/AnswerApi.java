package stub;

/** The stub server's AnswerApi calls. */
class AnswerApi {
    static void register(StubServer s) {
    }
}
