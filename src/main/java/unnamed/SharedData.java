/*
 * Static monster-type and loot-table slots shared between classes.
 */
package unnamed;

public final class SharedData {
    public static int[] monsterTypes;
    public static int lootCount;
    public static int[][] lootTable;
}
