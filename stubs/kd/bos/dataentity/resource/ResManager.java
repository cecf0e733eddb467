// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.dataentity.resource;

/**
 * User texts, kept in the one language they
 * are written in.
 */
public class ResManager {

    public static String loadKDString(String text, String resourceId, String project) {
        return text;
    }
}
