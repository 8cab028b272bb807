// Stand-in for the Paper server: entities (base, living, mobs, TNT, arrows, items, thrown potions).
package standin;

import java.util.*;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.*;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;
import standin.data.DataContainer;

public class StandInEntity implements Entity {
    final StandInServer server;
    final EntityType type;
    final UUID id;
    StandInWorld world;
    double x, y, z;
    float yaw, pitch;
    Vector velocity = new Vector();
    boolean removed;
    int fireTicks;
    float fallDistance;
    Component customName;
    boolean customNameVisible, glowing, silent, invulnerable, gravity = true, persistent = true;
    final DataContainer data = new DataContainer();
    final Map<String, List<MetadataValue>> metadata = new HashMap<>();

    StandInEntity(StandInServer server, EntityType type, UUID id, Location at) {
        this.server = server;
        this.type = type;
        this.id = id == null ? UUID.randomUUID() : id;
        this.world = (StandInWorld) at.getWorld();
        this.x = at.getX();
        this.y = at.getY();
        this.z = at.getZ();
        this.yaw = at.getYaw();
        this.pitch = at.getPitch();
    }

    /**
     * Keeps only the text of TextComponent parts, so styling and other component kinds drop out,
     * while Paper's getCustomName returns legacy text with colour codes.
     */
    static String plain(Component c) {
        if (c == null) return null;
        StringBuilder b = new StringBuilder();
        appendPlain(c, b);
        return b.toString();
    }

    private static void appendPlain(Component c, StringBuilder b) {
        if (c instanceof TextComponent t) b.append(t.content());
        for (Component child : c.children()) appendPlain(child, b);
    }

    public UUID getUniqueId() { return id; }
    public EntityType getType() { return type; }
    public Location getLocation() { return new Location(world, x, y, z, yaw, pitch); }
    public World getWorld() { return world; }

    /**
     * A null target returns false here, whereas Paper rejects it with an IllegalArgumentException.
     */
    public boolean teleport(Location to) {
        if (removed || to == null) return false;
        StandInWorld target = to.getWorld() == null ? world : (StandInWorld) to.getWorld();
        if (target != world) {
            world.entities.remove(this);
            world = target;
            world.entities.add(this);
        }
        x = to.getX();
        y = to.getY();
        z = to.getZ();
        yaw = to.getYaw();
        pitch = to.getPitch();
        return true;
    }

