// Stand-in for Answers' ContentViewEvent (Crashlytics Answers is not served on Maven Central and
// reports to its own servers): which content was viewed.
package com.crashlytics.android.answers;

public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {

    public ContentViewEvent() {
        super("Content View");
    }

    public ContentViewEvent putContentId(String contentId) {
        return put("contentId", contentId);
    }

    public ContentViewEvent putContentName(String contentName) {
        return put("contentName", contentName);
    }

    public ContentViewEvent putContentType(String contentType) {
        return put("contentType", contentType);
    }
}
