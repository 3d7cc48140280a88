package unnamed;

import com.fenroto.client.CondorHeroMidlet;
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Main game canvas: menus, shop lists, battle targeting and protected resource loading.
 */
public final class BattleCanvas extends FullCanvas implements Runnable {
    private boolean busy;
    private GameScene scene;
    public static boolean soundEnabled;
    private boolean[] flags;
    private SpriteSet[] sprites;
    public static int tick;
    private Image backImage;
    public static boolean inBattle;
    public static int[] shopItems;
    private int visibleRows;
    public static int screenWidth;
    public static int screenHeight;
    private static int[] offsets;
    public static int[] turnQueue;
    private static int[] statusEffects;
    private int shopMode;
    private int queueLength;
    private static int targetIndex;
    private boolean targetAll;
    public static byte state;
    private static String[] mainMenuLabels;
    private static String[] tradeLabels;
    private static String[] buyOptions;
    private static String[] sellOptions;
    private int skillIndex;
    public static Vector unitList;
    public static Combatant[] party;
    public static Combatant[] enemies;
    public static byte[] skillCounts;
    private static byte[] ownedItemBuffer;
    static int[] itemFlags;
    static int[] itemCounts;
    private static byte[] listItemIds;
    private static int[] listPrices;
    public static int[] hp;
    public static int[] maxHp;
    public static int[] mp;
    public static int[] maxMp;
    public static int[] speed;
    public static int[] attack;
    public static int[] defense;
    public static byte[][] skillTable;
    private Menu tradeMenu;
    private Menu itemListMenu;
    private Menu optionMenu;
    public static Menu mainMenu;
    private Menu skillMenu;
    public WorldMap worldMap;
    public static ItemData items;
    public static SkillData skills;
    private static String[] checkValues;
    private static byte[] data;
    private int chunkSize;
    private long maxLength;
    private static long checkOffset;
    private static MIDlet midlet;
    private Image splashImage;
    private byte formatVersion = 2;
    private final byte[] rc4State = new byte[256];
    private int rc4I;
    private int rc4J;
    private int h0;
    private int h1;
    private int h2;
    private int h3;
    private int h4;
    private long bitCount;
    private int bufferLength;
    private byte[] block;
    private int[] words;
    private static int activationCount;
    private static int expected0 = 2041371898;
    private static int expected8 = 183730398;
    private static int expected18 = -1938690742;

    private static void createMainMenu() {
        mainMenu = new Menu(mainMenuLabels, 10, 90, 1, 1, 20);
        mainMenu.cellWidth = 36;
        mainMenu.cellHeight = 19;
        mainMenu.framed = false;
        Menu.active = mainMenu;
        mainMenu.padding = 8;
        mainMenu.scrollable = true;
        mainMenu.centered = true;
    }

    /** Adds (sign 1) or removes (sign -1) the stat bonuses of an item on a party member. */
    public static void applyItemStats(int member, int item, int sign) {
        // The item id is bounded by itemFlags, not by the item data arrays, so those must be at
        // least as long.
        if (item >= 0 && item < itemFlags.length) {
            maxHp[member] += sign * items.hpBonus[item];
            maxMp[member] += sign * items.mpBonus[item];
            attack[member] += sign * items.attackBonus[item];
            defense[member] += sign * items.defenseBonus[item];
            speed[member] += sign * items.speedBonus[item];
            // Clamping happens after the maxima change, because removing an item (sign -1) can
            // lower maxHp or maxMp below the current values.
            if (hp[member] > maxHp[member]) {
                hp[member] = maxHp[member];
            }
            if (mp[member] > maxMp[member]) {
                mp[member] = maxMp[member];
            }
        }
    }

