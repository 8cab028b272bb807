// Stand-in for the Paper server: loads the plugin, keeps players and worlds, ticks, and runs the console.
package standin;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.TabCompleteEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

public final class StandInServer implements Server {
    final File root;
    final StandInPluginManager pluginManager = new StandInPluginManager(this);
    final StandInScheduler scheduler = new StandInScheduler(this);
    final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    final Map<UUID, StandInPlayer> online = Collections.synchronizedMap(new LinkedHashMap<>());
    final Map<UUID, String> known = new java.util.concurrent.ConcurrentHashMap<>();
    final Set<String> ops = new HashSet<>();
    final Map<String, Map<String, Boolean>> grants = new HashMap<>();
    final Map<String, String> permissionDefaults = new HashMap<>();
    final Map<BanList.Type, Bans> bans = new EnumMap<>(BanList.Type.class);
    final Board board = new Board();
    final Console console = new Console();
    final List<String> consoleMessages = Collections.synchronizedList(new ArrayList<>());
    final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    final Logger logger = Logger.getLogger("StandIn");
    private final Object printLock = new Object();
    private List<String> capture;
    private JavaPlugin plugin;
    private boolean stopped;

    private StandInServer(File root) {
        this.root = root;
        worlds.put("world", new StandInWorld(this, "world", -64, 320));
        worlds.put("world_nether", new StandInWorld(this, "world_nether", 0, 256));
        worlds.put("world_the_end", new StandInWorld(this, "world_the_end", 0, 256));
    }

    // ---- start and stop ----

    /** Starts a server in root (plugins/<name>/ inside it): loads plugin.yml from the class path and enables the plugin. No ticking thread. */
    public static StandInServer start(File root) {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %3$s: %5$s%6$s%n");
        StandInServer s = new StandInServer(root);
        Bukkit.setServer(s);
        s.load();
        return s;
    }

