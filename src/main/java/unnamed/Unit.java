/*
 * An actor built from one row of BattleCanvas.dataBank. The constructor copies stats, sprite size,
 * hit box and move step for typeIndex, loads its Animation when battleMode is not -1, and calls
 * reset to place it at the origin, active and able to act. Movement and facing use the codes -2,
 * -1, 1 and 2: -2 and 2 change posX, -1 and 1 change posY. draw paints only the marker above the
 * unit and, for enemies, an HP bar.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Unit {
    int iconWidth = 0;
    int iconHeight = 0;
    public boolean playingAction;
    int actionFrame;
    public int scriptAction;
    private int standFrame = 0;
    int walkFrame = 0;
    public int wanderRange;
    public int wanderSteps;
    public int walkDirection;
    private int tick;
    public byte reverseDirection;
    public int typeIndex;
    public byte facingDirection;
    int unitId;
    int facingIndex = 1;
    /**
     * Neither the constructor nor reset sets this, and the HP bar in draw divides by it.
     */
    int fullHealth;
    int maxHealth;
    int attack;
    int defense;
    int hitPower;
    int turnSpeed;
    int spriteWidth;
    int spriteHeight;
    private int animSeed;
    public int moveStep;
    int offsetX;
    int offsetY;
    int posX;
    int posY;
    int hitX;
    int hitY;
    int hitW;
    int hitH;
    int moveCount;
    int lastOffsetX;
    int lastOffsetY;
    /**
     * Shake offset added to the marker's x. setOffset starts it and decayOffset winds it down.
     */
    private int drawOffset;
    int boxX;
    int boxY;
    int boxWidth;
    int boxHeight;
    public int portraitId;
    String spriteName;
    public String displayName;
    String typeName;
    public boolean canAct;
    public boolean active;
    public boolean hidden = false;
    private boolean moving;
    public boolean inParty = false;
    public boolean markerShown;
    public boolean dead;
    public boolean patrolling;
    public int fadeTicks;
    public Animation map;

    /**
     * Stats and typeIndex are left alone. facingDirection 6 is outside the four codes
     * setFacingDirection accepts, and reverseDirection is not touched. A unit whose maxHealth is 0
     * or less is marked dead.
     */
    public final void reset() {
        this.offsetY = 0;
        this.offsetX = 0;
        this.posY = 0;
        this.posX = 0;
        this.facingDirection = 6;
        this.active = true;
        this.canAct = true;
        if (this.maxHealth <= 0) {
            this.dead = true;
        }
    }

    /**
     * typeIndex must be a valid dataBank index. The sprite is loaded only when battleMode is not
     * -1; otherwise map stays null.
     */
    public Unit(int typeIndex, int unitId) {
        this.typeIndex = typeIndex;
        this.typeName = BattleCanvas.dataBank.names[this.typeIndex];
        this.unitId = unitId;
        this.maxHealth = BattleCanvas.dataBank.maxHealths[this.typeIndex];
        this.attack = BattleCanvas.dataBank.attacks[this.typeIndex];
        this.defense = BattleCanvas.dataBank.defenses[this.typeIndex];
        this.hitPower = BattleCanvas.dataBank.hitPowers[this.typeIndex];
        this.turnSpeed = BattleCanvas.dataBank.turnSpeeds[this.typeIndex];
        this.spriteWidth = BattleCanvas.dataBank.spriteWidths[this.typeIndex];
        this.spriteHeight = BattleCanvas.dataBank.spriteHeights[this.typeIndex];
        this.animSeed = BattleCanvas.dataBank.animSeeds[this.typeIndex];
        this.moveStep = BattleCanvas.dataBank.moveSteps[this.typeIndex];
        this.hitX = BattleCanvas.dataBank.hitXs[this.typeIndex];
        this.hitY = BattleCanvas.dataBank.hitYs[this.typeIndex];
        this.hitW = BattleCanvas.dataBank.hitWs[this.typeIndex];
        this.hitH = BattleCanvas.dataBank.hitHs[this.typeIndex];
        this.portraitId = BattleCanvas.dataBank.portraitIds[this.typeIndex];
        this.spriteName = BattleCanvas.dataBank.sprites[this.typeIndex];
        if (BattleCanvas.battleMode != -1) {
            this.map = Animation.load("/", this.spriteName);
        }

        // reset runs last so that its dead check sees the maxHealth just copied from dataBank.
        this.reset();
    }

    /**
     * Wraps through the frame count of animation index 0. An exception, such as one from a null
     * map, is swallowed after the increment.
     */
    int nextStandFrame() {
        try {
            ++this.standFrame;
            if (this.standFrame >= this.map.frameCount(0)) {
                this.standFrame = 0;
            }
        } catch (Exception ignored) {
        }

        return this.standFrame;
    }

    /**
     * Unlike nextStandFrame, this throws if map is null.
     */
    int nextWalkFrame() {
        ++this.walkFrame;
        if (this.walkFrame >= this.map.frameCount(1)) {
            this.walkFrame = 0;
        }

        return this.walkFrame;
    }

    public final void draw(Graphics graphics, int x, int y) {
        // Only units with markerShown tick and paint. tick runs from 0 to 1000, and 2 × (tick / 2
        // % 3) bobs the marker through offsets 0, 0, 2, 2, 4, 4. Nothing is drawn while any
        // BattleCanvas attack, cast or hurt flag is set.
        if (this.markerShown) {
            ++this.tick;
            if (this.tick > 1000) {
                this.tick = 0;
            }

            if (!BattleCanvas.heroAttacking && !BattleCanvas.enemiesHurt && !BattleCanvas.enemyAttacking && !BattleCanvas.enemyCasting && !BattleCanvas.heroesHurt) {
                graphics.drawImage(BattleCanvas.faImage, x + this.drawOffset, y - 56 - BattleCanvas.faImage.getHeight() - 4 + 2 * (this.tick / 2 % 3), 17);
                // Only typeIndex above 3 gets the HP frame, anchored at x - 17, with the red bar 2
                // pixels inside it.
                if (this.typeIndex > 3) {
                    graphics.drawImage(BattleCanvas.enemyHpImage, x - 17, y + 3, 20);
                    // Scales maxHealth by fullHealth into a 30-pixel bar. For example, 50 of 100
                    // gives 15. fullHealth must not be 0.
                    int barWidth = this.maxHealth * 30 / this.fullHealth;
                    graphics.setColor(16711680);
                    graphics.fillRect(x - 17 + 2, y + 3 + 2, barWidth, 2);
                }

            }
        }
    }

    // Shake offset that shrinks and flips sign each call
    public final int decayOffset() {
        // Starting from 5, successive calls return 4, -3, 2, -1, 0, and then 0 on every call after
        // that. The sign follows the parity of the new magnitude.
        if (this.drawOffset == 0) {
            return this.drawOffset;
        } else {
            this.drawOffset = Math.abs(this.drawOffset);
            --this.drawOffset;
            if (this.drawOffset % 2 == 1) {
                this.drawOffset = -this.drawOffset;
            }

            return this.drawOffset;
        }
    }

    public final void setOffset(int offset) {
        // A new shake replaces only a zero or negative offset, so a positive offset already
        // running is not restarted.
        if (this.drawOffset <= 0) {
            this.drawOffset = offset;
        }

    }

    public final boolean contains(int x, int y) {
        // The test is inclusive on all four edges. For example, with posX 10, hitX 2 and hitW 20,
        // any x from 12 to 32 hits. Inactive units never match.
        if (this.active && x >= this.posX + this.hitX && y >= this.posY + this.hitY && x <= this.posX + this.hitX + this.hitW && y <= this.posY + this.hitY + this.hitH) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * moveCount counts every call, including a code other than -2, -1, 1 or 2 that leaves the
     * position unchanged.
     */
    public final void step(int direction) {
        ++this.moveCount;
        switch (direction) {
            case -2:
                this.posX -= this.moveStep;
                break;
            case -1:
                this.posY -= this.moveStep;
                break;
            case 1:
                this.posY += this.moveStep;
                break;
            case 2:
                this.posX += this.moveStep;
        }

    }

    /**
     * offsetX and offsetY only gate the move, within 0 to 240 and 0 to 320. Because the check
     * comes before the add, offsetX 238 with moveStep 4 still moves, to 242, and then stops.
     */
    public final void moveDirection(int direction, int x1, int y1, int x2, int y2) {
        switch (direction) {
            case -2:
                if (this.offsetX > 0) {
                    this.offsetX -= this.moveStep;
                    this.step(direction);
                }
                break;
            case -1:
                if (this.offsetY > 0) {
                    this.offsetY -= this.moveStep;
                    this.step(direction);
                }
                break;
            case 1:
                if (this.offsetY < 320) {
                    this.offsetY += this.moveStep;
                    this.step(direction);
                }
                break;
            case 2:
                if (this.offsetX < 240) {
                    this.offsetX += this.moveStep;
                    this.step(direction);
                }
        }

    }

    /**
     * Sets the opposite direction by negating the code before calling setFacingDirection.
     */
    public final void faceOpposite(int direction) {
        switch (direction) {
            case -2:
                this.setFacingDirection(2);
                break;
            case -1:
                this.setFacingDirection(1);
                break;
            case 1:
                this.setFacingDirection(-1);
                break;
            case 2:
                this.setFacingDirection(-2);
        }

    }

    public final void setFacingDirection(int direction) {
        // reverseDirection is always the negation of facingDirection. Unknown codes leave both unchanged.
        switch (direction) {
            case -2:
                this.facingDirection = -2;
                this.reverseDirection = 2;
                break;
            case -1:
                this.facingDirection = -1;
                this.reverseDirection = 1;
                break;
            case 1:
                this.facingDirection = 1;
                this.reverseDirection = -1;
                break;
            case 2:
                this.facingDirection = 2;
                this.reverseDirection = -2;
        }

    }

    public final void stopMoving() {
        this.moving = false;
    }
}
