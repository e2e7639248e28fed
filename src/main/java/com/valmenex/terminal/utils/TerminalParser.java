/*
 * Parses text read from a remote shell. History output becomes a command list, and single lines
 * become an OS type or a shell type. A history line may start with a prefix of a colon, one
 * whitespace character, two numbers split by a colon, and a semicolon, such as ": 12:0;". That
 * prefix is removed before the command is kept.
 */
package com.valmenex.terminal.utils;

import android.text.TextUtils;

import app.terminal.type.OsType;
import com.valmenex.terminal.transport.ssh.session.type.ShellType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TerminalParser {
    /**
     * promptPattern matches a whole line that starts with the prefix; prefixPattern is the prefix
     * alone, used as a split delimiter.
     */
    public final static Pattern promptPattern = Pattern.compile("^(:\\s[\\d]{1,}:[\\d]{1,};).*");
    public final static Pattern prefixPattern = Pattern.compile("^(:\\s[\\d]{1,}:[\\d]{1,};)");

    public static List<String> parseHistory(String history) {
        final String[] lines = history.split("\\r?\\n");
        final List<String> ret = new ArrayList<String>(lines.length);

        // Walks lines from last to first, so the last line of the input comes first in the result.
        for(int index = lines.length - 1; index >=0 ; index--) {
            final String line = lines[index].trim();
            final Matcher promptMatcher = promptPattern.matcher(line);

            final String command;
            if (promptMatcher.matches()) {
                command = stripPrompt(line);
            } else {
                command = line;
            }


            // Lines that are empty after trimming are dropped.
            if (!TextUtils.isEmpty(command)) {
                ret.add(command);
            }
        }

        return ret;
    }

    public static OsType detectOsType(String line) {
        OsType result = OsType.Unknown;
        if (!TextUtils.isEmpty(line)) {
            line = line.trim();

            // check against all but Unknown OsType.
            for (int index = 0; index < OsType.values().length; ++index) {
                OsType p = OsType.values()[index];
                if (p.match(line) && p != OsType.Unknown) {
                    return p;
                }
            }

            // Fall back to the NAME entry of key=value output.
            String[] sanitizedLine = sanitize(line);
            String name = findOsName(sanitizedLine);

            if (name != null) {
                for (OsType os : OsType.values()) {
                    if (os.match(name)) {
                        return os;
                    }
                }
            }
        }
        return result;
    }

    private static String findOsName(String[] sanitizedLine) {
        HashMap<String, String> lines = new HashMap<String, String>();
        for (int i = 0; i < sanitizedLine.length; i += 1) {
            sanitizedLine[i] = sanitizedLine[i].replaceAll("\"","");
            String[] parts = sanitizedLine[i].split("=");
            // Pieces with no '=' or with more than one are ignored, and a later duplicate key
            // overwrites an earlier one.
            if (parts.length == 2) {
                lines.put(parts[0], parts[1]);
            }
        }
        return lines.get("NAME");
    }

    private static String[] sanitize(String line) {
        line = line.replaceAll("Linux\n", "");
        return line.split(" ");
    }

    public static ShellType detectShell(String line) {
        ShellType result = ShellType.unknown;
        if (!TextUtils.isEmpty(line)) {
            // All whitespace is removed first, so "/bin/ bash" still matches.
            line = line.replaceAll("\\s", "");
            Pattern shellPattern = Pattern.compile("(?i).*((/bash)|(/zsh)|(/ksh)|(/sh)).*");
            Matcher shellMatcher = shellPattern.matcher(line);

            if (shellMatcher.matches()) {
                // Groups 2 to 5 are bash, zsh, ksh and sh, mapped to ShellType.values()[index -
                // 2], which relies on that enum declaring those four first. "/bin/zsh" fills group
                // 3 and gives values()[1]. The greedy leading .* makes the last shell path in the
                // line win.
                for (int index = 2; index <= shellMatcher.groupCount(); ++index) {
                    if (shellMatcher.group(index) != null && shellMatcher.group(index).length() != 0) {
                        result = ShellType.values()[index - 2];
                        break;
                    }
                }
            }
        }
        return result;
    }

    private static String stripPrompt(String commandLine) {
        final String[] splitted = prefixPattern.split(commandLine);
        // For ": 12:0;ls" the split gives ["", "ls"] and "ls" is returned. A line that is only the
        // prefix splits into an empty array and is returned unchanged.
        if (splitted.length > 1) {
            return splitted[1];
        } else {
            return commandLine;
        }
    }
}
