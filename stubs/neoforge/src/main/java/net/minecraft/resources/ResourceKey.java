// Stand-in for Minecraft's ResourceKey, which no registry here serves. Keys are equal when their
// ids are.
package net.minecraft.resources;

public final class ResourceKey<T> {
    private final ResourceLocation id;

    private ResourceKey(ResourceLocation id) {
        this.id = id;
    }

    public static <T> ResourceKey<T> create(ResourceKey<?> registry, ResourceLocation id) {
        return new ResourceKey<>(id);
    }

    /** The id, by its 1.21.1 name. */
    public ResourceLocation location() {
        return id;
    }

    /** The id, by its 1.21.11 name. */
    public Identifier identifier() {
        return Identifier.tryParse(id.toString());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceKey<?> other && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
