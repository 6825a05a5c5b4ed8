/*
 * Runs a line-based TCP shell bound to the loopback address. start opens the server socket and
 * starts a daemon accept loop, which starts one daemon thread per client. Each client thread reads
 * lines, parses them into arguments, passes them to the callback and writes back each returned
 * string as a line. stop closes the server socket; the blocked accept then throws and the loop
 * ends. Client threads end when their peer disconnects or an I/O error occurs.
 */
package com.torsara.player.util.shell.command;

import com.torsara.common.logging.ILog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The diagnostic shell: a TCP server on the loopback address. Each line a client sends is split
 * into arguments (whole numbers become Integers), handed to the callback, and its answer lines are
 * written back.
 */
public class ShellCommand {

    public interface ShellCallback {
        /**
         * Called once per non-blank line with its parsed words, on that client's own thread.
         */
        List<String> onShellInput(List<Comparable<?>> args);
    }

    private final int _port;
    private final ShellCallback _callback;
    private final ILog _log;
    /**
     * Written by start and closed by stop; both are synchronized on this object.
     */
    private ServerSocket _server;

    public ShellCommand(final int port, final ShellCallback callback, final ILog log) {
        _port = port;
        _callback = callback;
        _log = log.getSubLog(this);
    }

    public synchronized void start() throws IOException {
        // Allows a backlog of 5 pending connections. Binding to loopback makes the shell reachable
        // only from the same machine. Port 0 would pick a free port, which the log line below
        // reports.
        _server = new ServerSocket(_port, 5, InetAddress.getLoopbackAddress());
        // The loop watches this local copy, so it keeps testing the socket it was started with.
        final ServerSocket server = _server;
        startThread("ShellCommand", new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket client = server.accept();
                        startThread("ShellClient", new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        });
                    } catch (final IOException e) {
                        // Closing the socket in stop makes accept throw. That expected exception
                        // is not logged, and the while condition then ends the thread.
                        if (!server.isClosed())
                            _log.exception(e, "ShellCommand::accept");
                    }
                }
            }
        });
        _log.info("Shell listening on port %s.", String.valueOf(_server.getLocalPort()));
    }

    public synchronized void stop() {
        try {
            if (_server != null)
                _server.close();
        } catch (final IOException e) {
            _log.exception(e, "ShellCommand::stop");
        }
    }

    private void serve(final Socket client) {
        try {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            final Writer writer = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
            String line;
            // readLine returns null when the client closes its side, which ends the loop normally.
            while ((line = reader.readLine()) != null) {
                final List<Comparable<?>> args = parse(line);
                // Blank lines send nothing back, not even a flush.
                if (args.isEmpty())
                    continue;
                for (final String answer : _callback.onShellInput(args))
                    writer.write(answer + "\n");
                // Flushed once per command, after all of its answer lines are written.
                writer.flush();
            }
        } catch (final IOException e) {
            // Any read or write error ends only this client. It is logged at debug level, and
            // finally closes the socket.
            _log.debug("Shell client left: %s", e.getMessage());
        } finally {
            try {
                client.close();
            } catch (final IOException ignore) {
            }
        }
    }

    /**
     * Splits on white space; a whole number that fits an int becomes an Integer.
     */
    public static List<Comparable<?>> parse(final String line) {
        final List<Comparable<?>> args = new ArrayList<Comparable<?>>();
        // Trimming drops leading blanks before the split. An all-blank line still yields one empty
        // word, which is skipped, so the result is an empty list. For example, "  feed 12 " gives
        // ["feed", Integer 12].
        for (final String word : line.trim().split("\\s+")) {
            if (word.isEmpty())
                continue;
            try {
                // Integer.valueOf accepts a leading sign, so "-3" and "+3" become Integers.
                // "3000000000" overflows int and stays a String.
                args.add(Integer.valueOf(word));
            } catch (final NumberFormatException notNumber) {
                args.add(word);
            }
        }
        return args;
    }

    private static void startThread(final String name, final Runnable runnable) {
        final Thread thread = new Thread(runnable, name);
        // Daemon threads do not keep the JVM alive, so an open shell does not block process exit.
        thread.setDaemon(true);
        thread.start();
    }
}
