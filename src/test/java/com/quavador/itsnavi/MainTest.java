/*
 * Tests the built plug-in jar by loading it into a real plug-in manager on a mocked server, then
 * driving it with synthetic inventory clicks and dispatched commands. Each test gets a new
 * temporary folder, command map and manager. Before each test, the jar is copied, loaded and
 * enabled, and after each test all plug-ins are disabled, so the jar must exist in target before
 * the tests run. The click helper reports whether the plug-in cancelled the event, and the tests
 * check its messages, sounds and inventory closing on the mocks.
 */
package com.quavador.itsnavi;

import static org.bukkit.event.inventory.InventoryType.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.io.File;
import java.nio.file.*;
import java.util.*;
import java.util.logging.Logger;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.configuration.file.*;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** Loads the packed jar with the server's own plug-in manager; the host's types are mocks. */
public class MainTest {
	/**
	 * Static and shared by every test because Bukkit accepts only one server per JVM; a second
	 * setServer call throws.
	 */
	static final Server server = mock(Server.class);
	static {
		// setServer writes to the server's logger, so that logger must be stubbed before the call.
		when(server.getLogger()).thenReturn(Logger.getLogger("server"));
		Bukkit.setServer(server);
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	SimpleCommandMap commands = new SimpleCommandMap(server);
	SimplePluginManager manager = new SimplePluginManager(server, commands);
	Player player = mock(Player.class);
	CommandSender op = mock(CommandSender.class);
	Plugin plugin;

	@Before
	public void enable() throws Exception {
		// Re-stubbed each test because the manager is a new instance, and the plug-in reaches it
		// through the server.
		when(server.getPluginManager()).thenReturn(manager);
		// Without this loader, loadPlugin finds no loader for a .jar file and fails.
		manager.registerInterface(JavaPluginLoader.class);
		// The data folder is made beside the jar, so copying it here keeps config.yml inside the
		// temporary folder, which is removed after each test.
		File jar = new File(folder.getRoot(), "ECBlockPlace.jar");
		Files.copy(Paths.get("target/ECBlockPlace-1.0.jar"), jar.toPath());
		plugin = manager.loadPlugin(jar);
		manager.enablePlugin(plugin);
		World world = mock(World.class);
		when(world.getName()).thenReturn("world");
		when(player.getWorld()).thenReturn(world);
		when(op.isOp()).thenReturn(true);
	}

	@After
	public void disable() {
		manager.disablePlugins();
	}

	/** Clicks raw slot 0 (in the open container) or 30 (the player's part) on the item. */
	boolean click(InventoryType open, int rawSlot, Material item) {
		// A top size of 27 makes raw slots 0–26 the container, so slot 30 falls in the player's
		// inventory.
		Inventory top = mock(Inventory.class), bottom = mock(Inventory.class);
		when(top.getType()).thenReturn(open);
		when(top.getSize()).thenReturn(27);
		when(bottom.getType()).thenReturn(PLAYER);
		InventoryView view = mock(InventoryView.class, CALLS_REAL_METHODS);
		// doReturn stubs without calling the real method, which would run during stubbing because
		// the mock uses CALLS_REAL_METHODS.
		doReturn(top).when(view).getTopInventory();
		doReturn(bottom).when(view).getBottomInventory();
		doReturn(player).when(view).getPlayer();
		doReturn(new ItemStack(item)).when(view).getItem(rawSlot);
		InventoryClickEvent event = new InventoryClickEvent(view, SlotType.CONTAINER, rawSlot, ClickType.LEFT, InventoryAction.PICKUP_ALL);
		manager.callEvent(event);
		return event.isCancelled();
	}

	@Test
	public void enableWritesDefaultConfig() throws Exception {
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/resources/config.yml")),
				Files.readAllBytes(new File(plugin.getDataFolder(), "config.yml").toPath()));
	}

	@Test
	public void blocksItemOutsideDisabledContainer() {
		assertTrue(click(ENDER_CHEST, 30, Material.STONE));
		verify(player).closeInventory();
		verify(player).sendMessage(plugin.getConfig().getString("message"));
		// getLocation is unstubbed, so this matches whatever the mock returns for both calls.
		verify(player).playSound(player.getLocation(), Sound.VILLAGER_NO, 10, 0.5f);
	}

	@Test
	public void letsThrough() {
		assertFalse(click(ENDER_CHEST, 0, Material.STONE));
		assertFalse(click(ENDER_CHEST, 30, Material.AIR));
		// A chest is not disabled by the default config, while an ender chest is.
		assertFalse(click(CHEST, 30, Material.STONE));
		// Listing the player's world "world" makes the same ender-chest click pass.
		plugin.getConfig().set("worlds", Arrays.asList("world"));
		assertFalse(click(ENDER_CHEST, 30, Material.STONE));
		verify(player, never()).sendMessage(anyString());
	}

	@Test
	public void helpForOperatorAndPermissionHolder() {
		CommandSender holder = mock(CommandSender.class);
		when(holder.hasPermission("ecbp")).thenReturn(true);
		for (CommandSender sender : Arrays.asList(op, holder)) {
			commands.dispatch(sender, "ecbp");
			verify(sender).sendMessage("/ecbp reload   Reload configuration");
		}
	}

	@Test
	public void reloadReadsChangedConfig() throws Exception {
		// Overwrites the file that was written on enable, so the click below is cancelled only if
		// reload reads it again.
		Files.write(new File(plugin.getDataFolder(), "config.yml").toPath(), "message: new\ndisable:\n  chest: true\n".getBytes());
		commands.dispatch(op, "ecbp reload");
		verify(op).sendMessage("[ECBlockPlace] config.yml have been reloaded!");
		assertTrue(click(CHEST, 30, Material.STONE));
		verify(player).sendMessage("new");
	}

	@Test
	public void refusedGetUsage() {
		CommandSender other = mock(CommandSender.class);
		commands.dispatch(other, "ecbp");
		commands.dispatch(op, "ecbp foo");
		for (CommandSender sender : Arrays.asList(other, op)) {
			verify(sender).sendMessage("/ecbp reload");
			// The default count of one, together with the line above, means the usage line is the
			// only message sent.
			verify(sender).sendMessage(anyString());
		}
	}

	@Test
	public void listTurnsKeysIntoTypes() throws Exception {
		// The plug-in's classes are on its own class loader, not the test class path, so the
		// method is reached by reflection.
		java.lang.reflect.Method list = plugin.getClass().getClassLoader()
				.loadClass("com.quavador.itsnavi.utilities.InventoryChecker").getMethod("list", FileConfiguration.class);
		YamlConfiguration config = new YamlConfiguration();
		assertEquals(Collections.emptyList(), list.invoke(null, config));
		// Each key is set in the same order as the expected types below, so the list must keep
		// that order.
		for (String key : "anvil beacon brewing chest dispenser drooper enchantingtable enderchest furnace hopper merchant workbench".split(" "))
			config.set("disable." + key, true);
		assertEquals(Arrays.asList(ANVIL, BEACON, BREWING, CHEST, DISPENSER, DROPPER, ENCHANTING, ENDER_CHEST, FURNACE, HOPPER,
				MERCHANT, WORKBENCH), list.invoke(null, config));
	}
}
