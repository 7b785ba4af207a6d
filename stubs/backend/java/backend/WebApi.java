package backend;

/**
 * Stand-in backend routes for the web container and bridge (issue 3). Not the real server.
 */
final class WebApi {
    private WebApi() {
    }

    static void register(Backend b) {
    }
}