    private static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e1) {
            System.out.println(new StringBuffer().append("\u8bfb\u53d6\u56fe\u7247\u51fa\u9519,path:").append(path)
                    .toString());
            e1.printStackTrace();
            // Returns a 2×2 blank image so callers get an image instead of an exception when
            // loading fails.
            return Image.createImage(2, 2);
        }
    }

    /** Builds the shop list: items for sale when buying, owned items at half price when selling. */
    private void openItemList() {
        int count = 0;
        String[] labels = null;
        if (shopMode == 0) {
            for (int n = 0; n < shopItems.length; n++) {
                // Ids are stored as bytes, so shop ids above 127 would turn negative.
                listItemIds[n] = (byte) shopItems[n];
                listPrices[n] = items.prices[shopItems[n]];
                count++;
            }
        } else {
            refreshInventory();
            for (int id = 0; id < items.count; id++) {
                // Selling lists only owned items whose type is below 65. The price is half with
                // integer division, so 15 sells for 7.
                if (itemCounts[id] > 0 && items.types[id] < 65) {
                    listItemIds[count] = (byte) id;
                    listPrices[count] = items.prices[listItemIds[count]] / 2;
                    count++;
                }
            }
        }
        if (count > 0) {
            labels = new String[count];
            for (int n = 0; n < count; n++) {
                if (shopMode == 1) {
                    labels[n] = new StringBuffer().append(items.names[listItemIds[n]]).append("\u00d7")
                            .append(itemCounts[listItemIds[n]]).append(" / ").append(listPrices[n]).append("\u6587")
                            .toString();
                } else {
                    labels[n] = new StringBuffer().append(items.names[listItemIds[n]]).append(" / ")
                            .append(listPrices[n]).append("\u6587").toString();
                }
            }
        }
        // With nothing to list, the trade menu is dropped and state goes to 18 behind a 2-second
        // message.
        if (labels == null) {
            tradeMenu = null;
            state = 18;
            Ui.messageBox.show("\u6ca1\u6709\u4efb\u4f55\u7269\u54c1", 2000, false);
            return;
        }
        itemListMenu = new Menu(labels, 0, 25, 5, 1, 150);
        itemListMenu.resetSelection();
        itemListMenu.cancelable = true;
        state = 112;
    }

    private void openOptionMenu() {
        String[] labels;
        if (shopMode == 0) {
            labels = new String[buyOptions.length];
            for (int n = 0; n < buyOptions.length; n++) {
                labels[n] = buyOptions[n];
            }
        } else {
            labels = new String[sellOptions.length];
            for (int n = 0; n < sellOptions.length; n++) {
                labels[n] = sellOptions[n];
            }
        }
        optionMenu = new Menu(labels, 0, 40, 3, 1, 78);
        optionMenu.resetSelection();
        state = 111;
    }

    public final void openTradeMenu() {
        String[] labels = new String[tradeLabels.length];
        for (int n = 0; n < tradeLabels.length; n++) {
            labels[n] = tradeLabels[n];
        }
        tradeMenu = new Menu(labels, 0, 40, 2, 1, 78);
        tradeMenu.resetSelection();
        state = 109;
    }

    public static void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        Ui.frame.draw(graphics, x, y, width, height, 0);
    }

    private void clearTargets(boolean onParty) {
        if (onParty) {
            if (skillTable[party[turnQueue[0]].characterId][skillMenu.getSelected()] == 1) {
                for (int n = 0; n < party.length; n++) {
                    party[n].selected = false;
                }
            } else {
                party[targetIndex].selected = false;
            }
        } else if (targetAll) {
            for (int n = 0; n < enemies.length; n++) {
                enemies[n].selected = false;
            }
        } else {
            enemies[targetIndex].selected = false;
        }
        // -1 means no target, which makes moveTarget ignore keys.
        targetIndex = -1;
    }

    /** Moves the target cursor over up to three units, skipping dead ones unless the skill is of type 2. */
    private void moveTarget(Combatant[] units, int key) {
        if (targetIndex >= 0) {
            switch (key) {
                case 1:
                case 4:
                case 50:
                case 54:
                    {
                        if (units.length == 1) {
                            return;
                        }
                        units[targetIndex].selected = false;
                        boolean searching = true;
                        while (searching) {
                            // The cursor cycles 0→1→2→0. An index past the last unit wraps to 0,
                            // so two units alternate 0 and 1.
                            if (targetIndex == 0) {
                                targetIndex = 1;
                            } else if (targetIndex == 1) {
                                targetIndex = 2;
                            } else if (targetIndex == 2) {
                                targetIndex = 0;
                            }
                            if (targetIndex > units.length - 1) {
                                targetIndex = 0;
                            }
                            // Dead units are skipped unless a skill of type 2 is chosen.
                            // skillIndex -1 means no skill.
                            if (units[targetIndex].dead && (skillIndex == -1 || skills.types[skillIndex] != 2)) {
                                continue;
                            }
                            units[targetIndex].selected = true;
                            searching = false;
                        }
                        return;
                    }
                case 2:
                case 3:
                case 52:
                case 56:
                    {
                        if (units.length == 1) {
                            return;
                        }
                        units[targetIndex].selected = false;
                        boolean searching = true;
                        while (searching) {
                            // The cursor cycles backwards 0→2→1→0. With two units, index 2 is out
                            // of range and becomes 1.
                            if (targetIndex == 0) {
                                targetIndex = 2;
                            } else if (targetIndex == 1) {
                                targetIndex = 0;
                            } else if (targetIndex == 2) {
                                targetIndex = 1;
                            }
                            if (targetIndex > units.length - 1) {
                                targetIndex = 1;
                            }
                            if (units[targetIndex].dead && (skillIndex == -1 || skills.types[skillIndex] != 2)) {
                                continue;
                            }
                            units[targetIndex].selected = true;
                            searching = false;
                        }
                        break;
                    }
                default:
                    break;
            }
        }
    }

    public final void returnToMap(int unused) {
        state = 7;
        worldMap.setActive(true);
        worldMap.refresh();
        GameState.mode = 2;
    }

    private void popTurn() {
        party[turnQueue[0]].selected = false;
        // This reads turnQueue[queueLength], so the array needs at least queueLength + 1 slots.
        for (int n = 0; n < queueLength; n++) {
            turnQueue[n] = turnQueue[n + 1];
        }
    }

    private void openSkillMenu(int unit, int unused) {
        boolean fromParty = true;
        int unitIndex = unit;
        int characterId;
        if (!fromParty) {
            characterId = ((Combatant) unitList.elementAt(unitIndex)).characterId;
        } else {
            characterId = party[unitIndex].characterId;
        }
        // skillCounts holds the last valid index, so there are count + 1 labels. A negative value
        // leaves labels null.
        byte lastSkill = skillCounts[characterId];
        String[] labels = null;
        if (lastSkill >= 0) {
            labels = new String[lastSkill + 1];
            for (int n = 0; n < lastSkill + 1; n++) {
                labels[n] = skills.names[skillTable[characterId][n]];
            }
        }
        this.skillMenu = new Menu(labels, 20, 100, 3, 1, 100);
        this.skillMenu.popup = true;
        Menu.active = this.skillMenu;
        this.skillMenu.resetSelection();
        this.skillMenu.scrollable = true;
        state = 23;
    }

    private Menu createListMenu(String[] labels) {
        // Shows at most visibleRows rows and scrolls only when there are more labels.
        int rows = labels.length > visibleRows ? visibleRows : labels.length;
        Menu menu = new Menu(labels, 20, 20, rows, 1, 230);
        menu.fitToScreen();
        menu.resetSelection();
        menu.drawBackground = false;
        menu.scrollable = labels.length > visibleRows;
        return menu;
    }

    /** Returns the ids of all items in the inventory, or null when there are none. */
    public static byte[] getOwnedItems() {
        int count = 0;
        byte[] owned = null;
        refreshInventory();
        for (int id = 0; id < itemFlags.length; id++) {
            // Compacting in place is fine because count never exceeds id, so the prefix already
            // written is never overwritten.
            ownedItemBuffer[id] = -1;
            if (itemCounts[id] > 0) {
                ownedItemBuffer[count] = (byte) id;
                count++;
            }
        }
        if (count > 0) {
            owned = new byte[count];
            for (int n = 0; n < count; n++) {
                owned[n] = ownedItemBuffer[n];
            }
            return owned;
        }
        // null when no item is owned.
        return owned;
    }

    /** RC4 key schedule. */
    private void rc4Init(byte[] key) {
        for (int n = 0; n < 256; n++) {
            rc4State[n] = (byte) n;
        }
        int j = 0;
        for (int n = 0; n < 256; n++) {
            // Bytes are signed, but masking with 0xff keeps j in 0..255 and gives the same result
            // as unsigned addition.
            j = (j + rc4State[n] + key[n % key.length]) & 0xff;
            byte swap = rc4State[n];
            rc4State[n] = rc4State[j];
            rc4State[j] = swap;
        }
        rc4I = 0;
        rc4J = 0;
    }

    private static final int hashString(String s1) {
        // getBytes() uses the platform default encoding. Bytes are folded from last to first and
        // keep their sign.
        byte[] bytes = s1.getBytes();
        int hash = 147;
        try {
            int length = bytes.length;
            while (length > 0) {
                length--;
                hash = hash * 147 ^ bytes[length];
            }
            return hash;
        } catch (Exception e1) {
            return hash;
        }
    }

    public static long currentTimeMillis() {
        // Returns 0 until activate() has run at least once.
        if (activationCount >= 1) {
            return System.currentTimeMillis();
        }
        return 0L;
    }

    public static InputStream getResourceStream(Class c1, String path) {
        // Returns null until activate() has run at least once.
        if (activationCount >= 1) {
            if (c1 != null) {
                return c1.getResourceAsStream(path);
            }
            // A class-relative lookup would resolve a relative path against String's package, so
            // the path is forced to be absolute.
            if (!path.startsWith("/")) {
                path = new StringBuffer().append("/").append(path).toString();
            }
            return "".getClass().getResourceAsStream(path);
        }
        return null;
    }

    /** Undoes the simple character shift used to hide the key parts. */
    private String decodeKey(String s1) {
        char[] cs = new char[s1.length()];
        s1.getChars(0, s1.length(), cs, 0);
        int mask = 0;
        for (int n = 0; n < cs.length; n++) {
            // Subtraction binds tighter than XOR, so each char is (c - 1) XOR its position: 0, 1,
            // 2, and so on.
            cs[n] = (char) (cs[n] - 1 ^ mask++);
        }
        return new String(cs);
    }

    /** RC4 keystream applied to len bytes of in, written to out. */
    private void rc4Crypt(byte[] in, int inOffset, byte[] out, int outOffset, int len) {
        // i and j are kept in fields, so consecutive calls continue one keystream and are not
        // restarted.
        int i = rc4I;
        int j = rc4J;
        for (int n = 0; n < len; n++) {
            i = (i + 1) & 0xff;
            j = (j + rc4State[i]) & 0xff;
            byte swap = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = swap;
            out[outOffset + n] = (byte) (in[inOffset + n] ^ rc4State[(rc4State[i] + rc4State[j]) & 0xff]);
        }
        rc4I = i;
        rc4J = j;
    }

    /** Resets the SHA-1 state. */
    private final void sha1Reset() {
        h0 = 1732584193;
        h1 = -271733879;
        h2 = -1732584194;
        h3 = 271733878;
        h4 = 0;
        bitCount = 0L;
        bufferLength = 0;
        h4 = -1009589776;
        block = new byte[64];
        words = new int[80];
    }

    private static void putInt(byte[] bs, int offset, int value) {
        bs[offset] = (byte) (value >>> 24);
        bs[offset + 1] = (byte) (value >>> 16);
        bs[offset + 2] = (byte) (value >>> 8);
        bs[offset + 3] = (byte) value;
    }

    /** Processes one 64-byte SHA-1 block. */
    private void sha1Block(byte[] bs, int offset) {
        int[] w = words;
        int n = 0;
        while (n < 16) {
            // The first byte needs no mask because shifting by 24 discards its sign-extension
            // bits.
            w[n] = bs[offset] << 24 | (bs[offset + 1] & 0xff) << 16 | (bs[offset + 2] & 0xff) << 8 | bs[offset + 3] & 0xff;
            n++;
            offset += 4;
        }
        for (int t = 16; t < 80; t++) {
            int x = w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
            w[t] = x << 1 | x >>> 31;
        }
        int a = h0;
        int b = h1;
        int c = h2;
        int d = h3;
        int e = h4;
        int t;
        for (t = 0; t < 20; t++) {
            int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[t] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        for (; t < 40; t++) {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        for (; t < 60; t++) {
            int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[t] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        for (; t < 80; t++) {
            int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t] - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = temp;
        }
        h0 += a;
        h1 += b;
        h2 += c;
        h3 += d;
        h4 += e;
        // Added once per block, including the padding blocks from sha1Finish, which has already
        // captured its total.
        bitCount += 512L;
    }

    /** Pads the last block and writes the 20-byte digest to out. */
    private final void sha1Finish(byte[] out, int offset) {
        byte[] buffer = block;
        if (buffer != null) {
            int pos = bufferLength;
            // bitCount counts only whole 64-byte blocks already processed, so the buffered tail is
            // added here before padding changes it.
            long totalBits = bitCount + (pos << 3);
            buffer[pos++] = (byte) -128;
            // After the 0x80 byte there must be 8 free bytes for the length. With 60 buffered
            // bytes pos becomes 61, so this block is zero-filled and processed, and the length
            // goes into a fresh all-zero block.
            if (pos > 56) {
                while (pos < 64) {
                    buffer[pos++] = (byte) 0;
                }
                sha1Block(buffer, 0);
                pos = 0;
            }
            while (pos < 56) {
                buffer[pos++] = (byte) 0;
            }
            putInt(buffer, 56, (int) (totalBits >> 32));
            putInt(buffer, 60, (int) totalBits);
            sha1Block(buffer, 0);
            // Dropping the buffers means a second call only re-emits h0..h4. A new hash needs
            // sha1Reset first.
            block = null;
            words = null;
        }
        putInt(out, offset, h0);
        putInt(out, offset + 4, h1);
        putInt(out, offset + 8, h2);
        putInt(out, offset + 12, h3);
        putInt(out, offset + 16, h4);
    }

    private final byte[] sha1Digest() {
        byte[] digest = new byte[20];
        sha1Finish(digest, 0);
        return digest;
    }

    private final void sha1Update(byte[] bs, int offset, int len) {
        // A partial block is completed first. If len is still too small, the loop is skipped and
        // the bytes are only appended to the buffer.
        if (bufferLength > 0) {
            int free = 64 - bufferLength;
            if (len >= free) {
                System.arraycopy(bs, offset, block, bufferLength, free);
                sha1Block(block, 0);
                bufferLength = 0;
                offset += free;
                len -= free;
            }
        }
        for (; len >= 64; len -= 64) {
            sha1Block(bs, offset);
            offset += 64;
        }
        System.arraycopy(bs, offset, block, bufferLength, len);
        bufferLength += len;
    }

    public static Displayable getCurrentDisplayable() {
        // Returns null both when nothing is shown and before activation.
        return Display.getDisplay(midlet).getCurrent() == null ? null
                : activationCount < 1 ? null : Display.getDisplay(midlet).getCurrent();
    }

    private void activate() {
        activationCount++;
    }

    private static int getInt(byte[] bs, int offset) {
        return (bs[offset] & 0xff) << 24 | (bs[offset + 1] & 0xff) << 16 | (bs[offset + 2] & 0xff) << 8
                | bs[offset + 3] & 0xff;
    }

    /**
     * Decrypts a packet: version byte and 7 salt bytes, then RC4 data holding
     * size, marker, payload and a SHA-1 digest of the header and content.
     */
    private byte[] decrypt(byte[] key, byte[] packet) {
        // Layout for a packet of length L: byte 0 is the version, bytes 1 to 7 are salt, and the
        // remaining L-8 bytes are RC4 output. The plaintext holds a 4-byte size, a 4-byte marker,
        // a payload of L-36 bytes and a 20-byte digest. For L = 100 that is a 64-byte payload at
        // plain[8..71] and the digest at plain[72..91]. The minimum of 36 allows an empty payload.
        int length = packet.length;
        if (length >= 36 && packet[0] == formatVersion) {
            // The RC4 key is the SHA-1 of the salt followed by the caller's key, so the same key
            // gives a different keystream for each salt.
            sha1Reset();
            sha1Update(packet, 1, 7);
            sha1Update(key, 0, key.length);
            rc4Init(sha1Digest());
            byte[] plain = new byte[length - 8];
            rc4Crypt(packet, 8, plain, 0, length - 8);
            // The digest covers the 8 clear header bytes plus the decrypted data before the
            // digest, so a change in either makes the check below throw.
            sha1Reset();
            sha1Update(packet, 0, 8);
            sha1Update(plain, 0, length - 28);
            byte[] digest = sha1Digest();
            for (int n = 0; n < 20; n++) {
                if (digest[n] != plain[length - 28 + n]) {
                    throw new IllegalArgumentException();
                }
            }
            int size = getInt(plain, 0);
            int marker = getInt(plain, 4);
            // The result is sized by the stored size but filled with only L-36 bytes. A size of -1
            // or less throws.
            byte[] result = new byte[size];
            if (marker == -1) {
                System.arraycopy(plain, 8, result, 0, length - 36);
                return result;
            }
            throw new IllegalArgumentException();
        }
        throw new IllegalArgumentException();
    }

    private byte[] decryptData() {
        try {
            // Each decoded part must give at least 8 bytes from getBytes(), or arraycopy throws
            // and null is returned.
            byte[] key = new byte[16];
            System.arraycopy(decodeKey("56538=33").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeKey("dd;8h884").getBytes(), 0, key, 8, 8);
            return decrypt(key, data);
        } catch (Exception e1) {
            return null;
        }
    }

    /** Decrypts the embedded data into check values and the splash image; quits on failure. */
    private void loadProtectedData() {
        try {
            // A null from decryptData makes data[offset] throw, which leads to the catch and ends
            // the MIDlet.
            data = decryptData();
            // The first 80 bytes are read as big-endian ints, one per check value, and written as
            // decimal strings. The image starts right after them.
            int offset = 0;
            for (int n = 0; n < checkValues.length; n++) {
                checkValues[n] = new StringBuffer().append("")
                        .append((data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16
                        | (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff).toString();
                offset += 4;
            }
            splashImage = Image.createImage(data, 80, data.length - 80);
            data = null;
            if (splashImage == null) {
                // notifyDestroyed does not return early, so the constructor still goes on to show
                // the canvas.
                midlet.notifyDestroyed();
            }
        } catch (Exception e1) {
            data = null;
            midlet.notifyDestroyed();
        }
    }

    /** Draws white text with a black outline. */
    private static final void DrawEffect(Graphics graphics, String text, int x, int y) {
        // Anchor 20 is TOP|LEFT. Four black copies offset by one pixel form the outline, and the
        // white text (0xFFFFFF) is drawn over them.
        graphics.setColor(0);
        graphics.drawString(text, x, y - 1, 20);
        graphics.drawString(text, x - 1, y, 20);
        graphics.drawString(text, x + 1, y, 20);
        graphics.drawString(text, x, y + 1, 20);
        graphics.setColor(16777215);
        graphics.drawString(text, x, y, 20);
    }

    public void runMidletChecks() throws Exception {
        ((CondorHeroMidlet) midlet).verifyInstallation();
        ((CondorHeroMidlet) midlet).verifyLicense();
    }

    private void idle() {}

    public BattleCanvas(MIDlet dlet) {
        chunkSize = 64;
        maxLength = 2048L;
        checkOffset = 0L;
        midlet = dlet;
        // Decryption runs before the canvas is made current. On failure the MIDlet is ended.
        loadProtectedData();
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    public void start() {
        new Thread(this).start();
    }

    public static boolean isTampered0() {
        // The int hash minus the long checkOffset is a long. The constructor sets checkOffset to
        // 0, so it compares the raw hash.
        return expected0 != hashString(checkValues[0]) - checkOffset;
    }

    public static boolean isTampered18() {
        // This needs checkValues to hold at least 19 entries.
        return expected18 != hashString(checkValues[18]) - checkOffset;
    }

    public static boolean isTampered8() {
        return expected8 != hashString(checkValues[8]) - checkOffset;
    }
}
