// Stand-in for org.bukkit.ChatColor: legacy '§' colour codes.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'),
    DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'),
    MAGIC('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

    public static final char COLOR_CHAR = '\u00A7';
    private static final Pattern STRIP_COLOR_PATTERN = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9A-FK-ORX]");
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return new String(new char[]{COLOR_CHAR, code});
    }

    public boolean isFormat() {
        return code >= 'k' && code <= 'o';
    }

    public boolean isColor() {
        return !isFormat() && this != RESET;
    }

    public static ChatColor getByChar(char code) {
        for (ChatColor color : values()) {
            // Lower-cases the code first, so 'A' gives GREEN here, while Bukkit looks the char up
            // as given, so an upper-case code gives null there.
            if (color.code == Character.toLowerCase(code)) {
                return color;
            }
        }
        return null;
    }

    /** The colour and formats in effect at the end of the text. */
    public static String getLastColors(String input) {
        StringBuilder result = new StringBuilder();
        for (int index = input.length() - 2; index > -1; index--) {
            if (input.charAt(index) == COLOR_CHAR) {
                ChatColor color = getByChar(input.charAt(index + 1));
                if (color != null) {
                    result.insert(0, color);
                    if (color.isColor() || color == RESET) {
                        break;
                    }
                }
            }
        }
        return result.toString();
    }

    public static String stripColor(String input) {
        return input == null ? null : STRIP_COLOR_PATTERN.matcher(input).replaceAll("");
    }

}
