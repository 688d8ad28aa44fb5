// Stand-in for Minecraft's class_2960 (an id, "namespace:path"), which no registry here serves.
package net.minecraft;

import java.util.regex.Pattern;

/**
 * Unlike Minecraft's class, this stub has no namespace or path getters and does not implement
 * Comparable, so the parts are reachable only through the "namespace:path" text.
 */
public class class_2960 {
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]*");
    private static final Pattern PATH = Pattern.compile("[a-z0-9/._-]*");

    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** "ns:path", or "path" in the minecraft namespace; null when malformed. */
    public static class_2960 method_12829(String text) {
        int colon = text.indexOf(':');
        String namespace = colon >= 1 ? text.substring(0, colon) : "minecraft";
        String path = text.substring(colon + 1);
        boolean valid = NAMESPACE.matcher(namespace).matches() && PATH.matcher(path).matches();
        return valid ? new class_2960(namespace, path) : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 other && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
