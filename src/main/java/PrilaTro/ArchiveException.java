/*
 * An error of an archive component, with its numeric code; an I/O or format failure it wraps has
 * code 0.
 */
package PrilaTro;

public class ArchiveException extends RuntimeException {
    private final int code;

    public ArchiveException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ArchiveException(Exception cause) {
        super(cause.getMessage(), cause);
        this.code = 0;
    }

    public int getCode() {
        return this.code;
    }
}
