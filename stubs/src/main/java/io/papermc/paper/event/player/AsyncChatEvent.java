// Stand-in for Paper's chat event, fired off the main thread.
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

public record AsyncChatEvent(Player getPlayer, Component message) {
}
