/*
 * For players marked immortal, turns any handled hit that would drop health below the configured
 * minimum into one that leaves them at that minimum, and briefly applies a Resistance effect. When
 * the flash timer runs out, the player's earlier Resistance effect is put back. If totem pops are
 * allowed and a totem is held, the vanilla totem is left to save the player, unless a totem popped
 * within the last second. Pinning health is rate-limited per player by a cooldown, and the health
 * change runs later on the player's scheduler.
 */
package com.jalrivel.base.listener;

import com.jalrivel.base.JalriVel;
import com.jalrivel.base.util.SchedulerCompat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class ImmortalFatalResistanceListener implements Listener {

    private final JalriVel plugin;

    // Synchronized because region-threaded servers fire these events for different players on
    // different threads. prevRes keeps null for "no earlier resistance", so no ConcurrentHashMap.
    private final Map<UUID, Long> lastSaveMs = Collections.synchronizedMap(new HashMap<>());
    private final Map<UUID, Long> lastTotemPopMs = Collections.synchronizedMap(new HashMap<>());

    // restore system
    private final Map<UUID, PotionEffect> prevRes = Collections.synchronizedMap(new HashMap<>());
    private final Map<UUID, SchedulerCompat.TaskHandle> restoreTask = Collections.synchronizedMap(new HashMap<>());

    public ImmortalFatalResistanceListener(JalriVel plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent e) {
        if (!(e.getEntity() instanceof Player p)) return;
        if (!plugin.data().isImmortal(p.getUniqueId())) return;

        if (!plugin.cfg().shouldHandle(e.getCause())) return;

        UUID id = p.getUniqueId();
        double min = plugin.cfg().getMinHealth();
        double preHp = p.getHealth();

        // Not fatal -> don't touch
        if ((preHp - e.getFinalDamage()) >= min) return;

        // Totem save (optional)
        if (plugin.cfg().isAllowTotemPop() && hasTotemInHands(p) && !isTotemGraceActive(id)) {
            // Leaving the event alone lets the held totem resurrect the player; the grace check
            // stops a second fatal hit right after a pop from relying on a totem again.
            return;
        }

        // Resistance flash
        flashResistance(p, id);

        // cancel death
        e.setDamage(Math.max(0.0, preHp - min));

        // set health cooldown
        long now = System.currentTimeMillis();
        long last = lastSaveMs.getOrDefault(id, 0L);
        long cdMs = plugin.cfg().getHealthSetCooldownSeconds() * 1000L;
        // A cooldown of zero or less disables the limit; 3 seconds becomes 3000 ms and needs that
        // much time since the last pin.
        boolean allowSet = (cdMs <= 0) || ((now - last) >= cdMs);

        // During the cooldown the reduced damage and the Resistance flash still apply, but health
        // is not forced to the minimum.
        if (!allowSet) return;

        lastSaveMs.put(id, now);

        SchedulerCompat.run(plugin, p, () -> {
            if (!p.isOnline() || p.isDead()) return;
            if (!plugin.data().isImmortal(p.getUniqueId())) return;

            // Together these two checks set health to exactly min, whether it ended above or below
            // it.
            if (p.getHealth() > min) p.setHealth(min);
            if (p.getHealth() < min) p.setHealth(min);
        });
    }

    private void flashResistance(Player p, UUID id) {
        // Only the first flash in a burst records the player's own effect, so a repeat flash does
        // not save the injected effect as the one to restore; null here means nothing to restore.
        if (!prevRes.containsKey(id)) {
            prevRes.put(id, p.getPotionEffect(PotionEffectType.RESISTANCE));
        }

        // Cancels any pending restore so that only the newest timer restores the effect.
        SchedulerCompat.TaskHandle h = restoreTask.remove(id);
        if (h != null) h.cancel();

        PotionEffect injected = new PotionEffect(
                PotionEffectType.RESISTANCE,
                plugin.cfg().getResistanceDurationTicks(),
                plugin.cfg().getResistanceAmplifier(),
                plugin.cfg().isResistanceAmbient(),
                false, false
        );

        p.addPotionEffect(injected, true);

        // The second runnable also calls cleanup, so the saved effect and the handle are cleared
        // on that path too.
        h = SchedulerCompat.runLater(plugin, p, plugin.cfg().getResistanceRemoveAfterTicks(), () -> {
            if (!p.isOnline()) {
                cleanup(id);
                return;
            }

            PotionEffect old = prevRes.get(id);
            if (old == null) {
                p.removePotionEffect(PotionEffectType.RESISTANCE);
            } else {
                p.addPotionEffect(old, true);
            }
            cleanup(id);
        }, () -> cleanup(id));

        restoreTask.put(id, h);
    }

    private void cleanup(UUID id) {
        prevRes.remove(id);
        restoreTask.remove(id);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onResurrect(EntityResurrectEvent e) {
        if (!(e.getEntity() instanceof Player p)) return;
        if (!plugin.data().isImmortal(p.getUniqueId())) return;

        // MONITOR priority with ignoreCancelled records only resurrections that no other handler
        // cancelled.
        lastTotemPopMs.put(p.getUniqueId(), System.currentTimeMillis());
    }

    private boolean isTotemGraceActive(UUID id) {
        Long t = lastTotemPopMs.get(id);
        if (t == null) return false;
        // The grace window is 1000 ms; expired entries are removed lazily on the next check.
        if (System.currentTimeMillis() - t > 1000L) {
            lastTotemPopMs.remove(id);
            return false;
        }
        return true;
    }

    private boolean hasTotemInHands(Player p) {
        ItemStack main = p.getInventory().getItemInMainHand();
        ItemStack off = p.getInventory().getItemInOffHand();
        // Either hand counts.
        return main.getType() == Material.TOTEM_OF_UNDYING || off.getType() == Material.TOTEM_OF_UNDYING;
    }
}
