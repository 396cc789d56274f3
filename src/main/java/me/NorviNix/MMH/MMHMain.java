/*
 * Gives mobs and players a chance to drop player-head items that wear a per-mob skin, and lets
 * players spawn such heads by command. Death events roll against the configured rate and build
 * each drop through setSkin, using getMobSkin to turn a mob name into the skull's owner name. When
 * a skull is picked up, convertPlayerToHead maps the owner back to a mob name and renames the
 * item, so the two mapping methods must agree. Configuration is read on every death, so a reload
 * through the command changes drop behaviour at once.
 */
package me.NorviNix.MMH;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;

public class MMHMain extends JavaPlugin implements Listener {

    /**
     * Entries are lowercase because spawnHead lowercases its argument before calling contains.
     * Each of the 18 entries matches a branch in getMobSkin, so a name that passes this list never
     * gets the "Error" result.
     */
    ArrayList<String> mobList = new ArrayList<String>(Arrays.asList("dev", "slime", "blaze", "enderman", "enderdragon", "spider", "squid", "bat", "irongolem", "cow", "chicken", "snowgolem", "ocelot", "witch", "pigzombie", "pig", "villager", "ghast"));

    public void onEnable() {
        // The plugin is its own listener, so pickupHead and killMob only receive events after this
        // registration.
        Bukkit.getServer().getPluginManager().registerEvents(this, this);
        System.out.println("MoreMobHeads v1.3 Enabled!");

        // The default config is written only when no config.yml exists in the data folder, so an
        // edited file is left as it is.
        if (!new File(this.getDataFolder(), "config.yml").exists()) {
            this.saveDefaultConfig();
        }

        // A failure to start metrics is logged as a warning and does not stop the plugin from
        // enabling.
        try {
            new MetricsLite(this).start();
        } catch (IOException e) {
            getLogger().warning("Error Submitting Stats!");
        }
    }

    /**
     * The pickup event's item stack is edited in place instead of being replaced.
     */
    @EventHandler
    public void pickupHead(PlayerPickupItemEvent event) {
        
        ItemStack item = event.getItem().getItemStack();
        
        // Only SKULL_ITEM stacks are cast to SkullMeta, which keeps the cast below from failing on
        // other items.
        if (item.getType() == Material.SKULL_ITEM) {
            SkullMeta skullMeta = (SkullMeta)item.getItemMeta();
            String ownerName = skullMeta.getOwner();

            // A skull with no owner, such as a plain mob skull, is left untouched.
            if (ownerName == null) {
                return;
            }

            String newHeadName = convertPlayerToHead(ownerName);

            // The sentinel is compared ignoring case. Owners without a mapping, including real
            // player names and ExampleDev, keep whatever display name they already have.
            if (newHeadName.equalsIgnoreCase("Name not listed")) {
                return;
            }

            ItemMeta itemMeta = item.getItemMeta();
            // The name comes from convertPlayerToHead, not from the drop. For example, a pig
            // zombie drop labelled "Zombie Pigman head" becomes "PigZombie head" once it is picked
            // up.
            itemMeta.setDisplayName(ChatColor.RESET + newHeadName + " head");
            item.setItemMeta(itemMeta);
        }
    }
    
    public void onDisable() {
        System.out.println("MoreMobHeads v1.3 Disabled!");
    }

