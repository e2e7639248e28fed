/*
 * Three rule kinds, with label strings kept as separate constants that are not tied to the enum
 * values.
 */
package app.terminal.type;

public enum RuleType {
    Local,
    Remote,
    Dynamic;

    public static final String LOCAL = "Local Rule";
    public static final String REMOTE = "Remote Rule";
    public static final String DYNAMIC = "Dynamic Rule";
}
