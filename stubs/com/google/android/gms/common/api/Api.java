// Stand-in for Google Play services' Api (not available off a real device); a token naming an API
// that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api {
}