    /**
     * Commands are matched on the typed label, not on the command's registered name. The three if
     * blocks are independent, but only one label can match.
     */
    public boolean onCommand(CommandSender sender, Command command,
            String label, String[] args) {
        // killMob calls getConfig on each death, so the reloaded rate and flags apply from the
        // next kill onward.
        if (label.equalsIgnoreCase("mmhReload")) {
            reloadConfig();
            sender.sendMessage(ChatColor.GREEN + "MMH Reload Complete!");
        }

        // A sender that is not a player gets no reply for this command or for spawnHead.
        if (label.equalsIgnoreCase("spawnCustomHead") && sender instanceof Player) {
            Player player = (Player) sender;

            if (player.hasPermission(new Permission("MMH.spawnCustom"))
                    || player.isOp()) {
                // With two or more arguments, neither branch runs and nothing is sent.
                if (args.length == 0) {
                    player.sendMessage(ChatColor.RED + "Specify the player's name: /spawnCustomHead <player>");
                }
                if (args.length == 1) {
                    player.sendMessage(ChatColor.GREEN + "Spawned: " + args[0] + "'s head!");
                    // Damage value 3 selects the player-head form of SKULL_ITEM, which is the form
                    // that carries an owner skin. The typed name serves both as the skin owner and
                    // as the label.
                    player.getInventory().addItem(setSkin(new ItemStack(Material.SKULL_ITEM, 1, (short) 3), args[0], args[0]));
                }
            } else {
                player.sendMessage(ChatColor.RED + "You don't have permission!");
            }
        }

        if (label.equalsIgnoreCase("spawnHead") && sender instanceof Player) {
            Player player = (Player) sender;

            if (player.hasPermission(new Permission("MMH.spawn")) || player.isOp()) {
                // With no argument the whole mob list is shown between two banner lines.
                if (args.length == 0) {
                    player.sendMessage(ChatColor.RED + "==========" + ChatColor.YELLOW + "[MobHead Spawn List]" + ChatColor.RED + "==========");
                    for (int i = 0; i < mobList.size(); i++) {
                        player.sendMessage(ChatColor.GREEN + "  - " + mobList.get(i));
                    }
                    player.sendMessage(ChatColor.RED + "==========" + ChatColor.YELLOW + "[MobHead Spawn List]" + ChatColor.RED + "==========");
                }

                if (args.length == 1) {
                    // The lowercased name is checked here, but the original casing is passed on.
                    // getMobSkin ignores case, so "IRONGOLEM" still resolves, while the label
                    // keeps the casing the player typed.
                    if (mobList.contains(args[0].toLowerCase())) {
                        player.getInventory().addItem(setSkin(new ItemStack(Material.SKULL_ITEM, 1, (short) 3), getMobSkin(args[0]), args[0]));
                    } else {
                        player.sendMessage(ChatColor.RED + "Mob name not found");
                    }
                }
            } else {
                player.sendMessage(ChatColor.RED + "You don't have permission!");
            }
        }
        // Returning true in every case means Bukkit never prints the command's usage text.
        return true;
    }

    // Maps a skin account name back to the mob it depicts
    public String convertPlayerToHead(String owner) {

        // This chain must stay the exact inverse of getMobSkin. ExampleDev has no entry, so Dev
        // heads and player heads keep the name they were given.
        if (owner.equalsIgnoreCase("HeadSkin01")) {
            return "EnderDragon";
        }
        if (owner.equalsIgnoreCase("HeadSkin02")) {
            return "Slime";
        }
        if (owner.equalsIgnoreCase("HeadSkin03")) {
            return "Blaze";
        }
        if (owner.equalsIgnoreCase("HeadSkin04")) {
            return "Enderman";
        }
        if (owner.equalsIgnoreCase("HeadSkin05")) {
            return "Spider";
        }
        if (owner.equalsIgnoreCase("HeadSkin06")) {
            return "Squid";
        }
        if (owner.equalsIgnoreCase("HeadSkin07")) {
            return "Bat";
        }
        if (owner.equalsIgnoreCase("HeadSkin08")) {
            return "IronGolem";
        }
        if (owner.equalsIgnoreCase("HeadSkin09")) {
            return "Cow";
        }
        if (owner.equalsIgnoreCase("HeadSkin10")) {
            return "Chicken";
        }
        if (owner.equalsIgnoreCase("HeadSkin11")) {
            return "SnowGolem";
        }
        if (owner.equalsIgnoreCase("HeadSkin12")) {
            return "Ocelot";
        }
        if (owner.equalsIgnoreCase("HeadSkin13")) {
            return "Witch";
        }
        if (owner.equalsIgnoreCase("HeadSkin14")) {
            return "PigZombie";
        }
        if (owner.equalsIgnoreCase("HeadSkin15")) {
            return "Pig";
        }
        if (owner.equalsIgnoreCase("HeadSkin16")) {
            return "Villager";
        }
        if (owner.equalsIgnoreCase("HeadSkin17")) {
            return "Ghast";
        }

        return "Name not listed";
    }

