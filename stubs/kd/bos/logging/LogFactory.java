package kd.bos.logging;

/**
 * Stand-in for the host platform, which cannot be had: hands out logs.
 */
public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log(type.getName());
    }
}
