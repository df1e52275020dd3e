// Stand-in for the Minecraft server's Bukkit API: chat colour codes.
package org.bukkit;

public enum ChatColor {
    GOLD('6'), GRAY('7'), GREEN('a'), RED('c'), YELLOW('e'), WHITE('f');

    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override
    public String toString() { return "§" + code; }

    /** The console shows messages without their colour codes. */
    public static String stripColor(String text) { return text.replaceAll("§.", ""); }
}
