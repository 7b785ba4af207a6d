package backend;

/**
 * Stand-in backend routes for the workbench tab (issue 6). Not the real server.
 */
final class WorkbenchApi {
    private WorkbenchApi() {
    }

    static void register(Backend b) {
    }
}
