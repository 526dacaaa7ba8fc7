package id.briretec.cursedvip.commands;

import id.briretec.cursedvip.CursedVIP;
import id.briretec.cursedvip.util.HelpUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Executor of /cursedvip, /usekey, /viptime and /changevip.
 */
public class Commands implements CommandExecutor {

    private final CursedVIP plugin;
    private final HelpUtil help;

    public Commands(CursedVIP plugin){
        this.plugin = plugin;
        this.help = new HelpUtil(plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
        if(cmd.getName().equals("cursedvip")){
            cursedvip(sender, args);
        }
        return true;
    }

    /**
     * Sends no_permission and returns false unless the sender has cursedvip.<node>, op or
     * cursedvip.admin; cursedvip.user also passes for the player commands and help.
     */
    private boolean allowed(CommandSender sender, String node){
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
        String sub = args.length == 0 ? "help" : args[0].toLowerCase();
        int count = argCount(sub);
        if(count == 0){
            sub = "help";
        }
        boolean vipNode = sub.equals("remove") || sub.equals("give") || sub.equals("add");
        if(!allowed(sender, vipNode ? sub+"vip" : sub)){
            return;
        }
        if(count > 0 && args.length != count){
            help.SendHelp(sender, sub);
            return;
        }
        switch(sub){
            case "reload":
                plugin.loadFiles();
                sender.sendMessage(plugin.msg("reload"));
                return;
            default:
                help.SendHelp(sender, "help");
        }
    }
}
