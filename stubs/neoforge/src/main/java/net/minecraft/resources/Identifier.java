// Stand-in for Minecraft's Identifier (the 1.21.11 name of ResourceLocation), which no registry
// here serves. Equal to a ResourceLocation of the same text.
package net.minecraft.resources;

public class Identifier extends ResourceLocation {

    private Identifier(String[] parts) {
        super(parts);
    }

    /** "ns:path", or "path" in the minecraft namespace; null when malformed. */
    public static Identifier tryParse(String text) {
        String[] parts = split(text);
        return parts == null ? null : new Identifier(parts);
    }
}
