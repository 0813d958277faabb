package unnamed;

/**
 * Marks a reporter configuration that this build can turn into a reporter.
 */
public interface SupportedReporterConfiguration {
}
