/*
 * Mod entry point that registers PortaliumConfig.SPEC as a server config stored in
 * portalium-server.toml; the mod event bus is not used.
 */
package com.lanranor.portalium;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

@Mod(Portalium.MOD_ID)
public class Portalium {
    public static final String MOD_ID = "portalium";

    public Portalium(IEventBus modBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.SERVER, PortaliumConfig.SPEC, "portalium-server.toml");
    }
}
