// Stand-in for the Minecraft server: its main class. Loads the jars in plugins/, then takes console lines for commands and player actions.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

/** Reads console lines and carries them out on the server, printing what happens. */
public final class Console {
    private final Server server;

    public Console(Server server) {
        this.server = server;
    }

    /** Started in the server's folder: reads lines from standard input until stop or its end. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        server.loadPlugins();
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                console.run(line);
            } catch (RuntimeException e) {
                server.print("error: " + e.getMessage());
            }
        }
        server.stop();
    }

    /** Carries out one console line. */
    public void run(String line) {
        String[] w = line.trim().split("\\s+");
        switch (w[0].toLowerCase(Locale.ROOT)) {
            case "":
                return;
            case "as":
                server.dispatch(player(w[1]), String.join(" ", Arrays.copyOfRange(w, 2, w.length)));
                return;
            case "join":
                server.join(w[1], w.length > 2 ? w[2] : "world");
                return;
            case "op":
                player(w[1]).setOp(true);
                return;
            case "mode":
                player(w[1]).setGameMode(GameMode.valueOf(w[2].toUpperCase(Locale.ROOT)));
                return;
            case "sneak":
                player(w[1]).setSneaking(w[2].equalsIgnoreCase("on"));
                return;
            case "look": {
                Player p = player(w[1]);
                Location at = p.getLocation();
                p.teleport(new Location(at.getWorld(), at.getX(), at.getY(), at.getZ(), Float.parseFloat(w[2]), Float.parseFloat(w[3])));
                return;
            }
            case "hold":
                hold(player(w[1]), w);
                return;
            case "set":
                set(w);
                return;
            case "break":
                mine(player(w[1]), w);
                return;
            case "use":
                use(player(w[1]), w);
                return;
            case "attack": {
                EntityDamageByEntityEvent e = new EntityDamageByEntityEvent(player(w[1]), new Entity());
                server.print("attack " + (call(e) ? "cancelled" : "hits"));
                return;
            }
            case "anvil":
                anvil(player(w[1]), String.join(" ", Arrays.copyOfRange(w, 2, w.length)));
                return;
            case "tick":
                server.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                return;
            case "show":
                show(w);
                return;
            case "inv": {
                PlayerInventory inv = player(w[1]).getInventory();
                for (int slot = 0; slot < inv.getSize(); slot++) {
                    if (inv.getItem(slot) != null) server.print("slot " + slot + ": " + inv.getItem(slot));
                }
                return;
            }
            case "quit":
                server.quit(player(w[1]));
                return;
            default:
                server.dispatch(server.console, line);
        }
    }

    private Player player(String name) {
        Player p = Bukkit.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException("no player " + name + " is online");
        return p;
    }

    private boolean call(Event event) {
        Bukkit.getPluginManager().callEvent(event);
        // Every event is asked whether it was cancelled. In Bukkit, the base Event class has no
        // isCancelled, and only events that implement Cancellable can be cancelled.
        return event.isCancelled();
    }

    private static Block block(World world, String[] w, int at) {
        return world.getBlockAt(Integer.parseInt(w[at]), Integer.parseInt(w[at + 1]), Integer.parseInt(w[at + 2]));
    }

    private static Material material(String name) {
        Material m = Material.matchMaterial(name);
        if (m == null) throw new IllegalArgumentException("no material " + name);
        return m;
    }

    /** hold player material [amount] [off] */
    private void hold(Player p, String[] w) {
        boolean off = w[w.length - 1].equalsIgnoreCase("off");
        int slot = off ? 40 : p.getInventory().getHeldItemSlot();
        Material m = material(w[2]);
        int amount = w.length > 3 && !w[3].equalsIgnoreCase("off") ? Integer.parseInt(w[3]) : 1;
        p.getInventory().setItem(slot, m == Material.AIR ? null : new ItemStack(m, amount));
    }

