/*
 * Declares an empty public class that has no fields or methods.
 */
package app.completion;

public class Holder {
}
