// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.logging;

/**
 * Hands out logs.
 */
public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log(type.getName());
    }
}
