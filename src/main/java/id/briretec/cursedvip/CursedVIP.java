/*
 * Keeps each player's VIP record (the active group, the date counting starts from, and the days
 * left per group) and the redeemable keys, either in data.yml or in two MySQL tables. The choice
 * is made once at enable through the flatfile flag. Every storage method branches on that flag,
 * and its MySQL branch opens a fresh connection for each call. onEnable loads the files, then
 * storage, then wires the command executor and the optional placeholder hook, and schedules
 * checkVips. checkVips reads each online player's record, subtracts the days that passed, switches
 * or ends groups through Vault, and writes the record back with setVip.
 */
package id.briretec.cursedvip;

import id.briretec.cursedvip.commands.Commands;
import id.briretec.cursedvip.updater.Updater;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main class: loads the files, connects to MySQL when enabled, and holds every storage operation with
 * a flat-file branch and a MySQL branch.
 */
public class CursedVIP extends JavaPlugin {

    /**
     * Starts true and is cleared only after connectMySQL has created its tables without error, so
     * a disabled or failed MySQL setup leaves every call on data.yml for the whole run.
     */
    public boolean flatfile = true;
    /**
     * Built by connectMySQL and reused by connect for every query; it stays null unless
     * MySQL.enable is true.
     */
    public String mysql_url;
    public String mysql_user;
    public String mysql_pass;
    public HashMap<UUID,Boolean> is_vip = new HashMap<>();
    public HashMap<UUID,String> active_vip = new HashMap<>();
    public HashMap<UUID,String> vip_days_left = new HashMap<>();
    /**
     * Vault permission service, or null when no provider is registered; setGroup and checkVips
     * then skip every group change.
     */
    public Permission perms;

    private FileConfiguration data;
    private File dataFile;
    private FileConfiguration language;
    /**
     * Day, month and four-digit year separated by slashes; checkVips parses start with it, so a
     * stored start must keep exactly this shape.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    @Override
    public void onEnable(){
        // The files load before the MySQL step because connectMySQL reads its host, credentials
        // and vip_groups from the config.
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
        // check_time is in minutes, and 1200 ticks make one minute at 20 ticks per second, so 5
        // gives a 6000-tick period; 0 or less schedules no check at all.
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
            // A failed save is only logged, so the in-memory configuration keeps the change and
            // the file can lag behind it until the next successful save.
            getLogger().severe("Could not save "+to.getName()+": "+e.getMessage());
        }
    }

    private void connectMySQL(){
        // The host, port, database and ssl values are joined into the JDBC connection string as
        // they stand.
        mysql_url = "jdbc:mysql://"+getConfig().getString("MySQL.host")+":"+getConfig().getString("MySQL.port")+"/"+getConfig().getString("MySQL.database")+"?useSSL="+getConfig().getString("MySQL.ssl");
        mysql_user = getConfig().getString("MySQL.username");
        mysql_pass = getConfig().getString("MySQL.password");
        // The connection is tried once at enable; on failure flatfile stays true and there is no
        // retry.
        try(Connection con = connect(); Statement st = con.createStatement()){
            // One row per player: using names the active group and start holds the date text,
            // while each VIP group gets its own INT column added below.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS `cursedvip_vips` (`uuid` VARCHAR(36) PRIMARY KEY, `using` VARCHAR(64), `start` VARCHAR(10))");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS `cursedvip_keys` (`key` VARCHAR(64) PRIMARY KEY, `group` VARCHAR(64) NOT NULL, `days` INT NOT NULL)");
            for(String group : getConfig().getStringList("vip_groups")){
                // Reads the column through JDBC metadata, so a group added to vip_groups later
                // gets its column on the next enable, at 0 days for existing rows.
                if(!con.getMetaData().getColumns(con.getCatalog(), null, "cursedvip_vips", group).next()){
                    st.executeUpdate("ALTER TABLE `cursedvip_vips` ADD `"+group+"` INT NOT NULL DEFAULT 0");
                }
            }
            // Set last, so an exception in any step above leaves storage on data.yml.
            flatfile = false;
        }
        catch(SQLException e){
            getLogger().severe("Could not connect to MySQL, data.yml is used: "+e.getMessage());
        }
    }

    /**
     * Opens a new connection per call; every caller here closes it through try-with-resources.
     */
    private Connection connect() throws SQLException {
        return DriverManager.getConnection(mysql_url, mysql_user, mysql_pass);
    }

