/*
 * Fills in missing settings in the plugin config and missing messages in a language file, counting
 * how many values it writes. Each check method needs state that only one constructor sets.
 * `CheckConfigFile` uses the plugin passed to the `CursedVIP` constructor. `CheckLanguageFile`
 * uses the configuration and English flag given to the two-argument constructor. Both methods
 * follow the same pattern: a contains check, then a setter that returns 1, summed into the count.
 */
package id.briretec.cursedvip;

import java.util.ArrayList;

import org.bukkit.configuration.file.FileConfiguration;

public class Updater {
	
	private FileConfiguration language;
	private boolean en;
	private String version;
	private CursedVIP plugin;
	/**
	 * Once set to true it stays true for this instance. From then on `fcontains` reports every key
	 * as absent, so each later check rewrites its default.
	 */
	private boolean changelock = false;
	
	/**
	 * Version string written into the language file and compared against the stored one.
	 */
	public String atual_version = "1.1.2";

	public Updater(CursedVIP main) {
		plugin = main;
	}

	public Updater(FileConfiguration language, boolean isEn) {
		this.language = language;
		en = isEn;
	}

	public Updater(String version) {
		this.version = version;
	}
	
	/**
	 * Rewrites the config header on every call, then adds a default only for each absent path.
	 * Existing values are never replaced. The return value counts the defaults added: a config
	 * with none of these paths gets all 18 (7 under `MySQL`, 11 general) and returns 18.
	 */
	public int CheckConfigFile() {
		int c = 0;
    	
    	// Header
		plugin.getConfig().options().header(
			"----------------------------------------------------------- #\n" +
			"                     ABOUT THIS PLUGIN                      #\n" +
			"----------------------------------------------------------- #\n" +
			"\n" +
			" CursedVIP by Example Author (exampleuser)\n" +
			" https://author.example/members/exampleuser/ \n" +
			"\n" +
			"----------------------------------------------------------- #\n" +
			"                                                            #\n" +
			"----------------------------------------------------------- #\n" );
		
		// MySQL
        if(!ccontains("MySQL.enable")) {
        	// Each absent path adds exactly 1, because `cfix` always returns 1.
        	c += cfix("MySQL.enable", false);
        }
		if(!ccontains("MySQL.host")) {
			c += cfix("MySQL.host", "127.0.0.1");
        }
        if(!ccontains("MySQL.port")) {
        	c += cfix("MySQL.port", 3306);
        }
        if(!ccontains("MySQL.ssl")) {
        	c += cfix("MySQL.ssl", "false");
        }
        if(!ccontains("MySQL.username")) {
        	c += cfix("MySQL.username", "mc");
        }
        if(!ccontains("MySQL.password")) {
        	c += cfix("MySQL.password", "123");
        }
        if(!ccontains("MySQL.database")) {
        	c += cfix("MySQL.database", "minecraft");
        }

        // Language and general settings
        if(!ccontains("language")) {
        	c += cfix("language", "en");
        }
        if(!ccontains("case_sensitive_for_flatfile")) {
        	c += cfix("case_sensitive_for_flatfile", false);
        }
        if(!ccontains("key_length")) {
        	c += cfix("key_length", 10);
        }
        if(!ccontains("set_vip_on_acquire")) {
        	c += cfix("set_vip_on_acquire", true);
        }
        if(!ccontains("one_change_per_day")) {
        	c += cfix("one_change_per_day", true);
        }
        if(!ccontains("broadcast_vip_give")) {
        	c += cfix("broadcast_vip_give", true);
        }
        if(!ccontains("remove_non_vip")) {
        	c += cfix("remove_non_vip", true);
        }
        if(!ccontains("check_time")) {
        	c += cfix("check_time", 10);
        }
        if(!ccontains("logging.usekey")) {
        	c += cfix("logging.usekey", true);
        }
        // The default group list is stored as a list value, not a string. It is only written when
        // `vip_groups` is absent entirely.
        if(!ccontains("vip_groups")) {
        	ArrayList<String> groups = new ArrayList<String>();
        	groups.add("vip1");
        	groups.add("vip2");
        	groups.add("vip3");
        	groups.add("vvip");
        	groups.add("vvip+");
        	c += cfix("vip_groups", groups);
        }
        if(!ccontains("default_group")) {
        	c += cfix("default_group", "member");
        }
		
		return c;
	}
	
	private boolean ccontains(String path) {
		return plugin.getConfig().contains(path);
	}
	
	/**
	 * Writes in memory only and always returns 1, so callers can sum the number of changes.
	 */
	private int cfix(String path, Object value) {
		plugin.getConfig().set(path, value);
		return 1;
	}
	
