package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The unit types of /spr.tbd, one slot per type index; types 0-3 are the heroes.
 *
 * <pre>
 * int32 count (big-endian)
 * count x {
 *   UTF   name     display name, dialog speaker and battle animation name
 *   UTF   sprite   map animation name
 *   int16 maxHealth, attack, defense, hitPower (enemy attack), turnSpeed (turn order),
 *         spriteWidth (map sprite width), spriteHeight (map sprite height), animSeed, moveStep,
 *         hitX, hitY, hitW, hitH, portraitId (battle portrait number)
 *   int16 startHp, startMp, startTurnSpeed, startUnusedStat, startAttackValue, startDefenseValue
 * }
 * </pre>
 */
public final class DataBank {
    public String[] names;
    public String[] sprites;
    public int[] maxHealths;
    public int[] attacks;
    public int[] defenses;
    public int[] hitPowers;
    public int[] turnSpeeds;
    public int[] spriteWidths;
    public int[] spriteHeights;
    public int[] animSeeds;
    public int[] moveSteps;
    public int[] hitXs;
    public int[] hitYs;
    public int[] hitWs;
    public int[] hitHs;
    public int[] portraitIds;
    public int[] startHp;
    public int[] startMp;
    public int[] startTurnSpeed;
    public int[] startUnusedStat;
    public int[] startAttackValue;
    public int[] startDefenseValue;

    public DataBank(DataInputStream in) {
        try {
            // count sizes every array. A stream error leaves the remaining slots at zero or null.
            int count = in.readInt();
            this.names = new String[count];
            this.sprites = new String[count];
            this.maxHealths = new int[count];
            this.attacks = new int[count];
            this.defenses = new int[count];
            this.hitPowers = new int[count];
            this.turnSpeeds = new int[count];
            this.spriteWidths = new int[count];
            this.spriteHeights = new int[count];
            this.animSeeds = new int[count];
            this.moveSteps = new int[count];
            this.hitXs = new int[count];
            this.hitYs = new int[count];
            this.hitWs = new int[count];
            this.hitHs = new int[count];
            this.portraitIds = new int[count];
            this.startHp = new int[count];
            this.startMp = new int[count];
            this.startTurnSpeed = new int[count];
            this.startUnusedStat = new int[count];
            this.startAttackValue = new int[count];
            this.startDefenseValue = new int[count];

            for (int index = 0; index < count; ++index) {
                this.names[index] = in.readUTF();
                this.sprites[index] = in.readUTF();
                this.maxHealths[index] = in.readShort();
                this.attacks[index] = in.readShort();
                this.defenses[index] = in.readShort();
                this.hitPowers[index] = in.readShort();
                this.turnSpeeds[index] = in.readShort();
                this.spriteWidths[index] = in.readShort();
                this.spriteHeights[index] = in.readShort();
                this.animSeeds[index] = in.readShort();
                this.moveSteps[index] = in.readShort();
                this.hitXs[index] = in.readShort();
                this.hitYs[index] = in.readShort();
                this.hitWs[index] = in.readShort();
                this.hitHs[index] = in.readShort();
                this.portraitIds[index] = in.readShort();
                this.startHp[index] = in.readShort();
                this.startMp[index] = in.readShort();
                this.startTurnSpeed[index] = in.readShort();
                this.startUnusedStat[index] = in.readShort();
                this.startAttackValue[index] = in.readShort();
                this.startDefenseValue[index] = in.readShort();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
