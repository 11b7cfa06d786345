/*
 * Drives the trivia plug-in end to end: enable may first write config.yml into a temporary plugins
 * folder, then loads the plug-in through the Server class in org.bukkit, and tests send console
 * commands, joins and chat to that server. Time passes only when the scheduler is ticked. The tick
 * helper returns the shared output buffer and then empties it, so each assertion sees only what
 * was printed since the previous call.
 */
package com.rensavel.trivia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import org.bukkit.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TriviaPluginTest {

    /**
     * An interval of 2 seconds is 40 ticks. With %player% filled in, the reward command becomes
     * 'give Sam gem', and the server prints it because no plug-in claims that command.
     */
    private static final String CONFIG = "interval-seconds: 2\nmessages: {winner-private: 'You won %reward%'}\n"
            + "questions: [{question: 2+2, answer: Four, reward-name: a gem, reward-command: give %player% gem}]";

    @TempDir
    Path plugins;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    private void enable(String config) throws Exception {
        if (config != null) {
            Files.createDirectories(plugins.resolve("KestrelTrivia"));
            Files.writeString(plugins.resolve("KestrelTrivia/config.yml"), config);
        }
        // Creating the Server also points Bukkit at it, so this has to run before command or tick
        // in each test.
        server = new Server(plugins, new PrintStream(out, true));
        server.enable(getClass().getClassLoader());
    }

    private void command(String line) {
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), line);
    }

    /**
     * tick(0) only collects and clears the output.
     */
    private String tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            Bukkit.getScheduler().tick();
        }
        String text = out.toString();
        out.reset();
        return text;
    }

    @Test
    void enableWritesTheDefaultConfigAndPosesItsQuestions() throws Exception {
        enable(null);
        command("trivia start");
        assertTrue(tick(0).contains("[Trivia] Answer in chat to win"));
    }

    @Test
    void entriesWithoutAnAnswerAreSkipped() throws Exception {
        enable("questions: [{question: Who}]");
        command("trivia start");
        assertEquals("", tick(0));
    }

    @Test
    void timerPosesOnlyWhileSomeoneIsOnlineAndClosesUnansweredQuestions() throws Exception {
        enable(CONFIG);
        assertEquals("", tick(40));
        server.join("Sam", false);
        // Ticks 41 to 79 stay silent and the question comes at tick 80, so the timer counts from
        // enable, not from the join.
        assertEquals("", tick(39));
        assertTrue(tick(1).contains("[Trivia] 2+2"));
        assertTrue(tick(40).contains("[Trivia] Nobody got the answer! The answer was: Four"));
    }

    @Test
    void firstExactAnswerInAnyCaseWins() throws Exception {
        enable(CONFIG);
        server.join("Sam", false);
        server.join("Alex", true);
        command("trivia start");
        // 'Four!' does not win because only an exact answer counts. The later 'fOUR' beats Alex's
        // 'four', so case is ignored and only the first correct answer is rewarded.
        server.chat("Sam", "Four!");
        tick(1);
        server.chat("Sam", "fOUR");
        server.chat("Alex", "four");
        assertEquals("[Trivia] Sam got the correct answer first!\ngive Sam gem\n[to Sam] You won a gem\n", tick(1));
    }

    @Test
    void reloadAppliesNewQuestionsPrefixAndInterval() throws Exception {
        enable(null);
        server.join("Sam", false);
        Files.writeString(plugins.resolve("KestrelTrivia/config.yml"), "interval-seconds: 1\nprefix: '[N] '\nquestions: [{question: 7, answer: 8}]");
        command("trivia reload");
        assertEquals("[N] KestrelTrivia config reloaded!\n", tick(19));
        assertEquals("\n\n[N] 7\n\n\n", tick(1));
    }

    @Test
    void commandsAnswerAboutHelpAndUsage() throws Exception {
        enable(null);
        command("trivia about");
        assertEquals("\nKestrelTrivia v1.0.0\nAuthor: Kestrel\n\n", tick(0));
        command("trivia");
        command("trivia nope");
        // Three pieces mean the command list appeared twice: once for the bare command and once
        // for the unknown word.
        assertEquals(3, tick(0).split("--- KestrelTrivia Commands ---").length);
        // Sam is not an op, so his Player denies every permission.
        Bukkit.dispatchCommand(server.join("Sam", false), "trivia start");
        assertEquals("[to Sam] Usage: /trivia start|reload|about\n", tick(0));
    }

    @Test
    void tabCompletionOffersSubcommandsByPrefixToAdmins() throws Exception {
        enable(null);
        var alex = server.join("Alex", true);
        assertEquals("[start, reload, about]", server.tabComplete(alex, "trivia ").toString());
        assertEquals("[reload]", server.tabComplete(alex, "trivia R").toString());
        assertEquals("[]", server.tabComplete(server.join("Sam", false), "trivia ").toString());
    }
}
