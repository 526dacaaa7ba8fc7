// Stand-in for Vault's Permission service, with the permissions plugin behind it: each player's groups, in memory.
package net.milkbowl.vault.permission;

import java.util.HashMap;
import java.util.LinkedHashSet;

import org.bukkit.entity.Player;

public class Permission {

    private final HashMap<String,LinkedHashSet<String>> groups = new HashMap<>();

    /**
     * Groups live in memory per player name, the same in every world, while Vault passes these
     * calls to the installed permissions plugin.
     */
    private LinkedHashSet<String> groupsOf(Player player){
        if(!groups.containsKey(player.getName())){
            groups.put(player.getName(), new LinkedHashSet<String>());
        }
        return groups.get(player.getName());
    }

    public boolean playerInGroup(Player player, String group){
        return groupsOf(player).contains(group);
    }

    public boolean playerAddGroup(Player player, String group){
        return groupsOf(player).add(group);
    }

    public boolean playerRemoveGroup(Player player, String group){
        return groupsOf(player).remove(group);
    }

    public String[] getPlayerGroups(Player player){
        return groupsOf(player).toArray(new String[0]);
    }
}
