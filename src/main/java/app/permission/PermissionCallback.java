package app.permission;

import androidx.core.app.ActivityCompat;

import java.util.List;

/**
 * Only receivers implementing this interface are told about denied permissions.
 */
public  interface PermissionCallback extends ActivityCompat.OnRequestPermissionsResultCallback
{
    /** Told of the permissions the user refused. */
    void onPermissionsDenied(List<String> perms);

}
