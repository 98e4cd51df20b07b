package app.game2;

import java.util.ArrayList;

/**
 * A survivor level's settings, as LevelPicker reads them from the level's JSON: lives, time,
 * board width in cells, team play, background and border, the share of mines, whether shields
 * are on, and the weapons (WeaponType) and healing items (HealingItem) on offer. limit is the
 * share (in tenths) of the board a player may walk, shopEnabled opens the item shop, and color is
 * the colour picked for the level's icon.
 */
public final class BoardCallback {
    public int initialLife;
    public int time;
    public int cols;
    public boolean teamMode;
    public int bgDrawableIndex;
    public int minePercent;
    public boolean shield;
    public int borderColor;
    public int color;
    public int limit;
    public boolean shopEnabled;
    public ArrayList weapons;
    public ArrayList items;
    // The setup dialog's form of the settings (its board size is cols): share of mines, floor tile
    // (the tile picker's choice, tiles/tile<n>.png, which the board is drawn on), its three
    // switches and the amount staked.
    public int percent;
    public int tile;
    public boolean firstChecked;
    public boolean secondChecked;
    public boolean thirdChecked;
    public int amount;
    public int columnCount;
}
