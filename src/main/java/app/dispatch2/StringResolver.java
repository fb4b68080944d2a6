/*
 * Declares one operation that maps two strings to one string.
 */
package app.dispatch2;

public interface StringResolver {
    String resolve(String first, String second);
}
