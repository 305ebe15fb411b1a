// Stand-in for the consent SDK's (User Messaging Platform, not served here) form error.
package m0;

public final class f {
}
