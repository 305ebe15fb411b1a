/*
 * Routes timeline, list-click, action-mode and write-access callbacks to a single untyped target.
 * Each method casts that target to the receiver it expects, so a caller must pair each target with
 * the callbacks it will trigger. The timeline handlers turn a 0..1 fraction into milliseconds,
 * either over the whole clip or inside the zoom window, then move trim marks or seek through
 * ActivityVideoCutter. The click and action-mode handlers branch on kind to pick the fragment or
 * mode to act on. The two write checks treat target as a Context: they first match persisted
 * tree-URI grants, then probe the directory with a temporary file.
 */
package app.wrappers

import android.content.Context
import androidx.appcompat.view.ActionMode
import androidx.documentfile.provider.DocumentFile
import app.datasource.ActionCallback
import app.datasource.MediaUtils
import app.files.DocumentFiles
import app.files.FileUtils
import app.audioresult.AudioResultSheet
import app.audioresult.SimpleListFragment
import app.media.ui.FolderActionModeCallback
import app.media.helpers.MediaUtils as PlayerUtils
import strings.NameFormatter
import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoCutter
import dormetix.videocutter.audiovideocutter.video.objcts.MediaWrapper
import dormetix.videocutter.audiovideocutter.video.sakalam.FragmentVideoDetails
import timeline.ResultListener
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import listeners.ClickListener

class MultiCallbackAdapter : ActionCallback, ClickListener, ResultListener {

    /**
     * Selects the branch in onItemClick and finishActionMode: 4, 13 and 3 name specific receivers,
     * and every other value takes the default branch; the Context constructor sets 7.
     */
    @JvmField
    val kind: Int

    /**
     * Receiver cast by every handler; it is mutable, but each cast throws ClassCastException if
     * the current object is not the type that method expects.
     */
    @JvmField
    var target: Any? = null


    companion object {
        /**
         * Volatile makes an assignment on one thread visible to reads on others.
         */
        @Volatile
        @JvmField
        var instance: MultiCallbackAdapter? = null
    }

    /**
     * Moves the end mark. Unzoomed, the fraction scales the full duration, so 0.25 of 40000 ms
     * gives 10000; zoomed, it scales zoomSpan from zoomStartPos, so 0.5 with start 5000 and span
     * 8000 gives 9000. Both paths then seek, refresh the label and update the trim UI.
     */
    override fun onEndChanged(percent: Float) {
        val activity = target as ActivityVideoCutter
        if (activity.isZoomed) {
            val time = activity.zoomStartPos + (percent * activity.zoomSpan).toLong()
            activity.endPos = time
            ActivityVideoCutter.throttledSeek(activity, activity.endPos)
            activity.endTimeText.text = ActivityVideoCutter.formatTime(activity.endPos)
            activity.updateTrimUi()

        } else {
            val time = (percent * activity.durationMs).toLong()
            activity.endPos = time
            ActivityVideoCutter.throttledSeek(activity, activity.endPos)
            activity.endTimeText.text = ActivityVideoCutter.formatTime(activity.endPos)
            activity.updateTrimUi()

        }

        // Marks the edit as changed whichever branch ran.
        activity.hasUnsavedChanges = true
    }

    /**
     * Final seek when a drag is released; nothing happens until the player is prepared.
     */
    override fun onDragEnded(progress: Float, type: Int) {
        val activity = target as ActivityVideoCutter

        // Full-clip position, used only by the unzoomed branch.
        val pos = (progress * activity.durationMs).toLong()

        if (activity.isPrepared) {
            if (activity.isZoomed) {
                val time = activity.zoomStartPos + (progress * activity.zoomSpan).toLong()
                // only seek when the position actually changed
                if (activity.zoomLevel != time.toFloat()) {
                    ActivityVideoCutter.throttledSeek(activity, time)
                    // zoomLevel keeps the last seeked time as a Float, and the next drag or
                    // position change compares against it.
                    activity.zoomLevel = time.toFloat()
                }
            } else {
                // Unzoomed, the handler seeks directly and records the time of this update in
                // lastUpdateTime.
                activity.seekTo(pos)
                activity.lastUpdateTime = System.currentTimeMillis()
            }

        }
    }