	/**
	 * Checks the version first because that step can set `changelock`, which changes every later
	 * `fcontains` result. The count includes the version write. For example, an English file with
	 * no `version` key gets the version plus all 35 messages, overwriting existing ones, and
	 * returns 36.
	 */
	public int CheckLanguageFile() {
		int c = 0;
		
		// Version
		if(!fcontains("version")) {
			// A missing version marks the file as outdated in full, so every message check below
			// treats its key as absent.
			c += fix("version", atual_version);
			changelock = true;
		} else {
			// A stored version that differs, ignoring case and surrounding spaces, only updates
			// the version value and adds 1. Messages that are already present are kept.
			String version = language.getString("version").trim();
			if(!version.equalsIgnoreCase(atual_version)) {
				c += fix("version", atual_version);
			}
		}
		
		// Default messages are only supplied for English; for any other language only the version
		// is maintained.
		if(en) {
			// General messages
			if(!fcontains("vip_expired"))
            	c += fix("vip_expired", "Your time with &6%group%&f expired");
            if(!fcontains("days_with_vip"))
            	c += fix("days_with_vip", "days with VIP");
            if(!fcontains("vip_time"))
            	c += fix("vip_time", "VIP Informations");
            if(!fcontains("days"))
				c += fix("days", "days");
            if(!fcontains("list_keys"))
				c += fix("list_keys", "List of keys");
            if(!fcontains("name"))
				c += fix("name", "name");
            if(!fcontains("removed_vip"))
				c += fix("removed_vip", "Admin &c%admin%&f removed your VIPs");
            if(!fcontains("console_removed_vip"))
				c += fix("console_removed_vip", "Removed VIPs from &c%name%&f");
            if(!fcontains("changed_days"))
				c += fix("changed_days", "Admin &c%admin%&f changed your &6%group%&f to &9%days%&f days");
            if(!fcontains("console_changed_days"))
				c += fix("console_changed_days", "Changed &6%group%&f of &c%name%&f to &9%days%&f days");
            if(!fcontains("group"))
				c += fix("group", "group");
            if(!fcontains("reload"))
				c += fix("reload", "Config reloaded");
            if(!fcontains("initial_date"))
				c += fix("initial_date", "Initial date");
            if(!fcontains("days_left"))
				c += fix("days_left", "Days left");
            if(!fcontains("added_vip"))
				c += fix("added_vip", "Added &9%days%&f days to all from group &6%group%&f");
            if(!fcontains("deleted_all_keys"))
				c += fix("deleted_all_keys", "All keys deleted");
				
				
			// Command messages
			if(!fcontains("vip_acquired"))
            	c += fix("vip_acquired", "Acquired &6%group%&f with &9%days%&f days successfully");
			if(!fcontains("vip_acquired_broadcast"))
            	c += fix("vip_acquired_broadcast", "&c%name%&f acquired his &6%group%&f for &9%days%&f days successfully");
			if(!fcontains("group_changed"))
            	c += fix("group_changed", "VIP group changed");
			if(!fcontains("key_deleted"))
            	c += fix("key_deleted", "Key &d%key%&f deleted");
			if(!fcontains("gived_vip"))
            	c += fix("gived_vip", "Added &9%days%&f days of &6%group%&f to &c%name%&f");
			// Errors / not found
			if(!fcontains("error_day0"))
            	c += fix("error_day0", "The days need to be more than 0");
			if(!fcontains("error_number"))
            	c += fix("error_number", "<days> need to be a number");
			if(!fcontains("no_keys_found"))
            	c += fix("no_keys_found", "No keys found");
			if(!fcontains("no_keys_found_create"))
            	c += fix("no_keys_found_create", "No keys found, create with /newkey");
			if(!fcontains("key_not_found"))
            	c += fix("key_not_found", "Key not found");
			if(!fcontains("player_not_vip"))
            	c += fix("player_not_vip", "You are not a VIP");
			if(!fcontains("player_not_found"))
            	c += fix("player_not_found", "Player not found");
			if(!fcontains("group_not_found"))
            	c += fix("group_not_found", "Group not found");
			if(!fcontains("not_vip"))
            	c += fix("not_vip", "is not a VIP");
			if(!fcontains("one_change_per_day"))
            	c += fix("one_change_per_day", "Only one change per day");
			if(!fcontains("no_permission"))
            	c += fix("no_permission", "You dont have permission");
			if(!fcontains("no_vip_type"))
            	c += fix("no_vip_type", "You dont have this type of VIP");
			if(!fcontains("code_being_process"))
            	c += fix("code_being_process", "This code is being processed");
			if(!fcontains("no_console_command"))
            	c += fix("no_console_command", "This code was not paid");
		}
		return c;
	}
	
	/**
	 * Returns false for every key while `changelock` is set, whether or not the file holds the
	 * key.
	 */
	private boolean fcontains(String key) {
		if(changelock) {
			return false;
		} else {
			return language.contains(key);
		}
	}
	
	/**
	 * Always returns 1 so each write adds one to the caller's count.
	 */
	private int fix(String key, Object value) {
		language.set(key, value);
		return 1;
	}

}
