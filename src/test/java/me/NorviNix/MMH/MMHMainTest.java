/*
 * Drives the MoreMobHeads plugin end to end. Each test builds a Server rooted in a fresh temporary
 * folder, loads the plugin from target/classes, feeds it console lines through dispatch, and
 * compares what was printed. start() redirects System.out into a buffer and restoreOut puts it
 * back after each test, so assertions see the enable message, command replies and the item lines
 * printed for kills, pickups and inventories. Config files written before start() or between runs
 * control drop rate, player and dev drops, and reloads. One test runs a local HTTP server to check
 * the metrics POST and the warning logged when no server answers.
 */
package me.NorviNix.MMH;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class MMHMainTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Captured when JUnit builds the instance, before start() swaps the stream, so restoreOut
     * always has the real one.
     */
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    @After
    public void restoreOut() {
        // Without this, later tests and the runner would keep printing into this test's buffer.
        System.setOut(stdout);
    }

    // Starts the stand-in server in this test's folder, loading the plugin from target/classes.
    private void start() throws Exception {
        // Autoflush makes each println reach the buffer at once.
        System.setOut(new PrintStream(out, true));
        server = new Server(folder.getRoot());
        // load reads plugin.yml from this directory, creates the main class and calls onEnable, so
        // the enable output lands in out.
        server.load(new File("target/classes"));
    }

    private String run(String... lines) {
        // Clearing first means the result holds only what these lines printed; for example, the
        // enable message is dropped.
        out.reset();
        for (String line : lines) {
            server.dispatch(line);
        }
        return out.toString();
    }

    private File config(String plugin) {
        return new File(folder.getRoot(), "plugins/" + plugin + "/config.yml");
    }

    private void writeConfig(String plugin, String text) throws IOException {
        config(plugin).getParentFile().mkdirs();
        Files.write(config(plugin).toPath(), text.getBytes("UTF-8"));
    }

    /**
     * Matches the line Server.print writes for a skull item with durability 3.
     */
    private static String head(String owner, String name) {
        return "SKULL_ITEM:3 owner=" + owner + " name=" + name + " head\n";
    }

    private String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void enableWritesDefaultConfigs() throws Exception {
        start();
        assertEquals("MoreMobHeads v1.3 Enabled!\n", out.toString());
        assertEquals("Drops:\n  Rate: 5\n  Players: true\n  Dev: true\n", read(config("MoreMobHeads")));
        // MetricsLite writes its default url because no PluginMetrics config existed in the new
        // folder.
        assertEquals("url: http://localhost:8123/\n", read(config("PluginMetrics")));
    }

    @Test
    public void enableSubmitsStatsOrWarns() throws Exception {
        List<String> reports = new CopyOnWriteArrayList<String>();
        // Port 0 lets the system pick a free port, which is read back through getAddress for the
        // config below.
        HttpServer stats = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        stats.createContext("/", exchange -> {
            // The first body line is the whole form-encoded report.
            reports.add(new BufferedReader(new InputStreamReader(exchange.getRequestBody())).readLine());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        stats.start();
        writeConfig("PluginMetrics", "url: http://localhost:" + stats.getAddress().getPort() + "/stats\n");
        List<String> warnings = new CopyOnWriteArrayList<String>();
        // add returns true, so the filter records every message yet rejects it, and the warnings
        // are collected without being printed.
        Logger.getLogger("MoreMobHeads").setFilter(record -> !warnings.add(record.getMessage()));
        try {
            start();
            // Stopping the stats server makes the second enable fail to connect, which gives the
            // single expected warning.
            stats.stop(0);
            start();
        } finally {
            // The logger is global by name, so leaving the filter would swallow warnings in later
            // tests.
            Logger.getLogger("MoreMobHeads").setFilter(null);
        }
        assertEquals("[plugin=MoreMobHeads&version=1.3]", reports.toString());
        assertEquals("[Error Submitting Stats!]", warnings.toString());
        assertEquals("MoreMobHeads v1.3 Enabled!\nMoreMobHeads v1.3 Enabled!\n", out.toString());
    }

    @Test
    public void reloadReadsChangedRate() throws Exception {
        writeConfig("MoreMobHeads", "Drops:\n  Rate: -1\n");
        start();
        // The file keeps only the Rate key, so the plugin did not write its defaults over an
        // existing config.
        assertEquals("Drops:\n  Rate: -1\n", read(config("MoreMobHeads")));
        // With rate -1 the cow drops nothing, but the dragon still drops its head.
        assertEquals(head("HeadSkin01", "Enderdragon"), run("kill COW", "kill ENDER_DRAGON"));
        writeConfig("MoreMobHeads", "Drops:\n  Rate: 100\n");
        // Reloading picks up Rate 100, so the same cow kill now drops a head.
        assertEquals("[console] MMH Reload Complete!\n" + head("HeadSkin09", "Cow"), run("/mmhreload", "kill COW"));
    }

    @Test
    public void spawnHeadListsMobs() throws Exception {
        start();
        // A console sender gets no output at all from /spawnHead.
        assertEquals("", run("/spawnHead"));
        assertEquals("[Alex] You don't have permission!\n", run("Alex /spawnHead"));
        String banner = "[Alex] ==========[MobHead Spawn List]==========\n";
        StringBuilder list = new StringBuilder(banner);
        for (String mob : "dev slime blaze enderman enderdragon spider squid bat irongolem cow chicken snowgolem ocelot witch pigzombie pig villager ghast".split(" ")) {
            list.append("[Alex]   - ").append(mob).append('\n');
        }
        // The banner is printed both before and after the mob list.
        assertEquals(list + banner, run("perm Alex mmh.spawn", "Alex /spawnHead"));
    }

    @Test
    public void spawnHeadGivesMobHead() throws Exception {
        start();
        // Being op passes the permission check, but an unknown mob still gets the not-found reply.
        assertEquals("[Alex] Mob name not found\n", run("op Alex", "Alex /spawnHead zombie"));
        // The display name keeps the typed case, as "cOw" shows; inv then prints Alex's inventory.
        assertEquals(head("HeadSkin09", "cOw") + head("ExampleDev", "dev"),
                run("Alex /spawnHead cOw", "Alex /spawnHead dev", "inv Alex"));
    }

    @Test
    public void spawnCustomHeadGivesPlayerHead() throws Exception {
        start();
        assertEquals("[Bob] You don't have permission!\n", run("Bob /spawnCustomHead Notch"));
        // Player compares permission names ignoring case, so this spelling matches whatever case
        // the plugin checks.
        assertEquals("[Bob] Specify the player's name: /spawnCustomHead <player>\n[Bob] Spawned: Notch's head!\n"
                + head("Notch", "Notch"),
                run("perm Bob MMH.spawnCustom", "Bob /spawnCustomHead", "Bob /spawnCustomHead Notch", "inv Bob"));
    }

    @Test
    public void deathsDropHeads() throws Exception {
        writeConfig("MoreMobHeads", "Drops:\n  Rate: 100\n  Players: true\n  Dev: true\n");
        start();
        // Killing ExampleDev drops two heads: a player head and a dev head.
        assertEquals(head("HeadSkin14", "Zombie Pigman") + head("Bob", "Bob")
                + head("ExampleDev", "ExampleDev") + head("ExampleDev", "Dev"),
                run("kill ZOMBIE", "kill PIG_ZOMBIE", "kill PLAYER Bob", "kill PLAYER ExampleDev"));
        writeConfig("MoreMobHeads", "Drops:\n  Rate: 100\n  Players: false\n  Dev: false\n");
        // With Players and Dev false, both kills print nothing. The label case differs from
        // /mmhreload, and Server matches labels ignoring case.
        assertEquals("[console] MMH Reload Complete!\n", run("/mmhReload", "kill PLAYER Bob", "kill PLAYER ExampleDev"));
    }

    @Test
    public void pickupRenamesMobHeads() throws Exception {
        writeConfig("MoreMobHeads", "Drops:\n  Rate: 100\n  Players: true\n");
        start();
        // Output is discarded; the drops stay on the ground for the pickup below.
        run("kill PIG_ZOMBIE", "kill PLAYER Bob");
        // Pickup renames the mob head, so "Zombie Pigman" becomes "PigZombie", while the player
        // head keeps its name.
        assertEquals(head("HeadSkin14", "PigZombie") + head("Bob", "Bob"), run("pickup Alex"));
    }

    @Test
    public void stopDisables() throws Exception {
        start();
        out.reset();
        // console dispatches lines until "stop" and then calls onDisable, so the /mmhReload after
        // it never runs.
        server.console(new BufferedReader(new StringReader("stop\n/mmhReload\n")));
        assertEquals("MoreMobHeads v1.3 Disabled!\n", out.toString());
    }
}
