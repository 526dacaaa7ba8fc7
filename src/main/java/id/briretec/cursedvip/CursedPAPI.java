/*
 * Serves the `cursedvip` PlaceholderAPI placeholders `is_vip`, `active_vip`, `days_left` and
 * `initial_date` for a player. Each request goes through `onPlaceholderRequest`, which first calls
 * `isVip` and then, for VIPs, one of the getter helpers. Every helper reads from one of two
 * stores, picked by `plugin.flatfile`. The flatfile store is the plugin data section
 * `vips.<uuid>`. The other is the MySQL table `cursedvip_vips`, reached with the plugin's URL and
 * credentials. Each MySQL lookup opens and closes its own connection.
 */
package id.briretec.cursedvip;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import me.clip.placeholderapi.external.EZPlaceholderHook;

import org.bukkit.entity.Player;

public class CursedPAPI extends EZPlaceholderHook {

    private final CursedVIP plugin;

    public CursedPAPI(CursedVIP plugin) {
    	 // The identifier passed to the superclass becomes the placeholder prefix, so this hook
    	 // answers `%cursedvip_<identifier>%`.
    	 super(plugin, "cursedvip");
         this.plugin =  plugin;
    }

    @Override
    public String onPlaceholderRequest(Player player, String identifier) {
            // %cursedvip_<identifier>%
            if(identifier.equals("is_vip")) {
                // If the lookup throws, the trace is printed and nothing is returned here, so
                // control falls through the remaining checks to the final `return null`.
                try {
                    if(!isVip(player))
                        return "No";
                    else
                        return "Yes";
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // Non-VIPs get "Not VIP" without `getVip` being called. For VIPs the stored group name
            // is upper-cased, e.g. "vvip+" becomes "VVIP+".
            if(identifier.equals("active_vip")) {
            	String active_vip = null;
            	try {
            		if (isVip(player))
            			active_vip = getVip(player).toUpperCase();
            		else
            			active_vip = "Not VIP";
				} catch (SQLException e) {
					e.printStackTrace();
				}
            	return active_vip;
            }
            // `getDaysLeft` is only reached for VIPs, and non-VIPs get "0". Upper-casing leaves a
            // numeric value unchanged.
            if(identifier.equals("days_left")) {
            	String days_left = null;
            	try {
					if(isVip(player))
						days_left = getDaysLeft(player).toUpperCase();
					else
						days_left = "0";
				} catch (SQLException e) {
					e.printStackTrace();
				}
            	return days_left;
            }
            if(identifier.equals("initial_date")) {
            	String initial_date = null;
            	try {
					if(isVip(player))
						initial_date = getInitialDate(player).toUpperCase();
					else
						initial_date = "none";
				} catch (SQLException e) {
					e.printStackTrace();
				}
            	return initial_date;
            }
            return null;
    }

    /**
     * Presence alone decides VIP status. In flatfile mode any entry under `vips.<uuid>` counts,
     * and in MySQL mode any row with that uuid counts, whatever its columns hold.
     */
    private boolean isVip(Player p) throws SQLException {
            String UUIDp = p.getUniqueId().toString();
            if(plugin.flatfile) {
                    if(plugin.getData().contains("vips." + UUIDp))
                            return true;
                    else
                            return false;
            } else {
                try (Connection con = DriverManager.getConnection(plugin.mysql_url, plugin.mysql_user, plugin.mysql_pass);
                PreparedStatement pst = con.prepareStatement("SELECT * FROM `cursedvip_vips` WHERE `uuid`='" + UUIDp + "';");
                ResultSet rs = pst.executeQuery()) {
                    if(rs.next())
                            return true;
                    else
                            return false;
                }
            }
    }
        
    /**
     * Returns the group stored as `using`, or null when the player has no entry or row.
     */
    private String getVip(Player p) throws SQLException {
    	String UUIDp = p.getUniqueId().toString();
        String Using = null;
        if(plugin.flatfile) {
            Using = plugin.getData().getString("vips." + UUIDp + ".using");
        } else {
        	try (Connection con = DriverManager.getConnection(plugin.mysql_url, plugin.mysql_user, plugin.mysql_pass);
				PreparedStatement pst = con.prepareStatement("SELECT * FROM `cursedvip_vips` WHERE `uuid`='" + UUIDp + "';");
	            ResultSet rs = pst.executeQuery()) {
	            if(rs.next())
	            	Using = rs.getString("using");
	                    
			}
                    
        }
        return Using;
    }
    
    /**
     * The days count is stored under a key named after the active group. For example, with `using`
     * = "vip2" it reads `vips.<uuid>.vip2` in flatfile mode, or column `vip2` of the row in MySQL
     * mode.
     */
    private String getDaysLeft(Player p) throws SQLException {
    	String UUIDp = p.getUniqueId().toString();
    	String days_left = null;
        if(plugin.flatfile) {
        	// Calls `getVip` for the group name, which is trimmed so surrounding spaces in the
        	// stored value do not change the path.
        	days_left = plugin.getData().getString("vips." + UUIDp + "." + getVip(p).trim());
        } else {
        	try (Connection con = DriverManager.getConnection(plugin.mysql_url, plugin.mysql_user, plugin.mysql_pass);
				PreparedStatement pst = con.prepareStatement("SELECT * FROM `cursedvip_vips` WHERE `uuid`='" + UUIDp + "';");
	            ResultSet rs = pst.executeQuery()) {
	            if(rs.next())
	            	days_left = rs.getString(rs.getString("using").trim());
	                    
			}
                    
        }
        return days_left;
    }
    
    /**
     * Reads the `start` value from the same flatfile entry or row. It is null when the player has
     * none.
     */
    private String getInitialDate(Player p) throws SQLException {
    	String UUIDp = p.getUniqueId().toString();
    	String initial_date = null;
        if(plugin.flatfile) {
        	initial_date = plugin.getData().getString("vips." + UUIDp + ".start");
        } else {
        	try (Connection con = DriverManager.getConnection(plugin.mysql_url, plugin.mysql_user, plugin.mysql_pass);
				PreparedStatement pst = con.prepareStatement("SELECT * FROM `cursedvip_vips` WHERE `uuid`='" + UUIDp + "';");
	            ResultSet rs = pst.executeQuery()) {
	            if(rs.next())
	            	initial_date = rs.getString("start");
	                    
			}
                    
        }
        return initial_date;
    }
}