    /**
     * Behaviour depends on kind; in each branch a null adapter makes the click do nothing.
     */
    override fun onItemClick(pos: Int) {
        when (kind) {
            4 -> {
                val fragment = target as FragmentVideoDetails
                fragment.adapter?.run {
                    // While selecting, a click toggles the row: an existing entry is deleted
                    // rather than set false, so checked only holds selected positions, and only
                    // that row is redrawn.
                    if (fragment.actionMode != null) {
                        val selection = checked
                        if (selection[pos, false]) {
                            selection.delete(pos)
                        } else {
                            selection.put(pos, true)
                        }
                        notifyItemChanged(pos)
                    } else if (fragment.sortType == 1) {
                        MediaUtils.startVideoCutter(
                            fragment.requireContext(),
                            (items[pos] as MediaWrapper).path
                        )
                    } else if (fragment.sortType == 2) {
                        MediaUtils.startVideoToMp3(
                            fragment.requireContext(),
                            (items[pos] as MediaWrapper).path
                        )
                    }
                }
            }

            // Opens files[pos] in the player, with the element cast to a nullable String.
            13 -> {
                target.let {
                    val fragment = it as AudioResultSheet
                    fragment.adapter?.run {
                        PlayerUtils.openInPlayer(fragment.activity, files[pos] as String?)
                    }
                }
            }

            else -> {
                // Same as kind 13, but the target is a SimpleListFragment.
                target.let {
                    val fragment = it as SimpleListFragment
                    fragment.adapter?.run {
                        PlayerUtils.openInPlayer(fragment.activity, files[pos] as String?)
                    }
                }
            }
        }
    }

    /**
     * Generic form: the caller chooses both the receiver and the branch it selects.
     */
    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Kind 7 falls to the default branches; storing the application context means the write checks
     * hold no reference to the caller's own context.
     */
    constructor(context: Context) {
        this.kind = 7
        this.target = context.applicationContext
    }

    /**
     * Mirror of onEndChanged for the start mark, with the same fraction-to-time mapping.
     */
    override fun onStartChanged(percent: Float) {
        val activity = target as ActivityVideoCutter
        if (activity.isZoomed) {
            val time = activity.zoomStartPos + (percent * activity.zoomSpan).toLong()
            activity.startPos = time
            ActivityVideoCutter.throttledSeek(activity, activity.startPos)
            activity.startTimeText.text = ActivityVideoCutter.formatTime(activity.startPos)
            activity.updateTrimUi()

        } else {
            val time = (percent * activity.durationMs).toLong()
            activity.startPos = time
            ActivityVideoCutter.throttledSeek(activity, activity.startPos)
            activity.startTimeText.text = ActivityVideoCutter.formatTime(activity.startPos)
            activity.updateTrimUi()

        }

        activity.hasUnsavedChanges = true
    }

    /**
     * Playhead scrubbing: maps the fraction like the trim handlers but leaves the trim marks
     * alone. It seeks only when the time differs from the one saved in zoomLevel, and always moves
     * the timeline progress to the fraction and time.
     */
    override fun onPositionChanged(position: Float) {
        val activity = target as ActivityVideoCutter
        if (activity.isZoomed) {

            val targetTime = activity.zoomStartPos + (activity.zoomSpan * position).toLong()
            if (activity.zoomLevel != targetTime.toFloat()) {
                ActivityVideoCutter.throttledSeek(activity, targetTime)
                activity.zoomLevel = targetTime.toFloat()
            }
            activity.timeline.setProgress(position, targetTime)
        } else {
            val targetTime = (activity.durationMs * position).toLong()
            if (activity.zoomLevel != targetTime.toFloat()) {
                ActivityVideoCutter.throttledSeek(activity, targetTime)
                activity.zoomLevel = targetTime.toFloat()
            }
            activity.timeline.setProgress(position, targetTime)
        }
    }

