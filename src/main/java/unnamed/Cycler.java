/*
 * Keeps looping frame counters for animation indices 0, 2 and 3, whose lengths are read from the
 * Animation at construction. It also holds per-unit status turn counters and saved stats, which
 * other code reads and writes directly.
 */
package unnamed;

public final class Cycler {
    private int idleFrame;
    private int idleFrameCount;
    private int deadFrame;
    private int deadFrameCount;
    private int hurtFrame;
    private int hurtFrameCount;
    public int statusKind;
    public int sleepTurns = -1;
    public int poisonTurns = -1;
    public int status3Turns = -1;
    public int hitPowerBoostTurns;
    public int turnSpeedBoostTurns;
    public int defenseBoostTurns;
    public int savedHitPower;
    public int savedTurnSpeed;
    public int savedDefense;
    public int poisonDamage;

    public Cycler(Animation animation) {
        this.idleFrameCount = animation.frameCount(0);
        this.deadFrameCount = animation.frameCount(2);
        this.hurtFrameCount = animation.frameCount(3);
    }

    /**
     * Each next* call advances before it returns, so the first call yields 1, not 0. An index
     * whose frame count is 0 or 1 always yields 0.
     */
    public final int nextIdleFrame() {
        ++this.idleFrame;
        if (this.idleFrame >= this.idleFrameCount) {
            this.idleFrame = 0;
        }

        return this.idleFrame;
    }

    public final int nextDeadFrame() {
        ++this.deadFrame;
        if (this.deadFrame >= this.deadFrameCount) {
            this.deadFrame = 0;
        }

        return this.deadFrame;
    }

    public final int nextHurtFrame() {
        ++this.hurtFrame;
        if (this.hurtFrame >= this.hurtFrameCount) {
            this.hurtFrame = 0;
        }

        return this.hurtFrame;
    }
}
