package ixbelia.sixpackabs.absworkout.model;

/**
 * One row of the level choice: the level index with its cover, name and icon.
 */
public class LevelItem {
    public int levelPos;
    public int coverRes;
    public String name;
    public int iconRes;

    public LevelItem(int levelPos, int coverRes, String name, int iconRes) {
        this.levelPos = levelPos;
        this.coverRes = coverRes;
        this.name = name;
        this.iconRes = iconRes;
    }
}
