// Stand-in for Answers' CustomEvent (Crashlytics Answers is not served on Maven Central and
// reports to its own servers): an event with the caller's name.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    public CustomEvent(String eventName) {
        super(eventName);
    }
}
