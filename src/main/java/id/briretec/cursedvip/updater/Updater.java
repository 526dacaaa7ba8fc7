/*
 * Adds built-in defaults for entries missing from the plugin's config and from a language file,
 * and counts how many it added. The two constructors serve separate jobs. The plugin constructor
 * feeds checkConfigFile, which reads and writes plugin.getConfig(). The language constructor feeds
 * checkLanguageFile, which edits the FileConfiguration it was given. Each instance holds only the
 * state for one of the two jobs. Every default is written only when its key is absent, so existing
 * values are kept. Both checks return their count so the caller can tell whether anything changed.
 * Nothing here writes to disk: all changes stay in the in-memory configuration objects.
 */
package id.briretec.cursedvip.updater;

import id.briretec.cursedvip.CursedVIP;

import java.util.ArrayList;

import org.bukkit.configuration.file.FileConfiguration;

public class Updater {

    /**
     * Set only by the plugin constructor, so it stays null on instances built for a language file,
     * and checkConfigFile needs it.
     */
    private CursedVIP plugin;
    /**
     * Set only by the language constructor. It stays null on instances built for the config check.
     */
    private FileConfiguration language;
    /**
     * When false, checkLanguageFile adds nothing and returns 0, so files for other languages are
     * left as they are.
     */
    private boolean en;

    public Updater(CursedVIP main){
        this.plugin = main;
    }

    public Updater(FileConfiguration language, boolean isEn){
        this.language = language;
        en = isEn;
    }

    /**
     * Returns the number of keys added. For example, a config missing only prefix and language
     * gives 2, and a complete config gives 0. Each key is checked on its own, so a partly filled
     * section such as MySQL gets only the children it lacks.
     */
    public int checkConfigFile(){
        int c = 0;

        // The header is replaced on every call, whether or not a key was missing, and it never
        // adds to the returned count.
        plugin.getConfig().options().header("----------------------------------------------------------- #\n"+
                "                     ABOUT THIS PLUGIN                      #\n"+
                "----------------------------------------------------------- #\n\n"+
                " CursedVIP by Kestrel (player042)\n"+
                " https://kestrel.example/ \n\n"+
                "----------------------------------------------------------- #\n"+
                "                                                            #\n"+
                "----------------------------------------------------------- #\n");

        if(!cContains("prefix")){
           c += cfix("prefix","&f[&6CursedVIP&f] ");
        }

        if(!cContains("MySQL.enable")){
            c += cfix("MySQL.enable",false);
        }
        if(!cContains("MySQL.host")){
           c += cfix("MySQL.host","127.0.0.1");
        }
        if(!cContains("MySQL.port")){
            c += cfix("MySQL.port",3306);
        }
        if(!cContains("MySQL.ssl")){
            c += cfix("MySQL.ssl",false);
        }
        if(!cContains("MySQL.username")){
            c += cfix("MySQL.username","mc");
        }
        if(!cContains("MySQL.password")){
            c += cfix("MySQL.password","123");
        }
        if(!cContains("MySQL.database")){
            c += cfix("MySQL.database","minecraft");
        }

        if(!cContains("language")){
            c += cfix("language","en");
        }

        // key_length, check_time and changevip_cooldown are stored as whole numbers, and the
        // boolean switches as true or false, matching the types these defaults are written with.
        if(!cContains("key_length")){
            c += cfix("key_length",10);
        }
        if(!cContains("set_vip_on_acquire")){
            c += cfix("set_vip_on_acquire",true);
        }
        if(!cContains("broadcast_vip_give")){
            c += cfix("broadcast_vip_give",true);
        }
        if(!cContains("remove_non_vip")){
            c += cfix("remove_non_vip",true);
        }
        if(!cContains("check_time")){
            c += cfix("check_time",10);
        }
        if(!cContains("limit_changevip")){
            c += cfix("limit_changevip",true);
        }
        if(!cContains("changevip_cooldown")){
            c += cfix("changevip_cooldown",1440);
        }
        if(!cContains("logging.usekey")){
            c += cfix("logging.usekey",true);
        }

        // vip_groups is written as a whole list, and only when the key is absent. An existing
        // list, even an empty one, is kept as it is and adds 0 to the count.
        if(!cContains("vip_groups")){
            ArrayList<String> groups = new ArrayList<>();
            groups.add("vip1");
            groups.add("vip2");
            groups.add("vip3");
            groups.add("vvip");
            groups.add("vvip+");
            c += cfix("vip_groups",groups);
        }

        if(!cContains("default_group")){
            c += cfix("default_group","member");
        }

        return c;
    }
    /**
     * Uses contains(path), so a key present with any value, even one of a different type, counts
     * as present and is not replaced.
     */
    private boolean cContains(String path){
        return plugin.getConfig().contains(path);
    }
    /**
     * Returns 1 for each write so the caller's running total grows by one per added key. set
     * replaces whatever sits at the path, which is why every call is guarded by cContains.
     */
    private int cfix(String path, Object value){
        plugin.getConfig().set(path,value);
        return 1;
    }

    /*Files Updater*/

