// Stand-in for the legacy Facebook Android SDK's FacebookError (an error reported by the
// server); only used as a callback parameter type.
package com.GalvaFen.Utilities.Facebook;

public class FacebookError extends RuntimeException {
}
