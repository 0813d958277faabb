/*
 * Picks which page list Issue uses. REPLICA leaves out section pages.
 */
package se.synenia.domain.model;

public enum ReadingMode {
    ARTICLE, REPLICA
}
