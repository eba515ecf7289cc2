package com.welrotix.socialapp.emoji;

/**
 * One emoji character, built from its Unicode code point.
 */
public class Emojicon {

    /**
     * The emoji offered by the popup: faces from U+1F600 to U+1F62F, then a few hands and symbols.
     */
    static final Emojicon[] DATA;

    static {
        int[] symbols = {0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F, 0x2764, 0x1F525, 0x1F389, 0x1F4AF};
        DATA = new Emojicon[0x30 + symbols.length];
        for (int i = 0; i < 0x30; i++) {
            DATA[i] = new Emojicon(0x1F600 + i);
        }
        for (int i = 0; i < symbols.length; i++) {
            DATA[0x30 + i] = new Emojicon(symbols[i]);
        }
    }

    private final String emoji;

    Emojicon(int codePoint) {
        emoji = new String(Character.toChars(codePoint));
    }

    public String getEmoji() {
        return emoji;
    }
}
