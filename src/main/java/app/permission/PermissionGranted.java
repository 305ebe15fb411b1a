package app.permission;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a method to run once the permissions of the request code given as value are granted.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PermissionGranted
{
    /**
     * Only methods whose value equals the request code passed to invokeGrantedMethods are run.
     */
    int value();
}
