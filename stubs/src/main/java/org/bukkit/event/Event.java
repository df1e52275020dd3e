// Stand-in for the Minecraft server's Bukkit API: an event; the cancellable ones use the cancelled flag.
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
