/*
 * Holds two untyped values whose roles are fixed by the constructor used, and each method casts
 * them back to the types it needs. The kind-10 constructor builds a rename request, with the
 * target File in first and the source File in second. moveFile reads such a request while its own
 * first value is a CallbackDispatcher, and tries a plain rename before falling back to a Storage
 * Access Framework rename. The kind-7 form keeps an activity and its private "permission"
 * preferences, which hasPermission and findDocumentFile use to turn a file on a secondary volume
 * into a DocumentFile.
 */
package dormetix.videocutter.audiovideocutter.video.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.view.SurfaceHolder
import androidx.appcompat.app.AppCompatActivity
import androidx.documentfile.provider.DocumentFile
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import app.dispatch.CallbackDispatcher
import app.fileops.FileOperationListener
import app.files.DocumentFiles
import app.wrappers.MultiCallbackAdapter
import dormetix.videocutter.audiovideocutter.FileOperation.Acitivity.SafPermissionActivity
import com.admob.ads.media.player.intrfce.IntrfceMediaPlayer
import com.admob.ads.media.player.intrfce.IntrfceTextureHolder
import render.RenderView
import render.SurfaceBinder
import java.io.File
import java.io.IOException

/**
 * Multi-purpose holder of two values whose meaning depends on [kind].
 */
class MultiPurposeHolder(@JvmField val kind: Int) : SurfaceBinder {

    /**
     * Holds the render view, the dispatcher, the target File, the activity or the application
     * context, depending on the constructor used.
     */
    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    constructor(kind: Int, first: Any?, second: Any?) : this(kind) {
        this.first = first
        this.second = second
    }

    /**
     * The argument order is crossed here: the context is stored in second, not first.
     */
    constructor(context: Context, first: Any?, kind: Int) : this(kind) {
        this.first = first
        this.second = context
    }

    /**
     * The target keeps the source's parent directory and only changes the name; for example,
     * /sdcard/a/clip.mp4 with "cut.mp4" gives /sdcard/a/cut.mp4 as first.
     */
    constructor(source: File, name: String) : this(10) {
        val file = File(source.parent, name)
        this.first = file
        this.second = source
    }

    constructor(activity: AppCompatActivity) : this(7) {
        this.first = activity
        this.second = activity.getSharedPreferences("permission", Context.MODE_PRIVATE)
    }

    /**
     * The application context, not the given one, is stored and used to open the default
     * preferences.
     */
    constructor(context: Context) : this(5) {
        val applicationContext = context.applicationContext
        this.first = applicationContext
        this.second = PreferenceManager.getDefaultSharedPreferences(applicationContext)
    }

    companion object {
        /**
         * A single holder shared across the process, exposed to Java as a static field.
         */
        @JvmField
        var instance: MultiPurposeHolder? = null
    }

    /**
     * Throws ClassCastException unless this holder was built with a SurfaceRenderView in first.
     */
    override fun getRenderView(): RenderView {
        return first as SurfaceRenderView
    }

    override fun attachPlayer(player: IntrfceMediaPlayer?) {
        if (player != null) {
            if (player is IntrfceTextureHolder) {
                (player as IntrfceTextureHolder).setSurfaceTexture(null)
            }
            player?.setDisplay(second as SurfaceHolder)
        }
    }

