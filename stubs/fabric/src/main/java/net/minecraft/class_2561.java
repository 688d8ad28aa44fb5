// Stand-in for Minecraft's class_2561 (a text), which no registry here serves.
package net.minecraft;

public interface class_2561 {
    String getString();
}
