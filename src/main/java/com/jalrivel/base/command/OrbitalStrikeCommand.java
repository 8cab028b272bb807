/*
 * Parses and runs the "osauth" and "orbitalstrike" commands and supplies their tab completions.
 * onCommand routes by command name. An orbitalstrike call is first sorted by
 * shouldHandleGiveFishingItem into one of two paths: an item path that puts payload items into the
 * player's inventory, or a strike path. The strike path finds a target from a crosshair ray trace
 * or typed coordinates, then schedules an OrbitalEffects call after a delay taken from plugin
 * config. osauth grants timed strike access through StrikeAuthorization, which hasStrikeAccess
 * checks along with the orbitalstrike.admin permission. Tab completion uses the same sorting, so
 * suggestions follow the path the typed arguments would take.
 */
package com.jalrivel.base.command;

import com.jalrivel.base.JalriVel;
import com.jalrivel.base.util.OrbitalEffects;
import com.jalrivel.base.util.OrbitalItems;
import com.jalrivel.base.util.SchedulerCompat;
import com.jalrivel.base.util.StrikeAuthorization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;

/**
 * Each handler reports bad input as a red chat message and returns true, so Bukkit does not print
 * the registered usage text for these commands.
 */
public class OrbitalStrikeCommand implements CommandExecutor, TabCompleter {
    private final JalriVel plugin;
    /**
     * Ring count used for nuke payloads when the sender gives no size.
     */
    private static final int DEFAULT_RINGS = 10;
    /**
     * Upper bound on any ring size typed by a user, checked in the crosshair, coordinate and item
     * paths.
     */
    private static final int MAX_RINGS = 32;

    public OrbitalStrikeCommand(JalriVel plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Lowercasing with Locale.ROOT keeps the match independent of the server's default locale.
        String cmd = command.getName().toLowerCase(Locale.ROOT);

        // Returning false for an unrecognised command name lets Bukkit fall back to its own usage
        // message.
        return switch (cmd) {
            case "osauth" -> handleOsauth(sender, args);
            case "orbitalstrike" -> handleOrbitalCommand(sender, label, args);
            default -> false;
        };
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        String cmd = command.getName().toLowerCase(Locale.ROOT);
        // These permission checks come before any completion is built, so a sender without access
        // gets no suggestions at all, including no online player names for osauth.
        if (cmd.equals("osauth") && !sender.hasPermission("orbitalstrike.osauth")) return Collections.emptyList();
        if (cmd.equals("orbitalstrike") && !hasStrikeAccess(sender)) return Collections.emptyList();

        List<String> suggestions = switch (cmd) {
            case "osauth" -> completeOsauth(args);
            case "orbitalstrike" -> completeOrbitalCommand(sender, args);
            default -> Collections.emptyList();
        };

        // Filter suggestions by current argument prefix
        String currentArg = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        return suggestions.stream()
                .filter(option -> option.toLowerCase(Locale.ROOT).startsWith(currentArg))
                .collect(Collectors.toList());
    }

    private boolean handleOrbitalCommand(CommandSender sender, String label, String[] args) {
        String usageLabel = "/" + label;

        // "nuke" and "stab" name both a strike and an item, so the classifier decides here which
        // handler owns the call.
        if (shouldHandleGiveFishingItem(args)) {
            return handleGiveFishingItem(sender, usageLabel, args);
        }

        return handleOrbitalStrike(sender, usageLabel, args);
    }

    private boolean handleOsauth(CommandSender sender, String[] args) {
        if (!sender.hasPermission("orbitalstrike.osauth")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission!");
            return true;
        }

        // Exactly two arguments are required: a target player name and a duration in seconds.
        if (args.length != 2) {
            sender.sendMessage(ChatColor.RED + "Usage: /osauth <player> <seconds>");
            return true;
        }

        // Bukkit.getPlayer only finds online players, so an offline name is reported as not found.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Player '" + args[0] + "' not found!");
            return true;
        }

