/* Stands in for the platform's kd.bos.limiter.exception.AcquireFailedException: the limiter refused a permit. */
package kd.bos.limiter.exception;

public class AcquireFailedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public AcquireFailedException(String message) {
        super(message);
    }
}
