package unnamed;

/**
 * One scripted walk in ScriptRunner.movers: walkerType is the walker's unit type, walkerId its
 * actor id (0 is the hero), timer counts ticks up to limit.
 */
public final class DrawInfo {
    public int walkerType;
    public int walkerId;
    public int direction;
    public int timer;
    public int limit;
    public boolean skipMove;
}
