/*
 * Shell command named set that changes player settings from its arguments. execute expects the
 * second argument to name a parameter and the third to hold its value. It looks the name up in
 * PARAMS ignoring case and answers with message lines, and short or unknown input gets the base
 * class's error responses.
 */
package com.torsara.player.util.shell;

import com.torsara.player.util.shell.command.ShellExecution;

import java.util.ArrayList;
import java.util.List;

public class Test extends ShellExecution {

    public enum PARAMS {
        LOG_LEVEL("loglevel"),
        SOCIALFEED("socialfeed"),
        SOCIALBIND("socialbind");

        private final String text;

        PARAMS(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        /**
         * Matches the text ignoring case; null or unmatched text gives null, which execute reports
         * as an unknown parameter.
         */
        public static PARAMS fromString(String text) {
            if (text != null) {
                for (PARAMS param : PARAMS.values()) {
                    if (text.equalsIgnoreCase(param.text)) {
                        return param;
                    }
                }
            }
            return null;
        }
    }

    private final static String COMMAND = "set";
    private final static String DESCRIPTION = "Change player settings.";

    @Override
    public String getCommand() {
        return COMMAND;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public List<String> execute(List<Comparable<?>> args) {
        List<String> response;

        // Fewer than three entries means the parameter or its value is missing.
        if (args.size() < 3) {
            response = invalidNumberOfArguments(args);
        } else {
            Comparable<?> arg = args.get(1);
            Test.PARAMS param = PARAMS.fromString(arg.toString());
            Comparable<?> value = args.get(2);
            if (param == null) {
                response = unknownParameter(args);
            } else {
                response = new ArrayList<>(10);
                // For example LogLevel with 3 gives Changing log level to 3. SOCIALBIND matches no
                // case, so an empty list is returned.
                switch (param) {
                    case LOG_LEVEL:
                        if (isInt(value)) {
                            response.add("Changing log level to " + value);
                        } else {
                            response.add("You must provide a log level (1-5)");
                        }
                        break;
                    case SOCIALFEED:
                        response.add("Adding social feed " + value);
                        break;
                }
            }
        }
        return response;
    }
}
