/*
 * Forwards entries, session start and flushes to one static strategy that is fixed to
 * ProductionEventTransmissionStrategy when the class loads.
 */
package com.raldavio.runtime.network;

public class EventTransmission {
    private static EventTransmissionStrategy eventTransmissionStrategy = new ProductionEventTransmissionStrategy();

    public static void addEvent(LogEntry entry) {
        eventTransmissionStrategy.add(entry);
    }

    public static void init(String sessionId) {
        eventTransmissionStrategy.init(sessionId);
    }

    public static boolean flush(long timeout) {
        return eventTransmissionStrategy.flush(timeout);
    }
}
