// Stand-in for Minecraft's class_3324 (the player manager), which no registry here serves.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();

    /** Every online player. */
    public List<class_3222> method_14571() {
        return players;
    }
}
