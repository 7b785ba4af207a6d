package backend;

/**
 * Stand-in backend routes for the messages and mail (issue 7). Not the real server.
 */
final class MessageApi {
    private MessageApi() {
    }

    static void register(Backend b) {
    }
}
