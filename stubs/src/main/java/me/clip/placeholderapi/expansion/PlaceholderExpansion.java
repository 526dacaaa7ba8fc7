// Stand-in for PlaceholderAPI's PlaceholderExpansion: the members an expansion overrides.
package me.clip.placeholderapi.expansion;

import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {
    public abstract boolean canRegister();
    public abstract String getAuthor();
    public abstract String getIdentifier();
    public abstract String getVersion();
    public abstract String onPlaceholderRequest(Player player, String identifier);
}
