// Stand-in for the legacy Facebook Android SDK's DialogError (the sign-in dialog failed to
// load); only used as a callback parameter type.
package com.GalvaFen.Utilities.Facebook;

public class DialogError extends Throwable {
}
