/*
 * Turns the four plugin commands into calls on the plugin's storage methods, each after a
 * permission check in allowed. /cursedvip dispatches on its first argument: argCount checks how
 * many arguments it has, and checkGroupDays validates the group and days before VIP time is
 * granted, extended or changed. /usekey, /viptime and /changevip work only for a player sender.
 * grant is shared by give and usekey, so both create a record when none exists, add days and apply
 * the active group through Vault. changevip cooldowns are held only in the cooldowns map, keyed by
 * player name.
 */
package id.briretec.cursedvip.commands;

import id.briretec.cursedvip.CursedVIP;
import id.briretec.cursedvip.util.HelpUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Executor of /cursedvip, /usekey, /viptime and /changevip.
 */
public class Commands implements CommandExecutor {

    private final CursedVIP plugin;
    private final HelpUtil help;
    /**
     * Maps a player name to the epoch milliseconds of his last changevip; resetcooldown must pass
     * the name in exactly the same case.
     */
    private final HashMap<String,Long> cooldowns = new HashMap<>();

    public Commands(CursedVIP plugin){
        this.plugin = plugin;
        this.help = new HelpUtil(plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
        String name = cmd.getName();
        // cursedvip checks a permission for each subcommand itself, so it skips the check below.
        if(name.equals("cursedvip")){
            cursedvip(sender, args);
            return true;
        }
        // The permission is checked before the sender type, so a console without the node gets
        // no_permission rather than no_console_command.
        if(!allowed(sender, name)){
            return true;
        }
        if(!(sender instanceof Player)){
            sender.sendMessage(plugin.msg("no_console_command"));
            return true;
        }
        // viptime takes no argument and the other two take exactly one; returning false makes
        // Bukkit send the command's usage text.
        if(args.length != (name.equals("viptime") ? 0 : 1)){
            return false;
        }
        Player p = (Player) sender;
        if(name.equals("usekey")){
            useKey(p, args[0]);
        }
        else if(name.equals("viptime")){
            info(p, p);
        }
        else{
            changeVip(p, args[0]);
        }
        return true;
    }

    /**
     * Sends no_permission and returns false unless the sender has cursedvip.<node>, op or
     * cursedvip.admin; cursedvip.user also passes for the player commands and help.
     */
    private boolean allowed(CommandSender sender, String node){
        // help is listed so that plain users can read it; admin subcommands pass only with their
        // own node, op or cursedvip.admin.
        boolean user = node.equals("usekey") || node.equals("viptime") || node.equals("changevip") || node.equals("help");
        if(sender.hasPermission("cursedvip."+node) || sender.isOp() || sender.hasPermission("cursedvip.admin") || (user && sender.hasPermission("cursedvip.user"))){
            return true;
        }
        sender.sendMessage(plugin.msg("no_permission"));
        return false;
    }

    /**
     * How many arguments a subcommand takes, its name included; 0 for help and unknown ones.
     */
    private int argCount(String sub){
        // Lets cursedvip answer a wrong argument count with that subcommand's help; give <name>
        // <group> <days> counts four in all.
        switch(sub){
            case "newkey":
            case "add":
                return 3;
            case "give":
            case "changedays":
                return 4;
            case "delkey":
            case "remove":
            case "info":
            case "resetcooldown":
                return 2;
            case "keys":
            case "delkeys":
            case "reload":
                return 1;
            default:
                return 0;
        }
    }

    private void cursedvip(CommandSender sender, String[] args){
        // With no argument the subcommand is help; otherwise it is matched without regard to case.
        String sub = args.length == 0 ? "help" : args[0].toLowerCase();
        int count = argCount(sub);
        // Unknown subcommands fall back to help, so their permission check is on cursedvip.help.
        if(count == 0){
            sub = "help";
        }
        // These three check a node with a vip suffix, so give checks cursedvip.givevip.
        boolean vipNode = sub.equals("remove") || sub.equals("give") || sub.equals("add");
        if(!allowed(sender, vipNode ? sub+"vip" : sub)){
            return;
        }
        // help has count 0, so it accepts any number of arguments.
        if(count > 0 && args.length != count){
            help.SendHelp(sender, sub);
            return;
        }
        LinkedHashMap<String,String[]> keys;
        LinkedHashMap<String,String> vip;
        Player p;
        int days;
        switch(sub){
            case "newkey":
                days = checkGroupDays(sender, args[1], args[2]);
                if(days > 0){
                    // Keys use uppercase letters and digits, and key_length sets how many
                    // characters are drawn.
                    String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
                    String key = "";
                    Random random = new Random();
                    for(int i = 0; i < plugin.getConfig().getInt("key_length"); i++){
                        key += chars.charAt(random.nextInt(chars.length()));
                    }
                    plugin.addKey(key, args[1], days);
                    sender.sendMessage(line("&d"+key+" &f- ", args[1], String.valueOf(days)));
                }
                return;
            case "keys":
                keys = plugin.getKeys();
                if(keys.isEmpty()){
                    sender.sendMessage(plugin.msg("no_keys_found_create"));
                    return;
                }
                sender.sendMessage(plugin.msg("list_keys"));
                for(Map.Entry<String,String[]> key : keys.entrySet()){
                    sender.sendMessage(line("&d"+key.getKey()+" &f- ", key.getValue()[0], key.getValue()[1]));
                }
                return;
            case "delkey":
                keys = plugin.getKeys();
                // Existence is checked first so an unknown key gets key_not_found, since deleteKey
                // reports nothing.
                if(!keys.containsKey(args[1])){
                    sender.sendMessage(plugin.msg("key_not_found"));
                    return;
                }
                plugin.deleteKey(args[1]);
                sender.sendMessage(plugin.msg("key_deleted", "%key%", args[1]));
                return;
            case "delkeys":
                keys = plugin.getKeys();
                if(keys.isEmpty()){
                    sender.sendMessage(plugin.msg("no_keys_found"));
                    return;
                }
                plugin.deleteKey(null);
                sender.sendMessage(plugin.msg("deleted_all_keys"));
                return;
            case "give":
                p = player(sender, args[1]);
                // An unknown player has already been sent player_not_found, so group and days are
                // neither checked nor reported.
                days = p == null ? 0 : checkGroupDays(sender, args[2], args[3]);
                if(days > 0){
                    grant(p, args[2], days);
                    // The reply quotes args[3] as typed, so "05" shows as 05 while parseInt grants
                    // 5 days.
                    sender.sendMessage(plugin.msg("gived_vip", "%days%", args[3], "%group%", args[2], "%name%", p.getName()));
                }
                return;
            case "add":
                days = checkGroupDays(sender, args[1], args[2]);
                if(days > 0){
                    // Applies to every stored record that holds the group, online or not; nobody
                    // gains a group they lacked.
                    plugin.addDays(args[1], days);
                    sender.sendMessage(plugin.msg("added_vip", "%days%", args[2], "%group%", args[1]));
                }
                return;
            case "info":
                p = player(sender, args[1]);
                if(p != null){
                    info(sender, p);
                }
                return;
            case "changedays":
                p = player(sender, args[1]);
                days = p == null ? 0 : checkGroupDays(sender, args[2], args[3]);
                if(days <= 0){
                    return;
                }
                vip = plugin.getVip(p.getUniqueId());
                if(vip == null){
                    sender.sendMessage(notVip(p.getName()));
                    return;
                }
                // Sets the days instead of adding to them; the group may be one the player did not
                // hold, and using is left as it was.
                vip.put(args[2], String.valueOf(days));
                plugin.setVip(p.getUniqueId(), vip);
                p.sendMessage(plugin.msg("changed_days", "%admin%", sender.getName(), "%group%", args[2], "%days%", args[3]));
                sender.sendMessage(plugin.msg("console_changed_days", "%group%", args[2], "%name%", p.getName(), "%days%", args[3]));
                return;
            case "remove":
                p = player(sender, args[1]);
                if(p == null){
                    return;
                }
                if(plugin.getVip(p.getUniqueId()) == null){
                    sender.sendMessage(notVip(p.getName()));
                    return;
                }
                plugin.endVip(p);
                p.sendMessage(plugin.msg("removed_vip", "%admin%", sender.getName()));
                sender.sendMessage(plugin.msg("console_removed_vip", "%name%", p.getName()));
                return;
            case "resetcooldown":
                // remove returns the old value or null, so one call both checks and clears the
                // cooldown.
                sender.sendMessage(plugin.msg(cooldowns.remove(args[1]) != null ? "cooldown_reset" : "cooldown_not_found", "%name%", args[1]));
                return;
            case "reload":
                // Reloads the config and the language file only; the storage mode and the check
                // period stay as they were set at enable.
                plugin.loadFiles();
                sender.sendMessage(plugin.msg("reload"));
                return;
            default:
                help.SendHelp(sender, "help");
        }
    }

    /**
     * The online player of that name, or null after player_not_found.
     */
    private Player player(CommandSender sender, String name){
        // Only online players are found, so commands that name a player cannot reach one who is
        // offline.
        Player p = plugin.getServer().getPlayer(name);
        if(p == null){
            sender.sendMessage(plugin.msg("player_not_found"));
        }
        return p;
    }

    /**
     * The days when the group is in vip_groups and the days are a number above 0; otherwise sends
     * group_not_found, error_number or error_day0 and returns 0.
     */
    private int checkGroupDays(CommandSender sender, String group, String days){
        if(!plugin.groups().contains(group)){
            sender.sendMessage(plugin.msg("group_not_found"));
            return 0;
        }
        try{
            // "ten" throws and sends error_number, "0" or "-3" send error_day0, and "5" returns 5.
            int d = Integer.parseInt(days);
            if(d <= 0){
                sender.sendMessage(plugin.msg("error_day0"));
                return 0;
            }
            return d;
        }
        catch(NumberFormatException e){
            sender.sendMessage(plugin.msg("error_number"));
            return 0;
        }
    }

    /**
     * The prefix, the text, then the group and its days.
     */
    private String line(String text, String group, String days){
        // Used for key lines and VIP lines; text "" with vip1 and 10 gives the prefix, then vip1 -
        // 10 and the days word.
        return ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix")+text+"&6"+group+" &f- &9"+days+" &f"+plugin.getMessage("days"));
    }

    private String notVip(String name){
        return ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString("prefix")+name+" "+plugin.getMessage("not_vip"));
    }

