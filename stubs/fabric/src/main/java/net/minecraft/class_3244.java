// Stand-in for Minecraft's class_3244 (a play network handler), which no registry here serves.
package net.minecraft;

public class class_3244 {
    private final class_3222 player;

    public class_3244(class_3222 player) {
        this.player = player;
    }

    /** Its player. */
    public class_3222 method_32311() {
        return player;
    }
}
