package stub;

/** The stub server's account calls: keys, tokens, logins, SMS codes and registering. */
class Accounts {
    static void register(StubServer s) {
    }

    /** The id of the user whose unexpired token the request carries as its bearer, or null. */
    static String userOf(Req req) {
        return null;
    }
}