    /**
     * Names are matched ignoring case. A name with no branch returns "Error", which setSkin would
     * then use as a skull owner.
     */
    public String getMobSkin(String mobName) {
        if (mobName.equalsIgnoreCase("Enderdragon")) {
            return "HeadSkin01";
        }
        if (mobName.equalsIgnoreCase("Slime")) {
            return "HeadSkin02";
        }
        if (mobName.equalsIgnoreCase("Blaze")) {
            return "HeadSkin03";
        }
        if (mobName.equalsIgnoreCase("Enderman")) {
            return "HeadSkin04";
        }
        if (mobName.equalsIgnoreCase("Spider")) {
            return "HeadSkin05";
        }
        if (mobName.equalsIgnoreCase("Squid")) {
            return "HeadSkin06";
        }
        if (mobName.equalsIgnoreCase("Bat")) {
            return "HeadSkin07";
        }
        if (mobName.equalsIgnoreCase("IronGolem")) {
            return "HeadSkin08";
        }
        if (mobName.equalsIgnoreCase("Cow")) {
            return "HeadSkin09";
        }
        if (mobName.equalsIgnoreCase("Chicken")) {
            return "HeadSkin10";
        }
        if (mobName.equalsIgnoreCase("SnowGolem")) {
            return "HeadSkin11";
        }
        if (mobName.equalsIgnoreCase("Ocelot")) {
            return "HeadSkin12";
        }
        if (mobName.equalsIgnoreCase("Witch")) {
            return "HeadSkin13";
        }
        if (mobName.equalsIgnoreCase("PigZombie")) {
            return "HeadSkin14";
        }
        if (mobName.equalsIgnoreCase("Pig")) {
            return "HeadSkin15";
        }
        if (mobName.equalsIgnoreCase("Villager")) {
            return "HeadSkin16";
        }
        // "Dev" is the only branch whose result does not follow the numbered pattern, and
        // convertPlayerToHead has no case for it.
        if (mobName.equalsIgnoreCase("Dev")) {
            return "ExampleDev";
        }
        if (mobName.equalsIgnoreCase("Ghast")) {
            return "HeadSkin17";
        }

        return "Error";
    }