    public int checkLanguageFile(){
        // Counts the entries added to the language file. With en false the whole block is skipped
        // and 0 comes back. Tokens such as %group%, %days%, %name%, %admin%, %key% and %cooldown%,
        // and the & colour codes, are stored in the text literally.
        int c = 0;

        if(en){
            if(!fContains("vip_expired")){
                c += fix("vip_expired","Your time with &6%group%&f expired");
            }
            if(!fContains("days_with_vip")){
                c += fix("days_with_vip","days with VIP");
            }
            if(!fContains("vip_time")){
                c += fix("vip_time","VIP Informations");
            }
            if(!fContains("days")){
                c += fix("days","days");
            }

            if(!fContains("list_keys")){
                c += fix("list_keys","List of keys");
            }
            if(!fContains("name")){
                c += fix("name","name");
            }

            if(!fContains("removed_vip")){
                c += fix("removed_vip","Admin &c%admin%&f removed your VIPs");
            }
            if(!fContains("console_removed_vip")){
                c += fix("console_removed_vip","Removed VIPs from &c%name%&f");
            }

            if(!fContains("changed_days")){
                c += fix("changed_days","Admin &c%admin%&f changed your &6%group%&f to &9%days%&f days");
            }
            if(!fContains("console_changed_days")){
                c += fix("console_changed_days","Changed &6%group%&f of &c%name%&f to &9%days%&f days");
            }

            if(!fContains("group")){
                c += fix("group","group");
            }

            if(!fContains("reload")){
                c += fix("reload","Config reloaded");
            }

            if(!fContains("days_left")){
                c += fix("days_left","Days left");
            }

            if(!fContains("added_vip")){
                c += fix("added_vip","Added &9%days%&f days to all from group &6%group%&f");
            }

            if(!fContains("deleted_all_keys")){
                c += fix("deleted_all_keys","All keys deleted");
            }
            if(!fContains("vip_acquired")){
                c += fix("vip_acquired","Acquired &6%group%&f with &9%days%&f days successfully");
            }
            if(!fContains("vip_acquired_broadcast")){
                c += fix("vip_acquired_broadcast","&c%name%&f acquired his &6%group%&f for &9%days%&f days successfully");
            }
            if(!fContains("group_changed")){
                c += fix("group_changed","VIP group changed");
            }
            if(!fContains("key_deleted")){
                c += fix("key_deleted","Key &d%key%&f deleted");
            }
            if(!fContains("gived_vip")){
                c += fix("gived_vip","Added &9%days%&f days of &6%group%&f to &c%name%&f");
            }
            if(!fContains("error_day0")){
                c += fix("error_day0","The days need to be more than 0");
            }
            if(!fContains("error_number")){
                c += fix("error_number","<days> need to be a number");
            }

            if(!fContains("no_keys_found")){
                c += fix("no_keys_found","No keys found");
            }
            if(!fContains("no_keys_found_create")){
                c += fix("no_keys_found_create","No keys found, create with /newkey");
            }
            if(!fContains("key_not_found")){
                c += fix("key_not_found","Key not found");
            }

            if(!fContains("player_not_vip")){
                c += fix("player_not_vip","You are not a VIP");
            }

            if(!fContains("player_not_found")){
                c += fix("player_not_found","Player not found");
            }

            if(!fContains("group_not_found")){
                c += fix("group_not_found","Group not found");
            }

            if(!fContains("not_vip")){
                c += fix("not_vip","is not a VIP");
            }

            if(!fContains("changevip_cooldown")){
                c += fix("changevip_cooldown","You need to wait %cooldown% to change your VIP");
            }

            if(!fContains("no_permission")){
                c += fix("no_permission","You dont have permission");
            }
            if(!fContains("no_vip_type")){
                c += fix("no_vip_type","You dont have this type of VIP");
            }
            if(!fContains("code_being_process")){
                c += fix("code_being_process","This code is being processed");
            }
            if(!fContains("no_console_command")){
                c += fix("no_console_command","You cannot use this command from console");
            }
            if(!fContains("error_group_same")){
                c += fix("error_group_same","You cannot change your VIP to your current VIP group");
            }

            if(!fContains("hours")){
                c += fix("hours","hour(s)");
            }
            if(!fContains("mintues")){
                c += fix("mintues","minute(s)");
            }
            if(!fContains("and")){
                c += fix("and","and");
            }

            if(!fContains("cooldown_reset")){
                c += fix("cooldown_reset","Removed ChangeVIP cooldown from &c%name%&f");
            }
            if(!fContains("cooldown_not_found")){
                c += fix("cooldown_not_found","&c%name%&f is not in ChangeVIP cooldown");
            }

        }

        // For example, an English file missing only reload and key_deleted returns 2.
        return c;
    }
    /**
     * language must have been set by the language constructor before this is called.
     */
    private boolean fContains(String key){
        return language.contains(key);
    }
    /**
     * Mirrors cfix for the language file. It returns 1 per write, and every call is guarded by
     * fContains.
     */
    private int fix(String key, Object value){
        language.set(key,value);
        return 1;
    }

}
