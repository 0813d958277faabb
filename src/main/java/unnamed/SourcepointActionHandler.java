/*
 * An enum with one constant, NONE, and no other members.
 */
package unnamed;

public enum SourcepointActionHandler {
    NONE
}
