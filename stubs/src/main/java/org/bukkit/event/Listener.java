// Stand-in for Paper's event listener.
package org.bukkit.event;

public interface Listener {
}