    /**
     * Every drag restores the video view's state first; page 2 is the only value that keeps
     * playback running.
     */
    override fun onDragStarted(page: Int) {
        val activity = target as ActivityVideoCutter
        activity.videoView.restoreState()
        if (page != 2) {
            activity.pausePlayback()
        }

    }

    /**
     * Kind 3 reaches the action mode through the folder callback; otherwise target is treated as
     * the ActionMode itself and may be null, in which case nothing happens.
     */
    override fun finishActionMode() {
        when (kind) {
            3 -> {
                val callback = target as FolderActionModeCallback
                callback.folder.actionMode.finish()
            }

            else -> {
                val mode = target as ActionMode?
                mode?.finish()
            }
        }
    }

    /**
     * Answers whether a new file could be created beside the given one, judged by its parent
     * directory. If the parent is missing, the check climbs to the nearest existing ancestor, and
     * a null parent gives false.
     */
    fun canWriteToDirectory(file: File): Boolean {
        val context = target as Context
        val parentFile = file.parentFile
        if (parentFile == null) {
            // presumably the filesystem's root: not writable
            return false
        }
        if (!parentFile.exists()) {
            // parent directory does not exist: recursion
            return canWriteToDirectory(parentFile)
        }

        // check if a file can be created in the parent directory
        var i = 0
        // The loop only advances past names already taken, so the first free probe name is tested
        // and its result returned.
        while (true) {
            val probeFile = File(parentFile, NameFormatter.concatNumber(i, "WriteAccessCheck"))
            i++
            // skip names that are already taken
            if (probeFile.exists()) {
                continue
            }
            val keepFile = probeFile.exists()
            var canWrite = false
            // Opening in append mode creates the probe if possible; FileNotFoundException means
            // the plain file API refused, leaving canWrite false.
            val out = try {
                FileOutputStream(probeFile, true)
            } catch (ex: FileNotFoundException) {
                null
            }
            if (out != null) {
                try {
                    out.close()
                } catch (ex: IOException) {
                }
                // Writability is read from the created file before it is removed.
                canWrite = probeFile.canWrite()
                if (!keepFile) {
                    probeFile.delete()
                }
            }
            // When the plain API fails, the probe is created through DocumentFiles; success counts
            // only if the document is writable and the file is then visible at the plain path.
            if (!canWrite) {
                // fall back to a DocumentFile when the plain file API cannot write
                require(!probeFile.exists()) { "File must not exist. Use findFile() instead." }
                val documentFile =
                    DocumentFiles.getDocumentFile(
                        context,
                        probeFile,
                        "image/png",
                        true
                    )
                if (documentFile != null) {
                    canWrite = documentFile.canWrite() && probeFile.exists()
                }
            }
            // Cleanup runs on every path: a recursive delete first, then deletion through a
            // DocumentFile if the probe survived.
            if (probeFile.exists()) {
                if (!FileUtils.deleteRecursive(probeFile)) {
                    val documentFile = if (probeFile.exists()) {
                        DocumentFiles.getDocumentFile(context, probeFile, null, false)
                    } else {
                        null
                    }
                    documentFile?.delete()
                }
            }
            return canWrite
        }
    }

    /**
     * True if any persisted URI grant with write access matches the storage root containing the
     * file; with no matching grant, it falls back to the probe in canWriteToDirectory.
     */
    fun hasWritePermission(file: File): Boolean {
        val context = target as Context
        for (permission in context.contentResolver.persistedUriPermissions) {

            val resolvedRoot = FileUtils.getStorageRoot(context, file)
            val permissionRoot = DocumentFile.fromTreeUri(context, permission.uri)
            val root = DocumentFiles.matchesFile(resolvedRoot, permissionRoot)

            // A read-only grant on the right root does not count.
            if (permission.isWritePermission && root) {
                return true
            }
        }
        if (!canWriteToDirectory(file)) return false
        return true
    }


}
