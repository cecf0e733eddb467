package kd.bos.dataentity.resource;

/**
 * Stand-in for the host platform, which cannot be had: user texts, kept in the one language they
 * are written in.
 */
public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
