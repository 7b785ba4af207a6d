// Part of the stand-in backend (not the real server): a failed call, answered in the envelope.
package backend;

/**
 * A business failure: HTTP 200 with the given status and message in the envelope. Status 401
 * and 404 are also sent as that HTTP code.
 */
public class ApiError extends RuntimeException {
    public final int status;
    public final int httpCode;

    public ApiError(int status, String message) {
        super(message);
        this.status = status;
        this.httpCode = status == 401 || status == 404 ? status : 200;
    }

    /** The usual business failure, status 500. */
    public static ApiError fail(String message) {
        return new ApiError(500, message);
    }
}