        Integer seconds = parseInteger(args[1]);
        if (seconds == null) {
            sender.sendMessage(ChatColor.RED + "Invalid number!");
            return true;
        }

        // Access is limited to between one second and 86400 seconds, one day, inclusive.
        if (seconds < 1 || seconds > 86400) {
            sender.sendMessage(ChatColor.RED + "Seconds must be between 1 and 86400!");
            return true;
        }

        // Nothing is sent to the sender from this method on success.
        StrikeAuthorization.authorize(target, seconds);
        return true;
    }

    private boolean handleOrbitalStrike(CommandSender sender, String usageLabel, String[] args) {
        // Access is checked before argument count, so unauthorised senders never see the usage
        // lines.
        if (!hasStrikeAccess(sender)) {
            sender.sendMessage(ChatColor.RED + "You are not authorized!");
            return true;
        }

        if (args.length == 0) {
            sender.sendMessage(ChatColor.RED + "Usage: " + usageLabel
                    + " <nuke|stab> <x> <y> <z> [world] [size]");
            sender.sendMessage(ChatColor.RED + "Usage: " + usageLabel
                    + " crosshair <nuke|stab|railgun-straight|railgun-shower> [size|radius]");
            sender.sendMessage(ChatColor.RED + "Usage: " + usageLabel + " <wither-rod> <amount>");
            return true;
        }

        // Handle crosshair targeting
        if (args[0].equalsIgnoreCase("crosshair")) {
            return handleCrosshairStrike(sender, usageLabel, args);
        }

        // Handle coordinate-based strikes
        return handleCoordinateStrike(sender, usageLabel, args);
    }

    private boolean handleCrosshairStrike(CommandSender sender, String usageLabel, String[] args) {
        // A crosshair needs a player's view, so console and command blocks are refused here.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use crosshair targeting!");
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: " + usageLabel
                    + " crosshair <nuke|stab|railgun-straight|railgun-shower> [size|radius]");
            return true;
        }

        String payloadType = args[1];
        // rayTraceBlocks returns null when nothing is hit within 1500 blocks, and getHitBlock can
        // also be null; both cases fall through to the message below.
        RayTraceResult rayTrace = player.rayTraceBlocks(1500);
        Block targetBlock = rayTrace != null ? rayTrace.getHitBlock() : null;

        if (targetBlock == null) {
            sender.sendMessage(ChatColor.RED + "No block in crosshair within 1500 blocks.");
            return true;
        }

        Location targetLoc = targetBlock.getLocation();
        int finalX = targetLoc.getBlockX();
        int finalY = targetLoc.getBlockY();
        int finalZ = targetLoc.getBlockZ();
        // The scheduled lambdas capture this cloned Location rather than the block's own.
        Location finalTarget = targetLoc.clone();

        // Handle railgun variants
        if (isRailgunPayload(payloadType)) {
            return handleRailgunTarget(sender, player, payloadType, args, finalTarget, finalX, finalY, finalZ);
        }

        // A third argument that does not parse as an integer is treated as absent, so the default
        // of 10 rings is used instead of an error.
        Integer customRings = args.length >= 3 ? parseInteger(args[2]) : null;
        if (customRings != null && (customRings < 1 || customRings > MAX_RINGS)) {
            sender.sendMessage(ChatColor.RED + "Size must be between 1 and " + MAX_RINGS + "!");
            return true;
        }

        final int ringsValue = customRings != null ? customRings : DEFAULT_RINGS;
        long delay = getRodDelayTicks();

        if (payloadType.equalsIgnoreCase("nuke")) {
            // The nuke is spawned 72 blocks above the hit block: a block at y=64 gives y=136. The
            // stab call takes its arguments in the order x, z, y.
            SchedulerCompat.runLater(plugin, finalTarget, delay, () -> OrbitalEffects.spawnNuke(finalTarget.getWorld(), finalX, finalY + 72, finalZ, ringsValue));
        } else if (payloadType.equalsIgnoreCase("stab")) {
            SchedulerCompat.runLater(plugin, finalTarget, delay, () -> OrbitalEffects.spawnStab(finalTarget.getWorld(), finalX, finalZ, finalY));
        } else {
            sender.sendMessage(ChatColor.RED + "Unknown payload: " + payloadType);
        }
        return true;
    }

    /**
     * Plain "railgun" is accepted as well. Since it is not "railgun-shower", it fires as a volley.
     */
    private boolean isRailgunPayload(String payloadType) {
        return payloadType.equalsIgnoreCase("railgun")
                || payloadType.equalsIgnoreCase("railgun-straight")
                || payloadType.equalsIgnoreCase("railgun-shower");
    }

    private boolean handleRailgunTarget(CommandSender sender, Player player, String payloadType, String[] args,
                                        Location finalTarget, int finalX, int finalY, int finalZ) {
        boolean isShowerVariant = payloadType.equalsIgnoreCase("railgun-shower");
        // An unparsable radius falls back to 1.0. A parsed radius must lie between 0 and 50
        // inclusive.
        Double customRadius = args.length >= 3 ? parseDouble(args[2]) : null;
        if (customRadius != null && (customRadius < 0 || customRadius > 50)) {
            sender.sendMessage(ChatColor.RED + "Radius must be between 0 and 50!");
            return true;
        }

        double arrowRadius = customRadius != null ? customRadius : 1.0;
        // The configured delay in milliseconds becomes ticks at 50 ms per tick. Integer division
        // truncates, so 175 ms gives 3 ticks and anything under 50 ms gives 0.
        long delay = plugin.cfg().getRailgunArrowDelayMillis() / 50L;

        // The shower is scheduled against the target location. The straight volley is scheduled
        // against the player, who is also passed to fireRailgunVolley.
        if (isShowerVariant) {
            SchedulerCompat.runLater(plugin, finalTarget, delay,
                    () -> OrbitalEffects.fireRailgunShower(plugin, finalTarget, arrowRadius));
        } else {
            SchedulerCompat.runLater(plugin, player, delay,
                    () -> OrbitalEffects.fireRailgunVolley(plugin, player, finalTarget, arrowRadius));
        }
        return true;
    }

    private boolean handleCoordinateStrike(CommandSender sender, String usageLabel, String[] args) {
        // The coordinate form needs a payload and three coordinates. An optional world and size
        // follow.
        if (args.length < 4) {
            sender.sendMessage(ChatColor.RED + "Usage: " + usageLabel
                    + " <nuke|stab> <x> <y> <z> [world] [size]");
            return true;
        }

        String payloadType = args[0];
        Integer x = parseInteger(args[1]);
        Integer y = parseInteger(args[2]);
        Integer z = parseInteger(args[3]);

        if (x == null || y == null || z == null) {
            sender.sendMessage(ChatColor.RED + "Invalid coordinates!");
            return true;
        }

        // Parse optional world and size
        World targetWorld = null;
        Integer customRings = null;

        // The fifth argument is read as a world if it resolves to one, with the size then taken
        // from the sixth. Otherwise the fifth is read as the size. For example, "nuke 0 64 0 12"
        // gives 12 rings unless a world named "12" exists. An unparsable size becomes null and so
        // the default.
        if (args.length >= 5) {
            World possibleWorld = resolveWorld(args[4]);
            if (possibleWorld != null) {
                targetWorld = possibleWorld;
                if (args.length >= 6) {
                    customRings = parseInteger(args[5]);
                }
            } else {
                customRings = parseInteger(args[4]);
            }
        }

        // Default to current world if not specified
        if (targetWorld == null) {
            // Players default to their current world. Other senders fall back to the world named
            // "world" and fail if it is not loaded.
            if (sender instanceof Player player) {
                targetWorld = player.getWorld();
            } else {
                targetWorld = Bukkit.getWorld("world");
                if (targetWorld == null) {
                    sender.sendMessage(ChatColor.RED + "No world found!");
                    return true;
                }
            }
        }

        if (customRings != null && (customRings < 1 || customRings > MAX_RINGS)) {
            sender.sendMessage(ChatColor.RED + "Size must be between 1 and " + MAX_RINGS + "!");
            return true;
        }

        final int ringsValue = customRings != null ? customRings : DEFAULT_RINGS;
        final World finalWorld = targetWorld;
        long delay = getRodDelayTicks();
        Location target = new Location(finalWorld, x, y, z);

        if (payloadType.equalsIgnoreCase("nuke")) {
            // This matches the crosshair path: the nuke sits 72 blocks above y, and the stab gets
            // x, z, y.
            SchedulerCompat.runLater(plugin, target, delay, () -> OrbitalEffects.spawnNuke(finalWorld, x, y + 72, z, ringsValue));
        } else if (payloadType.equalsIgnoreCase("stab")) {
            SchedulerCompat.runLater(plugin, target, delay, () -> OrbitalEffects.spawnStab(finalWorld, x, z, y));
        } else {
            sender.sendMessage(ChatColor.RED + "Unknown payload: " + payloadType);
        }

        return true;
    }

    private boolean handleGiveFishingItem(CommandSender sender, String usageLabel, String[] args) {
        // The admin permission is checked first, so a non-admin console sender sees the permission
        // message rather than the players-only one.
        if (!sender.hasPermission("orbitalstrike.admin")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission!");
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command!");
            return true;
        }

        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "Usage: " + usageLabel
                    + " <payload> <amount> [wolfAmount|ringSize|x y z|time range]");
            return true;
        }

        String payloadType = args[0];

        // Handle railgun separately
        if (payloadType.equalsIgnoreCase("railgun")) {
            // Railguns take a subtype before the amount ("railgun <type> <amount> [radius]"), so
            // parsing is handed off with index 1 as the subtype position.
            return handleRailgunGive(sender, player, args, 1, usageLabel + " railgun <straight|shower> <amount> [radius]");
        }

        Integer payloadAmount = parseInteger(args[1]);

        // Every non-railgun payload takes 1 to 64 copies. Each copy is added with its own addItem
        // call.
        int maxItemAmount = 64;
        if (payloadAmount == null || payloadAmount < 1 || payloadAmount > maxItemAmount) {
            sender.sendMessage(ChatColor.RED + "Amount must be between 1 and " + maxItemAmount + "!");
            return true;
        }

        // Handle different payload types
        if (payloadType.equalsIgnoreCase("stab")) {
            for (int i = 0; i < payloadAmount; i++) {
                player.getInventory().addItem(OrbitalItems.createStabShot(plugin));
            }
        } else if (payloadType.equalsIgnoreCase("nuke")) {
            Integer customRings = null;
            // Unlike the strike paths, a ring size given here must parse and be in range. When it
            // is omitted, createNukeShot receives null.
            if (args.length >= 3) {
                customRings = parseInteger(args[2]);
                if (customRings == null || customRings < 1 || customRings > MAX_RINGS) {
                    sender.sendMessage(ChatColor.RED + "Ring size must be between 1 and " + MAX_RINGS + "!");
                    return true;
                }
            }

            for (int i = 0; i < payloadAmount; i++) {
                player.getInventory().addItem(OrbitalItems.createNukeShot(plugin, customRings));
            }
        } else if (payloadType.equalsIgnoreCase("wolf")) {
            // Each wolf item carries a wolf count: 150 by default, or between 1 and 500 when
            // given.
            int DEFAULT_WOLF_AMOUNT = 150;
            int wolfAmount = DEFAULT_WOLF_AMOUNT;

            if (args.length >= 3) {
                Integer parsedWolfAmount = parseInteger(args[2]);
                if (parsedWolfAmount == null || parsedWolfAmount < 1) {
                    sender.sendMessage(ChatColor.RED + "Invalid wolf amount!");
                    return true;
                }

                int MAX_WOLF_AMOUNT = 500;
                if (parsedWolfAmount > MAX_WOLF_AMOUNT) {
                    sender.sendMessage(ChatColor.RED + "Wolf amount cannot exceed " + MAX_WOLF_AMOUNT + " to prevent server crashes!");
                    return true;
                }
                wolfAmount = parsedWolfAmount;
            }

            for (int i = 0; i < payloadAmount; i++) {
                player.getInventory().addItem(OrbitalItems.createOrbitalWolf(plugin, wolfAmount));
            }
        } else if (payloadType.equalsIgnoreCase("wither-rod")) {
            for (int i = 0; i < payloadAmount; i++) {
                player.getInventory().addItem(OrbitalItems.createWitherRod(plugin));
            }
        } else if (payloadType.equalsIgnoreCase("stasis")) {
            // Stasis needs all three coordinates. Each may be the word "crosshair", which
            // parseCoordinateOrCrosshair turns into Integer.MIN_VALUE. The giver's current world
            // name is stored with the item.
            if (args.length < 5) {
                sender.sendMessage(ChatColor.RED + "Usage: " + usageLabel
                        + " stasis <amount> <x|crosshair> <y|crosshair> <z|crosshair>");
                return true;
            }

            Integer x = parseCoordinateOrCrosshair(args[2], "X", sender);
            if (x == null) return true;

            Integer y = parseCoordinateOrCrosshair(args[3], "Y", sender);
            if (y == null) return true;

            Integer z = parseCoordinateOrCrosshair(args[4], "Z", sender);
            if (z == null) return true;

            for (int i = 0; i < payloadAmount; i++) {
                player.getInventory().addItem(
                        OrbitalItems.createStasis(plugin, x, y, z, player.getWorld().getName())
                );
            }
        } else if (payloadType.equalsIgnoreCase("totem-stasis")) {
            if (args.length < 5) {
                sender.sendMessage(ChatColor.RED + "Usage: " + usageLabel + " totem-stasis <amount> <x> <y> <z>");
                return true;
            }

            // Totem-stasis accepts only numeric coordinates, with no crosshair word, and reports
            // the first bad axis.
            Integer x = parseInteger(args[2]);
            if (x == null) {
                sender.sendMessage(ChatColor.RED + "Invalid X coordinate!");
                return true;
            }

            Integer y = parseInteger(args[3]);
            if (y == null) {
                sender.sendMessage(ChatColor.RED + "Invalid Y coordinate!");
                return true;
            }

            Integer z = parseInteger(args[4]);
            if (z == null) {
                sender.sendMessage(ChatColor.RED + "Invalid Z coordinate!");
                return true;
            }

            for (int i = 0; i < payloadAmount; i++) {
                player.getInventory().addItem(
                        OrbitalItems.createTotemStasis(plugin, x, y, z, player.getWorld().getName())
                );
            }
        } else if (payloadType.equalsIgnoreCase("darkness")) {
            // Darkness defaults to 25 seconds over a range of 50. A duration such as "2m" becomes
            // 120 seconds, and a range given as a decimal must lie between 1 and 1000.
            int DEFAULT_DARKNESS_DURATION = 25;
            double DEFAULT_DARKNESS_RANGE = 50;
            int durationSeconds = DEFAULT_DARKNESS_DURATION;
            double range = DEFAULT_DARKNESS_RANGE;

            if (args.length >= 3) {
                Integer parsedDuration = parseDurationSeconds(args[2]);
                if (parsedDuration == null) {
                    sender.sendMessage(ChatColor.RED + "Invalid time format! Use format like: 25s, 1m, 1h");
                    return true;
                }
                durationSeconds = parsedDuration;
            }

            if (args.length >= 4) {
                Double parsedRange = parseDouble(args[3]);
                int MIN_DARKNESS_RANGE = 1;
                int MAX_DARKNESS_RANGE = 1000;
                if (parsedRange == null || parsedRange < MIN_DARKNESS_RANGE || parsedRange > MAX_DARKNESS_RANGE) {
                    sender.sendMessage(ChatColor.RED + "Range must be between " + MIN_DARKNESS_RANGE +
                            " and " + MAX_DARKNESS_RANGE + "!");
                    return true;
                }
                range = parsedRange;
            }

            for (int i = 0; i < payloadAmount; i++) {
                player.getInventory().addItem(OrbitalItems.createDarkness(plugin, durationSeconds, range));
            }
        } else {
            sender.sendMessage(ChatColor.RED + "Invalid payload!");
            return true;
        }

        return true;
    }

    private boolean handleRailgunGive(CommandSender sender, Player player, String[] args, int startIndex, String usagePrefix) {
        // At least a subtype and an amount must follow startIndex. With startIndex 1, that means
        // three arguments in total.
        if (args.length < startIndex + 2) {
            sender.sendMessage(ChatColor.RED + "Usage: " + usagePrefix);
            return true;
        }

        // The subtype is lowercased before being checked and passed on, so "SHOWER" reaches
        // createRailgun as "shower".
        String railgunType = args[startIndex].toLowerCase(Locale.ROOT);
        if (!railgunType.equals("straight") && !railgunType.equals("shower")) {
            sender.sendMessage(ChatColor.RED + "Invalid railgun type! Use 'straight' or 'shower'");
            return true;
        }

        Integer amount = parseInteger(args[startIndex + 1]);
        if (amount == null || amount < 1 || amount > 64) {
            sender.sendMessage(ChatColor.RED + "Amount must be between 1 and 64!");
            return true;
        }

        double arrowRadius = 1.0;
        if (args.length >= startIndex + 3) {
            Double parsedRadius = parseDouble(args[startIndex + 2]);
            if (parsedRadius == null || parsedRadius < 0 || parsedRadius > 50) {
                sender.sendMessage(ChatColor.RED + "Arrow radius must be between 0 and 50!");
                return true;
            }
            arrowRadius = parsedRadius;
        }

        // Each iteration adds one railgun item and one arrow, so an amount of 3 yields 3 railguns
        // and 3 arrows.
        for (int i = 0; i < amount; i++) {
            player.getInventory().addItem(OrbitalItems.createRailgun(plugin, railgunType, arrowRadius));
            player.getInventory().addItem(new ItemStack(Material.ARROW, 1));
        }

        return true;
    }

    /**
     * The first argument suggests online player names. The second suggests preset durations from
     * one minute to one hour.
     */
    private List<String> completeOsauth(String[] args) {
        List<String> suggestions = new ArrayList<>();
        if (args.length == 1) {
            Bukkit.getOnlinePlayers().forEach(player -> suggestions.add(player.getName()));
        } else if (args.length == 2) {
            suggestions.add("60");
            suggestions.add("300");
            suggestions.add("600");
            suggestions.add("1800");
            suggestions.add("3600");
        }
        return suggestions;
    }

    private List<String> completeOrbitalCommand(CommandSender sender, String[] args) {
        if (args.length == 1) {
            // Non-admins are offered only the strike verbs, while admins also see the item-only
            // payloads.
            if (!sender.hasPermission("orbitalstrike.admin")) {
                List<String> suggestions = new ArrayList<>();
                suggestions.add("crosshair");
                suggestions.add("nuke");
                suggestions.add("stab");
                return suggestions;
            }
            List<String> suggestions = new ArrayList<>();
            suggestions.add("crosshair");
            suggestions.add("nuke");
            suggestions.add("stab");
            suggestions.add("wolf");
            suggestions.add("wither-rod");
            suggestions.add("stasis");
            suggestions.add("totem-stasis");
            suggestions.add("railgun");
            suggestions.add("darkness");
            return suggestions;
        }
        // Partly typed input is sorted by the same rule as execution. "nuke 5" has fewer than four
        // arguments, so it counts as an item request and gets the give completions. Non-admins get
        // nothing there.
        if (shouldHandleGiveFishingItem(args)) {
            if (!sender.hasPermission("orbitalstrike.admin")) return Collections.emptyList();
            return completeGiveFishingItem(args);
        }
        return completeOrbitalStrike(args);
    }

    private List<String> completeOrbitalStrike(String[] args) {
        if (args.length == 1) {
            List<String> suggestions = new ArrayList<>();
            suggestions.add("crosshair");
            suggestions.add("nuke");
            suggestions.add("stab");
            return suggestions;
        }

        // After "crosshair", the payloads offered are the ones handleCrosshairStrike accepts,
        // except plain "railgun".
        if (args.length == 2 && args[0].equalsIgnoreCase("crosshair")) {
            List<String> suggestions = new ArrayList<>();
            suggestions.add("nuke");
            suggestions.add("stab");
            suggestions.add("railgun-straight");
            suggestions.add("railgun-shower");
            return suggestions;
        }

        if (args.length == 3 && args[0].equalsIgnoreCase("crosshair")
                && (args[1].equalsIgnoreCase("railgun-straight") || args[1].equalsIgnoreCase("railgun-shower") || args[1].equalsIgnoreCase("railgun"))) {
            List<String> suggestions = new ArrayList<>();
            suggestions.add("0.5");
            suggestions.add("1");
            suggestions.add("2");
            suggestions.add("5");
            return suggestions;
        }

        // The fifth argument is the world slot of the coordinate form. The aliases offered are
        // ones resolveWorld maps.
        if (args.length == 5) {
            List<String> suggestions = new ArrayList<>();
            suggestions.add("overworld");
            suggestions.add("nether");
            suggestions.add("end");
            return suggestions;
        }

        return Collections.emptyList();
    }

    private List<String> completeGiveFishingItem(String[] args) {
        if (args.length == 1) {
            List<String> suggestions = new ArrayList<>();
            suggestions.add("stab");
            suggestions.add("nuke");
            suggestions.add("wolf");
            suggestions.add("wither-rod");
            suggestions.add("stasis");
            suggestions.add("totem-stasis");
            suggestions.add("railgun");
            suggestions.add("darkness");
            return suggestions;
        }

        // Railgun subtype
        if (args.length == 2 && args[0].equalsIgnoreCase("railgun")) {
            List<String> suggestions = new ArrayList<>();
            suggestions.add("straight");
            suggestions.add("shower");
            return suggestions;
        }

        // Railgun amount
        if (args.length == 3 && args[0].equalsIgnoreCase("railgun")) {
            List<String> suggestions = new ArrayList<>();
            suggestions.add("1");
            suggestions.add("16");
            suggestions.add("32");
            suggestions.add("64");
            return suggestions;
        }

        // Stasis coordinate suggestions
        if (args.length == 3 && args[0].equalsIgnoreCase("stasis")) {
            List<String> suggestions = new ArrayList<>();
            suggestions.add("crosshair");
            return suggestions;
        }

        if (args.length == 4 && args[0].equalsIgnoreCase("stasis")) {
            List<String> suggestions = new ArrayList<>();
            suggestions.add("crosshair");
            return suggestions;
        }

        if (args.length == 5 && args[0].equalsIgnoreCase("stasis")) {
            List<String> suggestions = new ArrayList<>();
            suggestions.add("crosshair");
            return suggestions;
        }

        // Totem-stasis coordinate suggestions
        if (args.length == 3 && args[0].equalsIgnoreCase("totem-stasis")) {
            List<String> suggestions = new ArrayList<>();
            suggestions.add("<x>");
            return suggestions;
        }

        if (args.length == 4 && args[0].equalsIgnoreCase("totem-stasis")) {
            List<String> suggestions = new ArrayList<>();
            suggestions.add("<y>");
            return suggestions;
        }

        if (args.length == 5 && args[0].equalsIgnoreCase("totem-stasis")) {
            List<String> suggestions = new ArrayList<>();
            suggestions.add("<z>");
            return suggestions;
        }

        return Collections.emptyList();
    }

    /**
     * Item-only payloads always take the item path. "nuke" and "stab" take it only when the next
     * three arguments are not all integers. So "nuke 10 64 -5" is a strike, "nuke 3" is an item
     * request, and "crosshair" falls through to the strike path.
     */
    private boolean shouldHandleGiveFishingItem(String[] args) {
        if (args.length == 0) return false;

        String payloadType = args[0].toLowerCase(Locale.ROOT);
        if (isGiveOnlyPayload(payloadType)) return true;
        if (isSharedStrikeAndItemPayload(payloadType)) {
            return !looksLikeCoordinateStrike(args);
        }

        return false;
    }

    private boolean isGiveOnlyPayload(String payloadType) {
        return switch (payloadType) {
            case "wolf", "wither-rod", "stasis", "totem-stasis", "railgun", "darkness" -> true;
            default -> false;
        };
    }

    private boolean isSharedStrikeAndItemPayload(String payloadType) {
        return payloadType.equals("nuke") || payloadType.equals("stab");
    }

    /**
     * All three arguments after the payload must parse as integers. A decimal such as "10.5" makes
     * the call count as an item request.
     */
    private boolean looksLikeCoordinateStrike(String[] args) {
        return args.length >= 4
                && parseInteger(args[1]) != null
                && parseInteger(args[2]) != null
                && parseInteger(args[3]) != null;
    }

    /**
     * The admin permission alone grants access. Other players need a current StrikeAuthorization
     * grant, and non-player senders without admin are refused.
     */
    private boolean hasStrikeAccess(CommandSender sender) {
        if (sender.hasPermission("orbitalstrike.admin")) return true;
        if (sender instanceof Player player) return StrikeAuthorization.isAuthorized(player);
        return false;
    }

    /**
     * Configured seconds become ticks at 20 per second, with the cast truncating: 2.5 seconds
     * gives 50 ticks, and 0.04 seconds gives 0.
     */
    private long getRodDelayTicks() {
        return (long) (plugin.cfg().getOrbitalRodDelaySeconds() * 20.0);
    }

    /**
     * Friendly aliases map to the default world names. Any other input is looked up by the exact
     * name as typed.
     */
    private World resolveWorld(String worldName) {
        return switch (worldName.toLowerCase(Locale.ROOT)) {
            case "overworld", "world" -> Bukkit.getWorld("world");
            case "nether", "the_nether", "world_nether" -> Bukkit.getWorld("world_nether");
            case "end", "the_end", "world_the_end" -> Bukkit.getWorld("world_the_end");
            default -> Bukkit.getWorld(worldName);
        };
    }

    private Integer parseCoordinateOrCrosshair(String input, String axisName, CommandSender sender) {
        if (input.equalsIgnoreCase("crosshair")) {
            // The sentinel lets stasis items carry "use crosshair" through an Integer field. Null
            // is kept for parse failure, after which the caller has already messaged the sender
            // and just returns.
            return Integer.MIN_VALUE;  // Sentinel value for crosshair
        }
        Integer value = parseInteger(input);
        if (value == null) {
            sender.sendMessage(ChatColor.RED + "Invalid " + axisName + " coordinate!");
            return null;
        }
        return value;
    }

    /**
     * Returns null instead of throwing, so callers can treat a bad or missing number as one case.
     */
    private Integer parseInteger(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Double parseDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Integer parseDurationSeconds(String timeStr) {
        try {
            timeStr = timeStr.toLowerCase(Locale.ROOT).trim();
            // Only digits followed by a single s, m or h are accepted, so "90s" gives 90 and "1h"
            // gives 3600. Inputs such as "1.5m" or a bare "m" return null. A number too long for
            // an int throws NumberFormatException, which is caught below and also gives null.
            if (!timeStr.matches("\\d+[smh]")) {
                return null;
            }
            int num = Integer.parseInt(timeStr.substring(0, timeStr.length() - 1));
            char unit = timeStr.charAt(timeStr.length() - 1);
            return switch (unit) {
                case 's' -> num;
                case 'm' -> num * 60;
                case 'h' -> num * 3600;
                default -> null;
            };
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
