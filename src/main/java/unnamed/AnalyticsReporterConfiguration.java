package unnamed;

/**
 * The flavour's analytics reporter; Analytics makes one reporter for it.
 */
public class AnalyticsReporterConfiguration implements ReporterConfiguration, SupportedReporterConfiguration {
}
