/*
 * Exercises the plugin end to end through a Server object that runs text commands on a temporary
 * data folder and returns what each recipient was sent, one line per message tagged with the
 * recipient. Most tests run twice, once on data.yml and once on MySQL. For the MySQL run, start
 * drops both tables and writes a config that enables MySQL before the server is built. back
 * simulates elapsed time by moving every record's start into the past, and the tasks command then
 * runs the scheduled check.
 */
package id.briretec.cursedvip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Drives the plugin through the stand-in server, on the flat file and on MariaDB
 * (database minecraft, user mc / 123 on localhost).
 */
class CursedVIPTest {

    @TempDir
    Path dir;
    /**
     * Which storage the current test uses; back reads it to choose between SQL and data.yml.
     */
    boolean mysql;

    Server start(boolean mysql) throws Exception {
        this.mysql = mysql;
        if(mysql){
            // Dropping both tables gives each MySQL run empty tables, which connectMySQL recreates
            // on enable.
            sql("DROP TABLE IF EXISTS `cursedvip_vips`, `cursedvip_keys`");
            // Written before the server starts so the first config load sees MySQL.enable true;
            // the assertions show the remaining keys still take their default values.
            Files.write(dir.resolve("config.yml"), "MySQL:\n  enable: true\n".getBytes());
        }
        return server();
    }

    /**
     * Starts the server on the data folder, with Alice online.
     */
    Server server() throws Exception {
        Server s = new Server(dir.toFile());
        s.run("groups Alice");
        return s;
    }

    static Connection db() throws Exception {
        // Connects straight to the test database, bypassing the plugin, to prepare or inspect
        // tables.
        return DriverManager.getConnection("jdbc:mysql://localhost:3306/minecraft?useSSL=false", "mc", "123");
    }

    static void sql(String statement) throws Exception {
        try(Connection con = db();
            Statement st = con.createStatement()){
            st.executeUpdate(statement);
        }
    }

    /**
     * Threads_connected is the server's count of open connections; placeholders compares it before
     * and after a lookup.
     */
    static int connections() throws Exception {
        try(Connection con = db();
            ResultSet rs = con.createStatement().executeQuery("SHOW STATUS LIKE 'Threads_connected'")){
            rs.next();
            return rs.getInt(2);
        }
    }

    static String uuid(String name){
        return UUID.nameUUIDFromBytes(("OfflinePlayer:"+name).getBytes()).toString();
    }

    /**
     * Sets the start of every VIP record that many days back; on the flat file through data.yml and
     * a restart.
     */
    Server back(Server s, int days) throws Exception {
        // 3 gives the date three days before today, in the dd/MM/yyyy form the plugin stores.
        String then = LocalDate.now().minusDays(days).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        if(mysql){
            // Moves every row at once; the check task computes the elapsed days from this start.
            sql("UPDATE `cursedvip_vips` SET `start`='"+then+"'");
            return s;
        }
        // Rewrites every start line of data.yml; the running server keeps its loaded copy, so a
        // new server is built to read the file again.
        Files.write(dir.resolve("data.yml"), file("data.yml").replaceAll("start: .*", "start: "+then).getBytes());
        return server();
    }

    String file(String name) throws Exception {
        return new String(Files.readAllBytes(dir.resolve(name)));
    }

    @Test
    void firstStartWritesDefaultsAndReloadReadsThem() throws Exception {
        Server s = start(false);
        // The defaults written on first start include the prefix and the vvip+ group.
        assertTrue(file("config.yml").contains("prefix: '&f[&6CursedVIP&f] '"));
        assertTrue(file("config.yml").contains("- vvip+"));
        assertTrue(file("language_en.yml").contains("no_permission: You dont have permission"));
        // Edits the prefix on disk, so the reply proves that reload read the file again.
        Files.write(dir.resolve("config.yml"), file("config.yml").replace("[&6CursedVIP&f]", "[VIP]").getBytes());
        assertEquals("[CONSOLE] [VIP] Config reloaded\n", s.run("console cursedvip reload"));
    }

