// Stand-in for the consent SDK's (User Messaging Platform, not served here) form error.
package com.google.android.ump;

public final class FormError {
}
