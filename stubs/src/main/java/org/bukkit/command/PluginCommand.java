// Stand-in for the Paper API: a command declared in plugin.yml and owned by a plugin.
package org.bukkit.command;

import java.util.List;
import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owningPlugin = owner;
    }

    /**
     * Runs the executor. When it returns false, the usage (with &lt;command&gt; replaced by the label,
     * one message per line) goes to the sender. Nothing runs while the plugin is disabled.
     */
    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        if (!owningPlugin.isEnabled() || executor == null) return false;
        boolean success = executor.onCommand(sender, this, commandLabel, args);
        if (!success && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", commandLabel).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return success;
    }

    /** The tab completer's list, or null when there is none (the server then offers player names). */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        if (completer == null || !owningPlugin.isEnabled()) return null;
        return completer.onTabComplete(sender, this, alias, args);
    }

    public CommandExecutor getExecutor() { return executor; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public TabCompleter getTabCompleter() { return completer; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
    public Plugin getPlugin() { return owningPlugin; }
}