    @Test
    void helpUsageAndPermissions() throws Exception {
        Server s = start(false);
        // cursedvip.user admits the player commands and help only.
        s.run("perm Alice cursedvip.user");
        String player = s.run("Alice cursedvip help");
        for(String line : new String[]{"/usekey", "/viptime", "/changevip", "/cursedvip help"}){
            assertTrue(player.contains(line), line);
        }
        // A plain user's help hides the admin lines, while the console sees the admin lines but
        // not the player commands.
        assertFalse(player.contains("/cursedvip newkey"));
        assertFalse(player.contains("/cursedvip reload"));
        String console = s.run("console cursedvip");
        assertTrue(console.contains("/cursedvip newkey") && console.contains("/cursedvip reload"));
        assertFalse(console.contains("/usekey"));
        // Too few arguments to give print its usage instead of acting.
        assertEquals("[CONSOLE] [CursedVIP] Usage : /cursedvip give <name> <group> <days>\n", s.run("console cursedvip give Alice"));
        // A second player with no node is refused before reload runs.
        assertEquals("[Bob] [CursedVIP] You dont have permission\n", s.run("Bob cursedvip reload"));
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void placeholders(boolean mysql) throws Exception {
        Server s = start(mysql);
        String all = "%cursedvip_is_vip% %cursedvip_active_vip% %cursedvip_days_left% %cursedvip_initial_date%";
        // Before any grant the four placeholders give No, Not VIP, 0 and none.
        assertEquals("[Alice] No Not VIP 0 none\n", s.run("papi Alice "+all));
        s.run("console cursedvip give Alice vip2 12");
        // The active group shows in upper case, the days as given and the start as today.
        assertEquals("[Alice] Yes VIP2 12 "+CursedVIP.today()+"\n", s.run("papi Alice "+all));
        if(mysql){
            // Repeated placeholder lookups must leave the number of database connections
            // unchanged.
            int before = connections();
            s.run("papi Alice "+all);
            assertEquals(before, connections());
        }
    }

    static String newkey(Server s, String group, int days){
        // The key is the third space-separated word of the reply: in "[CONSOLE] [CursedVIP] KEY -
        // vip1 - 30 days", index 2 is KEY.
        return s.run("console cursedvip newkey "+group+" "+days).split(" ")[2];
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void newkeyKeysAndUsekey(boolean mysql) throws Exception {
        Server s = start(mysql);
        String key = newkey(s, "vip1", 30);
        // The default key_length yields ten characters drawn from A-Z and 0-9.
        assertTrue(key.matches("[A-Z0-9]{10}"), key);
        assertEquals("[CONSOLE] [CursedVIP] List of keys\n[CONSOLE] [CursedVIP] "+key+" - vip1 - 30 days\n", s.run("console cursedvip keys"));
        s.run("perm Alice cursedvip.user");
        // usekey sends the acquisition message to the player, then the broadcast to every online
        // player and to the console.
        assertEquals("[Alice] [CursedVIP] Acquired vip1 with 30 days successfully\n"
                +"[Alice] [CursedVIP] Alice acquired his vip1 for 30 days successfully\n"
                +"[CONSOLE] [CursedVIP] Alice acquired his vip1 for 30 days successfully\n", s.run("Alice usekey "+key));
        assertEquals("[Alice] VIP1 30\n", s.run("papi Alice %cursedvip_active_vip% %cursedvip_days_left%"));
        assertEquals("[Alice] vip1\n", s.run("groups Alice"));
        // The redeemed key is gone, so the list is empty.
        assertEquals("[CONSOLE] [CursedVIP] No keys found, create with /newkey\n", s.run("console cursedvip keys"));
        // The redemption is appended to log.txt with the key, the group and the days.
        assertTrue(file("log.txt").contains("Alice used key "+key+": vip1, 30 days"));
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void delkeyAndDelkeys(boolean mysql) throws Exception {
        Server s = start(mysql);
        String first = newkey(s, "vip1", 3);
        String second = newkey(s, "vvip+", 5);
        assertEquals("[CONSOLE] [CursedVIP] Key "+first+" deleted\n", s.run("console cursedvip delkey "+first));
        // Deleting the same key a second time reports it as not found.
        assertEquals("[CONSOLE] [CursedVIP] Key not found\n", s.run("console cursedvip delkey "+first));
        assertTrue(s.run("console cursedvip keys").contains(second+" - vvip+ - 5 days"));
        assertEquals("[CONSOLE] [CursedVIP] All keys deleted\n", s.run("console cursedvip delkeys"));
        assertEquals("[CONSOLE] [CursedVIP] No keys found\n", s.run("console cursedvip delkeys"));
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void giveAndAdd(boolean mysql) throws Exception {
        Server s = start(mysql);
        s.run("groups Alice");
        s.run("groups Bob");
        // give sends the acquisition message, then the broadcast to each online player and the
        // console, then the confirmation.
        assertEquals("[Alice] [CursedVIP] Acquired vip1 with 5 days successfully\n"
                +"[Alice] [CursedVIP] Alice acquired his vip1 for 5 days successfully\n"
                +"[Bob] [CursedVIP] Alice acquired his vip1 for 5 days successfully\n"
                +"[CONSOLE] [CursedVIP] Alice acquired his vip1 for 5 days successfully\n"
                +"[CONSOLE] [CursedVIP] Added 5 days of vip1 to Alice\n", s.run("console cursedvip give Alice vip1 5"));
        s.run("console cursedvip give Bob vip2 3");
        // add extends only the groups that are held: the first player's vip1 goes from 5 to 7,
        // while the second player's vip2 stays at 3.
        assertEquals("[CONSOLE] [CursedVIP] Added 2 days to all from group vip1\n", s.run("console cursedvip add vip1 2"));
        assertEquals("[Alice] VIP1 7\n", s.run("papi Alice %cursedvip_active_vip% %cursedvip_days_left%"));
        assertEquals("[Bob] VIP2 3\n", s.run("papi Bob %cursedvip_active_vip% %cursedvip_days_left%"));
    }

    @Test
    void grantErrors() throws Exception {
        Server s = start(false);
        s.run("perm Alice cursedvip.usekey");
        // Each validation failure sends its own message and grants nothing.
        assertEquals("[CONSOLE] [CursedVIP] <days> need to be a number\n", s.run("console cursedvip newkey vip1 ten"));
        assertEquals("[CONSOLE] [CursedVIP] The days need to be more than 0\n", s.run("console cursedvip add vip1 0"));
        assertEquals("[CONSOLE] [CursedVIP] Group not found\n", s.run("console cursedvip give Alice gold 3"));
        assertEquals("[CONSOLE] [CursedVIP] Player not found\n", s.run("console cursedvip give Carol vip1 3"));
        assertEquals("[Alice] [CursedVIP] Key not found\n", s.run("Alice usekey NOKEY"));
        // A wrong argument count returns false, so the command's usage line is sent without the
        // prefix.
        assertEquals("[Alice] /usekey <key>\n", s.run("Alice usekey"));
        assertEquals("[CONSOLE] [CursedVIP] You cannot use this command from console\n", s.run("console usekey "+newkey(s, "vip1", 1)));
        // The key made for the console attempt is never redeemed, so the player is still no VIP.
        assertEquals("[Alice] No\n", s.run("papi Alice %cursedvip_is_vip%"));
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void viptimeAndInfo(boolean mysql) throws Exception {
        Server s = start(mysql);
        s.run("perm Alice cursedvip.viptime");
        s.run("console cursedvip give Alice vip1 10");
        s.run("console cursedvip give Alice vvip+ 5");
        // The lines follow vip_groups order, with the same text for the player and the console.
        String lines = "[CursedVIP] VIP Informations\n[N] [CursedVIP] vip1 - 10 days\n[N] [CursedVIP] vvip+ - 5 days\n";
        assertEquals("[Alice] "+lines.replace("[N]", "[Alice]"), s.run("Alice viptime"));
        assertEquals("[CONSOLE] "+lines.replace("[N]", "[CONSOLE]"), s.run("console cursedvip info Alice"));
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void changedaysAndRemove(boolean mysql) throws Exception {
        Server s = start(mysql);
        s.run("console cursedvip give Alice vip1 10");
        // changedays replaces the 10 days with 4 and tells both the player and the admin.
        assertEquals("[Alice] [CursedVIP] Admin CONSOLE changed your vip1 to 4 days\n"
                +"[CONSOLE] [CursedVIP] Changed vip1 of Alice to 4 days\n", s.run("console cursedvip changedays Alice vip1 4"));
        assertEquals("[Alice] 4\n", s.run("papi Alice %cursedvip_days_left%"));
        assertEquals("[Alice] [CursedVIP] Admin CONSOLE removed your VIPs\n"
                +"[CONSOLE] [CursedVIP] Removed VIPs from Alice\n", s.run("console cursedvip remove Alice"));
        assertEquals("[Alice] No\n", s.run("papi Alice %cursedvip_is_vip%"));
        // Removal puts the player back in default_group, member here.
        assertEquals("[Alice] member\n", s.run("groups Alice"));
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void changevipCooldownAndReset(boolean mysql) throws Exception {
        Server s = start(mysql);
        s.run("perm Alice cursedvip.user");
        s.run("console cursedvip give Alice vip1 10");
        s.run("console cursedvip give Alice vip2 10");
        assertEquals("[Alice] [CursedVIP] VIP group changed\n", s.run("Alice changevip vip1"));
        assertEquals("[Alice] vip1\n", s.run("groups Alice"));
        // Right after a change the default cooldown rounds up to 1440 minutes, shown as 24 hours
        // and 0 minutes.
        assertEquals("[Alice] [CursedVIP] You need to wait 24 hour(s) and 0 minute(s) to change your VIP\n", s.run("Alice changevip vip2"));
        assertEquals("[CONSOLE] [CursedVIP] Removed ChangeVIP cooldown from Alice\n", s.run("console cursedvip resetcooldown Alice"));
        assertEquals("[Alice] [CursedVIP] VIP group changed\n", s.run("Alice changevip vip2"));
        assertEquals("[Alice] VIP2\n", s.run("papi Alice %cursedvip_active_vip%"));
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void checkTaskCountsDownAndExpires(boolean mysql) throws Exception {
        Server s = start(mysql);
        s.run("console cursedvip give Alice vip1 10");
        s = back(s, 3);
        // One check after three days back: 10 minus 3 leaves 7, and start becomes today.
        s.run("tasks");
        assertEquals("[Alice] 7 "+CursedVIP.today()+"\n", s.run("papi Alice %cursedvip_days_left% %cursedvip_initial_date%"));
        // vip2 becomes active on grant, so the next three days are charged to it: 2 minus 3
        // expires it, and vip1 takes over still at 7.
        s.run("console cursedvip give Alice vip2 2");
        s = back(s, 3);
        assertEquals("[Alice] [CursedVIP] Your time with vip2 expired\n", s.run("tasks"));
        assertEquals("[Alice] VIP1 7\n", s.run("papi Alice %cursedvip_active_vip% %cursedvip_days_left%"));
        assertEquals("[Alice] vip1\n", s.run("groups Alice"));
        // Seven more days bring vip1 to 0; with no group left the record ends and the player
        // returns to member.
        s = back(s, 7);
        assertEquals("[Alice] [CursedVIP] Your time with vip1 expired\n", s.run("tasks"));
        assertEquals("[Alice] No\n", s.run("papi Alice %cursedvip_is_vip%"));
        assertEquals("[Alice] member\n", s.run("groups Alice"));
        if(mysql){
            s.run("groups Bob");
            s.run("console cursedvip give Bob vip3 1");
            // Deleting the rows directly leaves the second player without a record but still in
            // vip3, and the check moves him back to member.
            sql("DELETE FROM `cursedvip_vips`");
            s.run("tasks");
            assertEquals("[Bob] member\n", s.run("groups Bob"));
        }
    }

    @Test
    void vipRefusals() throws Exception {
        Server s = start(false);
        s.run("perm Alice cursedvip.user");
        // With no record, every VIP command is refused with a not-VIP message.
        assertEquals("[Alice] [CursedVIP] You are not a VIP\n", s.run("Alice viptime"));
        assertEquals("[Alice] [CursedVIP] You are not a VIP\n", s.run("Alice changevip vip1"));
        assertEquals("[CONSOLE] [CursedVIP] Alice is not a VIP\n", s.run("console cursedvip info Alice"));
        assertEquals("[CONSOLE] [CursedVIP] Alice is not a VIP\n", s.run("console cursedvip changedays Alice vip1 3"));
        assertEquals("[CONSOLE] [CursedVIP] Alice is not a VIP\n", s.run("console cursedvip remove Alice"));
        s.run("console cursedvip give Alice vip1 3");
        // Once the player is a VIP, the refusals come in changeVip's order: group not held, group
        // unknown, group already active.
        assertEquals("[Alice] [CursedVIP] You dont have this type of VIP\n", s.run("Alice changevip vip3"));
        assertEquals("[Alice] [CursedVIP] Group not found\n", s.run("Alice changevip gold"));
        assertEquals("[Alice] [CursedVIP] You cannot change your VIP to your current VIP group\n", s.run("Alice changevip vip1"));
        assertEquals("[CONSOLE] [CursedVIP] You cannot use this command from console\n", s.run("console viptime"));
        // resetcooldown on a name with no cooldown reports that instead of changing anything.
        assertEquals("[CONSOLE] [CursedVIP] Bob is not in ChangeVIP cooldown\n", s.run("console cursedvip resetcooldown Bob"));
    }
}
