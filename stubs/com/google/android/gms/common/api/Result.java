// Stand-in for Google Play services' Result (not available off a real device); the outcome a
// PendingResult delivers.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