    /**
     * Runs one SQL statement with its values as parameters.
     */
    private void update(String sql, Object... values){
        // Values bind in order starting at index 1, so they must follow the ? marks of sql one for
        // one.
        try(Connection con = connect(); PreparedStatement pst = con.prepareStatement(sql)){
            for(int i = 0; i < values.length; i++){
                pst.setObject(i+1, values[i]);
            }
            pst.executeUpdate();
        }
        catch(SQLException e){
            // Errors are printed and swallowed, so callers cannot tell that a write failed.
            e.printStackTrace();
        }
    }

    private void saveData(){
        save(data, dataFile);
    }

    public List<String> groups(){
        return getConfig().getStringList("vip_groups");
    }

    /**
     * Today in the same form that start is stored in and parsed with.
     */
    public static String today(){
        return LocalDate.now().format(DATE);
    }

    /**
     * The days left of a group in a VIP record; 0 when he does not hold it.
     */
    public static int days(LinkedHashMap<String,String> vip, String group){
        // A missing group counts as 0, which callers treat as not held; a stored value that is not
        // an integer makes parseInt throw NumberFormatException.
        return vip.containsKey(group) ? Integer.parseInt(vip.get(group)) : 0;
    }

    /**
     * A player's VIP record as data.yml holds it (using, start, and the days of each group held),
     * or null when he is no VIP.
     */
    public LinkedHashMap<String,String> getVip(UUID uuid){
        LinkedHashMap<String,String> vip = new LinkedHashMap<>();
        if(flatfile){
            // Every key under vips.<uuid> is copied as a string, so group days read from data.yml
            // become text such as "12".
            ConfigurationSection section = data.getConfigurationSection("vips."+uuid);
            if(section == null){
                return null;
            }
            for(String key : section.getKeys(false)){
                vip.put(key, section.getString(key));
            }
            return vip;
        }
        // On an SQL error this branch returns the map built so far, possibly empty, rather than
        // null.
        try(Connection con = connect(); PreparedStatement pst = con.prepareStatement("SELECT * FROM `cursedvip_vips` WHERE `uuid`=?")){
            pst.setString(1, uuid.toString());
            ResultSet rs = pst.executeQuery();
            if(!rs.next()){
                return null;
            }
            vip.put("using", rs.getString("using"));
            vip.put("start", rs.getString("start"));
            for(String group : groups()){
                // Only groups above 0 days are copied, so the map has the same shape as in the
                // flat-file branch; every group in vip_groups must exist as a column, or getInt
                // throws.
                if(rs.getInt(group) > 0){
                    vip.put(group, rs.getString(group));
                }
            }
        }
        catch(SQLException e){
            e.printStackTrace();
        }
        return vip;
    }

