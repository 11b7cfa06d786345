// Stand-in for Paper's player: an op holds every permission, others none.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public record Player(String getName, boolean op) implements CommandSender {

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(Component message) {
        Bukkit.getConsoleSender().sendMessage(Component.text("[to " + getName + "] ").append(message));
    }
}
