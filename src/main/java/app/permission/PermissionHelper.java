/*
 * Checks, requests and reacts to the runtime permissions that give media or storage access. It
 * uses the media-read set on API 33 (TIRAMISU) and up and the storage set below that.
 * requestPermissions either shows a rationale or asks the system with request code 123, and when
 * everything is already held it calls invokeGrantedMethods directly. invokeGrantedMethods splits
 * the results into granted and denied lists and tells PermissionCallback receivers of denials.
 * When all were granted, it uses reflection to run each receiver's no-argument methods annotated
 * with @PermissionGranted for the matching code.
 */
package app.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import app.helper.PermissionRequestHelper;
import dormetix.videocutter.audiovideocutter.R;
import dormetix.videocutter.audiovideocutter.activity.ActivityPermissionWithEventBus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public  abstract class PermissionHelper
{

    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};


    public static final String[] MEDIA_PERMISSIONS = {
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO,
    };

    public static final String[] MEDIA_PERMISSIONS_ALT = {
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO
    };

    /**
     * Returns true only when every permission of the API-dependent set is granted, stopping at the
     * first one that is not; a null context throws IllegalArgumentException.
     */
    public static boolean hasPermissions(Context context) {
        String[] perms;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms=MEDIA_PERMISSIONS;
        }
        else {
            perms=STORAGE_PERMISSIONS;
        }

        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }

        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * perms and grantResults are read index by index, so grantResults must be at least as long as
     * perms; each receiver is handled on its own, in the order passed.
     */
    public static void invokeGrantedMethods(int requestCode, String[] perms, int[] grantResults,
                                            Object... receivers)
    {

        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();

        for (int i = 0; i < perms.length; i++) {
            String perm = perms[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(perm);
            } else {
                denied.add(perm);
            }
        }

        for (Object receiver : receivers) {
            Class<?> clazz = receiver.getClass();


            // Denials go only to receivers implementing PermissionCallback, and in that case no
            // annotated method runs.
            if (!denied.isEmpty() && receiver instanceof PermissionCallback) {
                ((PermissionCallback) receiver).onPermissionsDenied(denied);
            }

            // Annotated methods run only when at least one permission was given and none was
            // refused, so an empty perms array triggers nothing.
            if (!granted.isEmpty() && denied.isEmpty()) {
                boolean hasViews = false;
                if (clazz.getSimpleName().endsWith("_")) {
                    try {
                        Class<?> hasViewClazz = Class.forName("org.androidannotations.api.view.HasViews");
                        hasViews = hasViewClazz.isInstance(receiver);
                    } catch (ClassNotFoundException e) {

                    }
                }
                // AndroidAnnotations subclasses carry the annotated methods in their superclass
                if (hasViews) {
                    clazz = clazz.getSuperclass();
                }
                // Walks the class and every superclass up to Object, so annotated methods declared
                // in a parent class also run; getDeclaredMethods includes private methods, which
                // is why access is forced before invoking.
                while (clazz != null) {
                    for (Method method : clazz.getDeclaredMethods()) {
                        PermissionGranted annotation = method.getAnnotation(PermissionGranted.class);
                        if (annotation != null) {
                            int annotationValue = annotation.value();
                            if (annotationValue == requestCode) {
                                Class<?>[] parameterTypes = method.getParameterTypes();
                                // A matching method can only be invoked with no arguments, so one
                                // that declares parameters makes the whole call throw.
                                if (parameterTypes.length > 0) {
                                    throw new RuntimeException("Cannot execute method " + method.getName() +
                                            " because it is non-void method and/or has input parameters.");
                                }

                                try {
                                    if (!method.isAccessible()) {
                                        method.setAccessible(true);
                                    }
                                    method.invoke(receiver);
                                } catch (IllegalAccessException | InvocationTargetException e) {


                                }
                            }
                        }
                    }
                    clazz = clazz.getSuperclass();
                }
            }
        }
    }


    /**
     * If any permission is missing, the first permission whose rationale should be shown opens the
     * rationale dialog for the whole set; if none needs a rationale, the system request goes out
     * for the whole set under code 123.
     */
    public static void requestPermissions(ActivityPermissionWithEventBus activity)
    {
        final String rationale=activity.getString(R.string.sd_permi);;
        final String[] perms;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms=MEDIA_PERMISSIONS;
        }
        else {
            perms=STORAGE_PERMISSIONS;
        }


        PermissionRequestHelper helper = PermissionRequestHelper.forActivity(activity);
        Context context = helper.getContext();

        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }

        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm)
                    != PackageManager.PERMISSION_GRANTED) {



                for (String requested : perms) {
                    boolean shouldShowRationale;
                    shouldShowRationale = helper.shouldShowRationale(requested);

                    if (shouldShowRationale) {
                        helper.showRationale(rationale,perms);
                        return;
                    }
                }
                helper.requestPermissions(123,perms);
                return ;
            }
        }
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so every permission
        // counts as granted and the helper's host has its @PermissionGranted(123) methods run just
        // as after a successful request.
        PermissionHelper.invokeGrantedMethods(123, perms,new int[perms.length],helper.host);

    }
}
