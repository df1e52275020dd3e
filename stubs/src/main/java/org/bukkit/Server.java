// Stand-in for the Minecraft server's Bukkit API: the server itself, and a console host (main) that loads plugins/ and runs 20 ticks a second.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.map.MapView;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Holds one world, the players and the plug-ins, and turns console lines into the events and
 * commands a server would raise. Unlike Bukkit's Server, which is an interface, this is a class
 * with a console loop of its own. A click, move or drop fires its event first, and only carries
 * out the action, or undoes it, according to whether a listener cancelled it.
 */
public class Server {

    static {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
    }

    private final File folder;
    private final World world = new World("world");
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    /** Every player seen so far, kept after quitting as a server keeps player data. */
    private final Map<String, Player> players = new HashMap<>();
    private final List<Player> online = new ArrayList<>();
    private final CommandSender console = message -> System.out.println(ChatColor.stripColor(message));
    private int nextMapId;
    private boolean running = true;

    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
    }

    public File getFolder() { return folder; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }

    /**
     * Only the single world named world exists here, and any other name gives null, whereas a real
     * server can hold several loaded worlds.
     */
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

    /**
     * The world argument is ignored and ids count up from 0 for each Server, whereas Bukkit's
     * createMap ties the new map to the given world.
     */
    public MapView createMap(World world) { return new MapView(nextMapId++); }

    public Collection<Player> getOnlinePlayers() { return List.copyOf(online); }

    public Player getPlayer(UUID id) {
        return online.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split("\\s+");
        PluginCommand command = pluginManager.getCommand(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unbekannter Befehl: /" + parts[0]);
            return false;
        }
        return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** One tick: runs the scheduler's due timers. */
    public void tick() { scheduler.tick(); }

    /** Disables the plug-ins; the host then exits. */
    public void stop() {
        // This only disables the plug-ins: no world is saved and no player is disconnected, as a
        // real shutdown would do.
        pluginManager.disablePlugins();
        running = false;
    }

    /** Carries out one console line. */
    public void run(String line) {
        String text = line.trim();
        String[] a = text.split("\\s+");
        switch (a[0]) {
            case "" -> { }
            case "stop" -> stop();
            case "join" -> join(a[1], Arrays.copyOfRange(a, 2, a.length));
            case "block" -> System.out.println(block(a, 1).getType());
            case "entities" -> world.getEntities().forEach(System.out::println);
            default -> {
                if (a[0].startsWith("/")) {
                    dispatchCommand(console, text.substring(1));
                    return;
                }
                Player player = players.get(a[0]);
                if (player == null || !online.contains(player)) {
                    System.out.println(a[0] + " ist nicht online.");
                } else if (a.length > 1 && a[1].startsWith("/")) {
                    dispatchCommand(player, text.substring(text.indexOf('/') + 1));
                } else {
                    act(player, a);
                }
            }
        }
    }

    private void join(String name, String[] permissions) {
        Player player = players.computeIfAbsent(name, n -> new Player(n, world.getSpawnLocation()));
        player.setPermissions(Set.of(permissions));
        if (!online.contains(player)) online.add(player);
        System.out.println(name + " hat den Server betreten.");
    }

    private void act(Player player, String[] a) {
        PlayerInventory inventory = player.getInventory();
        switch (a.length > 1 ? a[1] : "") {
            case "left", "right" -> {
                Block block = block(a, 2);
                boolean left = a[1].equals("left");
                Material held = inventory.getItemInMainHand().getType();
                PlayerInteractEvent event = new PlayerInteractEvent(player,
                        left ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK, block, EquipmentSlot.HAND);
                pluginManager.callEvent(event);
                if (event.isCancelled()) return;
                // Not cancelled: a left click breaks the block, a right click with a block builds on top.
                if (left) block.setType(Material.AIR, true);
                else if (held.isBlock()) world.getBlockAt(block.getX(), block.getY() + 1, block.getZ()).setType(held, true);
            }
            case "slot" -> inventory.setHeldItemSlot(Integer.parseInt(a[2]));
            case "move" -> {
                Location from = player.getLocation();
                player.teleport(new Location(world, d(a[2]), d(a[3]), d(a[4]),
                        a.length > 6 ? (float) d(a[5]) : from.getYaw(), a.length > 6 ? (float) d(a[6]) : from.getPitch()));
                PlayerMoveEvent event = new PlayerMoveEvent(player);
                pluginManager.callEvent(event);
                if (event.isCancelled()) player.teleport(from);
            }
            case "drop" -> {
                ItemStack held = inventory.getItemInMainHand();
                if (held.getType() == Material.AIR) return;
                PlayerDropItemEvent event = new PlayerDropItemEvent(player, new Item(held));
                pluginManager.callEvent(event);
                if (!event.isCancelled()) inventory.setItem(inventory.getHeldItemSlot(), null);
            }
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(player));
                online.remove(player);
                System.out.println(player.getName() + " hat den Server verlassen.");
            }
            case "info" -> {
                System.out.println(player.getName() + ": " + player.getLocation() + ", fliegt " + player.isFlying()
                        + ", darf fliegen " + player.getAllowFlight() + ", hält Slot " + inventory.getHeldItemSlot());
                ItemStack[] contents = inventory.getContents();
                for (int slot = 0; slot < contents.length; slot++) {
                    ItemStack item = contents[slot];
                    if (item == null || item.getType() == Material.AIR) continue;
                    System.out.println("  Slot " + slot + ": " + item.getType()
                            + (item.hasItemMeta() ? " \"" + ChatColor.stripColor(item.getItemMeta().getDisplayName()) + "\"" : ""));
                }
            }
            default -> System.out.println("Unbekannte Eingabe. Möglich: /BEFEHL, left, right, slot, move, drop, quit, info");
        }
    }

    private Block block(String[] a, int from) {
        return world.getBlockAt(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private static double d(String number) { return Double.parseDouble(number); }

    /** Started in the server folder: loads plugins/*.jar, then reads console lines until stop or end of input. */
    public static void main(String[] args) throws InterruptedException {
        Server server = new Server(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            try {
                URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
                server.pluginManager.load(loader, loader.findResource("plugin.yml"));
            } catch (Exception e) {
                System.out.println("Konnte " + jar.getName() + " nicht laden: " + e);
            }
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception e) {
                System.out.println("Konsole: " + e);
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (server.running) {
            long next = System.currentTimeMillis() + 50;
            for (String line; server.running && (line = lines.poll()) != null; ) {
                try {
                    server.run(line);
                } catch (RuntimeException e) {
                    System.out.println("Fehler bei \"" + line + "\": " + e);
                }
            }
            server.tick();
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
    }
}
