/*
 * Turns the plugin's commands into reads and writes on the managers and config that the plugin
 * object exposes, and builds the inventory menus and status views that show those same states.
 * onCommand dispatches on the registered command name to one handler per command, and the jalrivel
 * command dispatches again on a hyphen-stripped subcommand. Most features can therefore be reached
 * both as a standalone command and as a subcommand, with every argument index shifted by one. A
 * typical handler checks permission with noPerm, checks the argument count, resolves a target
 * through plugin.resolvePlayer, then calls a shared toggle or setter that messages the sender
 * directly and hands the target's message to SchedulerCompat. onTabComplete applies the same
 * permission rules, so suggestions only appear for actions the sender could run.
 */
package com.jalrivel.deathsoundplugin;

import com.jalrivel.base.util.SchedulerCompat;
import com.jalrivel.deathsoundplugin.nickname.NicknameManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Implements both CommandExecutor and TabCompleter, so one instance handles execution and
 * suggestions with the same permission helpers. The only field is the plugin reference, so every
 * menu and status line is built from live values at the moment it is requested.
 */
public class CommandManager implements CommandExecutor, TabCompleter {

    /**
     * Menu titles produced by Text.formatBold. Each open method below passes exactly one of these
     * as the title of the inventory it creates; they are public, so code outside this class can
     * read the same strings.
     */
    public static final String GUI_MAIN_TITLE = Text.formatBold("JalriVel Menu");
    public static final String GUI_PLAYER_TITLE = Text.formatBold("Player Settings");
    public static final String GUI_COMBAT_TITLE = Text.formatBold("Combat & Survival");
    public static final String GUI_RECORDING_TITLE = Text.formatBold("Recording & Chat");
    public static final String GUI_ADMIN_TITLE = Text.formatBold("Admin Tools");
    public static final String GUI_STATUS_TITLE = Text.formatBold("Player Status");

    /**
     * First-argument suggestions for /chat. parseChatMode accepts more words than this list
     * offers, for example "prox", "default", "public", "off" and "nochat", so anything typed from
     * either set is accepted even when it is not suggested.
     */
    private static final List<String> CHAT_MODES = List.of("proximity", "normal", "disabled", "disable");
    /**
     * First-argument suggestions for /death. "sound" is not a DeathAction: handleDeathCommand
     * intercepts it before parsing, and onTabComplete uses it to continue with "set" and then a
     * sound key.
     */
    private static final List<String> DEATH_MODES = List.of("ban", "kick", "normal", "sound");
    private static final List<String> DEATH_SOUND_SUBCOMMANDS = List.of("set");
    /**
     * Hints offered for the third argument of "/death sound set". handleDeathSoundSetCommand
     * stores whatever string is typed, so these keys are suggestions only and do not limit what
     * can be saved.
     */
    private static final List<String> SOUND_SUGGESTIONS = List.of(
            "entity.wither.spawn",
            "entity.player.death",
            "entity.ender_dragon.death",
            "entity.warden.death",
            "entity.zombie.death"
    );
    /**
     * Only "on" and "off" are suggested, but parseToggle also accepts "enable", "enabled", "true",
     * "disable", "disabled" and "false" in any letter case.
     */
    private static final List<String> TOGGLES = List.of("on", "off");
    /**
     * The order here sets the order of first-argument suggestions and of the usage lines printed
     * by sendUsage, both of which come from permittedSubcommands. A name must also appear in
     * normalizeSubcommand, canAccessSubcommand, the switch in handleMainCommand and the switch in
     * sendUsage. Otherwise it is treated as unknown, hidden, or left without a usage line,
     * depending on which of those lacks it.
     */
    private static final List<String> SUBCOMMANDS = List.of(
            "gui",
            "reload",
            "deathsound",
            "proximitychat",
            "nochat",
            "status",
            "nick",
            "skin",
            "resetnick",
            "resetskin",
            "fastregen",
            "antiarmor",
            "antishield",
            "slowhunger",
            "halfdamage",
            "doubleeffect",
            "doublepotion",
            "recordmode",
            "freeze",
            "keepinventory",
            "randomizer",
            "optimization"
    );

    /**
     * The source of every manager and every config value this class touches. Nothing is cached in
     * this class, so menus and messages always reflect the managers' state at the time they are
     * built.
     */
    private final JalriVelDeathSound plugin;

    public CommandManager(JalriVelDeathSound plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Dispatch uses the registered command name rather than the label, so every alias of a
        // command reaches the same handler. The label is passed on only so that usage messages
        // echo the word the player actually typed.
        String commandName = cmd.getName().toLowerCase(Locale.ROOT);
        return switch (commandName) {
            case "chat" -> handleChatCommand(sender, label, args);
            case "deathsound" -> handleDirectDeathSoundCommand(sender, label, args);
            case "death" -> handleDeathCommand(sender, label, args);
            case "nick" -> handleDirectNickCommand(sender, label, args);
            case "unnick" -> handleDirectUnnickCommand(sender, label, args);
            case "randomnick" -> handleDirectRandomNickCommand(sender, label, args);
            case "skin" -> handleDirectSkinCommand(sender, label, args);
            case "resetskin" -> handleDirectResetSkinCommand(sender, label, args);
            case "randomskin" -> handleDirectRandomSkinCommand(sender, label, args);
            case "fastregen" -> handleFastRegenDirectCommand(sender, label, args);
            case "antiarmor" -> handleAntiArmorDirectCommand(sender, label, args);
            case "antishield" -> handleAntiShieldDirectCommand(sender, label, args);
            case "slowhunger" -> handleSlowHungerDirectCommand(sender, label, args);
            case "halfdamage" -> handleHalfDamageDirectCommand(sender, label, args);
            case "doubleeffect" -> handleDoubleEffectDirectCommand(sender, label, args);
            case "doublepotion" -> handleDoublePotionDirectCommand(sender, label, args);
            case "dailystab" -> handleDailyStabCommand(sender, label, args);
            case "dailynuke" -> handleDailyNukeCommand(sender, label, args);
            case "status" -> handleStatusDirectCommand(sender, label, args);
            case "jalrivel" -> handleMainCommand(sender, label, args);
            // Bukkit answers false by printing the usage text registered for the command. Every
            // handler in this class returns true, including after errors, so that text only
            // appears for a command name with no case here.
            default -> false;
        };
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Denied or argument-less branches return List.of() rather than null. Bukkit treats null
        // as a request for its default list of online player names, while an empty list suppresses
        // suggestions entirely.
        String commandName = command.getName().toLowerCase(Locale.ROOT);
        if (commandName.equals("chat")) {
            if (!hasManageAccess(sender)) {
                return List.of();
            }
            // A length of one means the cursor is in the first argument; later positions of /chat
            // get nothing, matching handleChatCommand's exactly-one-argument rule.
            return args.length == 1 ? filterByPrefix(args[0], CHAT_MODES) : List.of();
        }

        if (commandName.equals("deathsound")) {
            if (!hasManageAccess(sender)) {
                return List.of();
            }
            return args.length == 1 ? filterByPrefix(args[0], TOGGLES) : List.of();
        }

        if (commandName.equals("death")) {
            if (!hasManageAccess(sender)) {
                return List.of();
            }
            if (args.length == 1) {
                return filterByPrefix(args[0], DEATH_MODES);
            }
            // Walks the sound path one argument at a time. For example, args ["sound", "set",
            // "entity.w"] reach the third branch and yield "entity.wither.spawn" and
            // "entity.warden.death", in the order they appear in SOUND_SUGGESTIONS.
            if (args.length == 2 && args[0].equalsIgnoreCase("sound")) {
                return filterByPrefix(args[1], DEATH_SOUND_SUBCOMMANDS);
            }
            if (args.length == 3 && args[0].equalsIgnoreCase("sound") && args[1].equalsIgnoreCase("set")) {
                return filterByPrefix(args[2], SOUND_SUGGESTIONS);
            }
            return List.of();
        }

        if (commandName.equals("nick")) {
            if (!hasNickAccess(sender)) {
                return List.of();
            }
            return completeDirectNick(args);
        }

        // Suggestions only need either nick permission, but at run time the one-argument form of
        // these commands checks jalrivel.nick.others. A sender holding only jalrivel.nick still
        // sees player names here.
        if (commandName.equals("unnick") || commandName.equals("randomnick")) {
            if (!hasNickAccess(sender)) {
                return List.of();
            }
            return args.length == 1 ? playerSuggestions(args[0]) : List.of();
        }

        if (commandName.equals("resetskin") || commandName.equals("randomskin")) {
            if (!hasSkinAccess(sender)) {
                return List.of();
            }
            return args.length == 1 ? playerSuggestions(args[0]) : List.of();
        }

        if (commandName.equals("skin")) {
            if (!hasSkinAccess(sender)) {
                return List.of();
            }
            return completeDirectSkin(args);
        }

        if (commandName.equals("status")) {
            if (!sender.hasPermission("jalrivel.status")) {
                return List.of();
            }
            return args.length == 1 ? playerSuggestions(args[0]) : List.of();
        }

        // Each of these six direct commands is gated on its own permission, looked up by name in
        // canCompleteDirectPlayerCommand, and takes a single target player as its argument.
        if (commandName.equals("fastregen")
                || commandName.equals("antiarmor")
                || commandName.equals("antishield")
                || commandName.equals("slowhunger")
                || commandName.equals("halfdamage")
                || commandName.equals("doubleeffect")) {
            if (!canCompleteDirectPlayerCommand(sender, commandName)) {
                return List.of();
            }
            return args.length == 1 ? playerSuggestions(args[0]) : List.of();
        }

        // These commands take no arguments, so nothing is suggested whether or not the permission
        // is held.
        if (commandName.equals("doublepotion") || commandName.equals("dailystab") || commandName.equals("dailynuke")) {
            return List.of();
        }

        // Any command name not matched above falls through to here and is completed as an
        // jalrivel subcommand list. This includes the main command itself.
        if (args.length == 1) {
            return filterByPrefix(args[0], permittedSubcommands(sender));
        }

        // From here on there are at least two arguments. args[0] is normalized the same way
        // handleMainCommand does it, so "fast-regen" and "FastRegen" both continue to the
        // fastregen branch.
        String subcommand = normalizeSubcommand(args[0]);
        if (subcommand == null) {
            return List.of();
        }
        // The permission is checked again because a subcommand hidden from the first-argument list
        // could still be typed out in full. Without this check, its later arguments would still be
        // completed.
        if (!canAccessSubcommand(sender, subcommand)) {
            return List.of();
        }

        return switch (subcommand) {
            // These subcommands take on or off as their only value, which requireManageToggle
            // reads from args[1].
            case "deathsound", "proximitychat", "nochat", "keepinventory", "randomizer", "optimization" ->
                    args.length == 2 ? filterByPrefix(args[1], TOGGLES) : List.of();
            case "recordmode" -> args.length == 2
                    ? filterByPrefix(args[1], List.of("onlyyou", "global"))
                    : List.of();
            // These take a target player as the second argument. playerSuggestions offers both
            // real names and stored custom nicknames.
            case "status", "resetnick", "resetskin", "fastregen", "antiarmor", "antishield", "slowhunger", "halfdamage", "doubleeffect" ->
                    args.length == 2 ? playerSuggestions(args[1]) : List.of();
            // nick and skin use their own helpers because the second argument may be either a
            // keyword such as "off" or "reset" or a target player, and a third argument may
            // follow.
            case "nick" -> completeNick(args);
            case "skin" -> completeSkin(args);
            default -> List.of();
        };
    }