    /**
     * Writes a player's whole VIP record; a group at 0 days or less is left out.
     */
    public void setVip(UUID uuid, LinkedHashMap<String,String> vip){
        if(flatfile){
            // Clearing the section first drops any group that is no longer in the map, such as one
            // removed by checkVips.
            data.set("vips."+uuid, null);
            for(String key : vip.keySet()){
                // Keys that are not VIP groups, using and start, are copied as text; groups are
                // written as numbers and only when they are above 0.
                if(!groups().contains(key)){
                    data.set("vips."+uuid+"."+key, vip.get(key));
                }
                else if(days(vip, key) > 0){
                    data.set("vips."+uuid+"."+key, days(vip, key));
                }
            }
            saveData();
            return;
        }
        // One column and one ? mark per VIP group: groups vip1 and vip2 give (uuid, using, start,
        // vip1, vip2) with five marks, so every group column is written, with absent groups set to
        // 0.
        String columns = "`uuid`, `using`, `start`";
        String marks = "?, ?, ?";
        ArrayList<Object> values = new ArrayList<>();
        values.add(uuid.toString());
        values.add(vip.get("using"));
        values.add(vip.get("start"));
        for(String group : groups()){
            columns += ", `"+group+"`";
            marks += ", ?";
            // Negative days are stored as 0.
            values.add(Math.max(days(vip, group), 0));
        }
        // REPLACE deletes any row with the same uuid primary key and inserts the new one, so the
        // whole row is rewritten.
        update("REPLACE INTO `cursedvip_vips` ("+columns+") VALUES ("+marks+")", values.toArray());
    }

    public void removeVip(UUID uuid){
        if(flatfile){
            data.set("vips."+uuid, null);
            saveData();
            return;
        }
        update("DELETE FROM `cursedvip_vips` WHERE `uuid`=?", uuid.toString());
    }

    /**
     * Adds days to that group of every stored VIP who holds it.
     */
    public void addDays(String group, int days){
        if(flatfile){
            ConfigurationSection vips = data.getConfigurationSection("vips");
            if(vips != null){
                for(String uuid : vips.getKeys(false)){
                    // getInt returns 0 for a missing group, so only holders with days above 0 are
                    // extended; 5 days plus 2 gives 7.
                    if(vips.getInt(uuid+"."+group) > 0){
                        vips.set(uuid+"."+group, vips.getInt(uuid+"."+group)+days);
                    }
                }
                saveData();
            }
            return;
        }
        // The group name goes into the SQL as a column name and is not bound; Commands passes only
        // names it has checked against vip_groups.
        update("UPDATE `cursedvip_vips` SET `"+group+"` = `"+group+"` + ? WHERE `"+group+"` > 0", days);
    }

    /**
     * Every key with its group and days.
     */
    public LinkedHashMap<String,String[]> getKeys(){
        LinkedHashMap<String,String[]> keys = new LinkedHashMap<>();
        if(flatfile){
            ConfigurationSection section = data.getConfigurationSection("keys");
            if(section != null){
                for(String key : section.getKeys(false)){
                    // Days are read as text, so both branches return the same pair: group first,
                    // then days.
                    keys.put(key, new String[]{section.getString(key+".group"), section.getString(key+".days")});
                }
            }
            return keys;
        }
        try(Connection con = connect(); PreparedStatement pst = con.prepareStatement("SELECT * FROM `cursedvip_keys`")){
            ResultSet rs = pst.executeQuery();
            while(rs.next()){
                keys.put(rs.getString("key"), new String[]{rs.getString("group"), rs.getString("days")});
            }
        }
        catch(SQLException e){
            e.printStackTrace();
        }
        return keys;
    }

    public void addKey(String key, String group, int days){
        if(flatfile){
            data.set("keys."+key+".group", group);
            data.set("keys."+key+".days", days);
            saveData();
            return;
        }
        // In MySQL the key is the primary key of the row, while on the flat file a key of the same
        // name is overwritten.
        update("INSERT INTO `cursedvip_keys` (`key`, `group`, `days`) VALUES (?, ?, ?)", key, group, days);
    }

    /**
     * Deletes that key, or every key when key is null.
     */
    public void deleteKey(String key){
        if(flatfile){
            // Setting a path to null removes it from the YAML: either one key or the whole keys
            // section.
            data.set(key == null ? "keys" : "keys."+key, null);
            saveData();
        }
        else if(key == null){
            update("DELETE FROM `cursedvip_keys`");
        }
        else{
            update("DELETE FROM `cursedvip_keys` WHERE `key`=?", key);
        }
    }

