/*
 * Routes shell input to a ShellExecution registered under its command string, answers "help" or
 * "commands" with a generated list, and reports anything else as invalid. Subclasses register
 * commands through addCommand, which creates the map on first use, so at least one must be added
 * before input or help arrives. Each response is given a placeholder line if empty and then passed
 * through ShellResponseFormatter.
 */
package com.torsara.player.util.shell.command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ShellCommandInterface implements ShellCommand.ShellCallback {

    protected Map<String, ShellExecution> availableCommands;

	public ShellCommandInterface(){

	}

    @Override
    public List<String> onShellInput(final List<Comparable<?>> args) {
        List<String> response;

        // Keys are Strings, so only a String first argument can match; args must hold at least one
        // element.
        if(this.availableCommands.containsKey(args.get(0))){
            response = this.availableCommands.get(args.get(0)).execute(args);
        }else if("help".equals(args.get(0)) || "commands".equals(args.get(0))){
            response = generateHelp();
        }else{
            response = invalidCommand(args);
        }

        // A command's list must be mutable here, since an empty one gets the placeholder added.
        if(response.isEmpty())
            response.add("Command did not return any response.");

        return ShellResponseFormatter.formatResponse(response);
    }

    protected void addCommand(final ShellExecution command){
        // Lazy Instantiation
        if(this.availableCommands == null)
            this.availableCommands = new HashMap<String, ShellExecution>(10);

        // A command with the same string replaces the earlier one.
        this.availableCommands.put(command.getCommand(), command);
    }

    protected List<String> generateHelp(){
        final List<String> response = new ArrayList<String>(this.availableCommands.size() + 2);
        response.add(ShellResponseFormatter.formatSectionHeader("Commands List"));

        int longestCommandLength = 0;
        for(final String command : this.availableCommands.keySet())
            if(command.length() > longestCommandLength)
                longestCommandLength = command.length();

        // Padding
        final int padding = longestCommandLength + 5;
        for(final Map.Entry<String, ShellExecution> entry : this.availableCommands.entrySet()){
            final String command = entry.getKey();
            final String description = entry.getValue().getDescription();

            // Example: a longest command of "status" gives padding 11, so each description starts
            // at the same column.
            response.add(String.format("%-" + padding + 's', command) + description);
        }

        response.add(ShellResponseFormatter.formatSectionHeader("End of List"));

        return response;
    }

    protected List<String> invalidCommand(final List<Comparable<?>> args){
        final List<String> response = new ArrayList<String>(1);
        String commandGiven = "";
        int count = 0;

        for(final Comparable<?> arg : args){
            // Example: ["foo", 3] builds "arg 0: foo arg 1: 3 ".
            commandGiven += "arg " + count + ": " + arg + ' ';
            count++;
        }

        response.add("Invalid command(s) given - " + commandGiven);
        return response;
    }

}
