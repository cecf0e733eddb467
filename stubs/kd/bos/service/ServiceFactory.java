// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.service;

/**
 * Hands out services.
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
