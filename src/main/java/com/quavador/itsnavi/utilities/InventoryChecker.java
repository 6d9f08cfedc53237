/*
 * Turns the disable.* boolean keys of the configuration into the list of inventory types whose
 * clicks are blocked. main calls this at startup and again after each reload.
 */
package com.quavador.itsnavi.utilities;

import java.util.LinkedList;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.inventory.InventoryType;

public class InventoryChecker {
	public static List<InventoryType> list(FileConfiguration config) {
		List<InventoryType> inv = new LinkedList<InventoryType>();
		// Each key is checked on its own; a key that is missing reads as false, so that type stays
		// allowed.
		if(config.getBoolean("disable.anvil")==true) {
			inv.add(InventoryType.ANVIL);
		}
		if(config.getBoolean("disable.beacon")==true) {
			inv.add(InventoryType.BEACON);
		}
		if(config.getBoolean("disable.brewing")==true) {
			inv.add(InventoryType.BREWING);
		}
		if(config.getBoolean("disable.chest")==true) {
			inv.add(InventoryType.CHEST);
		}
		if(config.getBoolean("disable.dispenser")==true) {
			inv.add(InventoryType.DISPENSER);
		}
		// The key is spelled drooper, so dropper containers are disabled only through that
		// spelling in the config.
		if(config.getBoolean("disable.drooper")==true) {
			inv.add(InventoryType.DROPPER);
		}
		if(config.getBoolean("disable.enchantingtable")==true) {
			inv.add(InventoryType.ENCHANTING);
		}
		if(config.getBoolean("disable.enderchest")==true) {
			inv.add(InventoryType.ENDER_CHEST);
		}
		if(config.getBoolean("disable.furnace")==true) {
			inv.add(InventoryType.FURNACE);
		}
		if(config.getBoolean("disable.hopper")==true) {
			inv.add(InventoryType.HOPPER);
		}
		if(config.getBoolean("disable.merchant")==true) {
			inv.add(InventoryType.MERCHANT);
		}
		if(config.getBoolean("disable.workbench")==true) {
			inv.add(InventoryType.WORKBENCH);
		}
		// If every key is false, the list is empty and no click is blocked.
		return inv;
		
	}
}
