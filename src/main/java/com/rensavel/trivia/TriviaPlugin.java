/*
 * Runs a timed chat trivia game: a repeating scheduler task picks a random question loaded from
 * the config and broadcasts it, and the chat listener rewards the first player whose message
 * matches the answer. Both onEnable and the reload subcommand go through loadPluginConfig, which
 * rebuilds the question list and restarts the timer. The shared fields triviaActive and
 * currentQuestion link triggerTrivia, which sets them, to onChat, which clears them on a win.
 * Messages come from config templates with % placeholders and & colour codes.
 */
package com.rensavel.trivia;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class TriviaPlugin extends JavaPlugin implements Listener, TabCompleter {

    private final Random random = new Random();
    /**
     * True while a broadcast question still awaits a correct answer; cleared by the first matching
     * chat message.
     */
    private boolean triviaActive = false;
    private TriviaQuestion currentQuestion = null;
    private final List<TriviaQuestion> questions = new ArrayList<>();
    /**
     * Kept so a reload can cancel the running timer before scheduling a new one, leaving only one
     * timer active.
     */
    private BukkitTask triviaTask;

    @Override
    public void onEnable() {
        // Writes the bundled config only when none exists yet, so the later read always finds a
        // file.
        saveDefaultConfig();
        getServer().getPluginManager().registerEvents(this, this);
        loadPluginConfig();
        getLogger().info("KestrelTrivia has been enabled!");
    }

    private void loadPluginConfig() {
        // Re-reads the file from disk so the reload subcommand sees edits; clearing the list keeps
        // a reload from duplicating questions.
        reloadConfig();
        questions.clear();
        List<Map<?, ?>> configQuestions = getConfig().getMapList("questions");
        for (Map<?, ?> map : configQuestions) {
            // Entries missing either key are skipped without a warning.
            if (map.containsKey("question") && map.containsKey("answer")) {
                String q = String.valueOf(map.get("question"));
                String a = String.valueOf(map.get("answer"));
                
                // Without a reward-command the empty string makes onChat skip dispatching any
                // command.
                String rewardName = map.containsKey("reward-name") ? String.valueOf(map.get("reward-name")) : "a mystery reward";
                String rewardCmd = map.containsKey("reward-command") ? String.valueOf(map.get("reward-command")) : "";
                
                questions.add(new TriviaQuestion(q, a, rewardName, rewardCmd));
            }
        }
        
        if (questions.isEmpty()) {
            getLogger().warning("No questions loaded! Please check config.yml format.");
        }

        // Started even when the list is empty; triggerTrivia then returns early on each tick.
        startTriviaTimer();
    }

    private void startTriviaTimer() {
        if (triviaTask != null) {
            triviaTask.cancel();
        }
        // Bukkit counts 20 ticks per second, so the default 180 gives 3600 ticks; the first
        // question fires after one full interval, not at startup.
        int intervalSeconds = getConfig().getInt("interval-seconds", 180);
        triviaTask = Bukkit.getScheduler().runTaskTimer(this, () -> {
            // With nobody online the tick does nothing, so an open question stays open until a
            // player joins.
            if (Bukkit.getOnlinePlayers().isEmpty()) {
                return;
            }
            triggerTrivia();
        }, 20L * intervalSeconds, 20L * intervalSeconds);
    }

    private String applyPlaceholders(String text) {
        // Read on every call so a reload changes the prefix without restarting anything.
        String prefix = getConfig().getString("prefix", "&6[Trivia] ");
        return text.replace("%prefix%", prefix);
    }

    private void triggerTrivia() {
        if (questions.isEmpty()) return;

        // A question still open when the next one fires is closed here by revealing its answer.
        if (triviaActive && currentQuestion != null) {
            String msg = getConfig().getString("messages.nobody-won", "%prefix%&cNobody got the answer! The answer was: %answer%");
            msg = applyPlaceholders(msg).replace("%answer%", currentQuestion.answer);
            Bukkit.broadcast(parseColor(msg));
        }

        // Picks uniformly each time, so the same question can come up twice in a row.
        currentQuestion = questions.get(random.nextInt(questions.size()));
        triviaActive = true;

        Bukkit.broadcast(Component.text("\n"));
        
        String qMsg = getConfig().getString("messages.question-broadcast", "%prefix%&b%question%");
        qMsg = applyPlaceholders(qMsg)
                .replace("%question%", currentQuestion.question)
                .replace("%reward%", currentQuestion.rewardName);
        Bukkit.broadcast(parseColor(qMsg));

        // The hint is optional; an empty or absent template sends nothing.
        String hintMsg = getConfig().getString("messages.question-hint", "");
        if (!hintMsg.isEmpty()){
            hintMsg = applyPlaceholders(hintMsg)
                .replace("%reward%", currentQuestion.rewardName);
            Bukkit.broadcast(parseColor(hintMsg));
        }

        Bukkit.broadcast(Component.text("\n"));
    }

    @EventHandler
    public synchronized void onChat(AsyncChatEvent event) {
        // The method is synchronized, so when several correct messages arrive at once only the
        // first finds the question still set.
        if (!triviaActive || currentQuestion == null) return;

        // Formatting is stripped before comparing; case is ignored but spaces are not, so "Paris "
        // does not match "paris".
        String message = PlainTextComponentSerializer.plainText().serialize(event.message());

        if (message.equalsIgnoreCase(currentQuestion.answer)) {
            triviaActive = false;
            
            Player player = event.getPlayer();
            // Kept in a local because currentQuestion is nulled next and the task below runs
            // later.
            TriviaQuestion wonQuestion = currentQuestion;
            currentQuestion = null; 

            // Chat events arrive off the main thread; broadcast and reward on the main thread.
            Bukkit.getScheduler().runTask(this, () -> {
                String winMsg = getConfig().getString("messages.winner-broadcast", "%prefix%&a%player% got the correct answer first!");
                winMsg = applyPlaceholders(winMsg)
                        .replace("%player%", player.getName())
                        .replace("%reward%", wonQuestion.rewardName);
                Bukkit.broadcast(parseColor(winMsg));

                if (!wonQuestion.rewardCommand.isEmpty()) {
                    // Runs as the console with %player% filled in, so the reward does not depend
                    // on the winner's permissions.
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), wonQuestion.rewardCommand.replace("%player%", player.getName()));
                }
                
                String privateMsg = getConfig().getString("messages.winner-private", "");
                if (!privateMsg.isEmpty()) {
                    privateMsg = applyPlaceholders(privateMsg)
                            .replace("%player%", player.getName())
                            .replace("%reward%", wonQuestion.rewardName);
                    player.sendMessage(parseColor(privateMsg));
                }
            });
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Any other command routed here is declined.
        if (!command.getName().equalsIgnoreCase("trivia")) {
            return false; 
        }

        if (!sender.hasPermission("trivia.admin")) {
            return false; 
        }

        // A missing or unrecognised subcommand falls through to the help text below.
        if (args.length > 0) {
            if (args[0].equalsIgnoreCase("start")) {
                triggerTrivia();
                return true;
            } else if (args[0].equalsIgnoreCase("reload")) {
                loadPluginConfig();
                String reloadedMsg = getConfig().getString("messages.reloaded", "%prefix%&aKestrelTrivia config reloaded!");
                sender.sendMessage(parseColor(applyPlaceholders(reloadedMsg)));
                return true;
            } else if (args[0].equalsIgnoreCase("about")) {
                sender.sendMessage(parseColor("\n&6&lKestrelTrivia v" + getDescription().getVersion()));
                sender.sendMessage(parseColor("&eAuthor: &fKestrel\n"));
                return true;
            }
        }

        sender.sendMessage(parseColor("\n&6&l--- KestrelTrivia Commands ---"));
        sender.sendMessage(parseColor("&e/trivia start &7- Force starts a trivia question."));
        sender.sendMessage(parseColor("&e/trivia reload &7- Reloads the config.yml."));
        sender.sendMessage(parseColor("&e/trivia about &7- Shows plugin information.\n"));
        return true;
    }

    private Component parseColor(String text) {
        // Translates & colour codes such as &6 into styled text components.
        return LegacyComponentSerializer.legacyAmpersand().deserialize(text);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // Offers nothing to senders without the admin permission, matching the check in onCommand.
        if (command.getName().equalsIgnoreCase("trivia") && sender.hasPermission("trivia.admin")) {
            if (args.length == 1) {
                // Prefix match on the lowercased argument: an empty argument offers all three, "r"
                // offers only reload.
                if ("start".startsWith(args[0].toLowerCase())) {
                    completions.add("start");
                }
                if ("reload".startsWith(args[0].toLowerCase())) {
                    completions.add("reload");
                }
                if ("about".startsWith(args[0].toLowerCase())) {
                    completions.add("about");
                }
            }
        }

        return completions;
    }

    /**
     * Plain holder for one config entry; fields are set once at load and only read afterwards.
     */
    private static class TriviaQuestion {
        String question;
        String answer;
        String rewardName;
        String rewardCommand;

        TriviaQuestion(String question, String answer, String rewardName, String rewardCommand) {
            this.question = question;
            this.answer = answer;
            this.rewardName = rewardName;
            this.rewardCommand = rewardCommand;
        }
    }
}
