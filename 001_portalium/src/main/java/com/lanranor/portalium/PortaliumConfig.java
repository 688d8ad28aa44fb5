/*
 * Defines the two server settings that DimensionManager.scheduleUnload reads, both under the
 * general section: the unload delay in seconds (1 to 300, default 8) and the overworld's delay
 * multiplier (1 to 20, default 3).
 */
package com.lanranor.portalium;

import net.neoforged.neoforge.common.ModConfigSpec;

public class PortaliumConfig {

    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.IntValue UNLOAD_DELAY_SECONDS;
    public static final ModConfigSpec.IntValue OVERWORLD_DELAY_MULTIPLIER;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.comment("Portalium - dimension unload settings").push("general");

        UNLOAD_DELAY_SECONDS = builder
                .comment("Seconds after all players leave a dimension before it unloads (default 8)")
                .defineInRange("unloadDelaySeconds", 8, 1, 300);

        OVERWORLD_DELAY_MULTIPLIER = builder
                .comment("Multiplier on the unload delay for the overworld. Higher = more cautious (default 3 = 24s)")
                .defineInRange("overworldDelayMultiplier", 3, 1, 20);

        builder.pop();
        // SPEC is built after both values are defined, and it is what Portalium registers.
        SPEC = builder.build();
    }
}
