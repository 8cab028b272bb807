// Stand-in for the Paper server: a flat world with its blocks, entities and game rules.
package standin;

import java.util.*;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public final class StandInWorld implements World {
    final StandInServer server;
    final String name;
    final UUID uid;
    final int minY, maxY;
    final Map<Long, Material> changed = new HashMap<>();
    final List<StandInEntity> entities = new ArrayList<>();
    final Map<String, Object> rules = new LinkedHashMap<>();

    StandInWorld(StandInServer server, String name, int minY, int maxY) {
        this.server = server;
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(("world:" + name).getBytes());
        this.minY = minY;
        this.maxY = maxY;
        rules.put("sendCommandFeedback", true);
        rules.put("keepInventory", false);
        rules.put("showDeathMessages", true);
        rules.put("naturalRegeneration", true);
    }

    private static long key(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    /** Flat: bedrock at the bottom, stone up to y 62, grass block at y 63, air above. */
    Material typeAt(int x, int y, int z) {
        if (y < minY || y >= maxY) return Material.VOID_AIR;
        Material m = changed.get(key(x, y, z));
        if (m != null) return m;
        if (y == minY) return Material.BEDROCK;
        if (y < 63) return Material.STONE;
        return y == 63 ? Material.GRASS_BLOCK : Material.AIR;
    }

    void setType(int x, int y, int z, Material m) {
        if (y < minY || y >= maxY) return;
        changed.put(key(x, y, z), m);
    }

    public String getName() { return name; }
    public UUID getUID() { return uid; }
    public int getMinHeight() { return minY; }
    public int getMaxHeight() { return maxY; }
    public Block getBlockAt(int x, int y, int z) { return new StandInBlock(this, x, y, z); }
    public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    public int getHighestBlockYAt(int x, int z) {
        for (int y = maxY - 1; y > minY; y--) if (!typeAt(x, y, z).isAir()) return y;
        return minY;
    }

    public <T extends Entity> T spawn(Location l, Class<T> type) {
        return type.cast(add(StandInEntity.create(server, type, at(l))));
    }

    public Entity spawnEntity(Location l, EntityType type) { return add(StandInEntity.create(server, type, at(l))); }

    public Item dropItem(Location l, ItemStack item) { return (Item) add(new StandInEntity.ItemImpl(server, at(l), item)); }

    private Location at(Location l) {
        Location c = l.clone();
        c.setWorld(this);
        return c;
    }

    StandInEntity add(StandInEntity e) {
        e.world = this;
        entities.add(e);
        return e;
    }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    public List<Player> getPlayers() {
        List<Player> out = new ArrayList<>();
        for (StandInEntity e : entities) if (e instanceof Player p) out.add(p);
        return out;
    }

    public Collection<Player> getNearbyPlayers(Location l, double radius) {
        List<Player> out = new ArrayList<>();
        for (Player p : getPlayers()) if (p.getLocation().distanceSquared(l) <= radius * radius) out.add(p);
        return out;
    }

    /** Entities of one type, in spawn order. */
    public List<Entity> entities(EntityType type) {
        List<Entity> out = new ArrayList<>();
        for (StandInEntity e : entities) if (e.type == type) out.add(e);
        return out;
    }

    /** The block type at a position. */
    public Material type(int x, int y, int z) { return typeAt(x, y, z); }

    public void playSound(Location l, Sound sound, float volume, float pitch) { playSound(l, sound, SoundCategory.MASTER, volume, pitch); }

    /**
     * Plays nothing. It only prints one line through the server, unlike Paper, which sends the
     * sound to players near the location.
     */
    public void playSound(Location l, Sound sound, SoundCategory category, float volume, float pitch) {
        server.print(String.format(Locale.ROOT, "* sound %s in %s at %.1f %.1f %.1f (volume %.2f, pitch %.2f)", sound, name, l.getX(), l.getY(), l.getZ(), volume, pitch));
    }

    /**
     * The offsets and the extra value are ignored, and no particles reach any player. The call
     * only prints the particle, count and position, unlike Paper, which shows the particles to
     * nearby players.
     */
    public void spawnParticle(Particle particle, Location l, int count, double ox, double oy, double oz, double extra) {
        server.print(String.format(Locale.ROOT, "* particles %s x%d in %s at %.1f %.1f %.1f", particle, count, name, l.getX(), l.getY(), l.getZ()));
    }

    /**
     * Neither setFire nor breakBlocks is used, so no block or entity is changed. This always
     * returns true, unlike Paper, which damages the surroundings and returns false when the
     * explosion is cancelled.
     */
    public boolean createExplosion(Location l, float power, boolean setFire, boolean breakBlocks) {
        server.print(String.format(Locale.ROOT, "* explosion of power %.1f in %s at %.1f %.1f %.1f", power, name, l.getX(), l.getY(), l.getZ()));
        return true;
    }

    /**
     * Any value is stored and true is always returned. Paper checks the value against the rule.
     */
    public <T> boolean setGameRule(GameRule<T> rule, T value) {
        rules.put(rule.getName(), value);
        return true;
    }

    /**
     * Only the four rules put in the constructor, and those set later, have a value. Any other
     * rule gives null here, unlike a Paper world, where every rule has a value.
     */
    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) { return (T) rules.get(rule.getName()); }

    /** Voxel walk from start along dir; the first non-air block within maxDistance. */
    RayTraceResult rayTraceBlocks(Vector start, Vector dir, double maxDistance) {
        if (dir.lengthSquared() == 0) return null;
        Vector d = dir.clone().normalize();
        double[] s = {start.getX(), start.getY(), start.getZ()}, v = {d.getX(), d.getY(), d.getZ()};
        int[] b = new int[3], step = new int[3];
        double[] tMax = new double[3], tDelta = new double[3];
        for (int i = 0; i < 3; i++) {
            b[i] = (int) Math.floor(s[i]);
            step[i] = v[i] > 0 ? 1 : v[i] < 0 ? -1 : 0;
            tDelta[i] = v[i] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / v[i]);
            tMax[i] = v[i] > 0 ? (b[i] + 1 - s[i]) / v[i] : v[i] < 0 ? (s[i] - b[i]) / -v[i] : Double.POSITIVE_INFINITY;
        }
        double t = 0;
        while (t <= maxDistance) {
            if (b[1] >= minY && b[1] < maxY) {
                if (!typeAt(b[0], b[1], b[2]).isAir()) {
                    return new RayTraceResult(start.clone().add(d.clone().multiply(t)), getBlockAt(b[0], b[1], b[2]));
                }
            } else if ((b[1] < minY && step[1] <= 0) || (b[1] >= maxY && step[1] >= 0)) {
                return null;
            }
            int a = tMax[0] < tMax[1] ? (tMax[0] < tMax[2] ? 0 : 2) : (tMax[1] < tMax[2] ? 1 : 2);
            t = tMax[a];
            tMax[a] += tDelta[a];
            b[a] += step[a];
        }
        return null;
    }

    /** Lines for the console's world verb: entity counts by type, players and game rules. */
    List<String> describe() {
        Map<EntityType, Integer> counts = new TreeMap<>();
        for (StandInEntity e : entities) counts.merge(e.type, 1, Integer::sum);
        List<String> out = new ArrayList<>();
        out.add(name + " (y " + minY + ".." + (maxY - 1) + "): " + entities.size() + " entities");
        counts.forEach((t, n) -> out.add("  " + t + " " + n));
        out.add("  game rules: " + rules);
        if (!changed.isEmpty()) out.add("  changed blocks: " + changed.size());
        return out;
    }

    @Override public String toString() { return "StandInWorld{" + name + "}"; }

    /** One block position of a world. */
    static final class StandInBlock implements Block {
        final StandInWorld world;
        final int x, y, z;
        StandInBlock(StandInWorld w, int x, int y, int z) { this.world = w; this.x = x; this.y = y; this.z = z; }
        public Material getType() { return world.typeAt(x, y, z); }
        public void setType(Material m) { world.setType(x, y, z, m); }
        public World getWorld() { return world; }
        public int getX() { return x; }
        public int getY() { return y; }
        public int getZ() { return z; }
        public Location getLocation() { return new Location(world, x, y, z); }
        @Override public boolean equals(Object o) { return o instanceof StandInBlock b && b.world == world && b.x == x && b.y == y && b.z == z; }
        @Override public int hashCode() { return Objects.hash(world.name, x, y, z); }
        @Override public String toString() { return "Block{" + world.name + " " + x + " " + y + " " + z + " " + getType() + "}"; }
    }
}
