// Stand-in for the Minecraft server: loads the plugin named in plugin.yml, enables it, and runs typed lines.
// Lines: "<player|console> <command> [args]", "papi <player> <text>", "groups <player>", "perm <player> <node>"
// and "tasks" (runs the scheduled tasks once). Prints what each sender receives as "[name] text".
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Permission permission = new Permission();
    private final HashMap<String,PluginCommand> commands = new HashMap<>();
    private final LinkedHashMap<String,OnlinePlayer> players = new LinkedHashMap<>();
    private final Sender console = new Sender("CONSOLE", true);
    private final StringBuilder out = new StringBuilder();

    private class Sender implements CommandSender {
        final String name;
        final boolean op;
        final HashSet<String> permissions = new HashSet<>();

        Sender(String name, boolean op){
            this.name = name;
            this.op = op;
        }

        public void sendMessage(String message){
            // Colour codes are stripped before printing, so the output shows plain text where a
            // game client would render the colours.
            out.append("[").append(name).append("] ").append(ChatColor.stripColor(message)).append("\n");
        }

        public boolean hasPermission(String node){
            // An op holds every node here and nodes match case-sensitively, while Bukkit
            // lowercases node names and grants ops only nodes whose default allows ops.
            return op || permissions.contains(node);
        }

        public boolean isOp(){
            return op;
        }

        public String getName(){
            return name;
        }
    }

    private class OnlinePlayer extends Sender implements Player {
        OnlinePlayer(String name){
            super(name, false);
        }

        public UUID getUniqueId(){
            // Every player gets the offline-mode UUID derived from the name, while an online-mode
            // server uses the account's UUID.
            return UUID.nameUUIDFromBytes(("OfflinePlayer:"+name).getBytes());
        }
    }

    /**
     * Loads plugin.yml from the class path, makes its main class with this data folder and enables it.
     */
    public Server(File dataFolder) throws Exception {
        InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml");
        PluginDescriptionFile description = new PluginDescriptionFile(new Yaml().<Map<String,Object>>load(in));
        for(Map.Entry<String,Map<String,Object>> c : description.getCommands().entrySet()){
            commands.put(c.getKey(), new PluginCommand(c.getKey(), String.valueOf(c.getValue().get("usage"))));
        }
        pluginManager.register("PlaceholderAPI", new Plugin(){});
        pluginManager.register("Vault", new Plugin(){});
        servicesManager.register(Permission.class, permission);
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, dataFolder);
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins/CursedVIP"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while((line = in.readLine()) != null){
            System.out.print(server.run(line));
            System.out.flush();
        }
    }

    /**
     * Runs one typed line and returns what it printed.
     */
    public String run(String line){
        out.setLength(0);
        String[] w = line.trim().split("\\s+");
        if(w[0].equals("tasks")){
            scheduler.runTasks();
        }
        else if(w.length < 2){
            out.append("Unknown line: ").append(line).append("\n");
        }
        else if(w[0].equals("papi")){
            String[] text = line.trim().split("\\s+", 3);
            player(w[1]).sendMessage(PlaceholderAPI.setPlaceholders(player(w[1]), text.length > 2 ? text[2] : ""));
        }
        else if(w[0].equals("groups")){
            player(w[1]).sendMessage(String.join(" ", permission.getPlayerGroups(player(w[1]))));
        }
        else if(w[0].equals("perm") && w.length > 2){
            player(w[1]).permissions.add(w[2]);
        }
        else if(commands.containsKey(w[1].toLowerCase())){
            Sender sender = w[0].equalsIgnoreCase("console") ? console : player(w[0]);
            commands.get(w[1].toLowerCase()).execute(sender, w[1], Arrays.copyOfRange(w, 2, w.length));
        }
        else{
            out.append("Unknown command: ").append(w[1]).append("\n");
        }
        return out.toString();
    }

    /**
     * The online player of that name; a name not seen before joins.
     */
    private OnlinePlayer player(String name){
        if(!players.containsKey(name.toLowerCase())){
            players.put(name.toLowerCase(), new OnlinePlayer(name));
        }
        return players.get(name.toLowerCase());
    }

    public Player getPlayer(String name){
        // Only an exact name, ignoring case, is found here, while Bukkit's getPlayer falls back to
        // the online player whose name starts with the given text.
        return players.get(name.toLowerCase());
    }

    public Collection<? extends Player> getOnlinePlayers(){
        return players.values();
    }

    public int broadcastMessage(String message){
        for(Player p : players.values()){
            p.sendMessage(message);
        }
        console.sendMessage(message);
        return players.size();
    }

    public PluginCommand getPluginCommand(String name){
        // Only names from plugin.yml are found here, while Bukkit also resolves aliases.
        return commands.get(name);
    }

    public PluginManager getPluginManager(){
        return pluginManager;
    }

    public ServicesManager getServicesManager(){
        return servicesManager;
    }

    public BukkitScheduler getScheduler(){
        return scheduler;
    }
}
