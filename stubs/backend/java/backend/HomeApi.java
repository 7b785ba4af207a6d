package backend;

/**
 * Stand-in backend routes for the home tab (issue 5). Not the real server.
 */
final class HomeApi {
    private HomeApi() {
    }

    static void register(Backend b) {
    }
}
