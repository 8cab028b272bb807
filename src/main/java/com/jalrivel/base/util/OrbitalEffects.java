/*
 * Spawns large in-world effects from coordinates or a player: TNT rings and columns, flung tamed
 * wolves, arrow volleys and showers, a teleport, area darkness, a falling charged creeper, and a
 * storm of withers, splash potions and pufferfish. Each public method does all its immediate
 * spawning in one call. Later work, such as the creeper's descent, the secondary explosions,
 * despawn timers and post-teleport effects, is handed to SchedulerCompat and TeleportCompat as
 * lambdas. The only shared state is the static RANDOM and the constant tables. Both railgun
 * methods tag their arrows through prepareRailgunArrow with the same "railgun_arrow" key.
 */
package com.jalrivel.base.util;

import com.jalrivel.base.JalriVel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.PufferFish;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.entity.Wither;
import org.bukkit.entity.Wolf;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Only static members; the private constructor keeps it from being instantiated.
 */
public final class OrbitalEffects {

    /**
     * Finding one of these blocks makes spawnStab switch from per-block TNT to a concentrated
     * breaker column. Bedrock is listed, but spawnStab handles it separately at startY and ignores
     * it in the block-below check.
     */
    private static final Set<Material> PROTECTED_MATERIALS = new HashSet<>(Arrays.asList(
        Material.BEDROCK,
        Material.COMMAND_BLOCK,
        Material.CHAIN_COMMAND_BLOCK,
        Material.REPEATING_COMMAND_BLOCK,
        Material.END_PORTAL,
        Material.END_PORTAL_FRAME,
        Material.END_GATEWAY,
        Material.STRUCTURE_BLOCK,
        Material.JIGSAW,
        Material.BARRIER,
        Material.OBSIDIAN,
        Material.CRYING_OBSIDIAN,
        Material.ANCIENT_DEBRIS,
        Material.NETHERITE_BLOCK,
        Material.ANVIL,
        Material.CHIPPED_ANVIL,
        Material.DAMAGED_ANVIL,
        Material.ENCHANTING_TABLE,
        Material.ENDER_CHEST,
        Material.RESPAWN_ANCHOR,
        Material.REINFORCED_DEEPSLATE
    ));
    /**
     * launchWitherStormWave throws one splash potion per entry, so seven per wave;
     * spawnWitherStormPotion picks each one's amplifier.
     */
    private static final PotionEffectType[] WITHER_ROD_EFFECTS = {
        PotionEffectType.WITHER,
        PotionEffectType.POISON,
        PotionEffectType.BLINDNESS,
        PotionEffectType.SLOWNESS,
        PotionEffectType.WEAKNESS,
        PotionEffectType.MINING_FATIGUE,
        PotionEffectType.NAUSEA
    };
    /**
     * Used by the railgun and storm helpers; spawnNuke and spawnOrbitalWolves use Math.random
     * instead.
     */
    private static final Random RANDOM = new Random();
    /**
     * Players within this distance of the creeper impact are stripped and killed before the blast.
     */
    private static final double CREEPER_KILL_RADIUS = 35.0;
    /**
     * Serves both as the creeper's explosion radius (cast to int, 25) and as the power of the main
     * detonation explosion.
     */
    private static final float CREEPER_PRIMARY_EXPLOSION_POWER = 25.0f;
    /**
     * Number of ring explosions, spaced 2π/8, or 45 degrees, apart.
     */
    private static final int CREEPER_SECONDARY_EXPLOSIONS = 8;
    /**
     * Horizontal scatter radius for every storm spawn, and the search radius for wither targets.
     */
    private static final double WITHER_STORM_RADIUS = 30.0;

    private OrbitalEffects() {
        // Static helper class
    }

