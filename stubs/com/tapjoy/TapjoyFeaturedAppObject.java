// Stand-in for the Tapjoy ad SDK (not served by any registry): featured app data; the callers
// use no members, and the stand-in never creates one.
package com.tapjoy;

public class TapjoyFeaturedAppObject {
}
