// Stand-in for Bukkit's PluginCommand: a plugin.yml command and its executor.
package org.bukkit.command;

public class PluginCommand extends Command {

    private CommandExecutor executor;

    public PluginCommand(String name, String usage){
        super(name, usage);
    }

    public void setExecutor(CommandExecutor executor){
        this.executor = executor;
    }

    /**
     * Sends the usage line when there is no executor or it returns false, as Bukkit does.
     */
    public void execute(CommandSender sender, String label, String[] args){
        // Unlike Bukkit, there is no permission check and no <command> replacement in the usage
        // line.
        if(executor == null || !executor.onCommand(sender, this, label, args)){
            sender.sendMessage(getUsage());
        }
    }
}
