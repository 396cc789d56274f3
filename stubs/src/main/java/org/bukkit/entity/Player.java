// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.Set;
import java.util.TreeSet;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.Permission;

public class Player extends Entity implements CommandSender {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Set<String> permissions = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
    private boolean op;

    public Player(String name) {
        super(EntityType.PLAYER);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    public boolean hasPermission(Permission permission) {
        // Only added names match, ignoring case; op status is ignored, whereas Bukkit grants ops
        // any permission whose default is op.
        return permissions.contains(permission.getName());
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }
}
