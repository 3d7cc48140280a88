package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The game font, its line height and the quest log texts.
 */
public final class Fonts {
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /** Row spacing for every text block; the layouts were drawn for a 16 px font. */
    public static int lineHeight = font.getHeight();
    /** Quest log set by script command 'B': [0] main quest, [1..99] side quests, null when unset. */
    public static String[] questLog = new String[100];
}
