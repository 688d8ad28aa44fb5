// Stand-in for Minecraft's class_7924 (the registry keys), which no registry here serves.
package net.minecraft;

public class class_7924 {
    /** The dimension registry. */
    public static final class_5321<Object> field_41223 = class_5321.method_29179(null, class_2960.method_12829("dimension"));
}
