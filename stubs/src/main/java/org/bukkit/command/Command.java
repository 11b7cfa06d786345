// Stand-in for Paper's command, named as in plugin.yml.
package org.bukkit.command;

public record Command(String getName) {
}