    /**
     * Builds a 45-slot menu, five rows of nine, as a snapshot. Slot 4 is the header, slots 19, 21,
     * 23 and 25 are the category tiles, and slot 40 is the close button. Values are read once
     * here, so later changes do not show until the menu is opened again.
     */
    public void openMainGui(Player player) {
        String storedNickname = plugin.getNicknameManager().getStoredNickname(player.getUniqueId());
        // countCombatToggles checks exactly eight flags, which matches the literal "/8" below. For
        // example, with immortality and half damage on, the header reads "2/8 enabled".
        int personalToggles = countCombatToggles(player);
        // A null holder means the inventory belongs to no block or entity; the title is what tells
        // these menus apart.
        Inventory gui = Bukkit.createInventory(null, 45, GUI_MAIN_TITLE);

        gui.setItem(4, createItem(Material.NETHER_STAR, ChatColor.LIGHT_PURPLE + "JalriVel Control Panel",
                valueLine("Version", plugin.getDescription().getVersion()),
                valueLine("Nickname", storedNickname == null ? "None" : storedNickname),
                valueLine("Personal boosts", personalToggles + "/8 enabled")));

        gui.setItem(19, createItem(Material.NAME_TAG, ChatColor.YELLOW + "Player Settings",
                accessLine(hasNickAccess(player) || hasSkinAccess(player)),
                ChatColor.GRAY + "Nicknames, skins, and random identity tools", "",
                ChatColor.DARK_GRAY + "Click to open"));
        gui.setItem(21, createItem(Material.DIAMOND_SWORD, ChatColor.RED + "Combat & Survival",
                accessLine(canAccessCombatMenu(player)),
                valueLine("Enabled", personalToggles + "/8 personal toggles"),
                valueLine("Death mode", formatEnumName(plugin.getConfigManager().getDeathAction())),
                ChatColor.DARK_GRAY + "Click to open"));
        gui.setItem(23, createItem(Material.SPYGLASS, ChatColor.AQUA + "Recording & Chat",
                accessLine(canAccessRecordingMenu(player)),
                valueLine("Chat mode", formatEnumName(plugin.getConfigManager().getChatMode())),
                valueLine("Proximity messages", plugin.getConfigManager().isProximityMessagesEnabled() ? "On" : "Off"),
                ChatColor.DARK_GRAY + "Click to open"));
        gui.setItem(25, createItem(Material.COMMAND_BLOCK, ChatColor.GOLD + "Admin Tools",
                accessLine(canAccessAdminMenu(player)),
                valueLine("Freeze", plugin.getFreezeManager().isGlobalFreezeEnabled() ? "On" : "Off"),
                valueLine("Death sound", plugin.getConfigManager().isDeathSoundEnabled() ? "On" : "Off"),
                ChatColor.DARK_GRAY + "Click to open"));
        gui.setItem(40, createItem(Material.BARRIER, ChatColor.RED + "Close"));
        player.openInventory(gui);
    }

    /**
     * Builds a 36-slot menu of four rows. Nickname tools sit in the second row at slots 10, 12 and
     * 14, skin tools in the third row at 20, 22 and 24, and Back at 31.
     */
    public void openPlayerSettings(Player player) {
        NicknameManager.Identity identity = plugin.getNicknameManager().getIdentity(player.getUniqueId());
        String storedNickname = plugin.getNicknameManager().getStoredNickname(player.getUniqueId());
        // The null check on identity comes first, so skinSource() is never called on a missing
        // identity. A present but blank source also shows as "Default".
        String skinSource = identity != null && !identity.skinSource().isBlank()
                ? identity.skinSource()
                : "Default";
        Inventory gui = Bukkit.createInventory(null, 36, GUI_PLAYER_TITLE);

        gui.setItem(10, createItem(Material.NAME_TAG, ChatColor.YELLOW + "Set Nickname",
                accessLine(player.hasPermission("jalrivel.nick")),
                valueLine("Current", storedNickname == null ? "None" : storedNickname),
                ChatColor.DARK_GRAY + "Click for usage"));
        gui.setItem(12, createItem(Material.GLOW_ITEM_FRAME, ChatColor.GOLD + "Random Nickname",
                accessLine(player.hasPermission("jalrivel.nick")),
                ChatColor.GRAY + "Applies a random nickname to you",
                ChatColor.DARK_GRAY + "Click to randomize"));
        gui.setItem(14, createItem(Material.BARRIER, ChatColor.RED + "Reset Nickname",
                accessLine(player.hasPermission("jalrivel.nick")),
                ChatColor.GRAY + "Clears your custom nickname",
                ChatColor.DARK_GRAY + "Click to reset"));
        gui.setItem(20, createItem(Material.PLAYER_HEAD, ChatColor.AQUA + "Set Skin",
                accessLine(player.hasPermission("jalrivel.skin")),
                valueLine("Current source", skinSource),
                ChatColor.DARK_GRAY + "Click for usage"));
        gui.setItem(22, createItem(Material.DIAMOND_HELMET, ChatColor.BLUE + "Random Skin",
                accessLine(player.hasPermission("jalrivel.skin")),
                ChatColor.GRAY + "Copies a random skin source",
                ChatColor.DARK_GRAY + "Click to randomize"));
        gui.setItem(24, createItem(Material.BARRIER, ChatColor.RED + "Reset Skin",
                accessLine(player.hasPermission("jalrivel.skin")),
                ChatColor.GRAY + "Restores your original skin",
                ChatColor.DARK_GRAY + "Click to reset"));
        gui.setItem(31, createItem(Material.ARROW, ChatColor.GRAY + "Back"));
        player.openInventory(gui);
    }

    /**
     * Reads all eight flags once before placing any item. They are the same eight that
     * countCombatToggles counts, so this menu and the main-menu total agree when both are built
     * from the same state.
     */
    public void openCombatSurvival(Player player) {
        Inventory gui = Bukkit.createInventory(null, 45, GUI_COMBAT_TITLE);

        boolean immortal = plugin.data().isImmortal(player.getUniqueId());
        boolean fastRegen = plugin.getFastRegenManager().hasFastRegen(player);
        boolean antiArmor = plugin.getAntiArmorBreakManager().hasAntiArmor(player);
        boolean antiShield = plugin.getAntiShieldBreakManager().hasAntiShield(player);
        boolean slowHunger = plugin.getSlowHungerManager().hasSlowHunger(player);
        boolean halfDamage = plugin.getHalfDamageManager().hasHalfDamage(player);
        boolean doubleEffect = plugin.getDoubleEffectManager().hasDoubleEffect(player);
        boolean doublePotion = plugin.getDoublePotionManager().hasDoublePotion(player);

        // Tiles run across the second row at 10, 12, 14 and 16 and the fourth row at 28 to 34,
        // with Back at 40. Each tile's access line uses the permission that the matching command
        // path checks.
        gui.setItem(10, createItem(Material.TOTEM_OF_UNDYING, ChatColor.GOLD + "Immortality",
                accessLine(player.hasPermission("jalrivel.immortal")),
                statusLine(immortal),
                ChatColor.DARK_GRAY + "Click to toggle"));
        gui.setItem(12, createItem(Material.GOLDEN_APPLE, ChatColor.YELLOW + "Fast Regen",
                accessLine(player.hasPermission("jalrivel.fastregen")),
                statusLine(fastRegen),
                ChatColor.GRAY + "2x food effectiveness + accelerated HP regen"));
        gui.setItem(14, createItem(Material.NETHERITE_CHESTPLATE, ChatColor.BLUE + "Anti Armor Break",
                accessLine(player.hasPermission("jalrivel.antiarmor")),
                statusLine(antiArmor),
                ChatColor.GRAY + "Prevents armor from breaking"));
        gui.setItem(16, createItem(Material.SHIELD, ChatColor.DARK_AQUA + "Anti Shield Break",
                accessLine(player.hasPermission("jalrivel.antishield")),
                statusLine(antiShield),
                ChatColor.GRAY + "Prevents shields from breaking"));
        gui.setItem(28, createItem(Material.COOKED_BEEF, ChatColor.GREEN + "Slow Hunger",
                accessLine(player.hasPermission("jalrivel.slowhunger")),
                statusLine(slowHunger),
                ChatColor.GRAY + "You lose food 2x slower"));
        gui.setItem(30, createItem(Material.SHIELD, ChatColor.DARK_RED + "Half Damage",
                accessLine(player.hasPermission("jalrivel.halfdamage")),
                statusLine(halfDamage),
                ChatColor.GRAY + "Incoming damage is cut in half"));
        gui.setItem(32, createItem(Material.ENCHANTED_GOLDEN_APPLE, ChatColor.LIGHT_PURPLE + "Double Effect",
                accessLine(player.hasPermission("jalrivel.doubleeffect")),
                statusLine(doubleEffect),
                ChatColor.GRAY + "Enchanted golden apple effects last twice as long"));
        gui.setItem(34, createItem(Material.POTION, ChatColor.AQUA + "Double Potion",
                accessLine(player.hasPermission("jalrivel.doublepotion")),
                statusLine(doublePotion),
                ChatColor.GRAY + "Your own drink and splash potions last twice as long"));
        gui.setItem(40, createItem(Material.ARROW, ChatColor.GRAY + "Back"));
        player.openInventory(gui);
    }

    /**
     * Builds a 36-slot menu. The personal record flag is looked up by UUID, while the global flag
     * and the proximity setting are server-wide, so every viewer sees the same values for those
     * two.
     */
    public void openRecordingChat(Player player) {
        Inventory gui = Bukkit.createInventory(null, 36, GUI_RECORDING_TITLE);
        boolean onlyYou = plugin.getRecordModeManager().hasOnlyYou(player.getUniqueId());
        boolean global = plugin.getRecordModeManager().isGlobalEnabled();
        boolean proximity = plugin.getConfigManager().isProximityMessagesEnabled();

        gui.setItem(11, createItem(Material.SPYGLASS, ChatColor.DARK_AQUA + "Record Mode: Only You",
                accessLine(player.hasPermission("jalrivel.recordmode")),
                statusLine(onlyYou),
                ChatColor.GRAY + "Hides chat and system messages from you"));
        gui.setItem(13, createItem(Material.BEACON, ChatColor.DARK_PURPLE + "Record Mode: Global",
                accessLine(player.hasPermission("jalrivel.recordmode") && hasManageAccess(player)),
                statusLine(global),
                ChatColor.GRAY + "Applies record mode server-wide"));
        gui.setItem(15, createItem(Material.WRITABLE_BOOK, ChatColor.WHITE + "Chat Mode",
                accessLine(hasManageAccess(player)),
                valueLine("Current", formatEnumName(plugin.getConfigManager().getChatMode())),
                ChatColor.GRAY + "Click to cycle Normal -> Proximity -> Disabled"));
        gui.setItem(24, createItem(Material.PAPER, ChatColor.AQUA + "Proximity Messages",
                accessLine(hasManageAccess(player)),
                statusLine(proximity),
                ChatColor.GRAY + "Distance: " + ChatColor.YELLOW + plugin.getConfigManager().getProximityMessageDistance() + " blocks"));
        gui.setItem(31, createItem(Material.ARROW, ChatColor.GRAY + "Back"));
        player.openInventory(gui);
    }

