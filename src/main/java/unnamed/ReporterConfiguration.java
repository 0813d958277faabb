package unnamed;

/**
 * Marks an analytics reporter's configuration in the flavour config.
 */
public interface ReporterConfiguration {
}