    private void load() {
        new File(root, "plugins").mkdirs();
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) {
                print("* no plugin.yml on the class path");
                return;
            }
            PluginDescriptionFile d = new PluginDescriptionFile(in);
            d.getPermissions().forEach((k, v) -> permissionDefaults.put(k.toLowerCase(Locale.ROOT), String.valueOf(v.getOrDefault("default", "op"))));
            File data = new File(root, "plugins/" + d.getName());
            data.mkdirs();
            JavaPlugin p = (JavaPlugin) Class.forName(d.getMain()).getDeclaredConstructor().newInstance();
            p.init(this, d, data);
            plugin = p;
            for (String name : d.getCommands().keySet()) {
                PluginCommand c = p.getCommand(name);
                if (c == null) continue;
                commands.put(name.toLowerCase(Locale.ROOT), c);
                for (String alias : c.getAliases()) commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), c);
            }
        } catch (Exception | LinkageError e) {
            print("* could not load the plugin: " + e);
            e.printStackTrace();
            return;
        }
        try {
            plugin.setEnabled(true);
            print("* enabled " + plugin.getDescription().getFullName());
        } catch (Throwable t) {
            print("* error while enabling " + plugin.getName() + ": " + t);
            t.printStackTrace();
            disablePlugin();
        }
    }

    private void disablePlugin() {
        if (plugin == null) return;
        try {
            plugin.setEnabled(false);
        } catch (Throwable t) {
            print("* error while disabling " + plugin.getName() + ": " + t);
            t.printStackTrace();
        }
        scheduler.cancelTasks(plugin);
        pluginManager.unregister(plugin);
    }

    /** Disables the plugin (onDisable) and detaches this server from Bukkit. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        disablePlugin();
        scheduler.shutdown();
        print("* server stopped");
        if (Bukkit.getServer() == this) Bukkit.setServer(null);
    }

    public JavaPlugin getPlugin() { return plugin; }
    public boolean isStopped() { return stopped; }

    /** Runs n ticks now: scheduled tasks, then potion effects count down. */
    public void tick(int n) {
        // The n ticks run back to back with no pause between them, whereas the Paper server spaces
        // its ticks 50 ms apart.
        for (int i = 0; i < n && !stopped; i++) {
            scheduler.tick();
            for (StandInWorld w : worlds.values()) {
                for (StandInEntity e : new ArrayList<>(w.entities)) if (e instanceof StandInEntity.Living l && !l.isDead()) l.tickEffects();
            }
        }
    }

    public long currentTick() { return scheduler.currentTick(); }

    // ---- output ----

    static String strip(String s) { return s == null ? null : s.replaceAll("(?i)\u00A7[0-9a-fk-orx]", ""); }

    static UUID offlineId(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    void print(String line) {
        synchronized (printLock) {
            System.out.println(line);
            if (capture != null) capture.add(line);
        }
    }

    /** What the console received (colour codes stripped). */
    public List<String> consoleMessages() { synchronized (consoleMessages) { return new ArrayList<>(consoleMessages); } }
    public void clearConsoleMessages() { consoleMessages.clear(); }

    void callEvent(Event e) { pluginManager.callEvent(e); }

    // ---- players ----

    /** Joins a player at world 0.5 64 0.5; null when the name is banned (refused). */
    public StandInPlayer join(String name, boolean op) {
        StandInPlayer already = player(name);
        if (already != null) return already;
        Bans nameBans = bans.get(BanList.Type.NAME);
        if (nameBans != null && nameBans.isBanned(name)) {
            print("* " + name + " was refused: banned" + (nameBans.reason(name) == null ? "" : ": " + nameBans.reason(name)));
            return null;
        }
        if (op) ops.add(name.toLowerCase(Locale.ROOT));
        else ops.remove(name.toLowerCase(Locale.ROOT));
        UUID id = offlineId(name);
        known.put(id, name);
        StandInWorld w = worlds.get("world");
        StandInPlayer p = new StandInPlayer(this, name, id, new Location(w, 0.5, 64, 0.5));
        online.put(id, p);
        w.add(p);
        print("* " + name + " joined" + (op ? " (op)" : ""));
        PlayerJoinEvent e = new PlayerJoinEvent(p, ChatColor.YELLOW + name + " joined the game");
        callEvent(e);
        if (e.getJoinMessage() != null) broadcastMessage(e.getJoinMessage());
        return p;
    }

    public boolean quit(String name) {
        StandInPlayer p = player(name);
        return p != null && quit(p);
    }

    boolean quit(StandInPlayer p) {
        if (!p.online) return false;
        p.closeInventory();
        PlayerQuitEvent e = new PlayerQuitEvent(p, ChatColor.YELLOW + p.name + " left the game");
        callEvent(e);
        online.remove(p.id);
        p.world.entities.remove(p);
        p.online = false;
        print("* " + p.name + " quit");
        if (e.getQuitMessage() != null) broadcastMessage(e.getQuitMessage());
        return true;
    }

    /** An online player by exact name (any case), or null. */
    public StandInPlayer player(String name) {
        for (StandInPlayer p : players()) if (p.name.equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Grants (true) or denies (false) a permission to a name, online or not. */
    public void perm(String name, String permission, boolean value) {
        grants.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new HashMap<>()).put(permission.toLowerCase(Locale.ROOT), value);
    }

    boolean isOp(String name) { return name != null && ops.contains(name.toLowerCase(Locale.ROOT)); }

    /** A grant from perm decides; else ops hold all; else plugin.yml defaults (true / not op). */
    boolean hasPermission(StandInPlayer p, String permission) {
        String key = permission.toLowerCase(Locale.ROOT);
        Map<String, Boolean> g = grants.get(p.name.toLowerCase(Locale.ROOT));
        if (g != null && g.containsKey(key)) return g.get(key);
        // Ops get every permission here before the plugin.yml default is read, so an op also holds
        // permissions whose default is "false" or "not op"; in Bukkit a "not op" default denies
        // the permission to ops, and a "false" default denies it to everyone.
        if (isOp(p.name)) return true;
        String def = permissionDefaults.getOrDefault(key, "op").toLowerCase(Locale.ROOT);
        // Only these four spellings count as true or not op; Bukkit drops the characters that are
        // not letters or "!" before matching, so it also reads "not_op" as not op.
        return def.equals("true") || def.equals("not op") || def.equals("!op") || def.equals("notop");
    }

    /** A line typed by the player: with a leading / a command (after PlayerCommandPreprocessEvent), else chat. */
    public void say(StandInPlayer p, String text) {
        if (text.startsWith("/")) {
            PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(p, text);
            callEvent(e);
            if (e.isCancelled()) return;
            print("* " + p.name + " issued server command: " + e.getMessage());
            dispatchCommand(p, e.getMessage().substring(1));
            return;
        }
        // The event is built with its async flag set but is called on the caller's thread, while
        // the Paper server calls it off the main thread for chat a player types.
        AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(true, p, text, new LinkedHashSet<>(players()));
        callEvent(e);
        if (e.isCancelled()) {
            print("* " + p.name + "'s chat was cancelled");
            return;
        }
        String line = String.format(e.getFormat(), p.getDisplayName(), e.getMessage());
        // The formatted line goes only to the recipients; the Paper server also writes each chat
        // line to the console, so consoleMessages never holds chat here.
        for (Player r : new ArrayList<>(e.getRecipients())) r.sendMessage(line);
    }

    /** A command as the console. */
    public boolean console(String commandLine) { return dispatchCommand(console, commandLine.startsWith("/") ? commandLine.substring(1) : commandLine); }

    /** Completions for a partial command line (no leading / needed), after TabCompleteEvent. */
    public List<String> tab(CommandSender sender, String text) {
        String buffer = text.startsWith("/") ? text.substring(1) : text;
        List<String> completions = new ArrayList<>();
        int sp = buffer.indexOf(' ');
        try {
            if (sp < 0) {
                for (String label : commands.keySet()) if (label.startsWith(buffer.toLowerCase(Locale.ROOT))) completions.add(label);
                Collections.sort(completions);
            } else {
                String label = buffer.substring(0, sp);
                String[] args = buffer.substring(sp + 1).split(" ", -1);
                PluginCommand c = commands.get(label.toLowerCase(Locale.ROOT));
                List<String> got = c == null ? List.of() : c.tabComplete(sender, label, args);
                if (got == null) {
                    String last = args[args.length - 1].toLowerCase(Locale.ROOT);
                    for (StandInPlayer p : players()) if (p.name.toLowerCase(Locale.ROOT).startsWith(last)) completions.add(p.name);
                } else {
                    completions.addAll(got);
                }
            }
        } catch (RuntimeException e) {
            print("* tab completion failed: " + e);
            e.printStackTrace();
            return List.of();
        }
        TabCompleteEvent e = new TabCompleteEvent(sender, sender instanceof Player ? "/" + buffer : buffer, completions);
        callEvent(e);
        return e.isCancelled() ? List.of() : new ArrayList<>(e.getCompletions());
    }

    /** The nearest entity of that type in the player's world hits the player (EntityDamageByEntityEvent); returns it, or null. */
    public Entity hit(StandInPlayer p, EntityType type) { return hit(p, type, 4); }

    public Entity hit(StandInPlayer p, EntityType type, double amount) {
        StandInEntity best = null;
        for (StandInEntity e : p.world.entities) {
            if (e == p || e.type != type || !e.isValid()) continue;
            if (best == null || dist2(e, p) < dist2(best, p)) best = e;
        }
        if (best == null) {
            print("* no " + type + " in " + p.world.getName());
            return null;
        }
        boolean projectile = best instanceof Projectile;
        boolean done = p.hurt(new EntityDamageByEntityEvent(best, p, projectile ? DamageCause.PROJECTILE : DamageCause.ENTITY_ATTACK, amount));
        if (done && projectile) best.remove();
        return best;
    }

    private static double dist2(StandInEntity a, StandInEntity b) {
        double dx = a.x - b.x, dy = a.y - b.y, dz = a.z - b.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public StandInWorld world(String name) { return worlds.get(name); }

    // ---- Server ----

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    /**
     * This is a snapshot copy taken at the call, unlike the Paper server, which returns an
     * unmodifiable live view of the online players.
     */
    public Collection<? extends Player> getOnlinePlayers() { return players(); }

    /** A copy of the online players, in join order. */
    public List<StandInPlayer> players() { synchronized (online) { return new ArrayList<>(online.values()); } }

    /** Exact name first, else the closest name starting with it. */
    public Player getPlayer(String name) {
        StandInPlayer exact = player(name);
        if (exact != null) return exact;
        StandInPlayer found = null;
        String lower = name.toLowerCase(Locale.ROOT);
        for (StandInPlayer p : players()) {
            if (p.name.toLowerCase(Locale.ROOT).startsWith(lower) && (found == null || p.name.length() < found.name.length())) found = p;
        }
        return found;
    }

    public Player getPlayer(UUID id) { return online.get(id); }
    public Player getPlayerExact(String name) { return player(name); }

    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer p = player(name);
        if (p != null) return p;
        for (Map.Entry<UUID, String> e : known.entrySet()) if (e.getValue().equalsIgnoreCase(name)) return new Offline(e.getKey(), e.getValue());
        return new Offline(offlineId(name), name);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        StandInPlayer p = online.get(id);
        return p != null ? p : new Offline(id, known.get(id));
    }

    public World getWorld(String name) { return worlds.get(name); }
    public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }

    @SuppressWarnings("unchecked")
    public <B extends BanList<E>, E> B getBanList(BanList.Type type) { return (B) bans.computeIfAbsent(type, t -> new Bans()); }

    @SuppressWarnings("unchecked")
    public <T extends Keyed> Registry<T> getRegistry(Class<T> type) { return type == Sound.class ? (Registry<T>) Registry.SOUNDS : null; }

    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size <= 0 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (got " + size + ")");
        return new StandInInventory(owner, size, title == null ? "Chest" : title);
    }

    public int broadcastMessage(String message) {
        List<StandInPlayer> to = players();
        for (StandInPlayer p : to) p.sendMessage(message);
        console.sendMessage(message);
        return to.size();
    }

    public ScoreboardManager getScoreboardManager() { return board; }
    public ConsoleCommandSender getConsoleSender() { return console; }

    /** Runs a plugin command; unknown labels get "Unknown command". */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        if (parts.length == 0 || parts[0].isEmpty()) return false;
        PluginCommand c = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (c == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            c.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException | LinkageError e) {
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            e.printStackTrace();
        }
        return true;
    }

    public Logger getLogger() { return logger; }

    // ---- console ----

    private static final Pattern TAB = Pattern.compile("^\\s*tab\\s+(\\S+) (.*)$", Pattern.CASE_INSENSITIVE);

    /** Runs one console line (a console verb listed in README.md, else a console command); returns the lines it printed. */
    public List<String> line(String raw) {
        List<String> out = new ArrayList<>();
        List<String> outer;
        synchronized (printLock) {
            outer = capture;
            capture = out;
        }
        try {
            runLine(raw);
        } catch (RuntimeException e) {
            print("* " + e.getClass().getSimpleName() + ": " + e.getMessage());
        } finally {
            synchronized (printLock) {
                capture = outer;
                if (outer != null) outer.addAll(out);
            }
        }
        return out;
    }

    private void runLine(String raw) {
        String l = raw.strip();
        if (l.isEmpty() || l.startsWith("#")) return;
        String[] w = l.split("\\s+");
        String verb = w[0].toLowerCase(Locale.ROOT);
        switch (verb) {
            case "join" -> join(arg(w, 1), w.length > 2 && w[2].equalsIgnoreCase("op"));
            case "quit" -> { if (!quit(arg(w, 1))) print("* no player " + w[1]); }
            case "perm" -> perm(arg(w, 1), arg(w, 2), !(w.length > 3 && w[3].equalsIgnoreCase("false")));
            case "say" -> say(need(w), l.split("\\s+", 3).length > 2 ? l.split("\\s+", 3)[2] : "");
            case "tab" -> {
                Matcher m = TAB.matcher(raw);
                String who = m.matches() ? m.group(1) : arg(w, 1);
                CommandSender sender = who.equalsIgnoreCase("console") ? console : need(w);
                print("* completions: " + tab(sender, m.matches() ? m.group(2) : ""));
            }
            case "look" -> need(w).look(num(w, 2), num(w, 3), num(w, 4));
            case "move" -> {
                Location at = need(w).move(num(w, 2), num(w, 3), num(w, 4));
                print(String.format(Locale.ROOT, "* %s is at %.2f %.2f %.2f", w[1], at.getX(), at.getY(), at.getZ()));
            }
            case "give" -> give(need(w), w);
            case "effect" -> {
                PotionEffectType t = PotionEffectType.getByName(arg(w, 2));
                if (t == null) throw new IllegalArgumentException("unknown effect " + w[2]);
                need(w).addPotionEffect(new PotionEffect(t, (int) num(w, 3), w.length > 4 ? (int) num(w, 4) : 0), true);
            }
            case "setblock" -> {
                StandInWorld world = worlds.get(arg(w, 1));
                Material m = Material.matchMaterial(arg(w, 5));
                if (world == null || m == null) throw new IllegalArgumentException("usage: setblock <world> <x> <y> <z> <material>");
                world.setType((int) num(w, 2), (int) num(w, 3), (int) num(w, 4), m);
            }
            case "use" -> need(w).use(slot(w));
            case "shoot" -> need(w).shoot(slot(w));
            case "eat" -> need(w).eat(slot(w));
            case "splash" -> need(w).splash(slot(w));
            case "hunger" -> need(w).hunger((int) num(w, 2));
            case "damage" -> need(w).damage(num(w, 2), w.length > 3 ? DamageCause.valueOf(w[3].toUpperCase(Locale.ROOT)) : DamageCause.CUSTOM);
            case "hit" -> hit(need(w), EntityType.valueOf(arg(w, 2).toUpperCase(Locale.ROOT)), w.length > 3 ? num(w, 3) : 4);
            case "wear" -> need(w).wear(arg(w, 2), (int) num(w, 3));
            case "click" -> need(w).click((int) num(w, 2));
            case "respawn" -> { if (need(w).respawn() == null) print("* " + w[1] + " is not dead"); }
            case "info" -> need(w).info().forEach(this::print);
            case "world" -> {
                StandInWorld world = worlds.get(arg(w, 1));
                if (world == null) throw new IllegalArgumentException("no world " + w[1]);
                world.describe().forEach(this::print);
            }
            case "wait" -> tick((int) num(w, 1));
            case "stop" -> stop();
            default -> console(l);
        }
    }

    private static String arg(String[] w, int i) {
        if (i >= w.length) throw new IllegalArgumentException("missing argument " + i + " for " + w[0]);
        return w[i];
    }

    private static double num(String[] w, int i) { return Double.parseDouble(arg(w, i)); }

    private StandInPlayer need(String[] w) {
        StandInPlayer p = player(arg(w, 1));
        if (p == null) throw new IllegalArgumentException("no player " + w[1]);
        return p;
    }

    private int slot(String[] w) { return w.length > 2 ? (int) num(w, 2) : need(w).inventory.held; }

    private void give(StandInPlayer p, String[] w) {
        Material m = Material.matchMaterial(arg(w, 2));
        if (m == null) throw new IllegalArgumentException("unknown material " + w[2]);
        ItemStack item = new ItemStack(m, w.length > 3 ? (int) num(w, 3) : 1);
        if (w.length > 4) {
            ItemMeta meta = item.getItemMeta();
            if (!(meta instanceof PotionMeta pm)) throw new IllegalArgumentException(m + " takes no potion type");
            pm.setBasePotionType(PotionType.valueOf(w[4].toUpperCase(Locale.ROOT)));
            item.setItemMeta(pm);
        }
        Map<Integer, ItemStack> left = p.inventory.addItem(item);
        print("* gave " + p.name + " " + StandInInventory.describe(item) + (left.isEmpty() ? "" : " (" + left.get(0).getAmount() + " did not fit)"));
    }

    /** The console: stdin lines, 20 ticks a second, root folder ./run; each line runs between ticks. */
    public static void main(String[] args) throws Exception {
        StandInServer s = start(new File(args.length > 0 ? args[0] : "run"));
        String eof = new String("EOF");
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = in.readLine()) != null; ) lines.put(l);
            } catch (IOException | InterruptedException ignored) {
            }
            lines.add(eof);
        }, "stand-in console");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        int waiting = 0;
        loop:
        while (!s.stopped) {
            while (waiting == 0) {
                String l = lines.poll();
                if (l == null) break;
                if (l == eof) break loop;
                String[] w = l.strip().split("\\s+");
                if (w[0].equalsIgnoreCase("wait") && w.length > 1) {
                    try {
                        waiting = Math.max(0, Integer.parseInt(w[1]));
                    } catch (NumberFormatException e) {
                        s.print("* usage: wait <ticks>");
                    }
                } else {
                    s.line(l);
                    if (s.stopped) break loop;
                }
            }
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
            s.tick(1);
            if (waiting > 0) waiting--;
        }
        s.stop();
        System.out.flush();
        System.exit(0);
    }

    // ---- small parts: console sender, offline players, bans, scoreboard ----

    /** The console: holds all permissions; what it receives is printed and recorded. */
    final class Console implements ConsoleCommandSender {
        public void sendMessage(String message) {
            if (message == null) return;
            String plain = strip(message);
            consoleMessages.add(plain);
            print(plain);
        }
        public void sendMessage(String... messages) { for (String m : messages) sendMessage(m); }
        public String getName() { return "CONSOLE"; }
        public Server getServer() { return StandInServer.this; }
        public boolean hasPermission(String permission) { return true; }
        public boolean isOp() { return true; }
    }

    /** A player known by id (and name, when known) who is not online. */
    final class Offline implements OfflinePlayer {
        final UUID id;
        final String name;
        Offline(UUID id, String name) { this.id = id; this.name = name; }
        public UUID getUniqueId() { return id; }
        public String getName() { return name; }
        public boolean isOnline() { return online.containsKey(id); }
        public Player getPlayer() { return online.get(id); }
        public com.destroystokyo.paper.profile.PlayerProfile getPlayerProfile() { return new StandInProfile(id, name, false); }
        public boolean isOp() { return StandInServer.this.isOp(name); }
        @Override public boolean equals(Object o) { return o instanceof OfflinePlayer p && p.getUniqueId().equals(id); }
        @Override public int hashCode() { return id.hashCode(); }
    }

    /** A ban list by lower-case target. */
    static final class Bans implements BanList<Object> {
        record Entry(String target, String reason, Date expires, String source) implements BanEntry<Object> {
            public String getTarget() { return target; }
            public String getReason() { return reason; }
            public Date getExpiration() { return expires; }
            public String getSource() { return source; }
        }
        final Map<String, Entry> entries = new LinkedHashMap<>();
        public BanEntry<Object> addBan(String target, String reason, Date expires, String source) {
            Entry e = new Entry(target, reason, expires, source);
            entries.put(target.toLowerCase(Locale.ROOT), e);
            return e;
        }
        public boolean isBanned(String target) {
            Entry e = entries.get(target.toLowerCase(Locale.ROOT));
            return e != null && (e.expires == null || e.expires.after(new Date()));
        }
        public void pardon(String target) { entries.remove(target.toLowerCase(Locale.ROOT)); }
        String reason(String target) {
            Entry e = entries.get(target.toLowerCase(Locale.ROOT));
            return e == null ? null : e.reason;
        }
    }

    /** The main scoreboard (the only one) with its teams. */
    static final class Board implements ScoreboardManager, Scoreboard {
        final Map<String, TeamImpl> teams = new LinkedHashMap<>();
        public Scoreboard getMainScoreboard() { return this; }
        public Team getTeam(String name) { return teams.get(name); }
        public Team registerNewTeam(String name) {
            if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
            TeamImpl t = new TeamImpl(name);
            teams.put(name, t);
            return t;
        }

        final class TeamImpl implements Team {
            final String name;
            final Set<String> entries = new LinkedHashSet<>();
            final Map<Option, OptionStatus> options = new EnumMap<>(Option.class);
            boolean registered = true;
            TeamImpl(String name) { this.name = name; }
            private void check() { if (!registered) throw new IllegalStateException("Unregistered scoreboard component"); }
            public String getName() { check(); return name; }
            public void setOption(Option o, OptionStatus s) { check(); options.put(o, s); }
            public OptionStatus getOption(Option o) { check(); return options.getOrDefault(o, OptionStatus.ALWAYS); }
            public boolean hasEntry(String e) { check(); return entries.contains(e); }
            public void addEntry(String e) {
                check();
                for (TeamImpl t : teams.values()) t.entries.remove(e);
                entries.add(e);
            }
            public boolean removeEntry(String e) { check(); return entries.remove(e); }
            public void unregister() {
                check();
                registered = false;
                teams.remove(name);
            }
        }
    }
}
