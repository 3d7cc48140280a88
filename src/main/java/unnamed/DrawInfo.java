package unnamed;

/**
 * One scripted walk in ScriptRunner.movers: x is the walker's unit type, y its actor id (0 is the
 * hero), timer counts ticks up to limit.
 */
public final class DrawInfo {
    public int walkerType;
    public int walkerId;
    public int direction;
    public int timer;
    public int limit;
    public boolean skipMove;
}
