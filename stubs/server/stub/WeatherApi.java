package stub;

/** The stub server's WeatherApi calls. */
class WeatherApi {
    static void register(StubServer s) {
    }
}
