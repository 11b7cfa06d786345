// Stand-in for Paper's command sender; the console holds every permission.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {

    void sendMessage(Component message);

    default boolean hasPermission(String permission) {
        return true;
    }
}
