/*
 * Empty abstract base class that declares a type parameter T and no members.
 */
package unnamed;

public abstract class GenericBase<T> {
}