    fun moveFile(callback: FileOperationListener, pendingWrite: MultiPurposeHolder) {
        // The dispatcher's target must be a MultiCallbackAdapter; it is used for write-permission
        // checks and as the Context for the SAF request.
        val dispatcher = (first as CallbackDispatcher).target as MultiCallbackAdapter
        // The callback's own list is changed in place, so the caller sees every path added below.
        val deleteList = callback.paths
        val from = pendingWrite.second as File
        val to = pendingWrite.first as File
        // A directory's contents are listed through collectPaths, while a single file is added by path;
        // this happens before the move is tried.
        if (from.isDirectory) {
            DocumentFiles.collectPaths(deleteList, from)
        } else {
            deleteList.add(from.absolutePath)
        }
        // An existing target is never overwritten: the move fails at once, with no rename tried.
        val result = if (!to.exists() && from.renameTo(to)) true else false
        // If the target already existed, result is false and that failure is reported without
        // trying SAF.
        if (result || to.exists()) {
            callback.onResult(result, pendingWrite)
        } else {
            // A plain rename failed, so go through the Storage Access Framework
            if (dispatcher.hasWritePermission(to)) {
                var renamed = true
                if (!to.exists()) {
                    val context = callback.context
                    var fromFile: DocumentFile? = null
                    // A null DocumentFile, which includes a source that no longer exists, counts
                    // as a failed rename.
                    if (from.exists()) fromFile = DocumentFiles.getDocumentFile(context, from, null, false)
                    if (fromFile == null || !fromFile.renameTo(to.name)) {
                        renamed = false
                    }
                }
                callback.onResult(renamed, pendingWrite)
            } else {
                // Ask for SAF access and continue once its result is broadcast
                val context = dispatcher.target as Context
                val broadcastManager = LocalBroadcastManager.getInstance(
                    context
                )
                // On the result the receiver unregisters itself and retries the move once access is
                // granted; otherwise it reports failure.
                val receiver = object : BroadcastReceiver() {
                    override fun onReceive(receiverContext: Context, intent: Intent) {
                        // Unregistering first means a single result broadcast is handled once.
                        broadcastManager.unregisterReceiver(this)
                        if (intent.getBooleanExtra("com.uplayer.SAF_GRANTED", false) && dispatcher.hasWritePermission(to)) {
                            // The retry repeats every step, including adding the source paths to
                            // the callback's list again.
                            moveFile(callback, pendingWrite)
                        } else {
                            callback.onResult(false, pendingWrite)
                        }
                    }
                }
                broadcastManager.registerReceiver(receiver, IntentFilter("com.uplayer.SAF_RESULT"))

                val intent = Intent(context, SafPermissionActivity::class.java)
                // NEW_TASK lets the activity start from a Context that is not itself an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }

    fun hasPermission(): Boolean {
        val mSettings =
            second as SharedPreferences
        // Only the presence of a stored string counts; the URI itself is not checked here.
        return mSettings.getString("permission", null) != null
    }

    fun findDocumentFile(currentFile: File): DocumentFile? {
        val context = first as AppCompatActivity
        val mSettings = second as SharedPreferences?
        if (mSettings != null) {
            val paths =
                java.util.ArrayList<String>()
            // Entries for unavailable volumes can be null; the primary volume's directory is
            // skipped, so only secondary volumes give roots.
            val dirs: Array<File> = context.getExternalFilesDirs("external")
            for (file in dirs) {
                if (file != null && file != context.getExternalFilesDir("external")) {
                    // Cutting at "/Android/data" leaves the volume root, for example
                    // /storage/1234-ABCD/Android/data/pkg/files/external becomes
                    // /storage/1234-ABCD.
                    val index: Int = file.getAbsolutePath().lastIndexOf("/Android/data")
                    if (index < 0) {
                        continue
                    }
                    var path: String = file.getAbsolutePath().substring(0, index)
                    try {
                        // If canonicalisation fails, the uncanonicalised root is kept.
                        path = File(path).canonicalPath
                    } catch (e: IOException) {
                    }
                    paths.add(path)
                }
            }
            val basePaths: Array<String> = paths.toTypedArray()
            var basePath: String? = null
            try {
                for (i in basePaths.indices) {
                    // A plain prefix test, where the first matching root wins.
                    if (currentFile.canonicalPath.startsWith(basePaths[i])) {
                        basePath = basePaths[i]
                        break
                    }
                }
            } catch (e: IOException) {
                return null
            }
            if (basePath == null) return null
            val relativePath: String
            val prevURIS: Uri
            try {
                // The +1 skips the separator: /storage/X/Movies/a.mp4 under /storage/X gives
                // Movies/a.mp4, while the root itself throws and ends in null.
                relativePath = currentFile.canonicalPath
                    .substring(basePath.length + 1)
                prevURIS = Uri.parse(
                    mSettings.getString("permission", null)
                ) ?: return null
            } catch (e: Exception) {
                return null
            }
            // The relative path is resolved from the granted tree's root, one segment per findFile
            // call, and any missing segment gives null.
            var file = DocumentFile.fromTreeUri(context, prevURIS)
            val parts = relativePath.split("/").toTypedArray()
            for (part in parts) {
                file = file!!.findFile(part)
                if (file == null) {
                    return null
                }
            }
            return file
        }
        return null
    }
}