    /**
     * Spawns a centre TNT plus rings of TNT thrown outward, all sharing an 80-tick fuse so they go
     * off together after spreading. beltCount sets the number of rings: 0 leaves only the centre
     * TNT, and a negative value makes Arrays.copyOf throw NegativeArraySizeException.
     */
    public static void spawnNuke(World world, int x, int y, int z, int beltCount) {
        final int FUSE = 80;
        final double DOWN_SPEED = -0.03;
        final double SPREAD_MULT = 1.4;

        // Ring radii climb by 10 from 12; a beltCount of 10 or less keeps only the first beltCount
        // of them.
        int[] defaultBelts = {12, 22, 32, 42, 52, 62, 72, 82, 92, 102};
        int[] BELTS = (beltCount <= defaultBelts.length)
                ? Arrays.copyOf(defaultBelts, beltCount)
                : new int[beltCount];

        if (beltCount > defaultBelts.length) {
            System.arraycopy(defaultBelts, 0, BELTS, 0, defaultBelts.length);

            for (int i = defaultBelts.length; i < BELTS.length; i++) {
                // Extra rings continue from 108: i = 10 gives 98 + 1 * 10 = 108, and i = 11 gives
                // 118.
                BELTS[i] = 98 + (i - defaultBelts.length + 1) * 10;
            }
        }

        Location center = new Location(world, x + 0.5, y, z + 0.5);
        TNTPrimed primedCenter = world.spawn(center, TNTPrimed.class);
        primedCenter.setFuseTicks(FUSE);
        primedCenter.setVelocity(new Vector(0, DOWN_SPEED, 0));

        for (int belt = 0; belt < BELTS.length; belt++) {
            int radius = BELTS[belt];
            int count;

            // The first seven rings have fixed counts. Later rings scale with radius and are
            // capped at 100: belt 7 (radius 82) gives round(164 - 8.4) = 156, which the cap
            // reduces to 100.
            if (belt == 0) {
                count = 84;
            } else if (belt == 1) {
                count = 50;
            } else if (belt >= 2 && belt <= 5) {
                count = 70;
            } else if (belt == 6) {
                count = 90;
            } else {
                count = Math.min(100, Math.round(radius * 2 - belt * 1.2f));
            }

            for (int i = 0; i < count; i++) {
                // Each TNT gets its own random angle, so a ring's spacing is uneven rather than
                // evenly divided.
                double angle = Math.random() * 2 * Math.PI;

                // Horizontal speed is radius / FUSE * 1.4 blocks per tick, so outer rings fly
                // faster. Radius 12 gives 12 / 80 * 1.4 = 0.21.
                double vx = Math.cos(angle) * ((double) radius / FUSE) * SPREAD_MULT;
                double vz = Math.sin(angle) * ((double) radius / FUSE) * SPREAD_MULT;

                TNTPrimed tnt = world.spawn(new Location(world, x + 0.5, y, z + 0.5), TNTPrimed.class);
                tnt.setFuseTicks(FUSE);
                tnt.setVelocity(new Vector(vx, DOWN_SPEED, vz));
            }
        }
    }

    /**
     * Drills a column of zero-fuse TNT at x,z. startY is used only for the bedrock check: if that
     * block is bedrock, 20 TNT go off just above it and nothing else happens. Otherwise the scan
     * runs down from the top of the world.
     */
    public static void spawnStab(World world, int x, int z, int startY) {
        int minY = world.getMinHeight();
        int maxY = world.getMaxHeight();

        if (world.getBlockAt(x, startY, z).getType() == Material.BEDROCK) {
            for (int i = 0; i < 20; i++) {
                TNTPrimed t = world.spawn(new Location(world, x + 0.5, startY + 1.0, z + 0.5), TNTPrimed.class);
                t.setFuseTicks(0);
            }
            return;
        }

        // Scans from the top. Each non-air block gets two TNT, unless it or the next non-air block
        // below it is protected. In that case the rest of the column is replaced by a breaker
        // column and the method returns.
        for (int y = maxY - 1; y >= minY; y--) {
            Location testLoc = new Location(world, x + 0.5, y, z + 0.5);
            Material type = testLoc.getBlock().getType();

            if (isAir(type)) {
                continue;
            }

            if (isProtectedMaterial(type)) {
                spawnBreakerColumn(world, x, z, y, minY);
                return;
            }

            int protectedY = -1;
            // Only the first non-air block beneath counts. Bedrock is excluded here, so reaching
            // the world floor does not trigger a breaker column.
            for (int belowY = y - 1; belowY >= minY; belowY--) {
                Block below = world.getBlockAt(x, belowY, z);
                Material belowType = below.getType();

                if (isAir(belowType)) {
                    continue;
                }

                if (isProtectedMaterial(belowType) && belowType != Material.BEDROCK) {
                    protectedY = belowY;
                }

                break;
            }

            // -1 means no protected block was found directly below.
            if (protectedY != -1) {
                spawnBreakerColumn(world, x, z, protectedY, minY);
                return;
            }

            // Two TNT with fuse 0 are placed at this block's centre.
            for (int i = 0; i < 2; i++) {
                TNTPrimed t = world.spawn(testLoc, TNTPrimed.class);
                t.setFuseTicks(0);
            }
        }
    }