    public Vector getVelocity() { return velocity.clone(); }
    /**
     * No finite check is made, so NaN or infinite components are stored, where Paper throws.
     */
    public void setVelocity(Vector v) { velocity = v.clone(); }
    public boolean isValid() { return !removed && !isDead(); }
    public boolean isDead() { return removed; }
    public void remove() {
        removed = true;
        world.entities.remove(this);
    }
    public int getFireTicks() { return fireTicks; }
    public void setFireTicks(int ticks) { fireTicks = ticks; }
    public float getFallDistance() { return fallDistance; }
    public void setFallDistance(float d) { fallDistance = d; }
    public String getCustomName() { return plain(customName); }
    public void setCustomName(String name) { customName = name == null ? null : Component.text(name); }
    public Component customName() { return customName; }
    public void customName(Component name) { customName = name; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void setCustomNameVisible(boolean v) { customNameVisible = v; }
    public void setGlowing(boolean v) { glowing = v; }
    public void setSilent(boolean v) { silent = v; }
    public void setInvulnerable(boolean v) { invulnerable = v; }
    public void setGravity(boolean v) { gravity = v; }
    public void setPersistent(boolean v) { persistent = v; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> list = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        list.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        list.add(value);
    }
    public List<MetadataValue> getMetadata(String key) { return new ArrayList<>(metadata.getOrDefault(key, List.of())); }
    public boolean hasMetadata(String key) { return !metadata.getOrDefault(key, List.of()).isEmpty(); }
    public void removeMetadata(String key, Plugin owner) {
        List<MetadataValue> list = metadata.get(key);
        if (list == null) return;
        list.removeIf(v -> v.getOwningPlugin() == owner);
        if (list.isEmpty()) metadata.remove(key);
    }

    // CommandSender: entities other than players hear nothing and hold no permissions.
    public void sendMessage(String message) { }
    public void sendMessage(String... messages) { for (String m : messages) sendMessage(m); }
    /**
     * Without a custom name this builds one from the enum constant (ZOMBIE_VILLAGER gives "Zombie
     * villager"), not the server's translated entity name.
     */
    public String getName() {
        if (customName != null) return plain(customName);
        String n = type.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }
    public Server getServer() { return server; }
    /**
     * Always false here, while on the server an entity also holds each permission whose default is
     * true.
     */
    public boolean hasPermission(String permission) { return false; }
    public boolean isOp() { return false; }

    String describe() {
        return String.format(Locale.ROOT, "%s %s %.2f %.2f %.2f", type, world.getName(), x, y, z);
    }

    @Override public String toString() { return getClass().getSimpleName() + "{" + describe() + "}"; }

    /** A living entity: health, MAX_HEALTH attribute, potion effects, equipment. */
    public static class Living extends StandInEntity implements LivingEntity {
        double health = 20;
        boolean dead;
        int noDamageTicks;
        boolean ai = true;
        final Attr maxHealth = new Attr(Attribute.MAX_HEALTH, 20);
        final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
        final Equipment equipment = new Equipment();

        Living(StandInServer server, EntityType type, UUID id, Location at) { super(server, type, id, at); }

        public boolean isDead() { return dead || removed; }
        public double getHealth() { return health; }
        public void setHealth(double h) {
            if (h < 0 || h > maxHealth.getValue()) throw new IllegalArgumentException("Health must be between 0 and " + maxHealth.getValue() + "(" + h + ")");
            health = h;
            if (h <= 0 && !dead) atZeroHealth();
        }
        public void damage(double amount) { hurt(new EntityDamageEvent(this, DamageCause.CUSTOM, amount)); }

        /** EntityDamageEvent; unless cancelled health drops by the final damage; at 0 the entity dies. */
        boolean hurt(EntityDamageEvent e) {
            if (isDead()) return false;
            // Unlike the server, noDamageTicks and the invulnerable flag are ignored and no damage
            // cooldown is set after a hit, so hits in quick succession all land.
            server.callEvent(e);
            if (e.isCancelled()) return false;
            health = Math.max(0, health - e.getFinalDamage());
            afterDamage(e);
            if (health <= 0) atZeroHealth();
            return true;
        }

        void afterDamage(EntityDamageEvent e) { }

        /**
         * Death is immediate: the entity is removed at once with no death animation delay, and
         * this code fires no EntityDeathEvent and drops nothing.
         */
        void atZeroHealth() {
            health = 0;
            dead = true;
            effects.clear();
            server.print("* " + getName() + " died");
            remove();
        }

        public int getNoDamageTicks() { return noDamageTicks; }
        public void setNoDamageTicks(int t) { noDamageTicks = t; }
        /**
         * Only MAX_HEALTH exists here and any other attribute gives null, while Paper returns an
         * instance for each attribute the entity type has.
         */
        public AttributeInstance getAttribute(Attribute a) { return a == Attribute.MAX_HEALTH ? maxHealth : null; }
        public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }
        public PotionEffect getPotionEffect(PotionEffectType t) { return effects.get(t); }
        public boolean hasPotionEffect(PotionEffectType t) { return effects.containsKey(t); }
        public boolean addPotionEffect(PotionEffect e) { return addPotionEffect(e, false); }

        /** Without force, an existing stronger (or as strong and longer) effect is kept. */
        public boolean addPotionEffect(PotionEffect e, boolean force) {
            if (e == null || isDead()) return false;
            PotionEffect old = effects.get(e.getType());
            // A weaker new effect is refused outright (old amplifier 1 for 100 ticks, new
            // amplifier 0 for 500 ticks: refused), whereas vanilla keeps such a longer, weaker
            // effect hidden until the stronger one ends; no EntityPotionEffectEvent is fired here.
            if (!force && old != null && (old.getAmplifier() > e.getAmplifier()
                    || (old.getAmplifier() == e.getAmplifier() && (old.getDuration() < 0 || (e.getDuration() >= 0 && old.getDuration() >= e.getDuration()))))) {
                return false;
            }
            effects.put(e.getType(), e);
            return true;
        }
        public void removePotionEffect(PotionEffectType t) { effects.remove(t); }
        public EntityEquipment getEquipment() { return equipment; }
        /**
         * Fixed at 1.62 for every living entity, whereas the server's eye height differs by entity
         * type and pose.
         */
        public double getEyeHeight() { return 1.62; }
        public Location getEyeLocation() { return new Location(world, x, y + getEyeHeight(), z, yaw, pitch); }
        public RayTraceResult rayTraceBlocks(double maxDistance) {
            Location eye = getEyeLocation();
            return world.rayTraceBlocks(eye.toVector(), eye.getDirection(), maxDistance);
        }
        public void setAI(boolean v) { ai = v; }

        /** One tick: effects count down and expire. */
        void tickEffects() {
            // Only durations change: poison, wither, regeneration and the other effects never act
            // on the entity here, unlike on the server.
            for (Iterator<Map.Entry<PotionEffectType, PotionEffect>> it = effects.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<PotionEffectType, PotionEffect> en = it.next();
                int d = en.getValue().getDuration();
                if (d < 0) continue;
                if (d <= 1) it.remove();
                else en.setValue(en.getValue().withDuration(d - 1));
            }
        }

        String effectsText() {
            StringBuilder b = new StringBuilder();
            for (PotionEffect e : effects.values()) {
                if (b.length() > 0) b.append(", ");
                b.append(e.getType().getName()).append(' ').append(e.getAmplifier() + 1).append(' ')
                        .append(e.getDuration() < 0 ? "infinite" : e.getDuration() + "t");
            }
            return b.length() == 0 ? "none" : b.toString();
        }

        /** Equipment of mobs; players override it with a view of their inventory. */
        class Equipment implements EntityEquipment {
            final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);
            public ItemStack getItem(EquipmentSlot slot) {
                ItemStack i = items.get(slot);
                return i == null ? new ItemStack(Material.AIR) : i;
            }
            public void setItem(EquipmentSlot slot, ItemStack item) {
                if (item == null || item.getType().isAir()) items.remove(slot);
                else items.put(slot, item.clone());
            }
            public ItemStack getItemInMainHand() { return getItem(EquipmentSlot.HAND); }
            public ItemStack getItemInOffHand() { return getItem(EquipmentSlot.OFF_HAND); }
        }
    }

    /** An attribute value (no modifiers). */
    static final class Attr implements AttributeInstance {
        final Attribute attribute;
        double base;
        Attr(Attribute a, double base) { this.attribute = a; this.base = base; }
        public Attribute getAttribute() { return attribute; }
        public double getBaseValue() { return base; }
        public void setBaseValue(double v) { base = v; }
        public double getValue() { return base; }
    }

    public static class MobImpl extends Living implements Mob {
        LivingEntity target;
        MobImpl(StandInServer s, EntityType t, Location at) { super(s, t, null, at); }
        public LivingEntity getTarget() { return target; }
        public void setTarget(LivingEntity t) { target = t; }
    }

    public static final class CreeperImpl extends MobImpl implements Creeper {
        boolean powered;
        int explosionRadius = 3;
        CreeperImpl(StandInServer s, Location at) { super(s, EntityType.CREEPER, at); }
        public boolean isPowered() { return powered; }
        public void setPowered(boolean p) { powered = p; }
        public int getExplosionRadius() { return explosionRadius; }
        public void setExplosionRadius(int r) { explosionRadius = r; }
    }

    public static final class WitherImpl extends MobImpl implements Wither {
        WitherImpl(StandInServer s, Location at) { super(s, EntityType.WITHER, at); maxHealth.base = 300; health = 300; }
    }

    public static final class WolfImpl extends MobImpl implements Wolf {
        boolean tamed;
        AnimalTamer owner;
        WolfImpl(StandInServer s, Location at) { super(s, EntityType.WOLF, at); maxHealth.base = 8; health = 8; }
        public boolean isTamed() { return tamed; }
        public void setTamed(boolean t) { tamed = t; if (!t) owner = null; }
        public AnimalTamer getOwner() { return owner; }
        public void setOwner(AnimalTamer o) { owner = o; if (o != null) tamed = true; }
    }

    public static final class PufferFishImpl extends MobImpl implements PufferFish {
        int puffState;
        PufferFishImpl(StandInServer s, Location at) { super(s, EntityType.PUFFERFISH, at); maxHealth.base = 3; health = 3; }
        public int getPuffState() { return puffState; }
        public void setPuffState(int p) { puffState = Math.max(0, Math.min(2, p)); }
    }

    public static final class TntImpl extends StandInEntity implements TNTPrimed {
        int fuse = 80;
        TntImpl(StandInServer s, Location at) { super(s, EntityType.TNT, null, at); }
        public int getFuseTicks() { return fuse; }
        public void setFuseTicks(int t) { fuse = t; }
    }

    static class ProjectileImpl extends StandInEntity implements Projectile {
        ProjectileSource shooter;
        ProjectileImpl(StandInServer s, EntityType t, Location at) { super(s, t, null, at); }
        public ProjectileSource getShooter() { return shooter; }
        public void setShooter(ProjectileSource src) { shooter = src; }
    }

    public static final class ArrowImpl extends ProjectileImpl implements Arrow {
        AbstractArrow.PickupStatus pickup = AbstractArrow.PickupStatus.ALLOWED;
        boolean critical;
        ArrowImpl(StandInServer s, Location at) { super(s, EntityType.ARROW, at); }
        public AbstractArrow.PickupStatus getPickupStatus() { return pickup; }
        public void setPickupStatus(AbstractArrow.PickupStatus p) { pickup = p; }
        public boolean isCritical() { return critical; }
        public void setCritical(boolean c) { critical = c; }
    }

    public static final class PotionImpl extends ProjectileImpl implements ThrownPotion {
        ItemStack item = new ItemStack(Material.SPLASH_POTION);
        PotionImpl(StandInServer s, Location at) { super(s, EntityType.POTION, at); }
        public ItemStack getItem() { return item.clone(); }
        public void setItem(ItemStack i) { item = i.clone(); }
    }

    public static final class ItemImpl extends StandInEntity implements Item {
        ItemStack stack;
        int pickupDelay = 10;
        ItemImpl(StandInServer s, Location at, ItemStack stack) { super(s, EntityType.ITEM, null, at); this.stack = stack.clone(); }
        public ItemStack getItemStack() { return stack.clone(); }
        public void setItemStack(ItemStack i) { stack = i.clone(); }
        public int getPickupDelay() { return pickupDelay; }
        public void setPickupDelay(int d) { pickupDelay = d; }
        String describe() { return super.describe() + " " + stack.getType() + " x" + stack.getAmount(); }
    }

    /** Creates an entity of the given API interface, not yet added to a world. */
    static StandInEntity create(StandInServer s, Class<?> api, Location at) {
        if (api == TNTPrimed.class) return new TntImpl(s, at);
        if (api == Arrow.class || api == AbstractArrow.class) return new ArrowImpl(s, at);
        if (api == ThrownPotion.class) return new PotionImpl(s, at);
        if (api == Creeper.class) return new CreeperImpl(s, at);
        if (api == Wither.class) return new WitherImpl(s, at);
        if (api == Wolf.class) return new WolfImpl(s, at);
        if (api == PufferFish.class) return new PufferFishImpl(s, at);
        if (api == Item.class) return new ItemImpl(s, at, new ItemStack(Material.STONE));
        // Any class not matched above, such as Zombie.class, throws here, whereas Paper can spawn
        // each spawnable entity class.
        for (EntityType t : EntityType.values()) {
            if (t.getEntityClass() == api && api == Mob.class) return new MobImpl(s, t, at);
        }
        throw new IllegalArgumentException("Cannot spawn an entity for " + api.getName());
    }

    static StandInEntity create(StandInServer s, EntityType t, Location at) {
        if (t == EntityType.PLAYER) throw new IllegalArgumentException("Cannot spawn a player");
        if (t.getEntityClass() == Mob.class) return new MobImpl(s, t, at);
        return create(s, t.getEntityClass(), at);
    }
}
