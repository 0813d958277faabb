/*
 * Names the two analytics reporter kinds; DefaultReporter reports as MATOMO.
 */
package unnamed;

public enum ReporterType {
    MATOMO, FIREBASE
}
