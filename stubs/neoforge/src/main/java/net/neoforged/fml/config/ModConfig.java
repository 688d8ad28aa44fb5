// Stand-in for FML's ModConfig, which no registry here serves.
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type { SERVER }
}
