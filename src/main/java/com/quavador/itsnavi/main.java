/*
 * Cancels item clicks while certain containers are open, outside the worlds listed in config.yml.
 * InventoryChecker builds the list of blocked container types from the config, and the listener
 * checks each click against that list. The reload subcommand of the ecbp command re-reads the file
 * and swaps in both shared fields, so the listener sees new settings without being registered
 * again.
 */
package com.quavador.itsnavi;

import com.quavador.itsnavi.utilities.InventoryChecker;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin {
	/**
	 * The listener reads these two fields on every click, and reload replaces them.
	 */
	FileConfiguration config = this.getConfig();
	List<InventoryType> list = InventoryChecker.list(config);

	public void onEnable() {
		//config.yml
		saveDefaultConfig();
		//register event
		getServer().getPluginManager().registerEvents(new Listener(){
			@EventHandler
			public void onInv(InventoryClickEvent event){
				Player p = (Player) event.getWhoClicked();
				// Worlds named in the worlds list are exempt; in every other world the checks
				// below run.
				if(!config.getStringList("worlds").contains(p.getWorld().getName())){
					Inventory inv = event.getView().getTopInventory();
					ItemStack currentItem = event.getCurrentItem();
					if (currentItem!=null && currentItem.getType()!=Material.AIR) {
						// Blocks only when the top inventory is a disabled type and the click
						// landed in a different inventory, such as the player's own, so clicks
						// inside the container itself go through.
						if(list.contains(inv.getType()) && event.getClickedInventory().getType()!=inv.getType()){
							event.setCancelled(true);
							p.closeInventory();
							p.sendMessage(config.getString("message"));
							p.playSound(p.getLocation(), Sound.VILLAGER_NO, 10, 0.5f);
						}
					}
				}
			}
		}, this);
	}

	public void onDisable() {
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if (cmd.getName().equalsIgnoreCase("ecbp")){
			if (sender.isOp() || sender.hasPermission("ecbp")) {
				if (args.length == 0) {
					sender.sendMessage("/ecbp reload   Reload configuration");
					return true;
				}
				if (args.length == 1){
					if (args[0].equalsIgnoreCase("reload")) {
						reloadConfig();
						config = this.getConfig();
						list = InventoryChecker.list(config);
						sender.sendMessage("[ECBlockPlace] config.yml have been reloaded!");
						return true;
					}
				}
			}
		}
		// Unknown arguments, extra arguments or a sender without op or the ecbp permission reach
		// this line, so Bukkit shows the command usage.
		return false;
	}
}
