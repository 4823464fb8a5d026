/*
 * Wraps a CREATED, UPDATED or DELETED event type and a typed source into a Spring application
 * event, so listeners can tell what happened to which object.
 */
package fr.ixsalix.spring.identity.support.beans;

import org.springframework.context.ApplicationEvent;

public class EventBean<S> extends ApplicationEvent {

    public enum EventType {
        CREATED,
        UPDATED,
        DELETED
    }

    private EventType eventType;

    public EventType getEventType() {
        return eventType;
    }

    @Override
    public S getSource() {
        return (S) super.getSource();
    }

    public EventBean(EventType eventType) {
        // EventObject rejects a null source, so a new empty Object is passed when no source is
        // given.
        super(new Object());
        this.eventType = eventType;
    }

    public EventBean(EventType eventType, S source) {
        super(source);
        this.eventType = eventType;
    }
}
