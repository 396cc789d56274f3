// Stand-in for the Bukkit API.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
    private final Material type;
    private final short damage;
    private ItemMeta meta = new SkullMeta();

    public ItemStack(Material type, int amount, short damage) {
        this.type = type;
        this.damage = damage;
    }

    public Material getType() {
        return type;
    }

    public short getDurability() {
        return damage;
    }

    /**
     * Returns the live meta, so edits apply without setItemMeta; Bukkit returns a copy.
     */
    public ItemMeta getItemMeta() {
        return meta;
    }

    public void setItemMeta(ItemMeta meta) {
        this.meta = meta;
    }
}