    /** set x y z [x2 y2 z2] material [world] */
    private void set(String[] w) {
        boolean box = w.length > 6 && w[4].matches("-?\\d+");
        int at = box ? 7 : 4;
        World world = server.world(w.length > at + 1 ? w[at + 1] : "world");
        String spec = w[at];
        Material m = material(spec.replaceAll("\\[.*", ""));
        Block a = block(world, w, 1);
        for (Block target : box(a, box ? block(world, w, 4) : a)) {
            target.setType(m);
            if (spec.contains("persistent=true")) target.setBlockData(new Leaves(m, true));
        }
    }

    /** The blocks of the box between two corners, top layer first. */
    private static List<Block> box(Block a, Block b) {
        List<Block> blocks = new ArrayList<>();
        for (int y = Math.max(a.getY(), b.getY()); y >= Math.min(a.getY(), b.getY()); y--) {
            for (int z = Math.min(a.getZ(), b.getZ()); z <= Math.max(a.getZ(), b.getZ()); z++) {
                for (int x = Math.min(a.getX(), b.getX()); x <= Math.max(a.getX(), b.getX()); x++) {
                    blocks.add(a.getWorld().getBlockAt(x, y, z));
                }
            }
        }
        return blocks;
    }

    /** break player x y z [face]: click, damage, break; the block breaks when none was cancelled. */
    private void mine(Player p, String[] w) {
        Block b = block(p.getWorld(), w, 2);
        ItemStack item = p.getInventory().getItemInMainHand();
        Material type = b.getType();
        // The left-click interact event is fired only when a face is given. A real server fires it
        // whenever a player starts to break a block.
        if (w.length > 5 && call(new PlayerInteractEvent(p, Action.LEFT_CLICK_BLOCK, item, b,
                BlockFace.valueOf(w[5].toUpperCase(Locale.ROOT)), EquipmentSlot.HAND))) {
            server.print("break: click cancelled");
        } else if (call(new BlockDamageEvent(p, b))) {
            server.print("break: damage cancelled");
        } else if (call(new BlockBreakEvent(b, p))) {
            server.print("break: break cancelled");
        } else {
            // Creative breaks drop nothing.
            if (p.getGameMode() == GameMode.CREATIVE) b.setType(Material.AIR);
            else b.breakNaturally(item);
            server.print("broke " + type + " at " + b.getLocation());
        }
    }

    /** use player x y z face [off]: a right click on the block with that hand. */
    private void use(Player p, String[] w) {
        boolean off = w[w.length - 1].equalsIgnoreCase("off");
        PlayerInventory inv = p.getInventory();
        PlayerInteractEvent e = new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK,
                off ? inv.getItemInOffHand() : inv.getItemInMainHand(), block(p.getWorld(), w, 2),
                BlockFace.valueOf(w[5].toUpperCase(Locale.ROOT)), off ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND);
        server.print("use " + (call(e) ? "cancelled" : "not cancelled") + ", item use " + e.useItemInHand());
    }

    /** anvil player name: prepare a copy of the main-hand item renamed, then take the result. */
    private void anvil(Player p, String name) {
        ItemStack hand = p.getInventory().getItemInMainHand();
        if (hand == null) throw new IllegalArgumentException(p.getName() + " holds nothing");
        AnvilInventory anvil = new AnvilInventory();
        anvil.setItem(0, hand.clone());
        ItemStack renamed = hand.clone();
        ItemMeta meta = renamed.getItemMeta();
        meta.setDisplayName(name);
        renamed.setItemMeta(meta);
        PrepareAnvilEvent prepare = new PrepareAnvilEvent(anvil, renamed);
        call(prepare);
        if (prepare.getResult() == null) {
            server.print("anvil: result cleared");
            return;
        }
        anvil.setItem(2, prepare.getResult());
        if (call(new InventoryClickEvent(anvil, 2, p))) {
            server.print("anvil: taking the result cancelled");
            return;
        }
        p.getInventory().setItem(p.getInventory().getHeldItemSlot(), anvil.getItem(2));
        server.print("anvil: renamed to " + name);
    }

    /** show x1 y1 z1 x2 y2 z2 [world]: every block in the box that is not air. */
    private void show(String[] w) {
        World world = server.world(w.length > 7 ? w[7] : "world");
        for (Block block : box(block(world, w, 1), block(world, w, 4))) {
            if (block.getType() != Material.AIR) server.print(block.toString());
        }
    }
}
