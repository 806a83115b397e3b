// Stand-in for the Answers event base (Crashlytics Answers is not served on Maven Central and
// reports to its own servers): an event name with its attributes in the order they were put.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

abstract class AnswersEvent<T extends AnswersEvent<T>> {
    private final String name;
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    AnswersEvent(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    T put(String key, Object value) {
        attributes.put(key, value);
        return (T) this;
    }

    @Override
    public String toString() {
        return name + " " + attributes;
    }
}
