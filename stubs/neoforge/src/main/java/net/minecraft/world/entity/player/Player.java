// Stand-in for Minecraft's Player, which no registry here serves.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;

public class Player extends Entity {
    public Player(String name) {
        super(name);
    }
}