    /**
     * vip_time and a line per group the player holds, sent to the sender.
     */
    private void info(CommandSender sender, Player p){
        LinkedHashMap<String,String> vip = plugin.getVip(p.getUniqueId());
        if(vip == null){
            // Asking about himself gets player_not_vip, which is the /viptime case; an admin gets
            // the message with the name.
            sender.sendMessage(sender == p ? plugin.msg("player_not_vip") : notVip(p.getName()));
            return;
        }
        sender.sendMessage(plugin.msg("vip_time"));
        // Lines follow vip_groups order, not the order of the record.
        for(String group : plugin.groups()){
            if(CursedVIP.days(vip, group) > 0){
                sender.sendMessage(line("", group, vip.get(group)));
            }
        }
    }

    /**
     * Makes a group the player holds the active one; with limit_changevip, once per
     * changevip_cooldown minutes.
     */
    private void changeVip(Player p, String group){
        LinkedHashMap<String,String> vip = plugin.getVip(p.getUniqueId());
        // The checks run in order (no record, group not in vip_groups, group not held, group
        // already active), and the first that applies is sent.
        String error = vip == null ? "player_not_vip"
                : !plugin.groups().contains(group) ? "group_not_found"
                : CursedVIP.days(vip, group) <= 0 ? "no_vip_type"
                : group.equals(vip.get("using")) ? "error_group_same" : null;
        if(error != null){
            p.sendMessage(plugin.msg(error));
            return;
        }
        // Milliseconds until the cooldown ends: a change 30 minutes ago with a 1440-minute
        // cooldown leaves 86,400,000 minus 1,800,000, which is 84,600,000 ms.
        long left = cooldowns.containsKey(p.getName()) ? cooldowns.get(p.getName())+plugin.getConfig().getInt("changevip_cooldown")*60000L-System.currentTimeMillis() : 0;
        if(plugin.getConfig().getBoolean("limit_changevip") && left > 0){
            // Rounds up to whole minutes, so even 1 ms left shows 1 minute; 84,600,000 ms gives
            // 1410 minutes, shown as 23 hours and 30 minutes.
            long minutes = (left+59999)/60000;
            p.sendMessage(plugin.msg("changevip_cooldown", "%cooldown%", minutes/60+" "+plugin.getMessage("hours")+" "+plugin.getMessage("and")+" "+minutes%60+" "+plugin.getMessage("mintues")));
            return;
        }
        vip.put("using", group);
        plugin.setVip(p.getUniqueId(), vip);
        plugin.setGroup(p, group);
        // The time is recorded even while limit_changevip is off, so turning the limit on later
        // also covers earlier changes.
        cooldowns.put(p.getName(), System.currentTimeMillis());
        p.sendMessage(plugin.msg("group_changed"));
    }

