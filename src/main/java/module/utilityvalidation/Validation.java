/*
 * One-method predicate: isValid returns true when the given value passes the check.
 */
package module.utilityvalidation;

public interface Validation<T> {
    boolean isValid(T value);
}
