// Stand-in for Minecraft's class_2246 (the blocks), which no registry here serves: only the
// blocks 003 and the host use.
package net.minecraft;

public class class_2246 {
    public static final class_2248 AIR = new class_2248();
    /** The nether portal. */
    public static final class_2248 field_10316 = new class_2248();
    /** The end portal. */
    public static final class_2248 field_10027 = new class_2248();
}
