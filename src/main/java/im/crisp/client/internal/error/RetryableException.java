package im.crisp.client.internal.error;

import androidx.annotation.NonNull;

/**
 * A failure that carries the action which tries the failed operation again.
 */
public final class RetryableException extends Exception {

    private final Runnable retryAction;

    public RetryableException(@NonNull Runnable retryAction) {
        // Fixed message; the retry action carries what to do.
        super("retryable");
        this.retryAction = retryAction;
    }

    @NonNull
    public Runnable getRetryAction() {
        return retryAction;
    }
}
