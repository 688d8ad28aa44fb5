// Stand-in for Minecraft's class_2338 (a block position), which no registry here serves.
package net.minecraft;

public record class_2338(int x, int y, int z) {
}
