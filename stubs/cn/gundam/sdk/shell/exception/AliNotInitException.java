package cn.gundam.sdk.shell.exception;

/**
 * Stand-in for the UC SDK's error for a call made before the SDK's init succeeded.
 */
public class AliNotInitException extends Exception {

    public AliNotInitException(String message) {
        super(message);
    }
}