    /**
     * Builds a 36-slot menu. The freeze state comes from the freeze manager and the other four
     * flags from config, all read before any tile is placed.
     */
    public void openAdminTools(Player player) {
        Inventory gui = Bukkit.createInventory(null, 36, GUI_ADMIN_TITLE);
        boolean freeze = plugin.getFreezeManager().isGlobalFreezeEnabled();
        boolean deathSound = plugin.getConfigManager().isDeathSoundEnabled();
        boolean keepInventory = plugin.getConfigManager().isKeepInventoryEnabled();
        boolean randomizer = plugin.getConfigManager().isRandomizerEnabled();
        boolean optimization = plugin.getConfigManager().isOptimizationEnabled();

        gui.setItem(10, createItem(Material.PACKED_ICE, ChatColor.AQUA + "Server Freeze",
                accessLine(player.hasPermission("jalrivel.freeze")),
                statusLine(freeze),
                ChatColor.GRAY + "Blocks movement, commands, inventory and world interaction"));
        gui.setItem(12, createItem(Material.NOTE_BLOCK, ChatColor.LIGHT_PURPLE + "Death Sound",
                accessLine(hasManageAccess(player)),
                statusLine(deathSound),
                ChatColor.GRAY + "Click to toggle"));
        gui.setItem(14, createItem(Material.CHEST, ChatColor.GREEN + "Keep Inventory",
                accessLine(hasManageAccess(player)),
                statusLine(keepInventory),
                ChatColor.GRAY + "Click to toggle"));
        gui.setItem(16, createItem(Material.CLOCK, ChatColor.GOLD + "Randomizer",
                accessLine(hasManageAccess(player)),
                statusLine(randomizer),
                ChatColor.GRAY + "Random nickname and skin rotation"));
        gui.setItem(20, createItem(Material.ENDER_EYE, ChatColor.BLUE + "Optimization",
                accessLine(hasManageAccess(player)),
                statusLine(optimization),
                ChatColor.GRAY + "Applies lower client-side view distances"));
        gui.setItem(22, createItem(Material.SKELETON_SKULL, ChatColor.DARK_RED + "Death Punishment",
                accessLine(hasManageAccess(player)),
                valueLine("Current", formatEnumName(plugin.getConfigManager().getDeathAction())),
                ChatColor.GRAY + "Click to cycle None -> Ban -> Kick"));
        // Reload is gated on jalrivel.reload rather than manage, matching the check in
        // handleReload.
        gui.setItem(24, createItem(Material.RECOVERY_COMPASS, ChatColor.YELLOW + "Reload Plugin",
                accessLine(player.hasPermission("jalrivel.reload")),
                ChatColor.GRAY + "Reloads config and reapplies saved states",
                ChatColor.DARK_GRAY + "Click to reload"));
        gui.setItem(31, createItem(Material.ARROW, ChatColor.GRAY + "Back"));
        player.openInventory(gui);
    }

    /**
     * The viewer and the target can be different players: the menu opens for the viewer but lists
     * the target's flags. It uses 54 slots, six rows, with the header at 4.
     */
    public void openStatusGui(Player viewer, Player target) {
        List<StatusEntry> entries = buildStatusEntries(target);
        Inventory gui = Bukkit.createInventory(null, 54, GUI_STATUS_TITLE);

        gui.setItem(4, createItem(Material.BOOK, ChatColor.GOLD + "Status for " + target.getName(),
                valueLine("Enabled", countEnabledStatusEntries(entries) + "/" + entries.size() + " toggles"),
                valueLine("Output mode", plugin.getConfigManager().getStatusOutputMode().name()),
                ChatColor.DARK_GRAY + "Read-only player status"));

        // Twenty slots: 10 to 16, 19 to 25 and 28 to 33. The loop stops at whichever runs out
        // first, so the nine current entries fill 10 to 16, 19 and 20, and any entry past the
        // twentieth would be left out rather than overrun the array.
        int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33};
        for (int index = 0; index < entries.size() && index < slots.length; index++) {
            gui.setItem(slots[index], createStatusItem(entries.get(index)));
        }