    /**
     * Puts the player in that group and out of the other VIP groups through Vault; skipped
     * without Vault.
     */
    public void setGroup(Player p, String group){
        if(perms == null){
            return;
        }
        // Removes every other VIP group first, so the player ends in at most one of vip_groups;
        // groups outside that list are untouched.
        for(String g : groups()){
            if(!g.equals(group) && perms.playerInGroup(p, g)){
                perms.playerRemoveGroup(p, g);
            }
        }
        if(!perms.playerInGroup(p, group)){
            perms.playerAddGroup(p, group);
        }
    }

    /**
     * Removes the player's VIP record and puts him in default_group.
     */
    public void endVip(Player p){
        // The record is deleted before the group change; without Vault only the record goes.
        removeVip(p.getUniqueId());
        setGroup(p, getConfig().getString("default_group"));
    }

    public FileConfiguration getData(){
        return data;
    }

    public String getMessage(String key){
        // Returns null when the language file lacks the key.
        return language.getString(key);
    }

    /**
     * The prefix and the language message, with each placeholder of the pairs (such as "%group%",
     * group) filled and the colour codes translated.
     */
    public String msg(String key, String... pairs){
        // The prefix is joined first, so placeholders inside it are replaced too.
        String text = getConfig().getString("prefix")+getMessage(key);
        // Reads pairs as placeholder then value, and the i+1 bound ignores an odd trailing entry;
        // ("%group%", "vip1") turns "Your time with %group% expired" into "Your time with vip1
        // expired".
        for(int i = 0; i+1 < pairs.length; i += 2){
            text = text.replace(pairs[i], pairs[i+1]);
        }
        // Codes are translated after the values are filled in, so values can carry & colour codes
        // too.
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * The check task: for each online VIP, the whole days since start come off the active group and
     * start becomes today. A group at 0 ends, the next group he holds becomes active, and with none
     * left his VIP ends. With remove_non_vip, an online non-VIP in a VIP group is put back to
     * default_group.
     */
    public void checkVips(){
        for(Player p : getServer().getOnlinePlayers()){
            LinkedHashMap<String,String> vip = getVip(p.getUniqueId());
            if(vip == null){
                boolean inVipGroup = false;
                for(String group : groups()){
                    // Without Vault every check is false, so no non-VIP is ever moved.
                    inVipGroup |= perms != null && perms.playerInGroup(p, group);
                }
                if(inVipGroup && getConfig().getBoolean("remove_non_vip")){
                    setGroup(p, getConfig().getString("default_group"));
                }
                continue;
            }
            // Counts whole days between the stored start and today; a start that does not match
            // DATE makes parse throw.
            long passed = ChronoUnit.DAYS.between(LocalDate.parse(vip.get("start"), DATE), LocalDate.now());
            // Under one full day nothing changes and start stays put; a start three days back with
            // 10 days gives passed 3, which leaves 7 days.
            if(passed < 1){
                continue;
            }
            String using = vip.get("using");
            // Resetting start to today makes the next run count only the days since this one, so
            // no day is charged twice.
            vip.put("start", today());
            // Can go below zero after a long absence, such as 2 days left and 3 passed giving -1;
            // the extra day is not carried to the next group.
            vip.put(using, String.valueOf(days(vip, using)-passed));
            if(days(vip, using) <= 0){
                vip.remove(using);
                p.sendMessage(msg("vip_expired", "%group%", using));
                // Takes the first group in vip_groups order that still has days, not the one
                // granted first.
                for(String group : groups()){
                    if(days(vip, group) > 0){
                        vip.put("using", group);
                        break;
                    }
                }
                // using is still unchanged only when no group with days was found, because the
                // expired group was already removed from the map.
                if(using.equals(vip.get("using"))){
                    endVip(p);
                    continue;
                }
                // Only the active group is charged, so the days of the group taking over are
                // untouched.
                setGroup(p, vip.get("using"));
            }
            // Also saves when nothing expired, which stores the new start and the reduced days.
            setVip(p.getUniqueId(), vip);
        }
    }
}
