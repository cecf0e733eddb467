package kd.bos.service;

/**
 * Stand-in for the host platform, which cannot be had: hands out services.
 */
public class ServiceFactory {

    public static <T> T getService(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
