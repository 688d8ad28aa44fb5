// Stand-in for Minecraft's Blocks, which no registry here serves: only the blocks the parts and
// the host use.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block AIR = new Block();
    public static final Block NETHER_PORTAL = new Block();
    public static final Block END_PORTAL = new Block();
}
