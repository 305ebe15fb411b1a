package app.permission;

import androidx.core.app.ActivityCompat;

/**
 * Only receivers implementing this interface are told about denied permissions.
 */
public  interface PermissionCallback extends ActivityCompat.OnRequestPermissionsResultCallback
{

}
