// Stand-in for Minecraft's Registries, which no registry here serves.
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registries {
    public static final ResourceKey<Object> DIMENSION = ResourceKey.create(null, ResourceLocation.tryParse("dimension"));
}
