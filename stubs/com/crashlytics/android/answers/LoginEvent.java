// Stand-in for Answers' LoginEvent (Crashlytics Answers is not served on Maven Central and reports
// to its own servers): a login event and whether it succeeded.
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent<LoginEvent> {

    public LoginEvent() {
        super("Login");
    }

    public LoginEvent putSuccess(boolean success) {
        return put("success", success);
    }
}
