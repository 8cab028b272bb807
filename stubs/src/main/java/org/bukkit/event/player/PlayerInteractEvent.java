// Stand-in for the Paper API: a player clicks with an item, in the air or on a block.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private final Action action;
    private final ItemStack item;
    private final Block clickedBlock;
    private final EquipmentSlot hand;
    private Event.Result useClickedBlock;
    private Event.Result useItemInHand = Event.Result.DEFAULT;

    /** item is the stack in the hand (the live stack, or null); clickedBlock is null for air clicks. */
    public PlayerInteractEvent(Player who, Action action, ItemStack item, Block clickedBlock, EquipmentSlot hand) {
        super(who);
        this.action = action;
        this.item = item;
        this.clickedBlock = clickedBlock;
        this.hand = hand;
        this.useClickedBlock = clickedBlock == null ? Event.Result.DENY : Event.Result.DEFAULT;
    }

    public Action getAction() { return action; }
    public ItemStack getItem() { return item; }
    public Block getClickedBlock() { return clickedBlock; }
    public EquipmentSlot getHand() { return hand; }
    public Event.Result useItemInHand() { return useItemInHand; }
    /** Reads the clicked-block use, so an air click starts cancelled. */
    @Override public boolean isCancelled() { return useClickedBlock == Event.Result.DENY; }
    /** true denies both uses; false lifts a denial back to the default. */
    @Override public void setCancelled(boolean cancel) {
        if (cancel) {
            useClickedBlock = Event.Result.DENY;
            useItemInHand = Event.Result.DENY;
        } else {
            if (useClickedBlock == Event.Result.DENY) useClickedBlock = Event.Result.DEFAULT;
            if (useItemInHand == Event.Result.DENY) useItemInHand = Event.Result.DEFAULT;
        }
    }
}
