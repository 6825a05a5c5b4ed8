package com.torsara.player.util.shell.command;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * One shell command: its name for dispatch, a help description, and its execution.
 */
public abstract class ShellExecution {

    public final static DateTimeFormatter LIST_TIME_FORMAT = DateTimeFormat.forPattern("h:mm:ssa");
    public final static DateTimeFormatter LIST_DATETIME_FORMAT = DateTimeFormat.forPattern("M/d/y - h:mm:ssa");

	/**
	 * Gets the command for which the execution stems from
	 * @return Returns a SHELL_COMMAND (indicating what string this command uses when executed by the shell)
	 */
	public abstract String getCommand();

	/**
	 * Gets the Description for the help call
	 * @return The description shown next to the command in the help list
	 */
	public abstract String getDescription();

    /**
     * The execution of this ShellCommand
     * @param args All of the arguments within the command itself (including the base SHELL_COMMAND)
     * @return The response lines of this command
     */
    public abstract List<String> execute(final List<Comparable<?>> args);

    protected List<String> invalidNumberOfArguments(final List<Comparable<?>> args){
        final List<String> response = new ArrayList<String>(1);

        // The count includes the command name itself, since args starts with it.
        response.add("Invalid number of arguments, " + args.size() + " were given. Command given: " + stringify(args));
        return response;
    }

    protected List<String> unknownParameter(final List<Comparable<?>> args){
        final List<String> response = new ArrayList<String>(1);
        response.add("Unknown parameters. Command given: " + stringify(args));
        return response;
    }

    protected String stringify(final Iterable<Comparable<?>> args){
        String string = "";

        for(final Comparable<?> arg : args)
            string += arg + " ";

        return string;
    }

    /**
     * Checks runtime type only, so the String "5" is not an int.
     */
    protected boolean isInt(final Comparable<?> arg){
        return arg instanceof Integer;
    }

    /**
     * With no arguments this returns true. The same holds for the isTime and isDateTime varargs
     * forms.
     */
    protected boolean isInt(final Comparable<?> ... args){
        for(final Comparable<?> arg : args)
            if(!isInt(arg))
                return false;

        return true;
    }

    protected boolean isTime(final Comparable<?> arg){
        try{
            // A new formatter per call avoids sharing a SimpleDateFormat, which is not
            // thread-safe. Parsing is lenient and ignores text after a valid prefix.
            new SimpleDateFormat("hh:mm:ssa", Locale.ENGLISH).parse(arg.toString());
        }catch(final ParseException parseException){
            return false;
        }
        return true;
    }

    protected boolean isTime(final Comparable<?> ... args){
        for(final Comparable<?> arg : args)
            if(!isTime(arg))
                return false;

        return true;
    }

    protected boolean isDateTime(final Comparable<?> arg){
        try{
            // The expected form is a 12-hour time with AM/PM after a year-month-day date.
            new SimpleDateFormat("yyyy-MM-dd hh:mm:ssa", Locale.ENGLISH).parse(arg.toString());
        }catch(final ParseException parseException){
            return false;
        }
        return true;
    }

    protected boolean isDateTime(final Comparable<?> ... args){
        for(final Comparable<?> arg : args)
            if(!isDateTime(arg))
                return false;

        return true;
    }

    // Simple methods to ensure we don't get NPEs
    public static Collection<String> getList(final List<String> list){
        // On null this returns a new mutable empty list. Otherwise it returns a read-only view
        // that reflects later changes to the original.
        return list == null ? new ArrayList<String>(0) : Collections.unmodifiableList(list);
    }

    public static Collection<String> getList(final Set<String> list){
        return list == null ? new HashSet<String>(0) : Collections.unmodifiableSet(list);
    }

    /**
     * Overloads are picked by static type, so a List typed as Collection comes here and yields a
     * HashSet on null.
     */
    public static Collection<String> getList(final Collection<String> list){
        return list == null ? new HashSet<String>(0) : Collections.unmodifiableCollection(list);
    }

    public static Collection<String> emptyListResponse(){
        // Mutable, so callers may append more lines.
        final Collection<String> response = new ArrayList<String>(1);
        response.add("No results.");

        return response;
    }

}
