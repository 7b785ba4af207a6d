package backend;

/**
 * Stand-in backend routes for the bridge device jobs: OCR, meetings, downloads (issue 4). Not the real server.
 */
final class DeviceApi {
    private DeviceApi() {
    }

    static void register(Backend b) {
    }
}
