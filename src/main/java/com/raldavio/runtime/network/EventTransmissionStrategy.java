/*
 * Contract for queuing log entries, starting a session, and flushing within a timeout.
 */
package com.raldavio.runtime.network;

public interface EventTransmissionStrategy {
    void add(LogEntry entry);

    void init(String sessionId);

    boolean flush(long timeout);
}
