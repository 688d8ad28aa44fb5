// Stand-in for Minecraft's class_2680 (a block state), which no registry here serves.
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    public class_2680(class_2248 block) {
        this.block = block;
    }

    /** Whether this is a state of the block. */
    public boolean method_27852(class_2248 block) {
        return this.block == block;
    }
}
