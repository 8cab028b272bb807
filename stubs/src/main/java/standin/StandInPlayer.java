// Stand-in for the Paper server: an online player and what the console makes them do.
package standin;

import com.destroystokyo.paper.profile.PlayerProfile;
import java.util.*;
import net.kyori.adventure.text.Component;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.*;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.*;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.RayTraceResult;

/**
 * Acts as an online player with no client attached. Messages, titles, sounds and kicks are stored
 * as plain text and printed rather than sent. The console verbs call the Bukkit events themselves
 * and then apply only part of what the game would do.
 */
public final class StandInPlayer extends StandInEntity.Living implements Player {
    final String name;
    boolean online = true;
    GameMode gameMode = GameMode.SURVIVAL;
    int food = 20;
    float saturation = 5;
    final StandInInventory.PlayerInv inventory = new StandInInventory.PlayerInv(this);
    final StandInInventory crafting = new StandInInventory(this, 5, "Crafting");
    StandInInventory.View openView;
    Component displayName, listName;
    StandInProfile profile;
    int viewDistance = -1, sendViewDistance = -1, simulationDistance = -1;
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    private final EntityEquipment handsAndArmour = new EntityEquipment() {
        public ItemStack getItem(EquipmentSlot slot) { return inventory.getItem(slot); }
        public void setItem(EquipmentSlot slot, ItemStack item) { inventory.setItem(slot, item); }
        public ItemStack getItemInMainHand() { return inventory.getItemInMainHand(); }
        public ItemStack getItemInOffHand() { return inventory.getItemInOffHand(); }
    };

    StandInPlayer(StandInServer server, String name, UUID id, Location at) {
        super(server, EntityType.PLAYER, id, at);
        this.name = name;
        this.profile = new StandInProfile(id, name, true);
    }

    // ---- what reached the player ----

    /** Everything that reached this player (messages, titles, sounds, kick), colour codes stripped. */
    public List<String> messages() { synchronized (messages) { return new ArrayList<>(messages); } }
    public void clearMessages() { messages.clear(); }

    void receive(String text) {
        String plain = StandInServer.strip(text);
        messages.add(plain);
        server.print("[" + name + "] " + plain);
    }