        // Slot 49 is the middle of the bottom row of a 54-slot inventory.
        gui.setItem(49, createItem(Material.BARRIER, ChatColor.RED + "Close"));
        viewer.openInventory(gui);
    }

    /**
     * args holds the subcommand itself, so "/jalrivel gui" has length 1. Usage is checked
     * before permission.
     */
    private boolean handleGuiCommand(Player player, String label, String[] args) {
        if (args.length != 1) {
            Text.send(player, "Usage: /" + label + " gui");
            return true;
        }
        if (noPerm(player, "jalrivel.gui")) return true;
        openMainGui(player);
        return true;
    }

    /**
     * Handles /jalrivel. With no arguments a player gets the main menu, provided they hold
     * jalrivel.gui, and any other sender gets the filtered usage list. Subcommand handlers receive
     * the full args array, so args[0] is the subcommand itself and their values start at args[1].
     */
    private boolean handleMainCommand(CommandSender sender, String label, String[] args) {
        if (args.length == 0) {
            if (sender instanceof Player player) {
                if (noPerm(sender, "jalrivel.gui")) return true;
                openMainGui(player);
            } else {
                sendUsage(sender, label);
            }
            return true;
        }

        // An unrecognized subcommand prints only the usage lines this sender may use, so a player
        // with no relevant permissions sees just the bare command.
        String subcommand = normalizeSubcommand(args[0]);
        if (subcommand == null) {
            sendUsage(sender, label);
            return true;
        }

        // Only reload is open to a non-player. Every other subcommand stops here for the console,
        // so handlers below that accept a CommandSender only ever receive a Player when reached
        // from this switch.
        Player player = sender instanceof Player ? (Player) sender : null;
        if (player == null && !subcommand.equals("reload")) {
            Text.send(sender, "&cOnly players can use this command.");
            return true;
        }
        return switch (subcommand) {
            case "gui" -> handleGuiCommand(player, label, args);
            case "reload" -> handleReload(sender, label, args);
            case "deathsound" -> handleDeathSound(sender, label, args);
            case "proximitychat" -> handleProximityChat(sender, label, args);
            case "nochat" -> handleNoChat(sender, label, args);
            case "status" -> handleStatusSubcommand(player, label, args);
            case "nick" -> handleNickCommand(player, label, args);
            case "skin" -> handleSkinCommand(player, label, args);
            case "resetnick" -> handleResetNickCommand(player, label, args);
            case "resetskin" -> handleResetSkinCommand(player, label, args);
            case "fastregen" -> handleFastRegenSubcommand(player, label, args);
            case "antiarmor" -> handleAntiArmorSubcommand(player, label, args);
            case "antishield" -> handleAntiShieldSubcommand(player, label, args);
            case "slowhunger" -> handleSlowHungerSubcommand(player, label, args);
            case "halfdamage" -> handleHalfDamageSubcommand(player, label, args);
            case "doubleeffect" -> handleDoubleEffectSubcommand(player, label, args);
            case "doublepotion" -> handleDoublePotionSubcommand(player, label, args);
            case "recordmode" -> handleRecordModeCommand(player, label, args);
            case "freeze" -> handleFreezeCommand(player);
            case "keepinventory" -> handleKeepInventoryCommand(sender, label, args);
            case "randomizer" -> handleRandomizerCommand(sender, label, args);
            case "optimization" -> handleOptimizationCommand(sender, label, args);
            // Only reached if normalizeSubcommand accepts a name that this switch has no case for;
            // the sender then gets the usage list instead of an error.
            default -> {
                sendUsage(sender, label);
                yield true;
            }
        };
    }

    /**
     * The manage permission is checked before the argument count. The reply prints the enum name
     * rather than the typed word, so "/chat prox" reports "proximity" and "/chat off" reports
     * "disabled".
     */
    private boolean handleChatCommand(CommandSender sender, String label, String[] args) {
        if (noPerm(sender, "jalrivel.manage")) return true;
        if (args.length != 1) {
            Text.send(sender, "Usage: /" + label + " <proximity|normal|disabled>");
            return true;
        }

        ConfigManager.ChatMode chatMode = parseChatMode(args[0]);
        if (chatMode == null) {
            Text.send(sender, "Usage: /" + label + " <proximity|normal|disabled>");
            return true;
        }

        plugin.getConfigManager().setChatMode(chatMode);
        Text.send(sender, "Chat mode set to " + chatMode.name().toLowerCase(Locale.ROOT) + ".");
        return true;
    }

    /**
     * The standalone form reads its value from args[0]. The /jalrivel deathsound form reaches the
     * same setter through requireManageToggle, which reads args[1].
     */
    private boolean handleDirectDeathSoundCommand(CommandSender sender, String label, String[] args) {
        if (noPerm(sender, "jalrivel.manage")) return true;
        if (args.length != 1) {
            Text.send(sender, "Usage: /" + label + " <on|off>");
            return true;
        }

        Boolean enabled = parseToggle(args[0]);
        if (enabled == null) {
            Text.send(sender, "Usage: /" + label + " <on|off>");
            return true;
        }

        plugin.getConfigManager().setDeathSoundEnabled(enabled);
        Text.send(sender, enabled ? "Death sound enabled." : "Death sound disabled.");
        return true;
    }

    /**
     * "sound" is tested before the length check, so any /death command starting with "sound" goes
     * to the sound handler whatever its length. Every other form must be exactly one word that
     * parseDeathAction accepts.
     */
    private boolean handleDeathCommand(CommandSender sender, String label, String[] args) {
        if (noPerm(sender, "jalrivel.manage")) return true;
        if (args.length >= 1 && args[0].equalsIgnoreCase("sound")) {
            return handleDeathSoundSetCommand(sender, label, args);
        }
        if (args.length != 1) {
            Text.send(sender, "Usage: /" + label + " <ban|kick|normal>");
            Text.send(sender, "Usage: /" + label + " sound set <sound>");
            return true;
        }

        ConfigManager.DeathAction deathAction = parseDeathAction(args[0]);
        if (deathAction == null) {
            Text.send(sender, "Usage: /" + label + " <ban|kick|normal>");
            Text.send(sender, "Usage: /" + label + " sound set <sound>");
            return true;
        }

        return setDeathMode(sender, deathAction);
    }

    /**
     * Accepts two shapes: "/death sound <key>", where the key is anything but "set", and "/death
     * sound set <key>". A bare "/death sound set" or "/death sound" falls through to the usage
     * line. The key is stored exactly as typed, with no check in this class that such a sound
     * exists.
     */
    private boolean handleDeathSoundSetCommand(CommandSender sender, String label, String[] args) {
        if (args.length == 2 && !args[1].equalsIgnoreCase("set")) {
            plugin.getConfigManager().setDeathSound(args[1]);
            Text.send(sender, "Death sound set to " + args[1] + ".");
            return true;
        }
        if (args.length == 3 && args[1].equalsIgnoreCase("set")) {
            plugin.getConfigManager().setDeathSound(args[2]);
            Text.send(sender, "Death sound set to " + args[2] + ".");
            return true;
        }
        Text.send(sender, "Usage: /" + label + " sound set <sound>");
        return true;
    }

    /**
     * NONE is reported as "normal", the word users type for it; other actions print their
     * lowercased names, for example KICK as "kick".
     */
    private boolean setDeathMode(CommandSender sender, ConfigManager.DeathAction deathAction) {
        plugin.getConfigManager().setDeathAction(deathAction);
        String modeName = deathAction == ConfigManager.DeathAction.NONE
                ? "normal"
                : deathAction.name().toLowerCase(Locale.ROOT);
        Text.send(sender, "Death mode set to " + modeName + ".");
        return true;
    }

    /**
     * The console is turned away at the top, even for the two-argument form that names a target.
     * One argument sets the sender's own nickname and needs jalrivel.nick; two arguments name a
     * target and a nickname and need jalrivel.nick.others.
     */
    private boolean handleDirectNickCommand(CommandSender sender, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            Text.send(sender, "&cOnly players can use this command.");
            return true;
        }

        if (args.length == 1) {
            if (noPerm(player, "jalrivel.nick")) return true;
            return setNickname(player, player, args[0], false);
        }

        if (args.length == 2) {
            if (noPerm(player, "jalrivel.nick.others")) return true;
            Player target = plugin.resolvePlayer(args[0]);
            if (target == null) {
                Text.send(player, "&cPlayer not found.");
                return true;
            }
            return setNickname(player, target, args[1], true);
        }

        Text.send(player, "Usage: /" + label + " <nickname|off>");
        Text.send(player, "Usage: /" + label + " <player> <nickname|off>");
        return true;
    }

    /**
     * Passes the literal "off" into setNickname so its reset branch does the work. Zero arguments
     * resets the sender's own nickname; one argument resets a named player's and, unlike /nick,
     * also works from the console.
     */
    private boolean handleDirectUnnickCommand(CommandSender sender, String label, String[] args) {
        if (args.length == 0) {
            if (sender instanceof Player player) {
                if (noPerm(player, "jalrivel.nick")) return true;
                return setNickname(player, player, "off", false);
            }
            Text.send(sender, "&cConsole must specify a player.");
            return true;
        }

        if (args.length == 1) {
            if (noPerm(sender, "jalrivel.nick.others")) return true;
            Player target = plugin.resolvePlayer(args[0]);
            if (target == null) {
                Text.send(sender, "&cPlayer not found.");
                return true;
            }
            return setNickname(sender, target, "off", true);
        }

        Text.send(sender, "Usage: /" + label + " [player]");
        return true;
    }

    /**
     * Same shape as /unnick: self with jalrivel.nick, or a named target with jalrivel.nick.others.
     * The console must name a player.
     */
    private boolean handleDirectRandomNickCommand(CommandSender sender, String label, String[] args) {
        if (args.length == 0) {
            if (sender instanceof Player player) {
                if (noPerm(player, "jalrivel.nick")) return true;
                return applyRandomNickname(player, player, false);
            }
            Text.send(sender, "&cConsole must specify a player.");
            return true;
        }

        if (args.length == 1) {
            if (noPerm(sender, "jalrivel.nick.others")) return true;
            Player target = plugin.resolvePlayer(args[0]);
            if (target == null) {
                Text.send(sender, "&cPlayer not found.");
                return true;
            }
            return applyRandomNickname(sender, target, true);
        }

        Text.send(sender, "Usage: /" + label + " [player]");
        return true;
    }

    /**
     * Mirrors /nick for skins: player only, one argument for the sender's own skin under
     * jalrivel.skin, two arguments for a target under jalrivel.skin.others.
     */
    private boolean handleDirectSkinCommand(CommandSender sender, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            Text.send(sender, "&cOnly players can use this command.");
            return true;
        }

        if (args.length == 1) {
            if (noPerm(player, "jalrivel.skin")) return true;
            return setSkin(player, player, args[0], false);
        }

        if (args.length == 2) {
            if (noPerm(player, "jalrivel.skin.others")) return true;
            Player target = plugin.resolvePlayer(args[0]);
            if (target == null) {
                Text.send(player, "&cPlayer not found.");
                return true;
            }
            return setSkin(player, target, args[1], true);
        }

        Text.send(player, "Usage: /" + label + " <playerName|reset>");
        Text.send(player, "Usage: /" + label + " <player> <playerName|reset>");
        return true;
    }

    /**
     * Passes "reset" into setSkin. Because setSkin checks live-skin support first, a reset is also
     * refused on servers where that support is missing.
     */
    private boolean handleDirectResetSkinCommand(CommandSender sender, String label, String[] args) {
        if (args.length == 0) {
            if (sender instanceof Player player) {
                if (noPerm(player, "jalrivel.skin")) return true;
                return setSkin(player, player, "reset", false);
            }
            Text.send(sender, "&cConsole must specify a player.");
            return true;
        }

        if (args.length == 1) {
            if (noPerm(sender, "jalrivel.skin.others")) return true;
            Player target = plugin.resolvePlayer(args[0]);
            if (target == null) {
                Text.send(sender, "&cPlayer not found.");
                return true;
            }
            return setSkin(sender, target, "reset", true);
        }

        Text.send(sender, "Usage: /" + label + " [player]");
        return true;
    }

    private boolean handleDirectRandomSkinCommand(CommandSender sender, String label, String[] args) {
        if (args.length == 0) {
            if (sender instanceof Player player) {
                if (noPerm(player, "jalrivel.skin")) return true;
                return applyRandomSkin(player, player, false);
            }
            Text.send(sender, "&cConsole must specify a player.");
            return true;
        }

        if (args.length == 1) {
            if (noPerm(sender, "jalrivel.skin.others")) return true;
            Player target = plugin.resolvePlayer(args[0]);
            if (target == null) {
                Text.send(sender, "&cPlayer not found.");
                return true;
            }
            return applyRandomSkin(sender, target, true);
        }

        Text.send(sender, "Usage: /" + label + " [player]");
        return true;
    }

    /**
     * For these direct toggles the argument count is checked before permission, since the
     * permission check lives in the shared toggle method. A sender without permission who types
     * the wrong number of arguments sees the usage line first. The console can use them, because
     * the target is always named.
     */
    private boolean handleFastRegenDirectCommand(CommandSender sender, String label, String[] args) {
        if (args.length != 1) {
            Text.send(sender, "Usage: /" + label + " <player>");
            return true;
        }
        return toggleFastRegen(sender, args[0]);
    }

    private boolean handleAntiArmorDirectCommand(CommandSender sender, String label, String[] args) {
        if (args.length != 1) {
            Text.send(sender, "Usage: /" + label + " <player>");
            return true;
        }
        return toggleAntiArmor(sender, args[0]);
    }

    private boolean handleAntiShieldDirectCommand(CommandSender sender, String label, String[] args) {
        if (args.length != 1) {
            Text.send(sender, "Usage: /" + label + " <player>");
            return true;
        }
        return toggleAntiShield(sender, args[0]);
    }

    private boolean handleSlowHungerDirectCommand(CommandSender sender, String label, String[] args) {
        if (args.length != 1) {
            Text.send(sender, "Usage: /" + label + " <player>");
            return true;
        }
        return toggleSlowHunger(sender, args[0]);
    }

    private boolean handleHalfDamageDirectCommand(CommandSender sender, String label, String[] args) {
        if (args.length != 1) {
            Text.send(sender, "Usage: /" + label + " <player>");
            return true;
        }
        return toggleHalfDamage(sender, args[0]);
    }

    private boolean handleDoubleEffectDirectCommand(CommandSender sender, String label, String[] args) {
        if (args.length != 1) {
            Text.send(sender, "Usage: /" + label + " <player>");
            return true;
        }
        return toggleDoubleEffect(sender, args[0]);
    }

    /**
     * Player only, with permission checked before the argument count. There is no target argument:
     * the flag always belongs to the sender.
     */
    private boolean handleDoublePotionDirectCommand(CommandSender sender, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            Text.send(sender, "&cOnly players can use this command.");
            return true;
        }
        if (noPerm(player, "jalrivel.doublepotion")) return true;
        if (args.length != 0) {
            Text.send(player, "Usage: /" + label);
            return true;
        }
        return toggleDoublePotion(player);
    }

    /**
     * No argument is accepted. What happens next, giving an item or using one, is decided entirely
     * by the daily items manager.
     */
    private boolean handleDailyStabCommand(CommandSender sender, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            Text.send(sender, "&cOnly players can use this command.");
            return true;
        }
        if (noPerm(player, "jalrivel.dailystab")) return true;
        if (args.length != 0) {
            Text.send(player, "Usage: /" + label);
            return true;
        }
        plugin.getDailyItemsManager().giveOrUseDailyStab(player);
        return true;
    }

    private boolean handleDailyNukeCommand(CommandSender sender, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            Text.send(sender, "&cOnly players can use this command.");
            return true;
        }
        if (noPerm(player, "jalrivel.dailynuke")) return true;
        if (args.length != 0) {
            Text.send(player, "Usage: /" + label);
            return true;
        }
        plugin.getDailyItemsManager().giveOrUseDailyNuke(player);
        return true;
    }

    /**
     * Open to the console. showStatus falls back to chat output for any sender that is not a
     * player.
     */
    private boolean handleStatusDirectCommand(CommandSender sender, String label, String[] args) {
        if (noPerm(sender, "jalrivel.status")) return true;
        if (args.length != 1) {
            Text.send(sender, "Usage: /" + label + " <player>");
            return true;
        }
        Player target = plugin.resolvePlayer(args[0]);
        if (target == null) {
            Text.send(sender, "&cPlayer not found.");
            return true;
        }
        return showStatus(sender, target);
    }

    /**
     * args must be exactly ["reload"]; the usage check comes before the permission check. This is
     * the only subcommand that reaches a handler from the console.
     */
    private boolean handleReload(CommandSender sender, String label, String[] args) {
        if (args.length != 1) {
            sendUsage(sender, label);
            return true;
        }
        if (noPerm(sender, "jalrivel.reload")) return true;
        plugin.reloadAll();
        Text.send(sender, "JalriVelDeathSound configuration reloaded.");
        return true;
    }

    /**
     * requireManageToggle does the permission check, length check and parsing. A null result means
     * the sender has already been told why, so the handler only returns.
     */
    private boolean handleDeathSound(CommandSender sender, String label, String[] args) {
        Boolean enabled = requireManageToggle(sender, label, args, "deathsound");
        if (enabled == null) return true;
        plugin.getConfigManager().setDeathSoundEnabled(enabled);
        Text.send(sender, enabled ? "Death sound enabled." : "Death sound disabled.");
        return true;
    }

    /**
     * "off" always sets NORMAL, whatever the current mode, so "proximitychat off" also ends
     * no-chat if that was active. The same holds the other way for "nochat off" and proximity
     * chat.
     */
    private boolean handleProximityChat(CommandSender sender, String label, String[] args) {
        Boolean enabled = requireManageToggle(sender, label, args, "proximitychat");
        if (enabled == null) return true;
        plugin.getConfigManager().setChatMode(enabled ? ConfigManager.ChatMode.PROXIMITY : ConfigManager.ChatMode.NORMAL);
        Text.send(sender, enabled ? "Proximity chat enabled." : "Proximity chat disabled.");
        return true;
    }

    private boolean handleNoChat(CommandSender sender, String label, String[] args) {
        Boolean enabled = requireManageToggle(sender, label, args, "nochat");
        if (enabled == null) return true;
        plugin.getConfigManager().setChatMode(enabled ? ConfigManager.ChatMode.DISABLED : ConfigManager.ChatMode.NORMAL);
        Text.send(sender, enabled ? "No-chat mode enabled." : "No-chat mode disabled.");
        return true;
    }

    /**
     * The same logic as the standalone /nick, shifted by one index because args[0] is "nick". Two
     * arguments set the sender's own nickname and three set a target's.
     */
    private boolean handleNickCommand(Player player, String label, String[] args) {
        if (args.length == 2) {
            if (noPerm(player, "jalrivel.nick")) return true;
            return setNickname(player, player, args[1], false);
        }

        if (args.length == 3) {
            if (noPerm(player, "jalrivel.nick.others")) return true;
            Player target = plugin.resolvePlayer(args[1]);
            if (target == null) {
                Text.send(player, "&cPlayer not found.");
                return true;
            }
            return setNickname(player, target, args[2], true);
        }

        Text.send(player, "Usage: /" + label + " nick <nickname|off>");
        Text.send(player, "Usage: /" + label + " nick <player> <nickname|off>");
        return true;
    }

    private boolean handleSkinCommand(Player player, String label, String[] args) {
        if (args.length == 2) {
            if (noPerm(player, "jalrivel.skin")) return true;
            return setSkin(player, player, args[1], false);
        }

        if (args.length == 3) {
            if (noPerm(player, "jalrivel.skin.others")) return true;
            Player target = plugin.resolvePlayer(args[1]);
            if (target == null) {
                Text.send(player, "&cPlayer not found.");
                return true;
            }
            return setSkin(player, target, args[2], true);
        }

        Text.send(player, "Usage: /" + label + " skin <playerName|reset>");
        Text.send(player, "Usage: /" + label + " skin <player> <playerName|reset>");
        return true;
    }

    /**
     * There is no self form: even resetting needs jalrivel.nick.others, checked before the usage
     * line. The target's notice is sent right away here, not through SchedulerCompat as in
     * setNickname.
     */
    private boolean handleResetNickCommand(Player player, String label, String[] args) {
        if (noPerm(player, "jalrivel.nick.others")) return true;
        if (args.length != 2) {
            Text.send(player, "Usage: /" + label + " resetnick <player>");
            return true;
        }

        Player target = plugin.resolvePlayer(args[1]);
        if (target == null) {
            Text.send(player, "&cPlayer not found.");
            return true;
        }

        plugin.getNicknameManager().resetNickname(target);
        Text.send(player, ChatColor.GREEN + "Reset " + target.getName() + "'s nickname.");
        Text.send(target, ChatColor.GREEN + "Your nickname has been reset by an admin.");
        return true;
    }

    /**
     * Resets through the nickname manager directly, without setSkin's live-skin check, and needs
     * jalrivel.skin.others before the usage line is considered.
     */
    private boolean handleResetSkinCommand(Player player, String label, String[] args) {
        if (noPerm(player, "jalrivel.skin.others")) return true;
        if (args.length != 2) {
            Text.send(player, "Usage: /" + label + " resetskin <player>");
            return true;
        }

        Player target = plugin.resolvePlayer(args[1]);
        if (target == null) {
            Text.send(player, "&cPlayer not found.");
            return true;
        }

        plugin.getNicknameManager().resetSkin(target);
        Text.send(player, ChatColor.GREEN + "Reset " + target.getName() + "'s skin.");
        Text.send(target, ChatColor.GREEN + "Your skin has been reset by an admin.");
        return true;
    }

    /**
     * Each of these six wrappers only checks that args holds the subcommand plus one target name,
     * then defers to the same toggle method the standalone command uses.
     */
    private boolean handleFastRegenSubcommand(Player player, String label, String[] args) {
        if (args.length != 2) {
            Text.send(player, "Usage: /" + label + " fastregen <player>");
            return true;
        }
        return toggleFastRegen(player, args[1]);
    }

    private boolean handleAntiArmorSubcommand(Player player, String label, String[] args) {
        if (args.length != 2) {
            Text.send(player, "Usage: /" + label + " antiarmor <player>");
            return true;
        }
        return toggleAntiArmor(player, args[1]);
    }

    private boolean handleAntiShieldSubcommand(Player player, String label, String[] args) {
        if (args.length != 2) {
            Text.send(player, "Usage: /" + label + " antishield <player>");
            return true;
        }
        return toggleAntiShield(player, args[1]);
    }

    private boolean handleSlowHungerSubcommand(Player player, String label, String[] args) {
        if (args.length != 2) {
            Text.send(player, "Usage: /" + label + " slowhunger <player>");
            return true;
        }
        return toggleSlowHunger(player, args[1]);
    }

    private boolean handleHalfDamageSubcommand(Player player, String label, String[] args) {
        if (args.length != 2) {
            Text.send(player, "Usage: /" + label + " halfdamage <player>");
            return true;
        }
        return toggleHalfDamage(player, args[1]);
    }

    private boolean handleDoubleEffectSubcommand(Player player, String label, String[] args) {
        if (args.length != 2) {
            Text.send(player, "Usage: /" + label + " doubleeffect <player>");
            return true;
        }
        return toggleDoubleEffect(player, args[1]);
    }

    /**
     * Unlike its siblings, it takes no target: args must be just ["doublepotion"], and the toggle
     * applies to the calling player.
     */
    private boolean handleDoublePotionSubcommand(Player player, String label, String[] args) {
        if (noPerm(player, "jalrivel.doublepotion")) return true;
        if (args.length != 1) {
            Text.send(player, "Usage: /" + label + " doublepotion");
            return true;
        }
        return toggleDoublePotion(player);
    }

    /**
     * Permission first, then exactly one target name. Output goes through showStatus, which can
     * open a menu because the sender here is always a player.
     */
    private boolean handleStatusSubcommand(Player player, String label, String[] args) {
        if (noPerm(player, "jalrivel.status")) return true;
        if (args.length != 2) {
            Text.send(player, "Usage: /" + label + " status <player>");
            return true;
        }
        Player target = plugin.resolvePlayer(args[1]);
        if (target == null) {
            Text.send(player, "&cPlayer not found.");
            return true;
        }
        return showStatus(player, target);
    }

    /**
     * The mode word is lowercased, so "OnlyYou" and "GLOBAL" both match. An unknown word prints
     * the usage line and still returns true.
     */
    private boolean handleRecordModeCommand(Player player, String label, String[] args) {
        if (noPerm(player, "jalrivel.recordmode")) return true;
        if (args.length != 2) {
            Text.send(player, "Usage: /" + label + " recordmode <onlyyou|global>");
            return true;
        }
        switch (args[1].toLowerCase(Locale.ROOT)) {
            case "onlyyou" -> {
                // The state is read back after toggling rather than assumed, so the message
                // reports what the manager actually holds.
                plugin.getRecordModeManager().toggleOnlyYou(player.getUniqueId());
                boolean enabled = plugin.getRecordModeManager().hasOnlyYou(player.getUniqueId());
                Text.send(player, ChatColor.GREEN + "Record Mode: Only You " + (enabled ? "enabled" : "disabled") + "!");
            }
            case "global" -> {
                // Server-wide record mode also needs jalrivel.manage.
                if (noPerm(player, "jalrivel.manage")) return true;
                plugin.getRecordModeManager().toggleGlobal();
                boolean enabled = plugin.getRecordModeManager().isGlobalEnabled();
                Text.send(player, ChatColor.GREEN + "Record Mode: Global " + (enabled ? "enabled" : "disabled") + "!");
            }
            default -> Text.send(player, "Usage: /" + label + " recordmode <onlyyou|global>");
        }
        return true;
    }

    /**
     * Takes no value and checks no argument count, so extra words after "freeze" are ignored. Each
     * call flips the global freeze.
     */
    private boolean handleFreezeCommand(Player player) {
        if (noPerm(player, "jalrivel.freeze")) return true;
        plugin.getFreezeManager().toggleGlobalFreeze();
        boolean frozen = plugin.getFreezeManager().isGlobalFreezeEnabled();
        Text.send(player, ChatColor.GREEN + "Server Freeze "
                + (frozen ? ChatColor.RED + "ENABLED" : ChatColor.GREEN + "DISABLED") + ChatColor.GREEN + "!");
        String message = frozen
                ? ChatColor.RED + "SERVER HAS BEEN FROZEN by " + player.getName()
                : ChatColor.GREEN + "SERVER HAS BEEN UNFROZEN by " + player.getName();
        // The message is built once, before broadcasting, and SchedulerCompat.forEachOnlinePlayer
        // delivers it to each online player.
        SchedulerCompat.forEachOnlinePlayer(plugin, online -> Text.send(online, message));
        return true;
    }

    private boolean handleKeepInventoryCommand(CommandSender sender, String label, String[] args) {
        Boolean enabled = requireManageToggle(sender, label, args, "keepinventory");
        if (enabled == null) return true;
        plugin.getConfigManager().setKeepInventoryEnabled(enabled);
        Text.send(sender, enabled ? "Keep Inventory enabled." : "Keep Inventory disabled.");
        return true;
    }

    private boolean handleRandomizerCommand(CommandSender sender, String label, String[] args) {
        Boolean enabled = requireManageToggle(sender, label, args, "randomizer");
        if (enabled == null) return true;
        plugin.getConfigManager().setRandomizerEnabled(enabled);
        // The flag is stored first and the randomizer manager is reloaded afterwards, so the
        // reload runs with the new config value already in place.
        plugin.getRandomizerManager().reload();
        Text.send(sender, enabled ? "Randomizer enabled." : "Randomizer disabled.");
        return true;
    }

    private boolean handleOptimizationCommand(CommandSender sender, String label, String[] args) {
        Boolean enabled = requireManageToggle(sender, label, args, "optimization");
        if (enabled == null) return true;
        plugin.getConfigManager().setOptimizationEnabled(enabled);
        // As with the randomizer, the config value is written before applyConfiguredStateToAll is
        // called, and that call covers every player the optimization manager handles.
        plugin.getOptimizationManager().applyConfiguredStateToAll();
        Text.send(sender, enabled ? "Optimization enabled." : "Optimization disabled.");
        return true;
    }

    /**
     * Shared by the standalone and subcommand paths. It checks permission, resolves the target,
     * then flips the flag based on its current value. The sender is messaged directly and the
     * target through SchedulerCompat.run with the target entity, so a player who toggles
     * themselves receives both messages.
     */
    private boolean toggleFastRegen(CommandSender sender, String targetName) {
        if (noPerm(sender, "jalrivel.fastregen")) return true;
        Player target = plugin.resolvePlayer(targetName);
        if (target == null) {
            Text.send(sender, "&cPlayer not found.");
            return true;
        }

        if (plugin.getFastRegenManager().hasFastRegen(target)) {
            plugin.getFastRegenManager().removeFastRegen(target);
            sendImmortalStyle(sender, target.getName() + " no longer has Fast Regen!");
            SchedulerCompat.run(plugin, target, () -> sendImmortalStyle(target, "Your Fast Regen has been disabled!"));
        } else {
            plugin.getFastRegenManager().addFastRegen(target);
            sendImmortalStyle(sender, target.getName() + " now has Fast Regen!");
            SchedulerCompat.run(plugin, target, () -> sendImmortalStyle(target, "You now have Fast Regen! (2x food effectiveness)"));
        }
        return true;
    }

    /**
     * Same flip-and-notify pattern as toggleFastRegen, with the anti-armor manager and the
     * jalrivel.antiarmor permission.
     */
    private boolean toggleAntiArmor(CommandSender sender, String targetName) {
        if (noPerm(sender, "jalrivel.antiarmor")) return true;
        Player target = plugin.resolvePlayer(targetName);
        if (target == null) {
            Text.send(sender, "&cPlayer not found.");
            return true;
        }

        if (plugin.getAntiArmorBreakManager().hasAntiArmor(target)) {
            plugin.getAntiArmorBreakManager().removeAntiArmor(target);
            sendImmortalStyle(sender, target.getName() + " no longer has Anti Armor Break!");
            SchedulerCompat.run(plugin, target, () -> sendImmortalStyle(target, "Your Anti Armor Break has been disabled!"));
        } else {
            plugin.getAntiArmorBreakManager().addAntiArmor(target);
            sendImmortalStyle(sender, target.getName() + " now has Anti Armor Break!");
            SchedulerCompat.run(plugin, target, () -> sendImmortalStyle(target, "You now have Anti Armor Break!"));
        }
        return true;
    }

    /**
     * Same pattern, with the anti-shield manager and the jalrivel.antishield permission.
     */
    private boolean toggleAntiShield(CommandSender sender, String targetName) {
        if (noPerm(sender, "jalrivel.antishield")) return true;
        Player target = plugin.resolvePlayer(targetName);
        if (target == null) {
            Text.send(sender, "&cPlayer not found.");
            return true;
        }

        if (plugin.getAntiShieldBreakManager().hasAntiShield(target)) {
            plugin.getAntiShieldBreakManager().removeAntiShield(target);
            sendImmortalStyle(sender, target.getName() + " no longer has Anti Shield Break!");
            SchedulerCompat.run(plugin, target, () -> sendImmortalStyle(target, "Your Anti Shield Break has been disabled!"));
        } else {
            plugin.getAntiShieldBreakManager().addAntiShield(target);
            sendImmortalStyle(sender, target.getName() + " now has Anti Shield Break!");
            SchedulerCompat.run(plugin, target, () -> sendImmortalStyle(target, "You now have Anti Shield Break!"));
        }
        return true;
    }

    /**
     * Same pattern, but the messages go through plain Text.send instead of sendImmortalStyle, so
     * they carry no config prefix.
     */
    private boolean toggleSlowHunger(CommandSender sender, String targetName) {
        if (noPerm(sender, "jalrivel.slowhunger")) return true;
        Player target = plugin.resolvePlayer(targetName);
        if (target == null) {
            Text.send(sender, "&cPlayer not found.");
            return true;
        }

        if (plugin.getSlowHungerManager().hasSlowHunger(target)) {
            plugin.getSlowHungerManager().removeSlowHunger(target);
            Text.send(sender, target.getName() + " no longer has Slow Hunger.");
            SchedulerCompat.run(plugin, target, () -> Text.send(target, "Your Slow Hunger has been disabled."));
        } else {
            plugin.getSlowHungerManager().addSlowHunger(target);
            Text.send(sender, target.getName() + " now has Slow Hunger.");
            SchedulerCompat.run(plugin, target, () -> Text.send(target, "You now have Slow Hunger. (2x less food loss)"));
        }
        return true;
    }

    /**
     * Same plain-text pattern as toggleSlowHunger, with the half-damage manager and the
     * jalrivel.halfdamage permission.
     */
    private boolean toggleHalfDamage(CommandSender sender, String targetName) {
        if (noPerm(sender, "jalrivel.halfdamage")) return true;
        Player target = plugin.resolvePlayer(targetName);
        if (target == null) {
            Text.send(sender, "&cPlayer not found.");
            return true;
        }

        if (plugin.getHalfDamageManager().hasHalfDamage(target)) {
            plugin.getHalfDamageManager().removeHalfDamage(target);
            Text.send(sender, target.getName() + " no longer has Half Damage.");
            SchedulerCompat.run(plugin, target, () -> Text.send(target, "Your Half Damage has been disabled."));
        } else {
            plugin.getHalfDamageManager().addHalfDamage(target);
            Text.send(sender, target.getName() + " now has Half Damage.");
            SchedulerCompat.run(plugin, target, () -> Text.send(target, "You now take half damage."));
        }
        return true;
    }

    /**
     * Same prefixed pattern as toggleFastRegen, with the double-effect manager and the
     * jalrivel.doubleeffect permission.
     */
    private boolean toggleDoubleEffect(CommandSender sender, String targetName) {
        if (noPerm(sender, "jalrivel.doubleeffect")) return true;
        Player target = plugin.resolvePlayer(targetName);
        if (target == null) {
            Text.send(sender, "&cPlayer not found.");
            return true;
        }

        if (plugin.getDoubleEffectManager().hasDoubleEffect(target)) {
            plugin.getDoubleEffectManager().removeDoubleEffect(target);
            sendImmortalStyle(sender, target.getName() + " no longer has Double Effect.");
            SchedulerCompat.run(plugin, target, () -> sendImmortalStyle(target, "Your Double Effect has been disabled."));
        } else {
            plugin.getDoubleEffectManager().addDoubleEffect(target);
            sendImmortalStyle(sender, target.getName() + " now has Double Effect.");
            SchedulerCompat.run(plugin, target, () -> sendImmortalStyle(target, "Your Enchanted Golden Apple effects now last twice as long."));
        }
        return true;
    }

    /**
     * Checks no permission itself: both callers test jalrivel.doublepotion first. It only acts on
     * the given player and sends a single message.
     */
    private boolean toggleDoublePotion(Player player) {
        if (plugin.getDoublePotionManager().hasDoublePotion(player)) {
            plugin.getDoublePotionManager().removeDoublePotion(player);
            sendImmortalStyle(player, "Your Double Potion has been disabled.");
        } else {
            plugin.getDoublePotionManager().addDoublePotion(player);
            sendImmortalStyle(player, "Your own drink and splash potion durations are now doubled.");
        }
        return true;
    }

    /**
     * Opens the menu only when the configured output mode is GUI and the sender is a player. The
     * console, and every sender in any other mode, gets chat lines.
     */
    private boolean showStatus(CommandSender sender, Player target) {
        if (plugin.getConfigManager().getStatusOutputMode() == ConfigManager.StatusOutputMode.GUI && sender instanceof Player player) {
            openStatusGui(player, target);
            return true;
        }
        sendStatusChat(sender, target);
        return true;
    }

    /**
     * "off" and "reset" match in any letter case and always mean a reset, so neither word can be
     * stored as a nickname through this path. adminChange only chooses the wording and whether the
     * sender also gets a confirmation.
     */
    private boolean setNickname(CommandSender sender, Player target, String nickname, boolean adminChange) {
        if (nickname.equalsIgnoreCase("off") || nickname.equalsIgnoreCase("reset")) {
            plugin.getNicknameManager().resetNickname(target);
            if (adminChange) {
                Text.send(sender, ChatColor.GREEN + "Reset " + target.getName() + "'s nickname.");
                SchedulerCompat.run(plugin, target, () -> Text.send(target, ChatColor.GREEN + "Your nickname has been reset by an admin."));
            } else {
                SchedulerCompat.run(plugin, target, () -> Text.send(target, ChatColor.GREEN + "Your nickname has been reset!"));
            }
            return true;
        }

        // NicknameManager.setNickname reports a rejected nickname by throwing
        // IllegalArgumentException. Its message is relayed in red, and none of the success
        // messages are sent.
        try {
            plugin.getNicknameManager().setNickname(target, nickname);
        } catch (IllegalArgumentException exception) {
            Text.send(sender, "&c" + exception.getMessage());
            return true;
        }

        if (adminChange) {
            Text.send(sender, ChatColor.GREEN + "Set " + target.getName() + "'s nickname to " + ChatColor.YELLOW + nickname);
            SchedulerCompat.run(plugin, target, () -> Text.send(target,
                    ChatColor.GREEN + "Your nickname has been set to " + ChatColor.YELLOW + nickname
                            + ChatColor.GREEN + " by an admin!"));
        } else {
            SchedulerCompat.run(plugin, target, () -> Text.send(target,
                    ChatColor.GREEN + "Your nickname has been set to " + ChatColor.YELLOW + nickname));
        }
        return true;
    }

    /**
     * Live-skin support is checked before anything else, so resets are refused as well when it is
     * missing. The "Applying" notice goes out before setSkinFromPlayer is called.
     */
    private boolean setSkin(CommandSender sender, Player target, String skinName, boolean adminChange) {
        if (!plugin.getNicknameManager().supportsLiveSkinChanges()) {
            Text.send(sender, "&cLive skin changes require Paper, Purpur, or Folia.");
            return true;
        }

        if (skinName.equalsIgnoreCase("reset")) {
            plugin.getNicknameManager().resetSkin(target);
            if (adminChange) {
                Text.send(sender, ChatColor.GREEN + "Reset " + target.getName() + "'s skin.");
                SchedulerCompat.run(plugin, target, () -> Text.send(target, ChatColor.GREEN + "Your skin has been reset by an admin."));
            } else {
                SchedulerCompat.run(plugin, target, () -> Text.send(target, ChatColor.GREEN + "Your skin has been reset!"));
            }
            return true;
        }

        Text.send(sender, ChatColor.YELLOW + "Applying skin source: " + skinName + "...");
        if (adminChange) {
            SchedulerCompat.run(plugin, target, () -> Text.send(target, ChatColor.YELLOW + "An admin is changing your skin source..."));
        }

        // A false result is reported as an empty source. The success messages are sent only after
        // a true result.
        boolean success = plugin.getNicknameManager().setSkinFromPlayer(target, skinName);
        if (!success) {
            Text.send(sender, "&cSkin source cannot be empty.");
            return true;
        }

        if (adminChange) {
            Text.send(sender, ChatColor.GREEN + "Changed " + target.getName() + "'s skin source to " + skinName + "!");
            SchedulerCompat.run(plugin, target, () -> Text.send(target,
                    ChatColor.GREEN + "Your skin source has been changed to " + skinName + " by an admin!"));
        } else {
            SchedulerCompat.run(plugin, target, () -> Text.send(target, ChatColor.GREEN + "Skin source changed successfully!"));
        }
        return true;
    }

    /**
     * The sender gets the "Selecting" notice at once, while the result messages are sent from
     * inside the randomizer callback.
     */
    private boolean applyRandomNickname(CommandSender sender, Player target, boolean adminChange) {
        Text.send(sender, ChatColor.YELLOW + "Selecting a random nickname...");
        // The nickname is set inside the callback, which may run after this method has already
        // returned true. Unlike setNickname above, this path does not catch
        // IllegalArgumentException.
        plugin.getRandomizerManager().requestRandomIdentity(randomName -> {
            plugin.getNicknameManager().setNickname(target, randomName);
            if (adminChange) {
                Text.send(sender, ChatColor.GREEN + "Set " + target.getName() + "'s nickname to " + ChatColor.YELLOW + randomName);
                SchedulerCompat.run(plugin, target, () -> Text.send(target,
                        ChatColor.GREEN + "Your nickname has been randomized to " + ChatColor.YELLOW + randomName
                                + ChatColor.GREEN + " by an admin!"));
            } else {
                SchedulerCompat.run(plugin, target, () -> Text.send(target,
                        ChatColor.GREEN + "Your nickname has been randomized to " + ChatColor.YELLOW + randomName));
            }
        });
        return true;
    }

    /**
     * The randomly chosen name is fed into setSkin, so all of its checks and messages apply to
     * that name, including the live-skin check, which only runs once a name has been chosen.
     */
    private boolean applyRandomSkin(CommandSender sender, Player target, boolean adminChange) {
        Text.send(sender, ChatColor.YELLOW + "Selecting a random skin...");
        plugin.getRandomizerManager().requestRandomSkinIdentity(randomName -> setSkin(sender, target, randomName, adminChange));
        return true;
    }

    /**
     * Inverted on purpose, so callers can write "if (noPerm(...)) return true". It returns true
     * when the permission is missing, after telling the sender.
     */
    private boolean noPerm(CommandSender sender, String permission) {
        if (sender.hasPermission(permission)) {
            return false;
        }

        Text.send(sender, "&cYou do not have permission to use this command.");
        return true;
    }

    /**
     * Expects args to be [subcommand, value]. For example, ["keepinventory", "Enabled"] gives
     * true; ["keepinventory"] or ["keepinventory", "maybe"] prints the usage line and gives null.
     * A missing manage permission also gives null, after its own message.
     */
    private Boolean requireManageToggle(CommandSender sender, String label, String[] args, String subcommand) {
        if (noPerm(sender, "jalrivel.manage")) {
            return null;
        }
        if (args.length != 2) {
            Text.send(sender, "Usage: /" + label + " " + subcommand + " <on|off>");
            return null;
        }

        Boolean enabled = parseToggle(args[1]);
        if (enabled == null) {
            Text.send(sender, "Usage: /" + label + " " + subcommand + " <on|off>");
            return null;
        }

        return enabled;
    }

    /**
     * A boxed Boolean, so null can mean "not a toggle word". Locale.ROOT keeps lowercasing
     * independent of the server's default locale.
     */
    private Boolean parseToggle(String rawValue) {
        return switch (rawValue.toLowerCase(Locale.ROOT)) {
            case "on", "enable", "enabled", "true" -> true;
            case "off", "disable", "disabled", "false" -> false;
            default -> null;
        };
    }

    /**
     * Lowercases and strips every hyphen, then accepts only known names. For example,
     * "Keep-Inventory" becomes "keepinventory", and "fast--regen" becomes "fastregen".
     */
    private String normalizeSubcommand(String rawValue) {
        String normalized = rawValue.toLowerCase(Locale.ROOT).replace("-", "");
        return switch (normalized) {
            case "gui", "reload", "deathsound", "proximitychat", "nochat",
                    "status", "nick", "skin", "resetnick", "resetskin", "fastregen", "antiarmor", "antishield",
                    "slowhunger", "halfdamage", "doubleeffect", "doublepotion", "recordmode", "freeze",
                    "keepinventory", "randomizer", "optimization" -> normalized;
            default -> null;
        };
    }

    /**
     * For /jalrivel nick, args[1] may be "off", "reset" or a target. distinct() drops exact
     * duplicates only, such as a player literally named "reset". The third argument returns a
     * fixed list without prefix filtering, including the "<nickname>" placeholder.
     */
    private List<String> completeNick(String[] args) {
        if (args.length == 2) {
            List<String> values = new ArrayList<>(List.of("off", "reset"));
            values.addAll(playerSuggestions(args[1]));
            return filterByPrefix(args[1], values.stream().distinct().toList());
        }
        if (args.length == 3) {
            return List.of("off", "reset", "<nickname>");
        }
        return List.of();
    }

    /**
     * Same as completeNick with indexes shifted down by one, because the standalone /nick has no
     * subcommand word in args[0].
     */
    private List<String> completeDirectNick(String[] args) {
        if (args.length == 1) {
            List<String> values = new ArrayList<>(List.of("off", "reset"));
            values.addAll(playerSuggestions(args[0]));
            return filterByPrefix(args[0], values.stream().distinct().toList());
        }
        if (args.length == 2) {
            return List.of("off", "reset", "<nickname>");
        }
        return List.of();
    }

    /**
     * Standalone /skin version: "reset" or a player for the first argument, then a fixed list with
     * the "<skinName>" placeholder for the second.
     */
    private List<String> completeDirectSkin(String[] args) {
        if (args.length == 1) {
            List<String> values = new ArrayList<>(List.of("reset"));
            values.addAll(playerSuggestions(args[0]));
            return filterByPrefix(args[0], values.stream().distinct().toList());
        }
        if (args.length == 2) {
            return List.of("reset", "<skinName>");
        }
        return List.of();
    }

    /**
     * Matching ignores letter case. Returns null for any other word, which the caller turns into a
     * usage message.
     */
    private ConfigManager.ChatMode parseChatMode(String rawValue) {
        return switch (rawValue.toLowerCase(Locale.ROOT)) {
            case "proximity", "prox" -> ConfigManager.ChatMode.PROXIMITY;
            case "normal", "default", "public" -> ConfigManager.ChatMode.NORMAL;
            case "disabled", "disable", "off", "nochat" -> ConfigManager.ChatMode.DISABLED;
            default -> null;
        };
    }

    /**
     * "sound" is not handled here and would give null, but handleDeathCommand intercepts it before
     * this is called.
     */
    private ConfigManager.DeathAction parseDeathAction(String rawValue) {
        return switch (rawValue.toLowerCase(Locale.ROOT)) {
            case "ban" -> ConfigManager.DeathAction.BAN;
            case "kick" -> ConfigManager.DeathAction.KICK;
            case "normal", "none", "off" -> ConfigManager.DeathAction.NONE;
            default -> null;
        };
    }

    /**
     * The /jalrivel skin counterpart of completeDirectSkin, reading args[1] and args[2].
     */
    private List<String> completeSkin(String[] args) {
        if (args.length == 2) {
            List<String> values = new ArrayList<>(List.of("reset"));
            values.addAll(playerSuggestions(args[1]));
            return filterByPrefix(args[1], values.stream().distinct().toList());
        }
        if (args.length == 3) {
            return List.of("reset", "<skinName>");
        }
        return List.of();
    }

    /**
     * Merges online player names and stored custom nicknames in a LinkedHashSet, which drops exact
     * duplicates only, so "Alex" and "alex" both stay. For example, online "Steve" and "alex" plus
     * nickname "Stormy" with input "st" yield ["Steve", "Stormy"], sorted ignoring case.
     */
    private List<String> playerSuggestions(String rawValue) {
        String prefix = rawValue.toLowerCase(Locale.ROOT);
        Set<String> suggestions = new LinkedHashSet<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            suggestions.add(player.getName());
        }
        // When the nickname manager is absent, only online player names are offered.
        Collection<String> nicknames = plugin.getNicknameManager() == null
                ? List.of()
                : plugin.getNicknameManager().getAllCustomNicknames();
        suggestions.addAll(nicknames);

        return suggestions.stream()
                .filter(value -> value.toLowerCase(Locale.ROOT).startsWith(prefix))
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .collect(Collectors.toList());
    }

    /**
     * Case-insensitive prefix match that keeps the input order of values. An empty argument, as
     * right after a space, returns every value.
     */
    private List<String> filterByPrefix(String rawValue, List<String> values) {
        String prefix = rawValue.toLowerCase(Locale.ROOT);
        return values.stream()
                .filter(value -> value.toLowerCase(Locale.ROOT).startsWith(prefix))
                .collect(Collectors.toList());
    }

    /**
     * getItemMeta returns null for materials without meta, such as air; the item is then returned
     * without a name or lore. List.of rejects null elements, so no lore line may be null.
     */
    private ItemStack createItem(Material material, String name, String... loreLines) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }
        meta.setDisplayName(name);
        meta.setLore(List.of(loreLines));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Each status item shows the on/off line, the command prefixed with "/", and the description
     * in gray, in that order.
     */
    private ItemStack createStatusItem(StatusEntry entry) {
        return createItem(entry.material(), entry.color() + entry.name(),
                statusLine(entry.enabled()),
                valueLine("Command", "/" + entry.command()),
                ChatColor.GRAY + entry.description());
    }

    /**
     * Lore helpers: statusLine shows a flag as green ON or red OFF, accessLine shows Unlocked or
     * No permission, and valueLine prints a gray label with a yellow value.
     */
    private String statusLine(boolean enabled) {
        return ChatColor.GRAY + "Status: " + (enabled ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF");
    }

    private String accessLine(boolean enabled) {
        return ChatColor.GRAY + "Access: " + (enabled ? ChatColor.GREEN + "Unlocked" : ChatColor.RED + "No permission");
    }

    private String valueLine(String label, String value) {
        return ChatColor.GRAY + label + ": " + ChatColor.YELLOW + value;
    }

    /**
     * Counts the true arguments; with no arguments the result is zero.
     */
    private int countEnabled(boolean... values) {
        int enabled = 0;
        for (boolean value : values) {
            if (value) {
                enabled++;
            }
        }
        return enabled;
    }

    /**
     * Exactly eight flags, the source of the "/8" totals in the main menu.
     */
    private int countCombatToggles(Player player) {
        return countEnabled(
                plugin.data().isImmortal(player.getUniqueId()),
                plugin.getFastRegenManager().hasFastRegen(player),
                plugin.getAntiArmorBreakManager().hasAntiArmor(player),
                plugin.getAntiShieldBreakManager().hasAntiShield(player),
                plugin.getSlowHungerManager().hasSlowHunger(player),
                plugin.getHalfDamageManager().hasHalfDamage(player),
                plugin.getDoubleEffectManager().hasDoubleEffect(player),
                plugin.getDoublePotionManager().hasDoublePotion(player));
    }

    /**
     * Counts the enabled entries; the denominator shown next to it is entries.size(), currently
     * nine.
     */
    private int countEnabledStatusEntries(List<StatusEntry> entries) {
        int enabled = 0;
        for (StatusEntry entry : entries) {
            if (entry.enabled()) {
                enabled++;
            }
        }
        return enabled;
    }

    /**
     * Splits the enum name on underscores and capitalizes each piece, skipping empty pieces. For
     * example, "SOME_VALUE" becomes "Some Value", and "A__B" becomes "A B" rather than keeping a
     * double space.
     */
    private String formatEnumName(Enum<?> value) {
        String[] parts = value.name().toLowerCase(Locale.ROOT).split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return builder.toString();
    }

    /**
     * Maps each direct toggle command to its own permission. Any other name gives false, so
     * nothing is suggested for it.
     */
    private boolean canCompleteDirectPlayerCommand(CommandSender sender, String commandName) {
        return switch (commandName) {
            case "fastregen" -> sender.hasPermission("jalrivel.fastregen");
            case "antiarmor" -> sender.hasPermission("jalrivel.antiarmor");
            case "antishield" -> sender.hasPermission("jalrivel.antishield");
            case "slowhunger" -> sender.hasPermission("jalrivel.slowhunger");
            case "halfdamage" -> sender.hasPermission("jalrivel.halfdamage");
            case "doubleeffect" -> sender.hasPermission("jalrivel.doubleeffect");
            case "doublepotion" -> sender.hasPermission("jalrivel.doublepotion");
            default -> false;
        };
    }

    /**
     * Decides what appears in first-argument suggestions and in sendUsage. It does not stop a
     * command from running: each handler checks permissions itself, sometimes more narrowly, as
     * with nick, which is listed for either nick permission.
     */
    private boolean canAccessSubcommand(CommandSender sender, String subcommand) {
        return switch (subcommand) {
            case "gui" -> sender.hasPermission("jalrivel.gui");
            case "reload" -> sender.hasPermission("jalrivel.reload");
            case "deathsound", "proximitychat", "nochat", "keepinventory", "randomizer", "optimization" -> hasManageAccess(sender);
            case "status" -> sender.hasPermission("jalrivel.status");
            case "nick" -> hasNickAccess(sender);
            case "skin" -> hasSkinAccess(sender);
            case "resetnick" -> sender.hasPermission("jalrivel.nick.others");
            case "resetskin" -> sender.hasPermission("jalrivel.skin.others");
            case "fastregen" -> sender.hasPermission("jalrivel.fastregen");
            case "antiarmor" -> sender.hasPermission("jalrivel.antiarmor");
            case "antishield" -> sender.hasPermission("jalrivel.antishield");
            case "slowhunger" -> sender.hasPermission("jalrivel.slowhunger");
            case "halfdamage" -> sender.hasPermission("jalrivel.halfdamage");
            case "doubleeffect" -> sender.hasPermission("jalrivel.doubleeffect");
            case "doublepotion" -> sender.hasPermission("jalrivel.doublepotion");
            case "recordmode" -> sender.hasPermission("jalrivel.recordmode");
            case "freeze" -> sender.hasPermission("jalrivel.freeze");
            default -> false;
        };
    }

    /**
     * Filters SUBCOMMANDS through canAccessSubcommand and keeps their declared order.
     */
    private List<String> permittedSubcommands(CommandSender sender) {
        return SUBCOMMANDS.stream()
                .filter(subcommand -> canAccessSubcommand(sender, subcommand))
                .collect(Collectors.toList());
    }

    private boolean hasManageAccess(CommandSender sender) {
        return sender.hasPermission("jalrivel.manage");
    }

    /**
     * Either the self or the others permission counts. Used for menu access lines and suggestions,
     * while handlers check the exact one they need.
     */
    private boolean hasNickAccess(CommandSender sender) {
        return sender.hasPermission("jalrivel.nick") || sender.hasPermission("jalrivel.nick.others");
    }

    private boolean hasSkinAccess(CommandSender sender) {
        return sender.hasPermission("jalrivel.skin") || sender.hasPermission("jalrivel.skin.others");
    }

    /**
     * Unlocked if the sender holds any one of the eight feature permissions or manage.
     */
    private boolean canAccessCombatMenu(CommandSender sender) {
        return sender.hasPermission("jalrivel.immortal")
                || sender.hasPermission("jalrivel.fastregen")
                || sender.hasPermission("jalrivel.antiarmor")
                || sender.hasPermission("jalrivel.antishield")
                || sender.hasPermission("jalrivel.slowhunger")
                || sender.hasPermission("jalrivel.halfdamage")
                || sender.hasPermission("jalrivel.doubleeffect")
                || sender.hasPermission("jalrivel.doublepotion")
                || hasManageAccess(sender);
    }

    private boolean canAccessRecordingMenu(CommandSender sender) {
        return sender.hasPermission("jalrivel.recordmode") || hasManageAccess(sender);
    }

    private boolean canAccessAdminMenu(CommandSender sender) {
        return sender.hasPermission("jalrivel.freeze")
                || sender.hasPermission("jalrivel.reload")
                || hasManageAccess(sender);
    }

    /**
     * Adds the configured prefix and yellow text. It is used by the fast-regen, anti-armor,
     * anti-shield, double-effect and double-potion messages.
     */
    private void sendImmortalStyle(CommandSender sender, String message) {
        Text.send(sender, plugin.cfg().getPrefix() + ChatColor.YELLOW + message);
    }

    /**
     * Builds a fresh list of nine entries in a fixed order, and that order decides both the menu
     * slot order and the chat line order. The command field is shown with a leading "/", so the
     * last entry reads "/jalrivel recordmode onlyyou".
     */
    private List<StatusEntry> buildStatusEntries(Player target) {
        List<StatusEntry> entries = new ArrayList<>();
        entries.add(new StatusEntry("Immortality", plugin.data().isImmortal(target.getUniqueId()), Material.TOTEM_OF_UNDYING, ChatColor.GOLD,
                "Prevents lethal damage below the configured minimum health.", "immortal"));
        entries.add(new StatusEntry("Fast Regen", plugin.getFastRegenManager().hasFastRegen(target), Material.GOLDEN_APPLE, ChatColor.YELLOW,
                "Accelerated HP regeneration with 2x food effectiveness.", "fastregen"));
        entries.add(new StatusEntry("Anti Armor Break", plugin.getAntiArmorBreakManager().hasAntiArmor(target), Material.NETHERITE_CHESTPLATE, ChatColor.BLUE,
                "Prevents armor from breaking.", "antiarmor"));
        entries.add(new StatusEntry("Anti Shield Break", plugin.getAntiShieldBreakManager().hasAntiShield(target), Material.SHIELD, ChatColor.DARK_AQUA,
                "Prevents shields from breaking.", "antishield"));
        entries.add(new StatusEntry("Slow Hunger", plugin.getSlowHungerManager().hasSlowHunger(target), Material.COOKED_BEEF, ChatColor.GREEN,
                "Reduces food loss by 2x.", "slowhunger"));
        entries.add(new StatusEntry("Half Damage", plugin.getHalfDamageManager().hasHalfDamage(target), Material.SHIELD, ChatColor.DARK_RED,
                "Cuts incoming damage in half.", "halfdamage"));
        entries.add(new StatusEntry("Double Effect", plugin.getDoubleEffectManager().hasDoubleEffect(target), Material.ENCHANTED_GOLDEN_APPLE, ChatColor.LIGHT_PURPLE,
                "Doubles enchanted golden apple effect durations.", "doubleeffect"));
        entries.add(new StatusEntry("Double Potion", plugin.getDoublePotionManager().hasDoublePotion(target), Material.POTION, ChatColor.AQUA,
                "Doubles the target player's own drink and splash potion durations.", "doublepotion"));
        entries.add(new StatusEntry("Record Mode: Only You", plugin.getRecordModeManager().hasOnlyYou(target.getUniqueId()), Material.SPYGLASS, ChatColor.DARK_AQUA,
                "Hides chat and system messages for this player only.", "jalrivel recordmode onlyyou"));
        return entries;
    }

    /**
     * The chat form of the status menu: a header line, an enabled count such as "3/9", then one
     * line per entry using Text.formatStateWord.
     */
    private void sendStatusChat(CommandSender sender, Player target) {
        List<StatusEntry> entries = buildStatusEntries(target);
        Text.send(sender, "Status for " + target.getName());
        Text.send(sender, ChatColor.GRAY + "Enabled toggles: " + ChatColor.YELLOW + countEnabledStatusEntries(entries)
                + ChatColor.GRAY + "/" + ChatColor.YELLOW + entries.size());
        for (StatusEntry entry : entries) {
            Text.send(sender, ChatColor.GOLD + entry.name() + ChatColor.GRAY + ": " + statusWord(entry.enabled()));
        }
    }

    private String statusWord(boolean enabled) {
        return Text.formatStateWord(enabled);
    }

    /**
     * Prints one line per subcommand this sender can access, in SUBCOMMANDS order. If none are
     * accessible, only the bare command is printed. The switch has no default because every name
     * from permittedSubcommands has a case.
     */
    private void sendUsage(CommandSender sender, String label) {
        List<String> visibleSubcommands = permittedSubcommands(sender);
        if (visibleSubcommands.isEmpty()) {
            Text.send(sender, "Usage: /" + label);
            return;
        }

        for (String subcommand : visibleSubcommands) {
            switch (subcommand) {
                case "gui" -> Text.send(sender, "Usage: /" + label + " gui");
                case "reload" -> Text.send(sender, "Usage: /" + label + " reload");
                case "deathsound" -> Text.send(sender, "Usage: /" + label + " deathsound <on|off>");
                case "proximitychat" -> Text.send(sender, "Usage: /" + label + " proximitychat <on|off>");
                case "nochat" -> Text.send(sender, "Usage: /" + label + " nochat <on|off>");
                case "status" -> Text.send(sender, "Usage: /" + label + " status <player>");
                case "nick" -> Text.send(sender, "Usage: /" + label + " nick <nickname|off> | /" + label + " nick <player> <nickname|off>");
                case "skin" -> Text.send(sender, "Usage: /" + label + " skin <playerName|reset> | /" + label + " skin <player> <playerName|reset>");
                case "resetnick" -> Text.send(sender, "Usage: /" + label + " resetnick <player>");
                case "resetskin" -> Text.send(sender, "Usage: /" + label + " resetskin <player>");
                case "fastregen" -> Text.send(sender, "Usage: /" + label + " fastregen <player>");
                case "antiarmor" -> Text.send(sender, "Usage: /" + label + " antiarmor <player>");
                case "antishield" -> Text.send(sender, "Usage: /" + label + " antishield <player>");
                case "slowhunger" -> Text.send(sender, "Usage: /" + label + " slowhunger <player>");
                case "halfdamage" -> Text.send(sender, "Usage: /" + label + " halfdamage <player>");
                case "doubleeffect" -> Text.send(sender, "Usage: /" + label + " doubleeffect <player>");
                case "doublepotion" -> Text.send(sender, "Usage: /" + label + " doublepotion");
                case "recordmode" -> Text.send(sender, "Usage: /" + label + " recordmode <onlyyou|global>");
                case "freeze" -> Text.send(sender, "Usage: /" + label + " freeze");
                case "keepinventory" -> Text.send(sender, "Usage: /" + label + " keepinventory <on|off>");
                case "randomizer" -> Text.send(sender, "Usage: /" + label + " randomizer <on|off>");
                case "optimization" -> Text.send(sender, "Usage: /" + label + " optimization <on|off>");
            }
        }
    }

    /**
     * One row of the status view. The same record feeds both the menu items and the chat lines, so
     * a new entry appears in both outputs.
     */
    private record StatusEntry(String name, boolean enabled, Material material, ChatColor color, String description, String command) {
    }
}
