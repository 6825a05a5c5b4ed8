/*
 * Tests the shell's socket server and command parsing, and the timer reports the shell can show.
 * The server test starts a ShellCommand on a free local port with one command registered. It
 * writes lines over a socket and reads each answer up to its empty closing line. The timer tests
 * build a TimerExecutor with heartbeat and maintenance timers, then count log lines or read report
 * rows to check restarting and expiry marking.
 */
package com.torsara.player.util.shell;

import com.torsara.apps.test.TestSettingsProvider;
import com.torsara.common.logging.ILog;
import com.torsara.player.util.configuration.Configuration;
import com.torsara.player.util.settings.Environment;
import com.torsara.player.util.settings.Settings;
import com.torsara.player.util.shell.command.ShellCommand;
import com.torsara.player.util.shell.command.ShellCommandInterface;
import com.torsara.player.util.shell.command.ShellResponseFormatter;
import com.torsara.player.util.timer.TempTimer;
import com.torsara.player.util.timer.TimerExecutor;
import com.torsara.player.util.timer.task.HeartbeatTimer;
import com.torsara.player.util.timer.task.MaintenanceTimer;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.joda.time.Duration;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ShellTest {

    /** Counts the messages it is given; every sub-log is itself. */
    static class CountingLog implements ILog {
        /**
         * Every level writes to this one list, and getSubLog returns the same object, so lines
         * from sub-logs land here too. A message is formatted only when parameters are given, so a
         * format with no parameters is stored as written. exception keeps only the message.
         */
        final List<String> lines = new ArrayList<String>();
        private void add(String format, String... params) { lines.add(params.length == 0 ? format : String.format(format, (Object[]) params)); }
        public void verbose(String f, String... p) { add(f, p); }
        public void debug(String f, String... p) { add(f, p); }
        public void info(String f, String... p) { add(f, p); }
        public void warn(String f, String... p) { add(f, p); }
        public void error(String f, String... p) { add(f, p); }
        public void exception(Exception e, String m) { add(m); }
        public ILog getSubLog(String tag) { return this; }
        public ILog getSubLog(Object tag) { return this; }
    }

    private static TimerExecutor timerExecutor(ILog log) {
        // The settings, configuration and bus are built for Development and shared by every timer.
        Settings settings = new Settings(true, Environment.Development, new TestSettingsProvider(), log);
        Configuration config = new Configuration("1.0", settings);
        Bus bus = new Bus(ThreadEnforcer.ANY);
        // The heartbeat and maintenance runs come seconds later, after each test has stopped them.
        return new TimerExecutor(new HeartbeatTimer(null, null, settings, config, bus, log),
                new MaintenanceTimer(null, config, bus, log), config, bus, log);
    }

    /**
     * Reads lines until the first empty one, which closes each answer. A new reader is built on
     * each call over the same socket stream.
     */
    private static List<String> ask(Socket socket, String line) throws Exception {
        Writer writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        writer.write(line + "\n");
        writer.flush();
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        List<String> answer = new ArrayList<String>();
        for (String read = reader.readLine(); !read.isEmpty(); read = reader.readLine())
            answer.add(read);
        return answer;
    }

    @Test
    public void serverTypesArgumentsAndDispatchesCommands() throws Exception {
        // The instance initializer registers the shell's own class named Test. It is written fully
        // qualified because the JUnit Test annotation is imported under the same simple name.
        ShellCommandInterface shell = new ShellCommandInterface() {
            {
                addCommand(new com.torsara.player.util.shell.Test());
            }
        };
        int port;
        // Binding port 0 lets the system pick a free port. Closing the socket at once leaves that
        // port for the shell server to bind.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ShellCommand server = new ShellCommand(port, shell, new CountingLog());
        server.start();
        try (Socket socket = new Socket("127.0.0.1", port)) {
            List<String> help = ask(socket, "help");
            // help begins with the formatted section header, then one line per command, each
            // starting with its name and ending with its description.
            assertEquals(ShellResponseFormatter.formatSectionHeader("Commands List"), help.get(0));
            assertTrue(help.get(1).startsWith("set") && help.get(1).endsWith("Change player settings."));
            assertEquals(Arrays.asList("Changing log level to 3"), ask(socket, "set loglevel 3"));
            // A word where a level number is expected gives the usage text instead of changing the
            // level.
            assertEquals(Arrays.asList("You must provide a log level (1-5)"), ask(socket, "set loglevel three"));
            // An unknown command echoes each argument with its index.
            assertEquals(Arrays.asList("Invalid command(s) given - arg 0: nothing arg 1: 5 "), ask(socket, "nothing 5"));
        } finally {
            server.stop();
        }
        // parse trims the line, splits on any run of spaces or tabs, and turns a plain integer
        // into an Integer. So "  set loglevel\t3 -4x " gives "set", "loglevel", 3 and "-4x", the
        // last staying a string.
        assertEquals(Arrays.<Comparable<?>>asList("set", "loglevel", 3, "-4x"), ShellCommand.parse("  set loglevel\t3 -4x "));
    }

    @Test
    public void restartTimerRestartsOnce() {
        CountingLog log = new CountingLog();
        TimerExecutor timers = timerExecutor(log);
        timers.startTimers();
        // Restarting a running timer must succeed and log the restart line exactly once.
        assertTrue(timers.restartTimer(TimerExecutor.PlayerTimers.IMPRESSION));
        int restarts = 0;
        for (String line : log.lines)
            if (line.startsWith("Found timer we want to restart"))
                restarts++;
        assertEquals(1, restarts);
        assertEquals(4 + 2 + 2, timers.getReport().size());
        timers.stopTimers();
    }

    @Test
    public void tempTimerReportMarksOnlyExpiredRows() throws Exception {
        TimerExecutor timers = timerExecutor(new CountingLog());
        // "a" iterates before "b" in the executor's map, so a carried flag would reach b's row.
        timers.scheduleNewTimer(new TempTimer("a") { public void run() { } }, Duration.ZERO);
        Thread.sleep(20);
        timers.scheduleNewTimer(new TempTimer("b") { public void run() { } }, Duration.standardHours(1));
        List<String> rows = new ArrayList<String>(timers.getTempTimerReport());
        String a = null, b = null;
        for (String row : rows) {
            if (row.startsWith("a ")) a = row.trim();
            if (row.startsWith("b ")) b = row.trim();
        }
        // Each row ends with its expired flag: true for a and false for b. The closing summary
        // reports not all healthy because one timer has expired.
        assertTrue(a, a.endsWith("true"));
        assertTrue(b, b.endsWith("false"));
        assertTrue(rows.get(rows.size() - 1).contains("All Healthy:  false"));
        timers.stopTimers();
    }
}
