// Stand-in for FML's ModContainer, which no registry here serves. The host makes it with the
// world's server config folder; a registered config is read from there with night-config.
package net.neoforged.fml;

import java.nio.file.Files;
import java.nio.file.Path;

import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlFormat;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final Path configDir;

    public ModContainer(Path configDir) {
        this.configDir = configDir;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        Path file = configDir.resolve(fileName);
        spec.load(Files.exists(file)
                ? TomlFormat.instance().createParser().parse(file, FileNotFoundAction.THROW_ERROR)
                : null);
    }
}
