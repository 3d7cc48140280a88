package unnamed;

/**
 * The up to three bosses of the next scripted fight, one slot each; -1 marks an empty slot.
 */
public final class BossData {
    /** Boss unit types (DataBank index), -1 for none. */
    public int[] ids = {-1, -1, -1};
    /** Skill id each boss may use, below 0 for none. */
    public int[] skillIds = {-1, -1, -1};
    /** Percent chance per turn that the boss uses its skill. */
    public int[] skillChances = new int[3];
    /** Script command 'S' arguments 13, 15 and 17, and 14, 16 and 18; nothing reads them yet. */
    public int[] hitValues = new int[3];
    public int[] attackValues = new int[3];
}
