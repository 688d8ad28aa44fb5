// Stand-in for Minecraft's ServerLevelData, which no registry here serves.
package net.minecraft.world.level.storage;

public class ServerLevelData {
    private long gameTime;
    private long dayTime;

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }
}
