// Stand-in for the legacy Facebook Android SDK's FbDialog (the sign-in web dialog), as the
// activities expect it in this package: only the close-button image hook they set.
package com.GalvaFen.Utilities.Facebook;

public class FbDialog {
	public static int closeImageID;
}
