package backend;

/**
 * Stand-in backend routes for the my tab and account screens (issue 8). Not the real server.
 */
final class MyApi {
    private MyApi() {
    }

    static void register(Backend b) {
    }
}
