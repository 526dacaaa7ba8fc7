package id.briretec.cursedvip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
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
    boolean mysql;

    Server start(boolean mysql) throws Exception {
        this.mysql = mysql;
        if(mysql){
            sql("DROP TABLE IF EXISTS `cursedvip_vips`, `cursedvip_keys`");
            Files.write(dir.resolve("config.yml"), "MySQL:\n  enable: true\n".getBytes());
        }
        return new Server(dir.toFile());
    }

    static void sql(String statement) throws Exception {
        try(Connection con = DriverManager.getConnection("jdbc:mysql://localhost:3306/minecraft?useSSL=false", "mc", "123");
            Statement st = con.createStatement()){
            st.executeUpdate(statement);
        }
    }

    static String uuid(String name){
        return UUID.nameUUIDFromBytes(("OfflinePlayer:"+name).getBytes()).toString();
    }

    /**
     * Writes a VIP record holding one group, then restarts the server so that it is read.
     */
    Server vip(String name, String group, String start, int days) throws Exception {
        if(mysql){
            sql("INSERT INTO `cursedvip_vips` (`uuid`, `using`, `start`, `"+group+"`) VALUES ('"+uuid(name)+"', '"+group+"', '"+start+"', "+days+")");
        }
        else{
            Files.write(dir.resolve("data.yml"), ("vips:\n  "+uuid(name)+":\n    using: "+group+"\n    start: "+start+"\n    "+group+": "+days+"\n").getBytes());
        }
        return new Server(dir.toFile());
    }

    String file(String name) throws Exception {
        return new String(Files.readAllBytes(dir.resolve(name)));
    }

    @Test
    void firstStartWritesDefaultsAndReloadReadsThem() throws Exception {
        Server s = start(false);
        assertTrue(file("config.yml").contains("prefix: '&f[&6CursedVIP&f] '"));
        assertTrue(file("config.yml").contains("- vvip+"));
        assertTrue(file("language_en.yml").contains("no_permission: You dont have permission"));
        Files.write(dir.resolve("config.yml"), file("config.yml").replace("[&6CursedVIP&f]", "[VIP]").getBytes());
        assertEquals("[CONSOLE] [VIP] Config reloaded\n", s.run("console cursedvip reload"));
    }

    @Test
    void helpUsageAndPermissions() throws Exception {
        Server s = start(false);
        s.run("perm Alice cursedvip.user");
        String player = s.run("Alice cursedvip help");
        for(String line : new String[]{"/usekey", "/viptime", "/changevip", "/cursedvip help"}){
            assertTrue(player.contains(line), line);
        }
        assertFalse(player.contains("/cursedvip newkey"));
        assertFalse(player.contains("/cursedvip reload"));
        String console = s.run("console cursedvip");
        assertTrue(console.contains("/cursedvip newkey") && console.contains("/cursedvip reload"));
        assertFalse(console.contains("/usekey"));
        assertEquals("[CONSOLE] [CursedVIP] Usage : /cursedvip give <name> <group> <days>\n", s.run("console cursedvip give Alice"));
        assertEquals("[Bob] [CursedVIP] You dont have permission\n", s.run("Bob cursedvip reload"));
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void placeholders(boolean mysql) throws Exception {
        Server s = start(mysql);
        String all = "%cursedvip_is_vip% %cursedvip_active_vip% %cursedvip_days_left% %cursedvip_initial_date%";
        assertEquals("[Alice] No Not VIP 0 none\n", s.run("papi Alice "+all));
        s = vip("Alice", "vip2", "01/12/2026", 12);
        assertEquals("[Alice] Yes VIP2 12 01/12/2026\n", s.run("papi Alice "+all));
    }
}
