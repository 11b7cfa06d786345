// Stand-in for the Paper server: it loads plug-ins, ticks, runs commands and chat, and reads the console.
package org.bukkit;

import io.papermc.paper.event.player.AsyncChatEvent;
import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.FutureTask;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    final BukkitScheduler scheduler = new BukkitScheduler();
    final Map<String, Player> players = new HashMap<>();
    final CommandSender console;
    private final Path pluginsFolder;
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    private final Map<Method, Listener> handlers = new HashMap<>();

    public Server(Path pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        console = message -> out.println(PlainTextComponentSerializer.plainText().serialize(message));
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        var server = new Server(Path.of("plugins"), System.out);
        try (var jars = Files.newDirectoryStream(server.pluginsFolder, "*.jar")) {
            for (Path jar : jars) {
                server.enable(new URLClassLoader(new URL[] {jar.toUri().toURL()}, Server.class.getClassLoader()));
            }
        }
        var input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = ""; !line.equals("stop"); Thread.sleep(50)) {
            server.scheduler.tick();
            line = input.ready() ? input.readLine() : "";
            String[] words = line.split(" ", 3);
            switch (words[0]) {
                case "", "stop" -> { }
                case "join" -> server.join(words[1], line.endsWith(" op"));
                case "chat" -> server.chat(words[1], words[2]);
                case "as" -> server.dispatchCommand(server.players.get(words[1]), words[2]);
                case "tab" -> System.out.println(server.tabComplete(server.players.get(words[1]), words[2]));
                default -> server.dispatchCommand(server.console, line);
            }
        }
    }

    public void enable(ClassLoader loader) throws Exception {
        var description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main", null)).getConstructor().newInstance();
        plugin.init(this, description, pluginsFolder.resolve(description.getString("name", null)));
        ((Map<?, ?>) description.get("commands")).keySet().forEach(name -> commands.put((String) name, plugin));
        plugin.onEnable();
    }

    public Player join(String name, boolean op) {
        players.put(name, new Player(name, op));
        return players.get(name);
    }

    public Server getPluginManager() {
        return this;
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Every @EventHandler method gets every event here, and the plugin argument is ignored.
        // Paper, by contrast, calls each handler only for its own event type.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.put(method, listener);
            }
        }
    }

    public void chat(String player, String message) throws Exception {
        var event = new AsyncChatEvent(players.get(player), Component.text(message));
        var handling = new FutureTask<>(() -> {
            for (var handler : handlers.entrySet()) {
                handler.getKey().invoke(handler.getValue(), event);
            }
            return null;
        });
        new Thread(handling).start();
        // The caller blocks until every handler has run, unlike Paper, where the main thread keeps
        // ticking while async chat is handled.
        handling.get();
    }

    // There are no game commands here: one that no plug-in names, such as a reward, is printed.
    public void dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        JavaPlugin plugin = commands.get(words[0]);
        if (plugin == null) {
            console.sendMessage(Component.text(commandLine));
        } else if (!plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length))) {
            String usage = plugin.getDescription().getString("commands." + words[0] + ".usage", "/<command>");
            sender.sendMessage(Component.text(usage.replace("<command>", words[0])));
        }
    }

    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        return commands.get(words[0]) instanceof TabCompleter completer
                ? completer.onTabComplete(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length))
                : List.of();
    }
}