    /**
     * At most one mob head is added per death. Only a player death can add two items, as explained
     * at the player branch below.
     */
    @EventHandler
    public void killMob(EntityDeathEvent event) {

        Entity mob = event.getEntity();
        // A new Random is created for every death event.
        Random r = new Random();

        // The ender dragon always drops its head, before and regardless of the configured rate.
        if (mob.getType() == EntityType.ENDER_DRAGON) {
            event.getDrops().add(setSkin(new ItemStack(Material.SKULL_ITEM, 1, (short) 3), getMobSkin("EnderDragon"), "Enderdragon"));
            return;
        }

        // getInt returns 0 when the key is missing. Even then, a roll of 0 still passes, so heads
        // drop 1 time in 101.
        int rate = getConfig().getInt("Drops.Rate");
        // Percent roll from 0 to 100 inclusive
        int rand = r.nextInt(101);

        // Because the roll is inclusive, a rate of 10 passes on 11 of 101 values, about 10.9
        // percent. A rate of 100 or more always passes, and a negative rate never does.
        if (rand <= rate) {
            if (mob.getType() == EntityType.SLIME) {
                event.getDrops().add(setSkin(new ItemStack(Material.SKULL_ITEM, 1, (short) 3), getMobSkin("Slime"), "Slime"));
                return;
            }
            if (mob.getType() == EntityType.COW) {
                event.getDrops().add(setSkin(new ItemStack(Material.SKULL_ITEM, 1, (short) 3), getMobSkin("Cow"), "Cow"));
                return;
            }
            if (mob.getType() == EntityType.BLAZE) {
                event.getDrops().add(setSkin(new ItemStack(Material.SKULL_ITEM, 1, (short) 3), getMobSkin("Blaze"), "Blaze"));
                return;
            }
            if (mob.getType() == EntityType.ENDERMAN) {
                event.getDrops().add(setSkin(new ItemStack(Material.SKULL_ITEM, 1, (short) 3), getMobSkin("Enderman"), "Enderman"));
                return;
            }
            if (mob.getType() == EntityType.SPIDER) {
                event.getDrops().add(setSkin(new ItemStack(Material.SKULL_ITEM, 1, (short) 3), getMobSkin("Spider"), "Spider"));
                return;
            }
            if (mob.getType() == EntityType.SQUID) {
                event.getDrops().add(setSkin(new ItemStack(Material.SKULL_ITEM, 1, (short) 3), getMobSkin("Squid"), "Squid"));
                return;
            }
            if (mob.getType() == EntityType.BAT) {
                event.getDrops().add(setSkin(new ItemStack(Material.SKULL_ITEM, 1, (short) 3), getMobSkin("Bat"), "Bat"));
                return;
            }
            if (mob.getType() == EntityType.IRON_GOLEM) {
                event.getDrops().add(setSkin(new ItemStack(Material.SKULL_ITEM, 1, (short) 3), getMobSkin("IronGolem"), "IronGolem"));
                return;
            }
            if (mob.getType() == EntityType.OCELOT) {
                event.getDrops().add(setSkin(new ItemStack(Material.SKULL_ITEM, 1, (short) 3), getMobSkin("Ocelot"), "Ocelot"));
                return;
            }
            if (mob.getType() == EntityType.CHICKEN) {
                event.getDrops().add(setSkin(new ItemStack(Material.SKULL_ITEM, 1, (short) 3), getMobSkin("Chicken"), "Chicken"));
                return;
            }
            if (mob.getType() == EntityType.SNOWMAN) {
                event.getDrops().add(setSkin(new ItemStack(Material.SKULL_ITEM, 1, (short) 3), getMobSkin("SnowGolem"), "SnowGolem"));
                return;
            }
            if (mob.getType() == EntityType.WITCH) {
                event.getDrops().add(setSkin(new ItemStack(Material.SKULL_ITEM, 1, (short) 3), getMobSkin("Witch"), "Witch"));
                return;
            }
            if (mob.getType() == EntityType.PIG_ZOMBIE) {
                // This is the only drop whose label differs from the name passed to getMobSkin.
                event.getDrops().add(setSkin(new ItemStack(Material.SKULL_ITEM, 1, (short) 3), getMobSkin("PigZombie"), "Zombie Pigman"));
                return;
            }
            if (mob.getType() == EntityType.PIG) {
                event.getDrops().add(setSkin(new ItemStack(Material.SKULL_ITEM, 1, (short) 3), getMobSkin("Pig"), "Pig"));
                return;
            }
            if (mob.getType() == EntityType.VILLAGER) {
                event.getDrops().add(setSkin(new ItemStack(Material.SKULL_ITEM, 1, (short) 3), getMobSkin("Villager"), "Villager"));
                return;
            }
            if (mob.getType() == EntityType.GHAST) {
                event.getDrops().add(setSkin(new ItemStack(Material.SKULL_ITEM, 1, (short) 3), getMobSkin("Ghast"), "Ghast"));
                return;
            }
            // Player deaths face the same rate roll as mobs. An entity type with no branch here
            // gets no head.
            if (mob.getType() == EntityType.PLAYER) {
                Player player = (Player) mob;
   
                // Drops.Players adds the victim's own head, using their name as both the skin
                // owner and the label.
                if (getConfig().getBoolean("Drops.Players")) {
                    event.getDrops().add(setSkin(new ItemStack(Material.SKULL_ITEM, 1, (short) 3), player.getName(), player.getName()));                
                }

                // This check is independent of the one above. A player named ExampleDev can
                // therefore drop both their own head and a Dev head when both flags are true.
                if (player.getName().equalsIgnoreCase("ExampleDev") && getConfig().getBoolean("Drops.Dev")) {
                        event.getDrops().add(setSkin(new ItemStack(Material.SKULL_ITEM, 1, (short) 3), getMobSkin("Dev"), "Dev"));                
                        return;
                }
            }
        }
    }

    /**
     * The same stack that was passed in is modified and returned. The cast requires a skull item,
     * and every caller passes a SKULL_ITEM with damage value 3.
     */
    private ItemStack setSkin(ItemStack item, String name, String mob) {
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        meta.setOwner(name);
        // ChatColor.RESET at the start of the name clears the default italic styling that a custom
        // display name would otherwise get.
        meta.setDisplayName(ChatColor.RESET + mob + " head");
        item.setItemMeta(meta);
        return item;
    }
}
