// Stand-in for the host platform (kd.bos), which cannot be had.
package kd.bos.dataentity.utils;

import java.util.Objects;

/**
 * Text checks.
 */
public class StringUtils {

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }
}
