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
 *   int16 maxHealth, attack, defense, speed, range, cooldown (map sprite width),
 *         level (map sprite height), animSeed, moveStep, hitX, hitY, hitW, hitH,
 *         value (portrait number)
 *   int16 startHp, startMp, startAttack, startDefense, startSpeed, startBaseMp
 * }
 * </pre>
 */
public final class DataBank {
    public String[] names;
    public String[] sprites;
    public int[] maxHealths;
    public int[] attacks;
    public int[] defenses;
    public int[] speeds;
    public int[] ranges;
    public int[] cooldowns;
    public int[] levels;
    public int[] animSeeds;
    public int[] moveSteps;
    public int[] hitXs;
    public int[] hitYs;
    public int[] hitWs;
    public int[] hitHs;
    public int[] values;
    public int[] startHp;
    public int[] startMp;
    public int[] startAttack;
    public int[] startDefense;
    public int[] startSpeed;
    public int[] startBaseMp;

    public DataBank(DataInputStream in) {
        try {
            // count sizes every array. A stream error leaves the remaining slots at zero or null.
            int count = in.readInt();
            this.names = new String[count];
            this.sprites = new String[count];
            this.maxHealths = new int[count];
            this.attacks = new int[count];
            this.defenses = new int[count];
            this.speeds = new int[count];
            this.ranges = new int[count];
            this.cooldowns = new int[count];
            this.levels = new int[count];
            this.animSeeds = new int[count];
            this.moveSteps = new int[count];
            this.hitXs = new int[count];
            this.hitYs = new int[count];
            this.hitWs = new int[count];
            this.hitHs = new int[count];
            this.values = new int[count];
            this.startHp = new int[count];
            this.startMp = new int[count];
            this.startAttack = new int[count];
            this.startDefense = new int[count];
            this.startSpeed = new int[count];
            this.startBaseMp = new int[count];

            for (int index = 0; index < count; ++index) {
                this.names[index] = in.readUTF();
                this.sprites[index] = in.readUTF();
                this.maxHealths[index] = in.readShort();
                this.attacks[index] = in.readShort();
                this.defenses[index] = in.readShort();
                this.speeds[index] = in.readShort();
                this.ranges[index] = in.readShort();
                this.cooldowns[index] = in.readShort();
                this.levels[index] = in.readShort();
                this.animSeeds[index] = in.readShort();
                this.moveSteps[index] = in.readShort();
                this.hitXs[index] = in.readShort();
                this.hitYs[index] = in.readShort();
                this.hitWs[index] = in.readShort();
                this.hitHs[index] = in.readShort();
                this.values[index] = in.readShort();
                this.startHp[index] = in.readShort();
                this.startMp[index] = in.readShort();
                this.startAttack[index] = in.readShort();
                this.startDefense[index] = in.readShort();
                this.startSpeed[index] = in.readShort();
                this.startBaseMp[index] = in.readShort();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
