// Stand-in for a Bukkit server: loads plugins/*.jar and runs the lines typed at its console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
    private final Map<String, Player> players = new HashMap<String, Player>();
    private final List<ItemStack> ground = new ArrayList<ItemStack>();
    private final CommandSender console = message -> System.out.println("[console] " + ChatColor.stripColor(message));

    public Server(File folder) {
        this.folder = folder;
        // Each new Server replaces the static one, whereas Bukkit refuses to set its server a
        // second time.
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(jar);
        }
        server.console(new BufferedReader(new InputStreamReader(System.in)));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public void load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, Server.class.getClassLoader());
        PluginDescriptionFile description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).newInstance();
        plugin.init(description, new File(folder, "plugins/" + description.getName()));
        plugins.add(plugin);
        plugin.onEnable();
    }

    public void console(BufferedReader in) throws IOException {
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            dispatch(line);
        }
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
        }
    }

    public void dispatch(String line) {
        String[] words = line.trim().split(" +");
        if (words[0].startsWith("/")) {
            command(console, words[0].substring(1), Arrays.copyOfRange(words, 1, words.length));
        } else if (words.length > 1 && words[1].startsWith("/")) {
            command(player(words[0]), words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
        } else if (words[0].equals("op")) {
            player(words[1]).setOp(true);
        } else if (words[0].equals("perm")) {
            player(words[1]).addPermission(words[2]);
        } else if (words[0].equals("kill")) {
            EntityType type = EntityType.valueOf(words[1]);
            EntityDeathEvent event = new EntityDeathEvent(type == EntityType.PLAYER ? player(words[2]) : new Entity(type), new ArrayList<ItemStack>());
            pluginManager.callEvent(event);
            print(event.getDrops());
            ground.addAll(event.getDrops());
        } else if (words[0].equals("pickup")) {
            Player player = player(words[1]);
            for (ItemStack item : ground) {
                pluginManager.callEvent(new PlayerPickupItemEvent(new Item(item)));
                player.getInventory().addItem(item);
            }
            print(ground);
            ground.clear();
        } else if (words[0].equals("inv")) {
            print(player(words[1]).getInventory());
        }
    }

    private void command(CommandSender sender, String label, String[] args) {
        for (JavaPlugin plugin : plugins) {
            for (String name : plugin.getDescription().getCommands().keySet()) {
                if (name.equalsIgnoreCase(label)) {
                    // The boolean result is ignored; Bukkit sends any defined usage text when
                    // onCommand returns false.
                    plugin.onCommand(sender, new Command(), label, args);
                    return;
                }
            }
        }
        sender.sendMessage("Unknown command");
    }

    private Player player(String name) {
        return players.computeIfAbsent(name, Player::new);
    }

    private static void print(List<ItemStack> items) {
        for (ItemStack item : items) {
            SkullMeta meta = (SkullMeta) item.getItemMeta();
            System.out.println(item.getType() + ":" + item.getDurability() + " owner=" + meta.getOwner() + " name=" + ChatColor.stripColor(meta.getDisplayName()));
        }
    }
}
