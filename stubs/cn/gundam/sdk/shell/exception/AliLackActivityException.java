package cn.gundam.sdk.shell.exception;

/**
 * Stand-in for the UC SDK's error for a call made without an Activity.
 */
public class AliLackActivityException extends Exception {

    public AliLackActivityException(String message) {
        super(message);
    }
}
