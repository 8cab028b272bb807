// Stand-in for the Paper API: base class of events.
package org.bukkit.event;

public abstract class Event {
    private final boolean async;

    protected Event() { this(false); }

    protected Event(boolean isAsync) { this.async = isAsync; }

    public String getEventName() { return getClass().getSimpleName(); }
    public final boolean isAsynchronous() { return async; }

    /** Whether a part of an event (a clicked block, an item in hand) is used. */
    public enum Result { DENY, DEFAULT, ALLOW }
}
