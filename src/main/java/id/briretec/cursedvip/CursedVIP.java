package id.briretec.cursedvip;

import id.briretec.cursedvip.commands.Commands;
import id.briretec.cursedvip.updater.Updater;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.UUID;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main class: loads the files, connects to MySQL when enabled, and holds every storage operation with
 * a flat-file branch and a MySQL branch.
 */
public class CursedVIP extends JavaPlugin {

    public boolean flatfile = true;
    public String mysql_url;
    public String mysql_user;
    public String mysql_pass;
    public HashMap<UUID,Boolean> is_vip = new HashMap<>();
    public HashMap<UUID,String> active_vip = new HashMap<>();
    public HashMap<UUID,String> vip_days_left = new HashMap<>();
    public Permission perms;

    private FileConfiguration data;
    private File dataFile;
    private FileConfiguration language;

    @Override
    public void onEnable(){
        loadFiles();
        dataFile = new File(getDataFolder(), "data.yml");
        data = YamlConfiguration.loadConfiguration(dataFile);
        if(getConfig().getBoolean("MySQL.enable")){
            connectMySQL();
        }
        perms = getServer().getServicesManager().load(Permission.class);

        Commands commands = new Commands(this);
        for(String name : new String[]{"cursedvip", "usekey", "viptime", "changevip"}){
            getCommand(name).setExecutor(commands);
        }
        if(getServer().getPluginManager().getPlugin("PlaceholderAPI") != null){
            new CursedPAPI(this).hook();
        }
        long period = getConfig().getInt("check_time")*1200L;
        if(period > 0){
            getServer().getScheduler().scheduleSyncRepeatingTask(this, this::checkVips, period, period);
        }
    }

    /**
     * Loads config.yml and the language file of the configured language, and saves each one when
     * the updater filled keys it lacked.
     */
    public void loadFiles(){
        reloadConfig();
        if(new Updater(this).checkConfigFile() > 0){
            saveConfig();
        }
        String lang = getConfig().getString("language");
        File file = new File(getDataFolder(), "language_"+lang+".yml");
        language = YamlConfiguration.loadConfiguration(file);
        if(new Updater(language, lang.equals("en")).checkLanguageFile() > 0){
            save(language, file);
        }
    }

    private void save(FileConfiguration file, File to){
        try{
            file.save(to);
        }
        catch(IOException e){
            getLogger().severe("Could not save "+to.getName()+": "+e.getMessage());
        }
    }

    private void connectMySQL(){
        mysql_url = "jdbc:mysql://"+getConfig().getString("MySQL.host")+":"+getConfig().getString("MySQL.port")+"/"+getConfig().getString("MySQL.database")+"?useSSL="+getConfig().getString("MySQL.ssl");
        mysql_user = getConfig().getString("MySQL.username");
        mysql_pass = getConfig().getString("MySQL.password");
        try(Connection con = connect(); Statement st = con.createStatement()){
            st.executeUpdate("CREATE TABLE IF NOT EXISTS `cursedvip_vips` (`uuid` VARCHAR(36) PRIMARY KEY, `using` VARCHAR(64), `start` VARCHAR(10))");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS `cursedvip_keys` (`key` VARCHAR(64) PRIMARY KEY, `group` VARCHAR(64) NOT NULL, `days` INT NOT NULL)");
            for(String group : getConfig().getStringList("vip_groups")){
                if(!con.getMetaData().getColumns(con.getCatalog(), null, "cursedvip_vips", group).next()){
                    st.executeUpdate("ALTER TABLE `cursedvip_vips` ADD `"+group+"` INT NOT NULL DEFAULT 0");
                }
            }
            flatfile = false;
        }
        catch(SQLException e){
            getLogger().severe("Could not connect to MySQL, data.yml is used: "+e.getMessage());
        }
    }

    private Connection connect() throws SQLException {
        return DriverManager.getConnection(mysql_url, mysql_user, mysql_pass);
    }

    public FileConfiguration getData(){
        return data;
    }

    public String getMessage(String key){
        return language.getString(key);
    }

    /**
     * The prefix and the language message, with each placeholder of the pairs (such as "%group%",
     * group) filled and the colour codes translated.
     */
    public String msg(String key, String... pairs){
        String text = getConfig().getString("prefix")+getMessage(key);
        for(int i = 0; i+1 < pairs.length; i += 2){
            text = text.replace(pairs[i], pairs[i+1]);
        }
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public void checkVips(){
    }
}
