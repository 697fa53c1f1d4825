/*
 * Builds a click analytics event by setting its key and duration and merging parameter maps from
 * any number of IValueAdapter instances into the event's parameters.
 */
package com.calnoren.saas.commons.event;

import java.util.Map;

/**
 * 点击统计事件, 由 Builder 组装
 */
public class ClickEvent extends Event {

    public static class Builder {

        private final ClickEvent event = new ClickEvent();

        public Builder(String eventKey) {
            event.eventKey = eventKey;
        }

        public Builder setDuration(int duration) {
            event.duration = duration;
            return this;
        }

        public Builder addAdapter(IValueAdapter adapter) {
            // A null adapter or a null map is skipped; a key already present is overwritten by
            // putAll.
            Map<String, String> value = adapter == null ? null : adapter.getValue();
            if (value != null) {
                event.getEventParams().putAll(value);
            }
            return this;
        }

        public ClickEvent build() {
            // Returns the same instance every time, so builder calls made after build still change
            // the returned event.
            return event;
        }
    }
}
