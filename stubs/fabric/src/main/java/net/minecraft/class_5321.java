// Stand-in for Minecraft's class_5321 (a registry key), which no registry here serves. Keys are
// equal when their ids are.
package net.minecraft;

public final class class_5321<T> {
    private final class_2960 id;

    private class_5321(class_2960 id) {
        this.id = id;
    }

    public static <T> class_5321<T> method_29179(class_5321<?> registry, class_2960 id) {
        return new class_5321<>(id);
    }

    public class_2960 method_29177() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5321<?> other && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
