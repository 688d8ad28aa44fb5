// Stand-in for Minecraft's class_1937 (a world), which no registry here serves. Members only the
// host calls have plain names.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public abstract class class_1937 {
    /** The overworld, the Nether and the End. */
    public static final class_5321<class_1937> field_25179 = key("overworld");
    public static final class_5321<class_1937> field_25180 = key("the_nether");
    public static final class_5321<class_1937> field_25181 = key("the_end");

    private final class_5321<class_1937> key;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();

    protected class_1937(class_5321<class_1937> key) {
        this.key = key;
    }

    private static class_5321<class_1937> key(String path) {
        return class_5321.method_29179(class_7924.field_41223, class_2960.method_12829(path));
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    /** The block state at a position: air wherever the host set no block. */
    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, class_2246.AIR.getDefaultState());
    }

    public void setBlockState(class_2338 pos, class_2680 state) {
        blocks.put(pos, state);
    }
}
