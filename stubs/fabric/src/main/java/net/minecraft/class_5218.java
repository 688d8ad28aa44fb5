// Stand-in for Minecraft's class_5218 (a path in the world folder), which no registry here serves.
package net.minecraft;

public record class_5218(String relativePath) {
    /** The world folder's root. */
    public static final class_5218 field_24188 = new class_5218(".");
}
