// Stand-in for Minecraft's ResourceLocation (the 1.21.1 name), which no registry here serves.
package net.minecraft.resources;

import java.util.regex.Pattern;

public class ResourceLocation {
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]*");
    private static final Pattern PATH = Pattern.compile("[a-z0-9/._-]*");

    private final String namespace;
    private final String path;

    ResourceLocation(String[] parts) {
        this.namespace = parts[0];
        this.path = parts[1];
    }

    /** "ns:path", or "path" in the minecraft namespace; null when malformed. */
    public static ResourceLocation tryParse(String text) {
        String[] parts = split(text);
        return parts == null ? null : new ResourceLocation(parts);
    }

    static String[] split(String text) {
        int colon = text.indexOf(':');
        String namespace = colon >= 1 ? text.substring(0, colon) : "minecraft";
        String path = text.substring(colon + 1);
        boolean valid = NAMESPACE.matcher(namespace).matches() && PATH.matcher(path).matches();
        return valid ? new String[] {namespace, path} : null;
    }

    @Override
    public boolean equals(Object o) {
        // Because this compares text and accepts subclasses, an Identifier equals a
        // ResourceLocation of the same text, whereas Minecraft's ResourceLocation is final and
        // also offers namespace and path getters.
        return o instanceof ResourceLocation other && toString().equals(other.toString());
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
