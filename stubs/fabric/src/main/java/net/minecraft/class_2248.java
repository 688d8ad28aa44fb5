// Stand-in for Minecraft's class_2248 (a block), which no registry here serves. Members only the
// host calls have plain names.
package net.minecraft;

public class class_2248 {
    private final class_2680 defaultState = new class_2680(this);

    public class_2680 getDefaultState() {
        return defaultState;
    }
}
