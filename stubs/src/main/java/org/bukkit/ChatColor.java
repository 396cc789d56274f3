// Stand-in for the Bukkit API.
package org.bukkit;

public enum ChatColor {
    GREEN('a'), RED('c'), YELLOW('e'), RESET('r');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    public static String stripColor(String text) {
        // Null throws; Bukkit's stripColor returns null.
        return text.replaceAll("\u00a7.", "");
    }

    public String toString() {
        return "\u00a7" + code;
    }
}