    public void sendMessage(String message) { if (message != null) receive(message); }
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        receive("title: " + (title == null ? "" : title) + (subtitle == null || subtitle.isEmpty() ? "" : " / " + subtitle));
    }
    public void playSound(Location l, Sound sound, float volume, float pitch) { playSound(l, sound, SoundCategory.MASTER, volume, pitch); }
    public void playSound(Location l, Sound sound, SoundCategory category, float volume, float pitch) {
        receive(String.format(Locale.ROOT, "sound: %s (volume %.2f, pitch %.2f)", sound, volume, pitch));
    }
    /**
     * No PlayerKickEvent is called here before the kick is recorded, whereas on Paper handlers of
     * that event can cancel the kick.
     */
    public void kickPlayer(String message) {
        if (!online) return;
        receive("kicked: " + (message == null ? "" : message));
        server.quit(this);
    }

    // ---- identity ----

    public String getName() { return name; }
    public boolean isOnline() { return online; }
    public Player getPlayer() { return online ? this : null; }
    public boolean isOp() { return server.isOp(name); }
    public boolean hasPermission(String permission) { return server.hasPermission(this, permission); }
    public PlayerProfile getPlayerProfile() { return profile.clone(); }
    public void setPlayerProfile(PlayerProfile p) { profile = StandInProfile.copy(p); }
    public String getDisplayName() { return displayName == null ? name : plain(displayName); }
    public void setDisplayName(String n) { displayName = n == null ? null : Component.text(n); }
    public Component displayName() { return displayName == null ? Component.text(name) : displayName; }
    public void displayName(Component c) { displayName = c; }
    public Component playerListName() { return listName == null ? Component.text(name) : listName; }
    public void playerListName(Component c) { listName = c; }
    public int getViewDistance() { return viewDistance < 0 ? 10 : viewDistance; }
    public void setViewDistance(int d) { viewDistance = d; }
    public int getSendViewDistance() { return sendViewDistance < 0 ? getViewDistance() : sendViewDistance; }
    public void setSendViewDistance(int d) { sendViewDistance = d; }
    public int getSimulationDistance() { return simulationDistance < 0 ? 10 : simulationDistance; }
    public void setSimulationDistance(int d) { simulationDistance = d; }
    public void remove() { throw new UnsupportedOperationException("Cannot remove a player"); }
    public boolean isValid() { return online && !dead; }

    // ---- human ----

    public PlayerInventory getInventory() { return inventory; }
    public EntityEquipment getEquipment() { return handsAndArmour; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode m) { gameMode = m; }
    public int getFoodLevel() { return food; }
    public void setFoodLevel(int f) { food = f; }
    public float getSaturation() { return saturation; }
    public void setSaturation(float s) { saturation = s; }

    public InventoryView getOpenInventory() {
        return openView != null ? openView : new StandInInventory.View(crafting, inventory, this, "Crafting");
    }

    public InventoryView openInventory(Inventory inv) {
        StandInInventory top = (StandInInventory) inv;
        StandInInventory.View view = new StandInInventory.View(top, inventory, this, top.title);
        InventoryOpenEvent e = new InventoryOpenEvent(view);
        server.callEvent(e);
        if (e.isCancelled()) return null;
        openView = view;
        server.print("* " + name + " sees " + StandInServer.strip(view.title));
        return view;
    }

    /**
     * No InventoryCloseEvent is called here, and openInventory also replaces a view silently,
     * whereas Bukkit calls that event whenever a view closes.
     */
    public void closeInventory() {
        if (openView == null) return;
        server.print("* " + name + " closed " + StandInServer.strip(openView.title));
        openView = null;
    }

    // ---- damage, death, respawn ----

    /** Damage with a cause through EntityDamageEvent; false when cancelled or already dead. */
    public boolean damage(double amount, DamageCause cause) { return hurt(new EntityDamageEvent(this, cause, amount)); }

    boolean hurt(EntityDamageEvent e) {
        if (!online) return false;
        return super.hurt(e);
    }

    void afterDamage(EntityDamageEvent e) {
        server.print(String.format(Locale.ROOT, "* %s took %.2f damage (%s), health %.2f", name, e.getFinalDamage(), e.getCause(), health));
    }

    /** A totem in a hand may save the player (EntityResurrectEvent); otherwise PlayerDeathEvent. */
    void atZeroHealth() {
        health = 0;
        EquipmentSlot hand = inventory.getItemInMainHand().getType() == Material.TOTEM_OF_UNDYING ? EquipmentSlot.HAND
                : inventory.getItemInOffHand().getType() == Material.TOTEM_OF_UNDYING ? EquipmentSlot.OFF_HAND : null;
        if (hand != null) {
            EntityResurrectEvent r = new EntityResurrectEvent(this, hand);
            server.callEvent(r);
            if (!r.isCancelled()) {
                int slot = inventory.index(hand);
                ItemStack totem = inventory.getItem(slot);
                if (totem != null && totem.getType() == Material.TOTEM_OF_UNDYING) {
                    if (totem.getAmount() > 1) totem.setAmount(totem.getAmount() - 1);
                    else inventory.setItem(slot, null);
                }
                // Only health is restored here, whereas the game's totem also clears the player's
                // effects and gives Regeneration, Absorption and Fire Resistance.
                health = 1;
                server.print("* " + name + " was saved by a totem");
                return;
            }
        }
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack i : inventory.items) if (i != null) drops.add(i.clone());
        // The death message is always the name followed by "died", whereas the game words it by
        // the cause of death.
        PlayerDeathEvent d = new PlayerDeathEvent(this, drops, name + " died");
        d.setKeepInventory(Boolean.TRUE.equals(world.rules.get("keepInventory")));
        server.callEvent(d);
        if (d.isCancelled()) {
            health = Math.min(1, maxHealth.getValue());
            server.print("* " + name + "'s death was cancelled");
            return;
        }
        dead = true;
        effects.clear();
        fireTicks = 0;
        closeInventory();
        server.print("* " + name + " died");
        if (d.getDeathMessage() != null) server.broadcastMessage(d.getDeathMessage());
        if (!d.getKeepInventory()) inventory.clear();
        for (ItemStack drop : d.getDrops()) if (drop != null && !drop.getType().isAir()) world.dropItem(getLocation(), drop);
    }

    /** PlayerRespawnEvent, then back to full health and food at the respawn location. */
    public Location respawn() {
        if (!dead || !online) return null;
        StandInWorld main = server.worlds.get("world");
        // The respawn point is fixed at 0.5, 64, 0.5 in the world named "world", ignoring the
        // beds, anchors and world spawn the game uses, though handlers can still change it.
        PlayerRespawnEvent e = new PlayerRespawnEvent(this, new Location(main, 0.5, 64, 0.5));
        server.callEvent(e);
        dead = false;
        health = maxHealth.getValue();
        food = 20;
        saturation = 5;
        fallDistance = 0;
        teleport(e.getRespawnLocation());
        server.print("* " + name + " respawned in " + world.getName());
        return getLocation();
    }

    // ---- the console verbs ----

    /** Turns to face a point (from the eyes). */
    public void look(double tx, double ty, double tz) {
        Location eye = getEyeLocation();
        Location facing = eye.clone().setDirection(new Location(world, tx, ty, tz).toVector().subtract(eye.toVector()));
        yaw = facing.getYaw();
        pitch = facing.getPitch();
    }

    /** PlayerMoveEvent; returns where the player ended up. */
    public Location move(double tx, double ty, double tz) {
        Location from = getLocation();
        PlayerMoveEvent e = new PlayerMoveEvent(this, from, new Location(world, tx, ty, tz, yaw, pitch));
        server.callEvent(e);
        if (!e.isCancelled() && e.getTo() != null) teleport(e.getTo());
        return getLocation();
    }

    private ItemStack hotbar(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("hotbar slot must be 0..8: " + slot);
        inventory.setHeldItemSlot(slot);
        return inventory.getItem(slot);
    }

    /** Right-click with that hotbar slot; returns the PlayerInteractEvent after its handlers (air clicks start cancelled, as on a real server). */
    public PlayerInteractEvent use(int slot) {
        ItemStack item = hotbar(slot);
        // Reach is 4.5 blocks in every game mode here, whereas the game gives creative players a
        // longer reach.
        RayTraceResult hit = rayTraceBlocks(4.5);
        Block block = hit == null ? null : hit.getHitBlock();
        PlayerInteractEvent e = new PlayerInteractEvent(this, block == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK, item, block, EquipmentSlot.HAND);
        server.callEvent(e);
        server.print("* " + name + " used " + StandInInventory.describe(item) + (block == null ? "" : " on " + block));
        return e;
    }

    /** EntityShootBowEvent with a new arrow; the arrow stays unless the event is cancelled. */
    public Entity shoot(int slot) {
        ItemStack bow = hotbar(slot);
        if (bow == null || (bow.getType() != Material.BOW && bow.getType() != Material.CROSSBOW)) {
            server.print("* " + name + " holds no bow in slot " + slot);
            return null;
        }
        Location eye = getEyeLocation();
        StandInEntity.ArrowImpl arrow = new StandInEntity.ArrowImpl(server, eye);
        arrow.setVelocity(eye.getDirection().multiply(3));
        arrow.setShooter(this);
        // Only plain ARROW in slots 0-35 counts, and the shot still goes ahead with a null
        // consumable when none is found, whereas in the game a survival player without ammunition
        // cannot shoot.
        int ammo = -1;
        for (int i = 0; i < 36 && ammo < 0; i++) if (inventory.items[i] != null && inventory.items[i].getType() == Material.ARROW) ammo = i;
        EntityShootBowEvent e = new EntityShootBowEvent(this, bow, ammo < 0 ? null : inventory.items[ammo].clone(), arrow, EquipmentSlot.HAND, 1f);
        server.callEvent(e);
        if (e.isCancelled()) {
            server.print("* " + name + "'s shot was cancelled");
            return null;
        }
        StandInEntity shot = (StandInEntity) e.getProjectile();
        world.add(shot);
        if (ammo >= 0 && gameMode != GameMode.CREATIVE) take(ammo);
        server.print("* " + name + " shot an arrow");
        return shot;
    }

    private void take(int slot) {
        ItemStack i = inventory.items[slot];
        if (i == null) return;
        if (i.getAmount() > 1) i.setAmount(i.getAmount() - 1);
        else inventory.setItem(slot, null);
    }

    /** PlayerItemConsumeEvent, then the item's food and effects; true when eaten. */
    public boolean eat(int slot) {
        ItemStack item = hotbar(slot);
        // Only cooked beef, the two golden apples and potions can be eaten here, and even at full
        // food, whereas the game accepts every food and refuses most of them when full.
        if (item == null || !(item.getType() == Material.POTION || FOOD.containsKey(item.getType()))) {
            server.print("* " + name + " cannot eat " + StandInInventory.describe(item));
            return false;
        }
        PlayerItemConsumeEvent e = new PlayerItemConsumeEvent(this, item.clone(), EquipmentSlot.HAND);
        server.callEvent(e);
        if (e.isCancelled()) return false;
        ItemStack used = e.getItem();
        float[] f = FOOD.get(used.getType());
        if (f != null) {
            changeFood(Math.min(20, food + (int) f[0]), used);
            saturation = Math.min(saturation + f[1], food);
        }
        if (used.getType() == Material.ENCHANTED_GOLDEN_APPLE) {
            addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 400, 1));
            addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 2400, 3));
            addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 6000, 0));
            addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 6000, 0));
        } else if (used.getType() == Material.GOLDEN_APPLE) {
            addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 100, 1));
            addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 2400, 0));
        }
        // Instant effects such as healing are skipped here, and no glass bottle is given back,
        // whereas the game applies those effects and returns a bottle.
        for (PotionEffect p : potionEffects(used)) if (!p.getType().isInstant()) addPotionEffect(p);
        take(slot);
        server.print("* " + name + " consumed " + used.getType());
        return true;
    }

    /** Food points and saturation per food. */
    static final Map<Material, float[]> FOOD = Map.of(
            Material.COOKED_BEEF, new float[]{8, 12.8f},
            Material.GOLDEN_APPLE, new float[]{4, 9.6f},
            Material.ENCHANTED_GOLDEN_APPLE, new float[]{4, 9.6f});

    static List<PotionEffect> potionEffects(ItemStack item) {
        List<PotionEffect> out = new ArrayList<>();
        if (item != null && item.getItemMeta() instanceof PotionMeta m) {
            if (m.getBasePotionType() != null) out.addAll(m.getBasePotionType().getPotionEffects());
            out.addAll(m.getCustomEffects());
        }
        return out;
    }

    /** FoodLevelChangeEvent; unless cancelled the food level becomes the event's. */
    boolean changeFood(int level, ItemStack item) {
        FoodLevelChangeEvent e = new FoodLevelChangeEvent(this, Math.max(0, Math.min(20, level)), item);
        server.callEvent(e);
        if (e.isCancelled()) return false;
        food = e.getFoodLevel();
        return true;
    }

    /** Loses food points (negative points gain). */
    public boolean hunger(int points) {
        boolean done = changeFood(food - points, null);
        if (saturation > food) saturation = food;
        server.print("* " + name + " food " + food);
        return done;
    }

    /** Throws the splash potion: a ThrownPotion, PotionSplashEvent with the thrower hit at 1. */
    public ThrownPotion splash(int slot) {
        ItemStack item = hotbar(slot);
        if (item == null || (item.getType() != Material.SPLASH_POTION && item.getType() != Material.LINGERING_POTION)) {
            server.print("* " + name + " holds no splash potion in slot " + slot);
            return null;
        }
        Location eye = getEyeLocation();
        StandInEntity.PotionImpl potion = (StandInEntity.PotionImpl) world.add(new StandInEntity.PotionImpl(server, eye));
        ItemStack thrown = item.clone();
        thrown.setAmount(1);
        potion.setItem(thrown);
        potion.setShooter(this);
        potion.setVelocity(eye.getDirection().multiply(0.5));
        // The potion is taken even in creative mode, whereas the game keeps it there.
        take(slot);
        // Only the thrower is hit, at intensity 1, whereas the game hits every nearby entity, with
        // intensity falling off by distance. Lingering potions also use this event here instead of
        // LingeringPotionSplashEvent and an effect cloud.
        Map<LivingEntity, Double> hit = new HashMap<>();
        hit.put(this, 1.0);
        PotionSplashEvent e = new PotionSplashEvent(potion, hit);
        server.callEvent(e);
        if (!e.isCancelled()) {
            for (LivingEntity le : e.getAffectedEntities()) {
                double in = e.getIntensity(le);
                for (PotionEffect p : potionEffects(thrown)) {
                    int d = (int) Math.round(p.getDuration() * in);
                    if (!p.getType().isInstant() && d > 0) le.addPotionEffect(p.withDuration(d));
                }
            }
        }
        potion.remove();
        server.print("* " + name + " splashed " + StandInInventory.describe(thrown));
        return potion;
    }

    /** PlayerItemDamageEvent on the item in that slot; unless cancelled it wears and may break. */
    public boolean wear(String slotName, int amount) {
        int slot = switch (slotName.toLowerCase(Locale.ROOT)) {
            case "head", "helmet" -> 39;
            case "chest", "chestplate" -> 38;
            case "legs", "leggings" -> 37;
            case "feet", "boots" -> 36;
            case "offhand", "off_hand" -> 40;
            case "hand", "mainhand" -> inventory.held;
            default -> Integer.parseInt(slotName);
        };
        ItemStack item = inventory.getItem(slot);
        if (item == null || item.getType().getMaxDurability() <= 0) {
            server.print("* " + name + " has nothing that wears in slot " + slotName);
            return false;
        }
        PlayerItemDamageEvent e = new PlayerItemDamageEvent(this, item, amount);
        server.callEvent(e);
        if (e.isCancelled()) return false;
        ItemMeta meta = item.getItemMeta();
        if (e.getDamage() <= 0 || !(meta instanceof Damageable d)) return true;
        d.setDamage(d.getDamage() + e.getDamage());
        item.setItemMeta(meta);
        int max = item.getType().getMaxDurability();
        if (max > 0 && d.getDamage() >= max) {
            // No PlayerItemBreakEvent is called when the item breaks here, whereas the game calls
            // one.
            if (inventory.getItem(slot) == item) take(slot);
            server.print("* " + name + "'s " + item.getType() + " broke");
        } else {
            server.print("* " + name + "'s " + item.getType() + " damage " + d.getDamage() + "/" + max);
        }
        return true;
    }

    /** InventoryClickEvent at that raw slot of the open view; true when not cancelled. */
    public boolean click(int rawSlot) {
        InventoryView view = getOpenInventory();
        server.print("* " + name + " clicks slot " + rawSlot + " (" + StandInInventory.describe(view.getItem(rawSlot)) + ") in " + StandInServer.strip(view.getTitle()));
        // Only the event is called, and no item moves even when it is not cancelled, whereas a
        // real click picks up, places or swaps stacks.
        InventoryClickEvent e = new InventoryClickEvent(view, rawSlot);
        server.callEvent(e);
        if (e.isCancelled()) server.print("* the click was cancelled");
        return !e.isCancelled();
    }

    /** Lines for the console's info verb. */
    List<String> info() {
        List<String> out = new ArrayList<>();
        out.add(String.format(Locale.ROOT, "%s: health %.2f/%.2f, food %d, saturation %.2f, %s%s%s", name, health, maxHealth.getValue(), food, saturation,
                gameMode, dead ? ", dead" : "", online ? "" : ", offline"));
        out.add(String.format(Locale.ROOT, "  at %s %.2f %.2f %.2f facing yaw %.1f pitch %.1f", world.getName(), x, y, z, yaw, pitch));
        out.add("  effects: " + effectsText());
        out.add("  names: display " + getDisplayName() + ", list " + plain(playerListName()) + ", custom "
                + (customName == null ? "none" : plain(customName) + (customNameVisible ? " (shown)" : " (hidden)")));
        out.add("  view distance " + getViewDistance() + ", send " + getSendViewDistance() + ", simulation " + getSimulationDistance());
        out.add("  profile " + profile.describe());
        out.add("  op " + isOp() + ", held slot " + inventory.held);
        out.add("  inventory:");
        out.addAll(inventory.describeSlots("    "));
        if (openView != null) {
            out.add("  open view " + StandInServer.strip(openView.title) + ":");
            out.addAll(openView.top.describeSlots("    "));
        }
        return out;
    }
}
