/*
 * Routes clicks in the plugin's menu inventories to one handler per menu, picking the handler by
 * comparing the view title exactly with the title constants on CommandManager. Each handler
 * cancels the click, reads the clicked item's display name and matches it to an action. Navigation
 * goes through CommandManager's open methods, and toggles change state in the plugin's managers,
 * data store or ConfigManager. Gated actions check a permission first, and most actions end with
 * reopenSubmenu, which opens the same menu again after a short delay so it shows the new state.
 * Clicks in inventories with any other title are ignored and are not cancelled.
 */
package com.jalrivel.deathsoundplugin;

import com.jalrivel.base.util.SchedulerCompat;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class GuiListener implements Listener {

    private final JalriVelDeathSound plugin;
    /**
     * Used only to open menus; the titles used for routing come from CommandManager's static
     * constants, not from this instance.
     */
    private final CommandManager commandManager;

    public GuiListener(JalriVelDeathSound plugin, CommandManager commandManager) {
        this.plugin = plugin;
        this.commandManager = commandManager;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // getWhoClicked returns a HumanEntity, so this guard makes the cast below safe and skips
        // any clicker that is not a Player.
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getWhoClicked();
        // May be null; each handler checks for that only after cancelling, so even a click on
        // nothing is blocked.
        ItemStack clicked = event.getCurrentItem();
        String title = event.getView().getTitle();

        // Exact string comparison, so a title built any other way, even with different colour
        // codes, matches no branch and the click goes through uncancelled.
        if (title.equals(CommandManager.GUI_MAIN_TITLE)) {
            handleMainMenu(event, player, clicked);
        } else if (title.equals(CommandManager.GUI_PLAYER_TITLE)) {
            handlePlayerSettings(event, player, clicked);
        } else if (title.equals(CommandManager.GUI_COMBAT_TITLE)) {
            handleCombatSurvival(event, player, clicked);
        } else if (title.equals(CommandManager.GUI_RECORDING_TITLE)) {
            handleRecordingChat(event, player, clicked);
        } else if (title.equals(CommandManager.GUI_ADMIN_TITLE)) {
            handleAdminTools(event, player, clicked);
        } else if (title.equals(CommandManager.GUI_STATUS_TITLE)) {
            handleStatusView(event, player, clicked);
        }
    }

    private void handleMainMenu(InventoryClickEvent event, Player player, ItemStack clicked) {
        // Cancelled before any check, so items cannot be taken out of the menu even when the click
        // is ignored below.
        event.setCancelled(true);
        // Items without meta have no display name to match, so clicking them does nothing.
        if (clicked == null || !clicked.hasItemMeta()) {
            return;
        }

        // The display name includes its colour codes, which is why the exact comparisons in these
        // handlers prepend ChatColor values.
        String itemName = clicked.getItemMeta().getDisplayName();

        // Close is matched exactly with its red prefix, while the category buttons below use
        // contains, so their colour and any text around the label can change without breaking the
        // match.
        if (itemName.equals(ChatColor.RED + "Close")) {
            player.closeInventory();
            return;
        }

        // Each category is gated by an any-of check over several permissions; passing it only
        // opens the submenu, and the items inside still check their own permissions.
        if (itemName.contains("Player Settings")) {
            if (!hasPlayerSettingsAccess(player)) {
                deny(player);
                return;
            }
            commandManager.openPlayerSettings(player);
        } else if (itemName.contains("Combat & Survival")) {
            if (!canAccessCombatMenu(player)) {
                deny(player);
                return;
            }
            commandManager.openCombatSurvival(player);
        } else if (itemName.contains("Recording & Chat")) {
            if (!canAccessRecordingMenu(player)) {
                deny(player);
                return;
            }
            commandManager.openRecordingChat(player);
        } else if (itemName.contains("Admin Tools")) {
            if (!canAccessAdminMenu(player)) {
                deny(player);
                return;
            }
            commandManager.openAdminTools(player);
        }
    }

    private void handlePlayerSettings(InventoryClickEvent event, Player player, ItemStack clicked) {
        event.setCancelled(true);
        if (clicked == null || !clicked.hasItemMeta()) {
            return;
        }

        String itemName = clicked.getItemMeta().getDisplayName();

        // Any display name containing Back returns to the main menu, and it is checked before the
        // exact-name actions, so it takes precedence over them.
        if (itemName.contains("Back")) {
            commandManager.openMainGui(player);
            return;
        }

        // Action buttons are matched exactly, colour prefix included; a button whose name differs
        // even in colour falls through every branch and does nothing.
        if (itemName.equals(ChatColor.YELLOW + "Set Nickname")) {
            if (!requirePermission(player, "jalrivel.nick")) {
                return;
            }
            // Only prints usage, because the nickname is set by the command, so the menu is not
            // reopened here.
            Text.send(player, ChatColor.YELLOW + "Use /nick <nickname> to set your nickname.");
        } else if (itemName.equals(ChatColor.GOLD + "Random Nickname")) {
            if (!requirePermission(player, "jalrivel.nick")) {
                return;
            }
            Text.send(player, ChatColor.YELLOW + "Selecting a random nickname...");
            // The random name arrives through a callback, so the rename, the message and the
            // reopen are wrapped in SchedulerCompat.run for this player instead of running
            // wherever the callback fires.
            plugin.getRandomizerManager().requestRandomIdentity(randomName -> SchedulerCompat.run(plugin, player, () -> {
                plugin.getNicknameManager().setNickname(player, randomName);
                Text.send(player, ChatColor.GREEN + "Your nickname has been randomized to " + ChatColor.YELLOW + randomName);
                reopenSubmenu(player, "player");
            }));
        } else if (itemName.equals(ChatColor.RED + "Reset Nickname")) {
            if (!requirePermission(player, "jalrivel.nick")) {
                return;
            }
            plugin.getNicknameManager().resetNickname(player);
            Text.send(player, ChatColor.GREEN + "Your nickname has been reset.");
            reopenSubmenu(player, "player");
        } else if (itemName.equals(ChatColor.AQUA + "Set Skin")) {
            if (!requirePermission(player, "jalrivel.skin")) {
                return;
            }
            Text.send(player, ChatColor.YELLOW + "Use /skin <playerName> to copy a skin.");
        } else if (itemName.equals(ChatColor.BLUE + "Random Skin")) {
            if (!requirePermission(player, "jalrivel.skin")) {
                return;
            }
            // Checked before asking the randomizer, so no random name is requested when the skin
            // could not be applied anyway.
            if (!plugin.getNicknameManager().supportsLiveSkinChanges()) {
                Text.send(player, ChatColor.RED + "Live skin changes require Paper, Purpur, or Folia.");
                return;
            }
            Text.send(player, ChatColor.YELLOW + "Selecting a random skin...");
            plugin.getRandomizerManager().requestRandomSkinIdentity(randomName -> SchedulerCompat.run(plugin, player, () -> {
                // A false result is reported as an empty skin source; the menu is reopened either
                // way.
                if (plugin.getNicknameManager().setSkinFromPlayer(player, randomName)) {
                    Text.send(player, ChatColor.GREEN + "Skin source changed to " + ChatColor.YELLOW + randomName + ChatColor.GREEN + "!");
                } else {
                    Text.send(player, ChatColor.RED + "Skin source cannot be empty.");
                }
                reopenSubmenu(player, "player");
            }));
        } else if (itemName.equals(ChatColor.RED + "Reset Skin")) {
            if (!requirePermission(player, "jalrivel.skin")) {
                return;
            }
            plugin.getNicknameManager().resetSkin(player);
            Text.send(player, ChatColor.GREEN + "Your skin has been reset.");
            reopenSubmenu(player, "player");
        }
    }

    private void handleCombatSurvival(InventoryClickEvent event, Player player, ItemStack clicked) {
        event.setCancelled(true);
        if (clicked == null || !clicked.hasItemMeta()) {
            return;
        }

        String itemName = clicked.getItemMeta().getDisplayName();

        if (itemName.contains("Back")) {
            commandManager.openMainGui(player);
            return;
        }

        if (itemName.equals(ChatColor.GOLD + "Immortality")) {
            if (!requirePermission(player, "jalrivel.immortal")) {
                return;
            }
            // Reads the current state from the data store, stores the opposite and saves at once;
            // the other combat toggles go through their own managers instead.
            boolean newState = !plugin.data().isImmortal(player.getUniqueId());
            plugin.data().setImmortal(player, newState);
            plugin.data().save();
            Text.send(player, newState ? ChatColor.YELLOW + "You are now immortal!" : ChatColor.RED + "Your immortality has been disabled!");
            reopenSubmenu(player, "combat");
        } else if (itemName.equals(ChatColor.YELLOW + "Fast Regen")) {
            if (!requirePermission(player, "jalrivel.fastregen")) {
                return;
            }
            // Every toggle below follows this pattern: ask the manager, then call remove or add,
            // so one click flips the state and the message names the new one.
            if (plugin.getFastRegenManager().hasFastRegen(player)) {
                plugin.getFastRegenManager().removeFastRegen(player);
                Text.send(player, ChatColor.RED + "Fast Regen disabled!");
            } else {
                plugin.getFastRegenManager().addFastRegen(player);
                Text.send(player, ChatColor.GREEN + "Fast Regen enabled!");
            }
            reopenSubmenu(player, "combat");
        } else if (itemName.equals(ChatColor.BLUE + "Anti Armor Break")) {
            if (!requirePermission(player, "jalrivel.antiarmor")) {
                return;
            }
            if (plugin.getAntiArmorBreakManager().hasAntiArmor(player)) {
                plugin.getAntiArmorBreakManager().removeAntiArmor(player);
                Text.send(player, ChatColor.RED + "Anti Armor Break disabled!");
            } else {
                plugin.getAntiArmorBreakManager().addAntiArmor(player);
                Text.send(player, ChatColor.GREEN + "Anti Armor Break enabled!");
            }
            reopenSubmenu(player, "combat");
        } else if (itemName.equals(ChatColor.DARK_AQUA + "Anti Shield Break")) {
            if (!requirePermission(player, "jalrivel.antishield")) {
                return;
            }
            if (plugin.getAntiShieldBreakManager().hasAntiShield(player)) {
                plugin.getAntiShieldBreakManager().removeAntiShield(player);
                Text.send(player, ChatColor.RED + "Anti Shield Break disabled!");
            } else {
                plugin.getAntiShieldBreakManager().addAntiShield(player);
                Text.send(player, ChatColor.GREEN + "Anti Shield Break enabled!");
            }
            reopenSubmenu(player, "combat");
        } else if (itemName.equals(ChatColor.GREEN + "Slow Hunger")) {
            if (!requirePermission(player, "jalrivel.slowhunger")) {
                return;
            }
            if (plugin.getSlowHungerManager().hasSlowHunger(player)) {
                plugin.getSlowHungerManager().removeSlowHunger(player);
                Text.send(player, ChatColor.RED + "Slow Hunger disabled!");
            } else {
                plugin.getSlowHungerManager().addSlowHunger(player);
                Text.send(player, ChatColor.GREEN + "Slow Hunger enabled!");
            }
            reopenSubmenu(player, "combat");
        } else if (itemName.equals(ChatColor.DARK_RED + "Half Damage")) {
            if (!requirePermission(player, "jalrivel.halfdamage")) {
                return;
            }
            if (plugin.getHalfDamageManager().hasHalfDamage(player)) {
                plugin.getHalfDamageManager().removeHalfDamage(player);
                Text.send(player, ChatColor.RED + "Half Damage disabled!");
            } else {
                plugin.getHalfDamageManager().addHalfDamage(player);
                Text.send(player, ChatColor.GREEN + "Half Damage enabled!");
            }
            reopenSubmenu(player, "combat");
        } else if (itemName.equals(ChatColor.LIGHT_PURPLE + "Double Effect")) {
            if (!requirePermission(player, "jalrivel.doubleeffect")) {
                return;
            }
            if (plugin.getDoubleEffectManager().hasDoubleEffect(player)) {
                plugin.getDoubleEffectManager().removeDoubleEffect(player);
                Text.send(player, ChatColor.RED + "Double Effect disabled!");
            } else {
                plugin.getDoubleEffectManager().addDoubleEffect(player);
                Text.send(player, ChatColor.GREEN + "Double Effect enabled!");
            }
            reopenSubmenu(player, "combat");
        } else if (itemName.equals(ChatColor.AQUA + "Double Potion")) {
            if (!requirePermission(player, "jalrivel.doublepotion")) {
                return;
            }
            if (plugin.getDoublePotionManager().hasDoublePotion(player)) {
                plugin.getDoublePotionManager().removeDoublePotion(player);
                Text.send(player, ChatColor.RED + "Double Potion disabled!");
            } else {
                plugin.getDoublePotionManager().addDoublePotion(player);
                Text.send(player, ChatColor.GREEN + "Double Potion enabled!");
            }
            reopenSubmenu(player, "combat");
        }
    }

    private void handleStatusView(InventoryClickEvent event, Player player, ItemStack clicked) {
        event.setCancelled(true);
        if (clicked == null || !clicked.hasItemMeta()) {
            return;
        }

        // Only Close does anything here; every other click is cancelled and ignored, so this menu
        // is read-only.
        if (clicked.getItemMeta().getDisplayName().equals(ChatColor.RED + "Close")) {
            player.closeInventory();
        }
    }

    private void handleRecordingChat(InventoryClickEvent event, Player player, ItemStack clicked) {
        event.setCancelled(true);
        if (clicked == null || !clicked.hasItemMeta()) {
            return;
        }

        String itemName = clicked.getItemMeta().getDisplayName();

        if (itemName.contains("Back")) {
            commandManager.openMainGui(player);
            return;
        }

        if (itemName.equals(ChatColor.DARK_AQUA + "Record Mode: Only You")) {
            if (!requirePermission(player, "jalrivel.recordmode")) {
                return;
            }
            // Toggles first and then reads hasOnlyYou, so the message reports the state actually
            // left in place.
            plugin.getRecordModeManager().toggleOnlyYou(player.getUniqueId());
            boolean enabled = plugin.getRecordModeManager().hasOnlyYou(player.getUniqueId());
            Text.send(player, ChatColor.GREEN + "Record Mode: Only You " + (enabled ? "enabled" : "disabled") + "!");
            reopenSubmenu(player, "recording");
        } else if (itemName.equals(ChatColor.DARK_PURPLE + "Record Mode: Global")) {
            // Flips one shared flag for all players, so it also needs jalrivel.manage.
            if (!requirePermission(player, "jalrivel.recordmode") || !requirePermission(player, "jalrivel.manage")) {
                return;
            }
            // The permission condition above short-circuits, so a player lacking
            // jalrivel.recordmode gets one denial and jalrivel.manage is not checked.
            plugin.getRecordModeManager().toggleGlobal();
            boolean enabled = plugin.getRecordModeManager().isGlobalEnabled();
            Text.send(player, ChatColor.GREEN + "Record Mode: Global " + (enabled ? "enabled" : "disabled") + "!");
            reopenSubmenu(player, "recording");
        } else if (itemName.equals(ChatColor.WHITE + "Chat Mode")) {
            if (!requirePermission(player, "jalrivel.manage")) {
                return;
            }
            ConfigManager.ChatMode currentMode = plugin.getConfigManager().getChatMode();
            // Cycles NORMAL to PROXIMITY to DISABLED and back to NORMAL; the switch expression has
            // no default, so a new ChatMode constant will not compile until it is given a
            // successor here.
            ConfigManager.ChatMode nextMode = switch (currentMode) {
                case NORMAL -> ConfigManager.ChatMode.PROXIMITY;
                case PROXIMITY -> ConfigManager.ChatMode.DISABLED;
                case DISABLED -> ConfigManager.ChatMode.NORMAL;
            };
            plugin.getConfigManager().setChatMode(nextMode);
            // Prints the enum name in lower case, so PROXIMITY is shown as proximity.
            Text.send(player, ChatColor.GREEN + "Chat mode set to " + nextMode.name().toLowerCase() + ".");
            reopenSubmenu(player, "recording");
        } else if (itemName.equals(ChatColor.AQUA + "Proximity Messages")) {
            if (!requirePermission(player, "jalrivel.manage")) {
                return;
            }
            // Flips the stored flag, then reads it back for the message instead of keeping a local
            // value.
            plugin.getConfigManager().setProximityMessagesEnabled(!plugin.getConfigManager().isProximityMessagesEnabled());
            Text.send(player, ChatColor.GREEN + "Proximity Messages "
                + (plugin.getConfigManager().isProximityMessagesEnabled() ? "enabled" : "disabled") + "!");
            reopenSubmenu(player, "recording");
        }
    }

    private void handleAdminTools(InventoryClickEvent event, Player player, ItemStack clicked) {
        event.setCancelled(true);
        if (clicked == null || !clicked.hasItemMeta()) {
            return;
        }

        String itemName = clicked.getItemMeta().getDisplayName();

        if (itemName.contains("Back")) {
            commandManager.openMainGui(player);
            return;
        }

        if (itemName.equals(ChatColor.AQUA + "Server Freeze")) {
            if (!requirePermission(player, "jalrivel.freeze")) {
                return;
            }
            // Toggles, then reads the result, so both the player's message and the server-wide
            // broadcast show the new state and who changed it.
            plugin.getFreezeManager().toggleGlobalFreeze();
            boolean frozen = plugin.getFreezeManager().isGlobalFreezeEnabled();
            Text.send(player, ChatColor.GREEN + "Server Freeze " + (frozen ? ChatColor.RED + "ENABLED" : ChatColor.GREEN + "DISABLED") + ChatColor.GREEN + "!");
            Bukkit.broadcastMessage(frozen
                ? ChatColor.RED + "SERVER HAS BEEN FROZEN by " + player.getName()
                : ChatColor.GREEN + "SERVER HAS BEEN UNFROZEN by " + player.getName());
            reopenSubmenu(player, "admin");
        } else if (itemName.equals(ChatColor.LIGHT_PURPLE + "Death Sound")) {
            if (!requirePermission(player, "jalrivel.manage")) {
                return;
            }
            plugin.getConfigManager().setDeathSoundEnabled(!plugin.getConfigManager().isDeathSoundEnabled());
            Text.send(player, ChatColor.GREEN + "Death sound "
                + (plugin.getConfigManager().isDeathSoundEnabled() ? "enabled" : "disabled") + "!");
            reopenSubmenu(player, "admin");
        } else if (itemName.equals(ChatColor.GREEN + "Keep Inventory")) {
            if (!requirePermission(player, "jalrivel.manage")) {
                return;
            }
            plugin.getConfigManager().setKeepInventoryEnabled(!plugin.getConfigManager().isKeepInventoryEnabled());
            Text.send(player, ChatColor.GREEN + "Keep Inventory "
                + (plugin.getConfigManager().isKeepInventoryEnabled() ? "enabled" : "disabled") + "!");
            reopenSubmenu(player, "admin");
        } else if (itemName.equals(ChatColor.GOLD + "Randomizer")) {
            if (!requirePermission(player, "jalrivel.manage")) {
                return;
            }
            boolean enabled = !plugin.getConfigManager().isRandomizerEnabled();
            plugin.getConfigManager().setRandomizerEnabled(enabled);
            // Runs after the flag is stored, so the randomizer reloads with the new value.
            plugin.getRandomizerManager().reload();
            Text.send(player, ChatColor.GREEN + "Randomizer " + (enabled ? "enabled" : "disabled") + "!");
            reopenSubmenu(player, "admin");
        } else if (itemName.equals(ChatColor.BLUE + "Optimization")) {
            if (!requirePermission(player, "jalrivel.manage")) {
                return;
            }
            boolean enabled = !plugin.getConfigManager().isOptimizationEnabled();
            plugin.getConfigManager().setOptimizationEnabled(enabled);
            // Runs after the flag is stored, so it applies the value just set.
            plugin.getOptimizationManager().applyConfiguredStateToAll();
            Text.send(player, ChatColor.GREEN + "Optimization " + (enabled ? "enabled" : "disabled") + "!");
            reopenSubmenu(player, "admin");
        } else if (itemName.equals(ChatColor.DARK_RED + "Death Punishment")) {
            if (!requirePermission(player, "jalrivel.manage")) {
                return;
            }
            ConfigManager.DeathAction currentMode = plugin.getConfigManager().getDeathAction();
            // Cycles NONE to BAN to KICK and back to NONE; as with chat mode, the exhaustive
            // switch needs a new case for any added DeathAction, and the message then reads, for
            // example, death mode set to ban.
            ConfigManager.DeathAction nextMode = switch (currentMode) {
                case NONE -> ConfigManager.DeathAction.BAN;
                case BAN -> ConfigManager.DeathAction.KICK;
                case KICK -> ConfigManager.DeathAction.NONE;
            };
            plugin.getConfigManager().setDeathAction(nextMode);
            Text.send(player, ChatColor.GREEN + "Death mode set to " + nextMode.name().toLowerCase() + ".");
            reopenSubmenu(player, "admin");
        } else if (itemName.equals(ChatColor.YELLOW + "Reload Plugin")) {
            if (!requirePermission(player, "jalrivel.reload")) {
                return;
            }
            // The reload runs before the delayed reopen is scheduled, so the admin menu opens
            // again only after everything has been reloaded.
            plugin.reloadAll();
            Text.send(player, ChatColor.GREEN + "JalriVelDeathSound configuration reloaded.");
            reopenSubmenu(player, "admin");
        }
    }

    /**
     * Returns true when the player holds the permission; otherwise it sends the denial itself and
     * returns false, so callers only need to return.
     */
    private boolean requirePermission(Player player, String permission) {
        if (player.hasPermission(permission)) {
            return true;
        }
        deny(player);
        return false;
    }

    private void deny(Player player) {
        Text.send(player, ChatColor.RED + "You do not have permission to use this menu item.");
    }

    /**
     * Either of the two permissions that this menu's items check is enough to open it.
     */
    private boolean hasPlayerSettingsAccess(Player player) {
        return player.hasPermission("jalrivel.nick") || player.hasPermission("jalrivel.skin");
    }

    /**
     * Any single permission in this list is enough to open the combat menu.
     */
    private boolean canAccessCombatMenu(Player player) {
        return player.hasPermission("jalrivel.immortal")
            || player.hasPermission("jalrivel.fastregen")
            || player.hasPermission("jalrivel.antiarmor")
            || player.hasPermission("jalrivel.antishield")
            || player.hasPermission("jalrivel.slowhunger")
            || player.hasPermission("jalrivel.halfdamage")
            || player.hasPermission("jalrivel.doubleeffect")
            || player.hasPermission("jalrivel.doublepotion")
            || player.hasPermission("jalrivel.manage");
    }

    private boolean canAccessRecordingMenu(Player player) {
        // Either permission opens the menu, even though the global toggle inside needs both.
        return player.hasPermission("jalrivel.recordmode") || player.hasPermission("jalrivel.manage");
    }

    private boolean canAccessAdminMenu(Player player) {
        return player.hasPermission("jalrivel.freeze")
            || player.hasPermission("jalrivel.reload")
            || player.hasPermission("jalrivel.manage");
    }

    /**
     * Opens the named menu again through SchedulerCompat.runLater with a delay of 2 instead of at
     * once, so it runs after this click has been handled. The key must be combat, recording, admin
     * or player; any other string, including a typo, falls to the default and opens the main menu
     * instead.
     */
    private void reopenSubmenu(Player player, String submenu) {
        SchedulerCompat.runLater(plugin, player, 2L, () -> {
            switch (submenu) {
                case "combat":
                    commandManager.openCombatSurvival(player);
                    break;
                case "recording":
                    commandManager.openRecordingChat(player);
                    break;
                case "admin":
                    commandManager.openAdminTools(player);
                    break;
                case "player":
                    commandManager.openPlayerSettings(player);
                    break;
                default:
                    commandManager.openMainGui(player);
                    break;
            }
        });
    }
}
