// Stand-in for Google Play services' AppInvite (not available off a real device); an invitation is
// read from the deep link (data URI) of the intent that launched the activity.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class AppInvite {
    public static final Api API = new Api();

    public static class AppInviteApi {
        private static final int SUCCESS = 0;
        private static final int ERROR = 13;

        /**
         * Succeeds with the activity's launching intent when that intent carries a deep link, else
         * fails. A null activity means the one the client was built with. Nothing is launched here,
         * whatever autoLaunchDeepLink says.
         */
        public static PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client, Activity activity,
                                                                             boolean autoLaunchDeepLink) {
            Context context = activity != null ? activity : client.getContext();
            final Intent intent = context instanceof Activity ? ((Activity) context).getIntent() : null;
            final Status status = new Status(AppInviteReferral.hasReferral(intent) ? SUCCESS : ERROR);
            return new PendingResult<AppInviteInvitationResult>(new AppInviteInvitationResult() {
                @Override
                public Intent getInvitationIntent() {
                    return status.isSuccess() ? intent : null;
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }
    }
}
