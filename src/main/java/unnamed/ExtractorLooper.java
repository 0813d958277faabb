/*
 * Holds the collaborators passed to its constructor plus a stopped flag, and turns an error code
 * into two tasks posted on taskRunner.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ExtractorLooper {

  public static final Logger LOGGER = new Logger("ExtractorLooper");

  // Dependencies
  public final TaskRunner taskRunner;
  public final SourceManager sourceManager;
  public final SegmentLoader segmentLoader;
  public final DataStore dataStore;
  public final TrackBuilder trackBuilder;
  public final MetadataReader metadataReader;
  public final RequestQueue requestQueue;
  public final EventNotifier eventNotifier;
  public final ErrorReporter errorReporter;
  /**
   * Starts false in the constructor; as an AtomicBoolean it can be read and changed across threads
   * without locking.
   */
  public final AtomicBoolean stopped;

  public ExtractorLooper(TaskRunner taskRunner,
                         SourceManager sourceManager,
                         SegmentLoader segmentLoader,
                         DataStore dataStore,
                         TrackBuilder trackBuilder,
                         MetadataReader metadataReader,
                         RequestQueue requestQueue,
                         EventNotifier eventNotifier,
                         ErrorReporter errorReporter) {
    this.taskRunner = taskRunner;
    this.sourceManager = sourceManager;
    this.segmentLoader = segmentLoader;
    this.dataStore = dataStore;
    this.trackBuilder = trackBuilder;
    this.metadataReader = metadataReader;
    this.requestQueue = requestQueue;
    this.eventNotifier = eventNotifier;
    this.errorReporter = errorReporter;
    stopped = new AtomicBoolean(false);
  }
  
  /**
   * Posts an ErrorTask and then an ExtractorTask, in that order, both built with the same
   * taskRunner and error code.
   */
  public final void reportError(int error, Exception e) {
    // A TaskException from either post is logged and not rethrown, so callers never see it; if the
    // first post throws, the second task is never posted.
    try {
      taskRunner.post(new ErrorTask(taskRunner, error));
      taskRunner.post(new ExtractorTask(taskRunner, error));
    } catch (TaskException te) {
      LOGGER.error("Error during error handling: %s", te.getMessage());
    }
  }
}
