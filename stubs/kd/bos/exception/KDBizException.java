// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.exception;

/**
 * A business error shown to the user.
 */
public class KDBizException extends RuntimeException {

    public KDBizException(String message) {
        super(message);
    }
}
