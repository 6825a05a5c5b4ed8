package com.torsara.player.model.command;

/**
 * A command the server sends to the player: reloadschedule, reloadopeninghours or resetwifi.
 */
public class PlayerCommand {
    private String _command;

    public String getCommand() {
        return _command;
    }

    public void setCommand(String command) {
        _command = command;
    }
}
