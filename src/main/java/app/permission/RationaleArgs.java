/*
 * Unpacks the rationale dialog's arguments from a Bundle into final fields, one key per field.
 */
package app.permission;

import android.os.Bundle;

/**
 * A helper class to deal with
 * RationaleDialogFragment's arguments
 */
public final class RationaleArgs {

     public final String rationaleMsg;
     public final int requestCode;
     public final String[] permissions;
     public final int positiveButton;
     public final int negativeButton;

    /**
     * A key missing from the bundle leaves its field null for strings and arrays, or 0 for ints.
     */
    public RationaleArgs(Bundle bundle) {

        this.rationaleMsg = bundle.getString("rationaleMsg");
        this.requestCode = bundle.getInt("requestCode");
        this.permissions = bundle.getStringArray("permissions");
        this.positiveButton = bundle.getInt("positiveButton");
        this.negativeButton = bundle.getInt("negativeButton");
    }
}
