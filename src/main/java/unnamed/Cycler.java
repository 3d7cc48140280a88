package unnamed;

public final class Cycler {
    private int frameA;
    private int limitA;
    private int frameB;
    private int limitB;
    private int frameC;
    private int limitC;
    public int value1;
    public int value2 = -1;
    public int value3 = -1;
    public int value4 = -1;
    public int value5;
    public int value6;
    public int value7;
    public int value8;
    public int value9;
    public int value10;
    public int value11;

    /**
     * Limits are read once from animation tracks 0, 2 and 3, so later changes to the animation are
     * not seen.
     */
    public Cycler(Animation animation) {
        this.limitA = animation.frameCount(0);
        this.limitB = animation.frameCount(2);
        this.limitC = animation.frameCount(3);
    }

    /**
     * Each counter advances and wraps to 0 at its limit. With a limit of 0 or 1 it always returns
     * 0.
     */
    public final int nextA() {
        ++this.frameA;
        if (this.frameA >= this.limitA) {
            this.frameA = 0;
        }

        return this.frameA;
    }

    public final int nextB() {
        ++this.frameB;
        if (this.frameB >= this.limitB) {
            this.frameB = 0;
        }

        return this.frameB;
    }

    public final int nextC() {
        ++this.frameC;
        if (this.frameC >= this.limitC) {
            this.frameC = 0;
        }

        return this.frameC;
    }
}