    /**
     * Adds the days to that group of the player. The group becomes the active one when he was no
     * VIP or set_vip_on_acquire is true; a new record starts today.
     */
    private void grant(Player p, String group, int days){
        LinkedHashMap<String,String> vip = plugin.getVip(p.getUniqueId());
        // An existing record keeps its start, so the check task still charges the days that have
        // already passed against the active group.
        if(vip == null){
            vip = new LinkedHashMap<>();
            vip.put("using", group);
            vip.put("start", CursedVIP.today());
        }
        if(plugin.getConfig().getBoolean("set_vip_on_acquire")){
            vip.put("using", group);
        }
        // Days add to those already held, so 10 days of vip1 plus 5 gives 15.
        vip.put(group, String.valueOf(CursedVIP.days(vip, group)+days));
        plugin.setVip(p.getUniqueId(), vip);
        // Applies the active group, which is the granted group only for a new record or with
        // set_vip_on_acquire.
        plugin.setGroup(p, vip.get("using"));
        p.sendMessage(plugin.msg("vip_acquired", "%group%", group, "%days%", String.valueOf(days)));
        if(plugin.getConfig().getBoolean("broadcast_vip_give")){
            plugin.getServer().broadcastMessage(plugin.msg("vip_acquired_broadcast", "%name%", p.getName(), "%group%", group, "%days%", String.valueOf(days)));
        }
    }

    private void useKey(Player p, String key){
        String[] k = plugin.getKeys().get(key);
        if(k == null){
            p.sendMessage(plugin.msg("key_not_found"));
            return;
        }
        // The key is deleted before the grant, so it cannot be redeemed again.
        plugin.deleteKey(key);
        // The days were stored as a number, so parsing the text read back yields the amount
        // granted.
        grant(p, k[0], Integer.parseInt(k[1]));
        if(plugin.getConfig().getBoolean("logging.usekey")){
            // Appends one line per redeemed key to log.txt in the data folder; a write failure is
            // only logged and the grant stands.
            try(FileWriter log = new FileWriter(new File(plugin.getDataFolder(), "log.txt"), true)){
                log.write(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date())+" "+p.getName()+" used key "+key+": "+k[0]+", "+k[1]+" days\n");
            }
            catch(IOException e){
                plugin.getLogger().severe("Could not write log.txt: "+e.getMessage());
            }
        }
    }
}
