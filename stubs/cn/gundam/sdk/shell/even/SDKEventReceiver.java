package cn.gundam.sdk.shell.even;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for the UC SDK's event receiver: a game subclasses it and marks its handlers with
 * {@code @Subscribe(event = n)}; the SDK delivers event n to each of them, private ones included.
 */
public class SDKEventReceiver {

    public void deliver(int event, Object... args) {
        for (Method method : getClass().getDeclaredMethods()) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe != null && subscribe.event() == event) {
                method.setAccessible(true);
                try {
                    method.invoke(this, args);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException(e.getCause());
                }
            }
        }
    }
}
