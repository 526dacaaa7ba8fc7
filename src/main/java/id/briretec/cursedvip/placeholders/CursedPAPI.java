/*
 * Supplies PlaceholderAPI values under the CursedVIP identifier. onPlaceholderRequest turns
 * is_vip, active_vip and days_left into text and asks three private helpers for each player's VIP
 * state. Every helper reads from the same source: the plugin's data file when plugin.flatfile is
 * true, or else the plugin's in-memory maps keyed by UUID. Because the helpers share that switch,
 * both storage modes need to hold the same facts: membership, active group and days left.
 */
package id.briretec.cursedvip.placeholders;

import id.briretec.cursedvip.CursedVIP;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

public class CursedPAPI extends PlaceholderExpansion {

    private final CursedVIP plugin;

    public CursedPAPI(CursedVIP plugin){
        this.plugin = plugin;
    }

    @Override
    public boolean canRegister(){
        return true;
    }

    @Override
    public String getAuthor(){
        return "Kestrel(player042)";
    }

    @Override
    public String getIdentifier(){
        return "CursedVIP";
    }

    @Override
    public String getVersion(){
        return plugin.getDescription().getVersion();
    }

    /**
     * Each identifier is compared exactly and case-sensitively, and any other identifier yields
     * null. Non-VIP players get fixed text ("No", "Not VIP", "0") and no lookup, so only VIPs
     * reach getVip and getDaysLeft.
     */
    @Override
    public String onPlaceholderRequest(Player p, String identifier){
        if(identifier.equals("is_vip")){
            if(isVip(p)){
                return "Yes";
            }
            return "No";
        }
        if(identifier.equals("active_vip")){
            String active_vip;
            if(isVip(p)){
                // The group name is upper-cased for display, so a stored active group vip2 shows
                // as VIP2.
                active_vip = getVip(p).toUpperCase();
            }
            else{
                active_vip = "Not VIP";
            }
            return active_vip;
        }
        if(identifier.equals("days_left")){
            String days_left;
            if(isVip(p)){
                days_left = getDaysLeft(p).toUpperCase();
            }
            else{
                days_left = "0";
            }
            return days_left;
        }
        return null;
    }

    /**
     * In file mode a player counts as VIP when anything exists at vips.<uuid>. In map mode the
     * answer comes from plugin.is_vip, keyed by the UUID object rather than its string form.
     */
    private boolean isVip(Player p){
        String UUIDp = p.getUniqueId().toString();
        if(plugin.flatfile){
            return plugin.getData().contains("vips."+UUIDp);
        }
        else{
            return plugin.is_vip.get(p.getUniqueId());
        }
    }

    private String getVip(Player p){
        String UUIDp = p.getUniqueId().toString();
        String Using = null;
        if(plugin.flatfile){
            Using = plugin.getData().getString("vips."+UUIDp+".using");
        }
        else{
            Using = plugin.active_vip.get(p.getUniqueId());
        }
        return Using;
    }

    /**
     * In file mode the days sit under a key named after the active group. With active group vip2
     * the path is vips.<uuid>.vip2, and the group name is trimmed before the path is built.
     */
    private String getDaysLeft(Player p){
        String UUIDp = p.getUniqueId().toString();
        String days_left = null;
        if(plugin.flatfile){
            days_left = plugin.getData().getString("vips."+UUIDp+"."+getVip(p).trim());
        }
        else{
            days_left = plugin.vip_days_left.get(p.getUniqueId());
        }
        return days_left;
    }

}
