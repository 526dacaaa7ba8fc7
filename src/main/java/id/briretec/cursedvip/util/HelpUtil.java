/*
 * Sends chat help for the /cursedvip command. SendHelp picks a reply by the type string. Most
 * types get a one-line usage hint for a subcommand, and help gets a list of commands filtered by
 * the sender's permissions. Usage hints start with the configured prefix and pass through & colour
 * translation. They take their argument labels from plugin.getMessage, so they follow the loaded
 * language. The help list is built in two branches, one for players and one for other senders such
 * as the console. The branches differ only in that players also see three personal commands. Any
 * type with no matching case sends nothing.
 */
package id.briretec.cursedvip.util;

import id.briretec.cursedvip.CursedVIP;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class HelpUtil {

    /**
     * Supplies the prefix from the config, the localized labels and the version shown in the help
     * footer.
     */
    private final CursedVIP plugin;

    public HelpUtil(CursedVIP plugin){
        this.plugin = plugin;
    }

    /**
     * type is matched exactly and case-sensitively. A null type makes the String switch throw
     * NullPointerException. Any unlisted value, keys included, falls to default and sends nothing.
     */
    public void SendHelp(CommandSender sender, String type){

        switch(type){
            case "add":
                // translateAlternateColorCodes converts & codes across the whole built string, so
                // codes inside the configured prefix and the localized labels are converted too.
                // For example, with prefix &f[&6CursedVIP&f] the line opens with a white bracket
                // around a gold name, then the usage text in yellow and white.
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("prefix")+"&fUsage : &e/cursedvip add &f<"+plugin.getMessage("group")+"> <"+plugin.getMessage("days")+">"));
                return;
            case "give":
                // give and changedays take the same three arguments (name, group, days). Only the
                // subcommand word differs.
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("prefix")+"&fUsage : &e/cursedvip give &f<"+plugin.getMessage("name")+"> <"+plugin.getMessage("group")+"> <"+plugin.getMessage("days")+">"));
                return;
            case "changedays":
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("prefix")+"&fUsage : &e/cursedvip changedays &f<"+plugin.getMessage("name")+"> <"+plugin.getMessage("group")+"> <"+plugin.getMessage("days")+">"));
                return;
            case "newkey":
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("prefix")+"&fUsage : &e/cursedvip newkey &f<"+plugin.getMessage("group")+"> <"+plugin.getMessage("days")+">"));
                return;
            case "delkey":
                // delkey, delkeys, resetcooldown and reload use fixed argument text instead of
                // labels from getMessage, so these hints do not change with the language.
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("prefix")+"&fUsage : &e/cursedvip delkey &f<key>"));
                return;
            case "delkeys":
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("prefix")+"&fUsage : &e/cursedvip delkeys"));
                return;
            case "remove":
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("prefix")+"&fUsage : &e/cursedvip remove &f<"+plugin.getMessage("name")+">"));
                return;
            case "info":
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("prefix")+"&fUsage : &e/cursedvip info &f<"+plugin.getMessage("name")+">"));
                return;
            case "resetcooldown":
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("prefix")+"&fUsage : &e/cursedvip resetcooldown &f<username>"));
                return;
            case "reload":
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("prefix")+"&fUsage : &e/cursedvip reload"));
                return;
            // Each entry shows when the sender has that entry's own node, is op, or has
            // cursedvip.admin. The personal commands and help also accept cursedvip.user. A player
            // holding only cursedvip.user therefore sees /usekey, /viptime, /changevip and
            // /cursedvip help, but none of the key or VIP management entries. The entry texts are
            // fixed English and do not go through getMessage.
            case "help":
                // /usekey, /viptime and /changevip are listed only in this branch, so non-player
                // senders never see them, whatever permissions they hold.
                if(sender instanceof Player){
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("prefix")+"&6Commands of CursedVIP:"));

                    if(sender.hasPermission("cursedvip.usekey") || sender.hasPermission("cursedvip.user") || sender.isOp() || sender.hasPermission("cursedvip.admin")){
                        sender.sendMessage(ChatColor.YELLOW+"/usekey "+ChatColor.WHITE+"- Use a VIP key.");
                    }
                    if(sender.hasPermission("cursedvip.viptime") || sender.hasPermission("cursedvip.user") || sender.isOp() || sender.hasPermission("cursedvip.admin")){
                        sender.sendMessage(ChatColor.YELLOW+"/viptime "+ChatColor.WHITE+"- Shows the expiration date of VIPs.");
                    }
                    if(sender.hasPermission("cursedvip.changevip") || sender.hasPermission("cursedvip.user") || sender.isOp() || sender.hasPermission("cursedvip.admin")){
                        sender.sendMessage(ChatColor.YELLOW+"/changevip "+ChatColor.WHITE+"- Change your active VIP group.");
                    }

                    // The management entries from here on accept no cursedvip.user fallback. Only
                    // the entry's own node, op status or cursedvip.admin shows them.
                    if(sender.hasPermission("cursedvip.newkey") || sender.isOp() || sender.hasPermission("cursedvip.admin")){
                        sender.sendMessage(ChatColor.YELLOW+"/cursedvip newkey "+ChatColor.WHITE+"- Creates a new key with x days.");
                    }
                    if(sender.hasPermission("cursedvip.keys") || sender.isOp() || sender.hasPermission("cursedvip.admin")){
                        sender.sendMessage(ChatColor.YELLOW+"/cursedvip keys "+ChatColor.WHITE+"- View the existing keys.");
                    }
                    if(sender.hasPermission("cursedvip.delkeys") || sender.isOp() || sender.hasPermission("cursedvip.admin")){
                        sender.sendMessage(ChatColor.YELLOW+"/cursedvip delkeys "+ChatColor.WHITE+"- Delete all keys.");
                    }
                    if(sender.hasPermission("cursedvip.delkey") || sender.isOp() || sender.hasPermission("cursedvip.admin")){
                        sender.sendMessage(ChatColor.YELLOW+"/cursedvip delkey "+ChatColor.WHITE+"- Delete specific key.");
                    }

                    // Node names do not always match the subcommand word: remove checks
                    // cursedvip.removevip, give checks cursedvip.givevip and add checks
                    // cursedvip.addvip. A rename has to keep both in mind.
                    if(sender.hasPermission("cursedvip.removevip") || sender.isOp() || sender.hasPermission("cursedvip.admin")){
                        sender.sendMessage(ChatColor.YELLOW+"/cursedvip remove "+ChatColor.WHITE+"- Remove VIPs from player.");
                    }
                    if(sender.hasPermission("cursedvip.changedays") || sender.isOp() || sender.hasPermission("cursedvip.admin")){
                        sender.sendMessage(ChatColor.YELLOW+"/cursedvip changedays "+ChatColor.WHITE+"- Change the days of a VIP.");
                    }
                    if(sender.hasPermission("cursedvip.info") || sender.isOp() || sender.hasPermission("cursedvip.admin")){
                        sender.sendMessage(ChatColor.YELLOW+"/cursedvip info "+ChatColor.WHITE+"- See the information of a VIP.");
                    }
                    if(sender.hasPermission("cursedvip.givevip") || sender.isOp() || sender.hasPermission("cursedvip.admin")){
                        sender.sendMessage(ChatColor.YELLOW+"/cursedvip give "+ChatColor.WHITE+"- Give VIP to a player.");
                    }
                    if(sender.hasPermission("cursedvip.addvip") || sender.isOp() || sender.hasPermission("cursedvip.admin")){
                        sender.sendMessage(ChatColor.YELLOW+"/cursedvip add "+ChatColor.WHITE+"- Add more days to all players of a group.");
                    }

                    if(sender.hasPermission("cursedvip.resetcooldown") || sender.isOp() || sender.hasPermission("cursedvip.admin")){
                        sender.sendMessage(ChatColor.YELLOW+"/cursedvip resetcooldown "+ChatColor.WHITE+"- Remove player ChangeVIP cooldown.");
                    }

                    if(sender.hasPermission("cursedvip.reload") || sender.isOp() || sender.hasPermission("cursedvip.admin")){
                        sender.sendMessage(ChatColor.YELLOW+"/cursedvip reload "+ChatColor.WHITE+"- Reload config and language file.");
                    }
                    if(sender.hasPermission("cursedvip.help") || sender.hasPermission("cursedvip.user") || sender.isOp() || sender.hasPermission("cursedvip.admin")){
                        sender.sendMessage(ChatColor.YELLOW+"/cursedvip help "+ChatColor.WHITE+"- Show the plugin commands.");
                    }

                    // The two footer lines go to every player who asks for help, regardless of
                    // permissions. The version comes from the plugin description, not the config.
                    sender.sendMessage(ChatColor.GRAY+"CursedVIP v"+plugin.getDescription().getVersion());
                    sender.sendMessage(ChatColor.GRAY+"Author : Kestrel (player042)");
                }
                else{
                    // Repeats the player branch without its first three entries, with the same
                    // permission checks in the same order. Any change to a shared entry has to be
                    // made in both branches to keep the two lists in step.
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&',plugin.getConfig().getString("prefix")+"&6Commands of CursedVIP:"));

                    if(sender.hasPermission("cursedvip.newkey") || sender.isOp() || sender.hasPermission("cursedvip.admin")){
                        sender.sendMessage(ChatColor.YELLOW+"/cursedvip newkey "+ChatColor.WHITE+"- Creates a new key with x days.");
                    }
                    if(sender.hasPermission("cursedvip.keys") || sender.isOp() || sender.hasPermission("cursedvip.admin")){
                        sender.sendMessage(ChatColor.YELLOW+"/cursedvip keys "+ChatColor.WHITE+"- View the existing keys.");
                    }
                    if(sender.hasPermission("cursedvip.delkeys") || sender.isOp() || sender.hasPermission("cursedvip.admin")){
                        sender.sendMessage(ChatColor.YELLOW+"/cursedvip delkeys "+ChatColor.WHITE+"- Delete all keys.");
                    }
                    if(sender.hasPermission("cursedvip.delkey") || sender.isOp() || sender.hasPermission("cursedvip.admin")){
                        sender.sendMessage(ChatColor.YELLOW+"/cursedvip delkey "+ChatColor.WHITE+"- Delete specific key.");
                    }

                    if(sender.hasPermission("cursedvip.removevip") || sender.isOp() || sender.hasPermission("cursedvip.admin")){
                        sender.sendMessage(ChatColor.YELLOW+"/cursedvip remove "+ChatColor.WHITE+"- Remove VIPs from player.");
                    }
                    if(sender.hasPermission("cursedvip.changedays") || sender.isOp() || sender.hasPermission("cursedvip.admin")){
                        sender.sendMessage(ChatColor.YELLOW+"/cursedvip changedays "+ChatColor.WHITE+"- Change the days of a VIP.");
                    }
                    if(sender.hasPermission("cursedvip.info") || sender.isOp() || sender.hasPermission("cursedvip.admin")){
                        sender.sendMessage(ChatColor.YELLOW+"/cursedvip info "+ChatColor.WHITE+"- See the information of a VIP.");
                    }
                    if(sender.hasPermission("cursedvip.givevip") || sender.isOp() || sender.hasPermission("cursedvip.admin")){
                        sender.sendMessage(ChatColor.YELLOW+"/cursedvip give "+ChatColor.WHITE+"- Give VIP to a player.");
                    }
                    if(sender.hasPermission("cursedvip.addvip") || sender.isOp() || sender.hasPermission("cursedvip.admin")){
                        sender.sendMessage(ChatColor.YELLOW+"/cursedvip add "+ChatColor.WHITE+"- Add more days to all players of a group.");
                    }

                    if(sender.hasPermission("cursedvip.resetcooldown") || sender.isOp() || sender.hasPermission("cursedvip.admin")){
                        sender.sendMessage(ChatColor.YELLOW+"/cursedvip resetcooldown "+ChatColor.WHITE+"- Remove player ChangeVIP cooldown.");
                    }

                    if(sender.hasPermission("cursedvip.reload") || sender.isOp() || sender.hasPermission("cursedvip.admin")){
                        sender.sendMessage(ChatColor.YELLOW+"/cursedvip reload "+ChatColor.WHITE+"- Reload config and language file.");
                    }
                    // help is listed for non-player senders too, with the same cursedvip.user
                    // fallback the player branch uses.
                    if(sender.hasPermission("cursedvip.help") || sender.hasPermission("cursedvip.user") || sender.isOp() || sender.hasPermission("cursedvip.admin")){
                        sender.sendMessage(ChatColor.YELLOW+"/cursedvip help "+ChatColor.WHITE+"- Show the plugin commands.");
                    }

                    sender.sendMessage(ChatColor.GRAY+"CursedVIP v"+plugin.getDescription().getVersion());
                    sender.sendMessage(ChatColor.GRAY+"Author : Kestrel (player042)");
                }
                // Both branches end here, so a help request never falls through into default.
                return;
            default:
                return;
        }
    }

}