    /**
     * Spawns count armoured wolves tamed to the player at the player's position, each flung in a
     * random direction. A count of zero or less spawns none.
     */
    public static void spawnOrbitalWolves(Player player, int count) {
        World world = player.getWorld();
        Location center = player.getLocation();

        for (int i = 0; i < count; i++) {
            Wolf wolf = (Wolf) world.spawnEntity(new Location(world, center.getX(), center.getY(), center.getZ()), EntityType.WOLF);

            wolf.setOwner(player);
            wolf.setTamed(true);

            wolf.getEquipment().setItem(EquipmentSlot.BODY, new ItemStack(Material.WOLF_ARMOR));

            // 3600 ticks gives three minutes of Speed II and Strength II (amplifier 1); fire
            // resistance lasts 9600 ticks.
            wolf.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 3600, 1, false, true));
            wolf.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 3600, 1, false, true));
            wolf.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 9600, 0, false, true));

            double angle = Math.random() * 2 * Math.PI;
            // Pitch lies in [-π/4, π/4), so vy runs from about -0.12 to 0.72 and horizontal speed
            // from about 0.57 to 0.8. A few wolves therefore start slightly downward.
            double pitch = (Math.random() - 0.5) * Math.PI * 0.5;
            double force = 0.8;

            double vx = Math.cos(angle) * Math.cos(pitch) * force;
            double vy = Math.sin(pitch) * 0.6 + 0.3;
            double vz = Math.sin(angle) * Math.cos(pitch) * force;

            wolf.setVelocity(new Vector(vx, vy, vz));
        }
    }

    /**
     * Fires 45 burning, critical arrows that start just ahead of the shooter's eyes and fly toward
     * target. It returns without firing if the shooter is null or offline, the target is missing
     * or in another world, or the target is within 0.01 blocks of the eyes (squared distance
     * 1e-4). That last check avoids normalising a zero-length vector.
     */
    public static void fireRailgunVolley(JalriVel plugin, Player shooter, Location target, double spreadRadius) {
        if (shooter == null || !shooter.isOnline()) {
            return;
        }

        World world = shooter.getWorld();
        if (target == null || target.getWorld() == null || !world.equals(target.getWorld())) {
            return;
        }

        Location eyeLocation = shooter.getEyeLocation();
        if (eyeLocation.distanceSquared(target) <= 1e-4) {
            return;
        }

        // Every arrow shares this direction; the spread only moves spawn points, so the arrows fly
        // in parallel.
        Vector baseDirection = target.toVector().subtract(eyeLocation.toVector()).normalize();
        double arrowVelocity = plugin.cfg().getRailgunArrowVelocity();
        NamespacedKey railgunKey = new NamespacedKey(plugin, "railgun_arrow");

        // Offsets are uniform in [-spreadRadius, spreadRadius) on each axis, which fills a cube
        // around the point 3 blocks ahead of the eyes.
        for (int i = 0; i < 45; i++) {
            double offsetX = (RANDOM.nextDouble() - 0.5) * spreadRadius * 2.0;
            double offsetY = (RANDOM.nextDouble() - 0.5) * spreadRadius * 2.0;
            double offsetZ = (RANDOM.nextDouble() - 0.5) * spreadRadius * 2.0;

            Location spawnLocation = eyeLocation.clone()
                .add(baseDirection.clone().multiply(3.0));
            spawnLocation.add(offsetX, offsetY, offsetZ);

            // Steps straight toward the eye in 0.5-block steps while the spawn point is inside a
            // block, stopping within 1 block of the eye. Only plain AIR counts as free here,
            // unlike isAir.
            while (spawnLocation.getBlock().getType() != Material.AIR && spawnLocation.distance(eyeLocation) > 1.0) {
                spawnLocation = spawnLocation.subtract(spawnLocation.toVector().subtract(eyeLocation.toVector()).normalize().multiply(0.5));
            }

            Arrow arrow = world.spawn(spawnLocation, Arrow.class);
            arrow.setVelocity(baseDirection.clone().multiply(arrowVelocity));
            // Only volley arrows record a shooter; shower arrows have none.
            arrow.setShooter(shooter);
            prepareRailgunArrow(railgunKey, arrow);
        }
    }

    /**
     * Rains 45 arrows from 24 to 96 blocks above the target's block centre. Each arrow aims at its
     * own random point around the target at the centre's height. Spawn heights are clamped to two
     * blocks below the world's maximum height.
     */
    public static void fireRailgunShower(JalriVel plugin, Location target, double spreadRadius) {
        if (target == null || target.getWorld() == null) {
            return;
        }

        World world = target.getWorld();
        Location impactCenter = target.getBlock().getLocation().add(0.5, 0.5, 0.5);
        double maxY = world.getMaxHeight() - 2.0;
        double minSpawnY = Math.min(maxY, impactCenter.getY() + 24.0);
        double maxSpawnY = Math.min(maxY, impactCenter.getY() + 96.0);

        // With a max height of 320 and an impact at y 300.5, both bounds clamp to 318, so arrows
        // fall from a fixed height. At y 317.5 the ceiling of 318 is not above 318.5, so nothing
        // is fired.
        if (maxSpawnY <= impactCenter.getY() + 1.0) {
            return;
        }

        if (minSpawnY > maxSpawnY) {
            minSpawnY = maxSpawnY;
        }

        // Spawn scatter is twice the impact scatter, with a floor of 2. A spreadRadius of 3
        // spreads impacts by ±3 and spawns by ±6.
        double spawnSpread = Math.max(2.0, spreadRadius * 2.0);
        double arrowVelocity = plugin.cfg().getRailgunArrowVelocity();
        NamespacedKey railgunKey = new NamespacedKey(plugin, "railgun_arrow");

        for (int i = 0; i < 45; i++) {
            double impactOffsetX = (RANDOM.nextDouble() - 0.5) * spreadRadius * 2.0;
            double impactOffsetZ = (RANDOM.nextDouble() - 0.5) * spreadRadius * 2.0;

            Location impact = impactCenter.clone().add(impactOffsetX, 0.0, impactOffsetZ);

            double spawnOffsetX = (RANDOM.nextDouble() - 0.5) * spawnSpread * 2.0;
            double spawnOffsetZ = (RANDOM.nextDouble() - 0.5) * spawnSpread * 2.0;
            double spawnY = minSpawnY;
            if (maxSpawnY > minSpawnY) {
                spawnY += RANDOM.nextDouble() * (maxSpawnY - minSpawnY);
            }

            Location spawnLocation = new Location(world,
                impactCenter.getX() + spawnOffsetX,
                spawnY,
                impactCenter.getZ() + spawnOffsetZ);

            // Each direction is normalised separately, so every arrow flies at the configured
            // speed regardless of its height.
            Vector direction = impact.toVector().subtract(spawnLocation.toVector()).normalize();

            Arrow arrow = world.spawn(spawnLocation, Arrow.class);
            arrow.setVelocity(direction.multiply(arrowVelocity));
            prepareRailgunArrow(railgunKey, arrow);
        }
    }

    /**
     * Shared setup for both railgun methods. The boolean stored under railgun_arrow marks the
     * arrow in its persistent data. Integer.MAX_VALUE fire ticks keep it burning, and only
     * creative players can pick it up.
     */
    private static void prepareRailgunArrow(NamespacedKey railgunKey, Arrow arrow) {
        arrow.setPickupStatus(AbstractArrow.PickupStatus.CREATIVE_ONLY);
        arrow.setCritical(true);
        arrow.setFireTicks(Integer.MAX_VALUE);

        arrow.getPersistentDataContainer().set(railgunKey, PersistentDataType.BOOLEAN, true);
    }

    /**
     * Teleports the player to the centre of block x,z at height y, keeping their yaw and pitch. A
     * null or unknown world name falls back to the player's current world. Departure effects play
     * at once; arrival effects play only after a successful teleport, on the player's scheduler.
     */
    public static void applyStasis(Plugin plugin, Player player, int x, int y, int z, String targetWorldName) {
        World sourceWorld = player.getWorld();
        World targetWorld = sourceWorld;

        if (targetWorldName != null) {
            World resolved = Bukkit.getWorld(targetWorldName);
            if (resolved != null) {
                targetWorld = resolved;
            }
        }

        Location source = player.getLocation();
        Location destination = new Location(
                targetWorld,
                x + 0.5,
                y,
                z + 0.5,
                source.getYaw(),
                source.getPitch()
        );

        sourceWorld.playSound(source, Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
        sourceWorld.spawnParticle(Particle.PORTAL, source.clone().add(0, 1, 0), 50, 0.5, 0.5, 0.5, 0.5);

        // Anything but Boolean.TRUE, including null, is treated as failure and skips the arrival
        // effects.
        TeleportCompat.teleport(plugin, player, destination).thenAccept(success -> {
            if (!Boolean.TRUE.equals(success)) {
                return;
            }

            // The player may log off before this runs, hence the online check. Fall distance is
            // reset so a fall before the teleport does not hurt on arrival.
            SchedulerCompat.run(plugin, player, () -> {
                if (!player.isOnline()) {
                    return;
                }

                Location arrived = player.getLocation();
                World world = arrived.getWorld();
                if (world == null) {
                    return;
                }

                player.setFallDistance(0f);
                world.playSound(arrived, Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
                world.spawnParticle(Particle.PORTAL, arrived.clone().add(0, 1, 0), 50, 0.5, 0.5, 0.5, 0.5);
            });
        });
    }

    /**
     * Gives Darkness for seconds * 20 ticks (10 seconds gives 200) to every other player in the
     * caster's world within radius. The caster's location is read once, at call time.
     */
    public static void applyDarkness(Player player, int seconds, double radius) {
        Location loc = player.getLocation();
        World world = player.getWorld();
        int durationInTicks = seconds * 20;

        // Only the caster's world is iterated, so the distance check never compares locations in
        // different worlds.
        for (Player target : world.getPlayers()) {
            if (target.equals(player)) {
                continue;
            }

            if (target.getLocation().distance(loc) <= radius) {
                target.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, durationInTicks, 0, false, true));
            }
        }
    }

    /**
     * Spawns a charged, invulnerable, AI-less creeper 80 blocks above the target block and
     * teleports it down 1.25 blocks each tick. It detonates at impact once it reaches within 0.5
     * of the impact height (about 64 steps), after 120 ticks, or as soon as the creeper is no
     * longer valid.
     */
    public static void launchMegaCreeperOrbital(Plugin plugin, Location target) {
        World world = target.getWorld();
        if (world == null) {
            return;
        }

        Location impact = target.getBlock().getLocation().add(0.5, 1.0, 0.5);
        Location start = impact.clone().add(0.0, 80.0, 0.0);

        Creeper creeper = world.spawn(start, Creeper.class);
        creeper.setPowered(true);
        creeper.setExplosionRadius((int) CREEPER_PRIMARY_EXPLOSION_POWER);
        // With AI and gravity off, the per-tick teleports are the only thing moving the creeper.
        creeper.setAI(false);
        creeper.setGravity(false);
        creeper.setInvulnerable(true);
        creeper.setGlowing(true);
        creeper.setSilent(true);

        world.playSound(start, Sound.ENTITY_CREEPER_PRIMED, 2.5f, 0.45f);
        world.playSound(start, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1.8f, 1.15f);

        // A one-element array serves as a mutable tick counter that the repeating lambda can
        // update.
        final int[] ticks = {0};
        SchedulerCompat.runAtFixedRate(plugin, creeper, 0L, 1L, task -> {
            // If the creeper is removed some other way, the explosion still happens at the planned
            // impact point, not where the creeper was.
            if (!creeper.isValid()) {
                task.cancel();
                SchedulerCompat.run(plugin, impact, () -> detonateMegaCreeper(plugin, impact));
                return;
            }

            Location current = creeper.getLocation();
            spawnMegaCreeperTrail(world, current);

            if (current.getY() <= impact.getY() + 0.5 || ticks[0] >= 120) {
                creeper.remove();
                task.cancel();
                SchedulerCompat.run(plugin, impact, () -> detonateMegaCreeper(plugin, impact));
                return;
            }

            // The teleport is not awaited; the next tick reads whatever location the creeper then
            // has.
            TeleportCompat.teleport(plugin, creeper, current.clone().subtract(0.0, 1.25, 0.0));
            ticks[0]++;
        });
    }

    /**
     * Plays the storm's opening sound and particles above the target block. It then sends two
     * withers at the nearest killable players and rains seven splash potions, three pufferfish and
     * six pufferfish items, all from 22 to 44 blocks up and within 30 blocks horizontally.
     */
    public static void launchWitherStormWave(Plugin plugin, Location target) {
        World world = target.getWorld();
        if (world == null) {
            return;
        }

        Location center = target.getBlock().getLocation().add(0.5, 1.0, 0.5);
        world.playSound(center, Sound.ENTITY_WITHER_SPAWN, 2.2f, 0.65f);
        world.spawnParticle(Particle.SMOKE, center.clone().add(0.0, 10.0, 0.0), 90, 10.0, 6.0, 10.0, 0.02);
        world.spawnParticle(Particle.ASH, center.clone().add(0.0, 14.0, 0.0), 60, 12.0, 6.0, 12.0, 0.01);

        // Targets are computed once, sorted nearest first, and shared by both withers.
        List<Player> nearbyPlayers = getNearestStormTargets(center, WITHER_STORM_RADIUS);
        for (int i = 0; i < 2; i++) {
            spawnStormWither(plugin, world, center, nearbyPlayers, i);
        }

        for (PotionEffectType effect : WITHER_ROD_EFFECTS) {
            spawnWitherStormPotion(world, center, WITHER_STORM_RADIUS, effect);
        }

        for (int i = 0; i < 3; i++) {
            spawnStormPufferFish(plugin, world, center, WITHER_STORM_RADIUS);
        }

        for (int i = 0; i < 6; i++) {
            dropStormPufferFishItem(plugin, world, center, WITHER_STORM_RADIUS);
        }
    }

    /**
     * Spawns zero-fuse TNT one block above startY: twice the depth down to the world floor, capped
     * at 80. With minY -64 and startY 10, depth 74 gives 148, capped to 80. A depth of zero uses
     * twice the nearby average surface height instead, and a non-positive count spawns nothing.
     */
    private static void spawnBreakerColumn(World world, int x, int z, int startY, int minY) {
        int depth = startY - minY;
        int count = depth > 0 ? depth * 2 : getAverageNearbyHighestY(world, x, z) * 2;
        count = Math.min(count, 80);

        for (int i = 0; i < count; i++) {
            TNTPrimed tnt = world.spawn(new Location(world, x + 0.5, startY + 1.0, z + 0.5), TNTPrimed.class);
            tnt.setFuseTicks(0);
        }
    }

    /**
     * Averages getHighestBlockYAt at the middle of each chunk in a 5x5 chunk grid around the
     * origin, 25 samples, using integer division. The >> 4 shift floors negative coordinates
     * correctly: x = -1 falls in chunk -1, sampled at x = -8.
     */
    private static int getAverageNearbyHighestY(World world, int originX, int originZ) {
        int highestYSum = 0;
        int samples = 0;
        int centerChunkX = originX >> 4;
        int centerChunkZ = originZ >> 4;

        for (int chunkX = centerChunkX - 2; chunkX <= centerChunkX + 2; chunkX++) {
            for (int chunkZ = centerChunkZ - 2; chunkZ <= centerChunkZ + 2; chunkZ++) {
                int worldX = (chunkX << 4) + 8;
                int worldZ = (chunkZ << 4) + 8;
                highestYSum += world.getHighestBlockYAt(worldX, worldZ);
                samples++;
            }
        }

        return samples == 0 ? 64 : highestYSum / samples;
    }

    private static boolean isProtectedMaterial(Material mat) {
        return PROTECTED_MATERIALS.contains(mat);
    }

    /**
     * All three air variants count here, unlike the railgun spawn loop, which only accepts plain
     * AIR.
     */
    private static boolean isAir(Material mat) {
        return mat == Material.AIR || mat == Material.CAVE_AIR || mat == Material.VOID_AIR;
    }

    /**
     * Kills nearby players first, then sets off a power-25 explosion that breaks blocks but starts
     * no fire. Eight power-8 explosions follow on a 12-block ring around the impact.
     */
    private static void detonateMegaCreeper(Plugin plugin, Location impact) {
        World world = impact.getWorld();
        if (world == null) {
            return;
        }

        stripAndKillPlayers(impact, CREEPER_KILL_RADIUS);

        world.playSound(impact, Sound.ENTITY_GENERIC_EXPLODE, 6.0f, 0.15f);
        world.playSound(impact, Sound.ENTITY_CREEPER_DEATH, 3.0f, 0.6f);
        world.playSound(impact, Sound.ENTITY_WITHER_DEATH, 2.6f, 0.75f);
        world.spawnParticle(Particle.EXPLOSION_EMITTER, impact, 8, 3.0, 1.2, 3.0, 0.01);
        world.createExplosion(impact, CREEPER_PRIMARY_EXPLOSION_POWER, false, true);

        for (int i = 0; i < CREEPER_SECONDARY_EXPLOSIONS; i++) {
            // Ring position i sits at i * 45 degrees; i = 2 lands at about (0, 0, 12) from the
            // impact.
            double angle = (Math.PI * 2.0 * i) / CREEPER_SECONDARY_EXPLOSIONS;
            double distance = 12.0;
            Location secondary = impact.clone().add(
                Math.cos(angle) * distance,
                0.0,
                Math.sin(angle) * distance
            );

            // The delays stagger the ring from 4 ticks (i = 0) to 18 ticks (i = 7), two ticks
            // apart.
            long delay = 4L + (i * 2L);
            SchedulerCompat.runLater(plugin, secondary, delay, () -> {
                World secondaryWorld = secondary.getWorld();
                if (secondaryWorld == null) {
                    return;
                }

                secondaryWorld.spawnParticle(Particle.EXPLOSION, secondary, 6, 0.8, 0.4, 0.8, 0.02);
                secondaryWorld.createExplosion(secondary, 8.0f, false, true);
            });
        }
    }

    private static void spawnMegaCreeperTrail(World world, Location location) {
        world.spawnParticle(Particle.SMOKE, location, 18, 0.35, 0.6, 0.35, 0.01);
        world.spawnParticle(Particle.FLAME, location, 8, 0.18, 0.3, 0.18, 0.005);
        world.spawnParticle(Particle.CLOUD, location.clone().subtract(0.0, 0.4, 0.0), 6, 0.2, 0.05, 0.2, 0.01);
    }

    /**
     * For each non-creative, non-spectator player within radius: removes totems and armour,
     * applies level-IX Wither and Poison for 200 ticks, then deals 2048 damage. If the player is
     * still alive after that, health is set to 0.
     */
    private static void stripAndKillPlayers(Location center, double radius) {
        World world = center.getWorld();
        if (world == null) {
            return;
        }

        for (Player player : world.getNearbyPlayers(center, radius)) {
            if (!isKillablePlayer(player)) {
                continue;
            }

            removeTotems(player);
            stripArmor(player);
            player.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 200, 8, false, true));
            player.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 200, 8, false, true));

            // Clears damage immunity so the hit is not ignored after recent damage.
            player.setNoDamageTicks(0);
            player.damage(2048.0);
            if (!player.isDead() && player.getHealth() > 0.0) {
                player.setHealth(0.0);
            }
        }
    }

    private static void removeTotems(Player player) {
        PlayerInventory inventory = player.getInventory();
        ItemStack[] contents = inventory.getContents();

        // Indices from getContents are reused as setItem slots, so each totem is replaced in place
        // by air.
        for (int i = 0; i < contents.length; i++) {
            ItemStack item = contents[i];
            if (item != null && item.getType() == Material.TOTEM_OF_UNDYING) {
                inventory.setItem(i, new ItemStack(Material.AIR));
            }
        }
    }

    private static void stripArmor(Player player) {
        // Replaces all four armour slots with air stacks.
        player.getInventory().setArmorContents(new ItemStack[] {
            new ItemStack(Material.AIR),
            new ItemStack(Material.AIR),
            new ItemStack(Material.AIR),
            new ItemStack(Material.AIR)
        });
    }

    /**
     * Survival and adventure players qualify; creative and spectator players are skipped both by
     * the kill and by wither targeting.
     */
    private static boolean isKillablePlayer(Player player) {
        return player.getGameMode() != GameMode.CREATIVE
            && player.getGameMode() != GameMode.SPECTATOR;
    }

    /**
     * Spawns a non-persistent wither at a random point within the storm radius, 32 to 44 blocks
     * above the centre, pushed downward. It targets players round-robin by index: index 0 the
     * nearest, index 1 the second nearest, or the same player if only one is listed. It is removed
     * after 320 ticks if still valid.
     */
    private static void spawnStormWither(Plugin plugin, World world, Location center, List<Player> nearbyPlayers, int index) {
        Vector offset = randomHorizontalVector(WITHER_STORM_RADIUS);
        Location spawn = center.clone().add(offset.getX(), 32.0 + RANDOM.nextDouble() * 12.0, offset.getZ());
        Wither wither = world.spawn(spawn, Wither.class);

        wither.setCustomName("Orbital Wither");
        wither.setPersistent(false);
        wither.setVelocity(new Vector(randomOffset(0.08), -0.75, randomOffset(0.08)));
        if (!nearbyPlayers.isEmpty()) {
            wither.setTarget(nearbyPlayers.get(index % nearbyPlayers.size()));
        }

        world.spawnParticle(Particle.SMOKE, spawn, 45, 0.8, 0.8, 0.8, 0.01);

        SchedulerCompat.runLater(plugin, wither, 320L, () -> {
            if (wither.isValid()) {
                wither.remove();
            }
        });
    }

    /**
     * Returns the killable players within radius, sorted by ascending squared distance from the
     * centre. A null world gives an empty list.
     */
    private static List<Player> getNearestStormTargets(Location center, double radius) {
        World world = center.getWorld();
        if (world == null) {
            return List.of();
        }

        List<Player> players = new ArrayList<>();
        for (Player player : world.getNearbyPlayers(center, radius)) {
            if (!isKillablePlayer(player)) {
                continue;
            }
            players.add(player);
        }

        players.sort(Comparator.comparingDouble(player -> player.getLocation().distanceSquared(center)));
        return players;
    }

    /**
     * Throws one splash potion from 24 to 34 blocks above a random point within radius, with an
     * 11-second (220-tick) custom effect. Wither and poison get amplifier 2, the other table types
     * amplifier 1; 0 applies only to types outside those lists.
     */
    private static void spawnWitherStormPotion(World world, Location center, double radius, PotionEffectType effectType) {
        Location spawn = center.clone().add(randomHorizontalVector(radius));
        spawn.add(0.0, 24.0 + RANDOM.nextDouble() * 10.0, 0.0);

        ThrownPotion potion = world.spawn(spawn, ThrownPotion.class);
        ItemStack item = new ItemStack(Material.SPLASH_POTION);
        PotionMeta meta = (PotionMeta) item.getItemMeta();

        if (meta != null) {
            int amplifier = 0;
            if (effectType == PotionEffectType.WITHER || effectType == PotionEffectType.POISON) {
                amplifier = 2;
            } else if (effectType == PotionEffectType.BLINDNESS
                || effectType == PotionEffectType.SLOWNESS
                || effectType == PotionEffectType.WEAKNESS
                || effectType == PotionEffectType.MINING_FATIGUE
                || effectType == PotionEffectType.NAUSEA) {
                amplifier = 1;
            }

            meta.addCustomEffect(new PotionEffect(effectType, 220, amplifier), true);
            item.setItemMeta(meta);
        }

        potion.setItem(item);
        potion.setVelocity(new Vector(randomOffset(0.16), -1.2, randomOffset(0.16)));
    }

    /**
     * Drops a pufferfish with puff state 2 from 22 to 32 blocks up at a random point; it is
     * removed after 240 ticks if still valid.
     */
    private static void spawnStormPufferFish(Plugin plugin, World world, Location center, double radius) {
        Location spawn = center.clone().add(randomHorizontalVector(radius));
        spawn.add(0.0, 22.0 + RANDOM.nextDouble() * 10.0, 0.0);

        PufferFish fish = world.spawn(spawn, PufferFish.class);
        fish.setPuffState(2);
        fish.setVelocity(new Vector(randomOffset(0.15), -1.1, randomOffset(0.15)));

        SchedulerCompat.runLater(plugin, fish, 240L, () -> {
            if (fish.isValid()) {
                fish.remove();
            }
        });
    }

    /**
     * Drops a pufferfish item from 26 to 34 blocks up. The pickup delay of Integer.MAX_VALUE keeps
     * players from taking it, and it is removed after 160 ticks.
     */
    private static void dropStormPufferFishItem(Plugin plugin, World world, Location center, double radius) {
        Location spawn = center.clone().add(randomHorizontalVector(radius));
        spawn.add(0.0, 26.0 + RANDOM.nextDouble() * 8.0, 0.0);

        Item item = world.dropItem(spawn, new ItemStack(Material.PUFFERFISH));
        item.setPickupDelay(Integer.MAX_VALUE);
        item.setVelocity(new Vector(randomOffset(0.18), -0.95, randomOffset(0.18)));

        SchedulerCompat.runLater(plugin, item, 160L, () -> {
            if (item.isValid()) {
                item.remove();
            }
        });
    }

    /**
     * Distance is uniform along the radius rather than over the area, so points cluster toward the
     * centre.
     */
    private static Vector randomHorizontalVector(double radius) {
        double angle = RANDOM.nextDouble() * Math.PI * 2.0;
        double distance = RANDOM.nextDouble() * radius;
        return new Vector(Math.cos(angle) * distance, 0.0, Math.sin(angle) * distance);
    }

    /**
     * Returns a value in [-range/2, range/2); a range of 0.16 gives ±0.08.
     */
    private static double randomOffset(double range) {
        return (RANDOM.nextDouble() - 0.5) * range;
    }
}
