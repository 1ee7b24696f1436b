/* Stand-in for the platform's resource (translation) manager: returns the given text. */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
