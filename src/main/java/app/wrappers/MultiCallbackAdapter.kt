package app.wrappers

import android.content.Context
import androidx.appcompat.view.ActionMode
import androidx.documentfile.provider.DocumentFile
import app.datasource.ActionCallback
import datasource.MediaUtils
import app.dispatch.RegistryStore
import app.files.DocumentFiles
import app.files.FileUtils
import app.audioresult.AudioResultSheet
import app.audioresult.SimpleListFragment
import app.media.ui.FolderActionModeCallback
import playback.PlayerUtils
import app.serialization.FixedSerializerResolver
import app.serialization.NavigationRegistrar
import app.serialization.SerializerProvider
import formatting.NameFormatter
import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoCutter
import dormetix.videocutter.audiovideocutter.video.objcts.MediaWrapper
import dormetix.videocutter.audiovideocutter.video.sakalam.FragmentVideoDetails
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.gson.d
import com.google.gson.internal.j_2
import results.ResultListener
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.Collections
import java.util.EnumSet
import java.util.HashSet
import java.util.concurrent.CountDownLatch
import androidx.navigation.a_2
import items.ItemData
import listeners.ClickListener
import reflection.KClassRef
import streams.StreamOpener
import streams.StreamSource
import serializers.Serializer

/**
 * What target holds depends on kind, and each callback casts target to the type it expects.
 * Calling a callback on an instance built for another kind fails with ClassCastException.
 */
class MultiCallbackAdapter : ActionCallback, ClickListener, SerializerProvider,
    OnSuccessListener<Any?>, OnFailureListener, OnCanceledListener, StreamOpener,
    ResultListener, j_2<Any> {

    @JvmField
    val kind: Int

    @JvmField
    var target: Any? = null


    /**
     * Marked volatile so a value written on one thread is seen by other threads.
     */
    companion object {
        @Volatile
        @JvmField
        var instance: MultiCallbackAdapter? = null
    }

    /**
     * In zoom mode percent maps into the zoom window, for example start 10000, span 4000, percent
     * 0.5 gives 12000 ms. Otherwise it maps over the whole duration.
     */
    override fun onSeekProgress(percent: Float) {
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

        // Set in both branches so any move of this handle marks the trim as edited.
        activity.trimChanged = true
    }

    override fun onScrubMove(progress: Float, type: Int) {
        val activity = target as ActivityVideoCutter

        // Computed up front but used only in the unzoomed branch.
        val pos = (progress * activity.durationMs).toLong()

        if (activity.isPrepared) {
            if (activity.isZoomed) {
                val time = activity.zoomStartPos + (progress * activity.zoomSpan).toLong()
                // only seek when the position actually changed
                if (activity.zoomLevel != time.toFloat()) {
                    ActivityVideoCutter.throttledSeek(activity, time)
                    activity.zoomLevel = time.toFloat()
                }
            } else {
                activity.seekTo(pos)
                activity.lastUpdateTime = System.currentTimeMillis()
            }

        }
    }

    override fun onItemClick(pos: Int) {
        when (kind) {
            // While an action mode is open, a click toggles the row's selection. Otherwise
            // sortType 1 opens the cutter and sortType 2 opens the MP3 converter. Any other
            // sortType does nothing.
            4 -> {
                val frg = target as FragmentVideoDetails
                frg.adapter?.run {
                    if (frg.actionMode != null) {
                        val sel = selection
                        if (sel[pos, false]) {
                            sel.delete(pos)
                        } else {
                            sel.put(pos, true)
                        }
                        notifyItemChanged(pos)
                    } else if (frg.sortType == 1) {
                        MediaUtils.startVideoCutter(
                            frg.context,
                            (items[pos] as MediaWrapper).path
                        )
                    } else if (frg.sortType == 2) {
                        MediaUtils.startVideoToMp3(
                            frg.context,
                            (items[pos] as MediaWrapper).path
                        )
                    }
                }
            }

            // With target null, the cast throws instead of being skipped.
            13 -> {
                target.let {
                    val frg = it as AudioResultSheet
                    frg.adapter?.run {
                        PlayerUtils.openInPlayer(frg.activity, files[pos] as String?)
                    }
                }
            }

            else -> {
                target.let {
                    val frg = it as SimpleListFragment
                    frg.adapter?.run {
                        PlayerUtils.openInPlayer(frg.activity, files[pos] as String?)
                    }
                }
            }
        }
    }

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Kind 10 gets a one-count latch for the task callbacks. Kind 6 keeps target null. Every other
     * kind gets a HashSet that snapshot reads.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            6 -> {}
            10 -> this.target = CountDownLatch(1)
            else -> this.target = HashSet<Any?>()
        }
    }

    /**
     * Keeps the application context rather than the given one, so a held reference does not pin an
     * activity.
     */
    constructor(context: Context) {
        this.kind = 7
        this.target = context.applicationContext
    }

    override fun onTrimEndChanged(percent: Float) {
        val activity = target as ActivityVideoCutter
        if (activity.isZoomed) {
            val time = activity.zoomStartPos + (percent * activity.zoomSpan).toLong()
            activity.startPos = time
            ActivityVideoCutter.throttledSeek(activity, activity.startPos)
            activity.startTimeText.text = ActivityVideoCutter.formatTime(activity.startPos)
            activity.updateTrimUi()

        } else {
            val time = activity.zoomStartPos + (percent * activity.durationMs).toLong()
            activity.startPos = time
            ActivityVideoCutter.throttledSeek(activity, activity.startPos)
            activity.startTimeText.text = ActivityVideoCutter.formatTime(activity.startPos)
            activity.updateTrimUi()

        }

        activity.trimChanged = true
    }

    /**
     * Success, failure and cancel all count the same one-count latch down. A thread waiting on it
     * is released whatever the task outcome.
     */
    override fun onCanceled() {
        (target as CountDownLatch).countDown()
    }

    /**
     * Builds an empty EnumSet for the element type of target, for example EnumSet<Foo> gives
     * noneOf(Foo). A raw type or a non-class argument such as a wildcard throws.
     */
    override fun n(): Any {
        val objThis = target as Type
        if (objThis !is ParameterizedType) {
            throw d("Invalid EnumSet type: $objThis")
        }
        val type = objThis.actualTypeArguments[0]
        if (type !is Class<*>) {
            throw d("Invalid EnumSet type: $objThis")
        }
        @Suppress("UNCHECKED_CAST")
        return EnumSet.noneOf(type as Class<Nothing>)
    }

    @Throws(IOException::class)
    override fun openStream(source: String): InputStream =
        when (StreamSource.of(source).ordinal) {
            // the first two source kinds cannot be opened by the wrapped opener
            0, 1 -> throw IllegalStateException()
            else -> (target as StreamOpener).openStream(source)
        }

    override fun onSliderMove(x: Float) {
        val activity = target as ActivityVideoCutter
        if (activity.isZoomed) {

            val targetTime = activity.zoomStartPos + (activity.zoomSpan * x).toLong()
            if (activity.zoomLevel != targetTime.toFloat()) {
                ActivityVideoCutter.throttledSeek(activity, targetTime)
                activity.zoomLevel = targetTime.toFloat()
            }
            activity.timeline.updateProgress(x, targetTime)
        } else {
            val targetTime = (activity.durationMs * x).toLong()
            if (activity.zoomLevel != targetTime.toFloat()) {
                ActivityVideoCutter.throttledSeek(activity, targetTime)
                activity.zoomLevel = targetTime.toFloat()
            }
            activity.timeline.updateProgress(x, targetTime)
        }
    }

    /**
     * The view state is refreshed on every page change. Playback keeps running only on page 2.
     */
    override fun onPageSelected(page: Int) {
        val activity = target as ActivityVideoCutter
        activity.videoView.refreshState()
        if (page != 2) {
            activity.pausePlayback()
        }

    }

    override fun registerType(type: KClassRef, serializer: a_2) {
        (target as RegistryStore).registerSerializer(type, NavigationRegistrar(serializer), true)
    }

    override fun registerSerializer(type: KClassRef, serializer: Serializer) {
        (target as RegistryStore).registerSerializer(type, FixedSerializerResolver(serializer), true)
    }

    override fun onDataChanged(type: KClassRef, entry: ItemData) {
        (target as RegistryStore).registerDefaultSerializer(type, entry, true)
    }

    override fun onDefaultDataChanged(type: KClassRef, entry: ItemData) {
        (target as RegistryStore).registerDefaultDeserializer(type, entry, true)
    }

    override fun onSuccess(result: Any?) {
        (target as CountDownLatch).countDown()
    }

    override fun onFailure(exception: Exception) {
        (target as CountDownLatch).countDown()
    }

    override fun saveEntry(type: KClassRef, oldEntry: KClassRef, newEntry: Serializer) {
        (target as RegistryStore).registerPolymorphicSerializer(type, oldEntry, newEntry, true)
    }

    /**
     * For kind 3 the mode is reached through the folder callback. For other kinds target is the
     * mode itself, and null is ignored.
     */
    override fun finishActionMode() {
        when (kind) {
            3 -> {
                val cb = target as FolderActionModeCallback
                cb.folder.actionMode.finish()
            }

            else -> {
                val mode = target as ActionMode?
                mode?.finish()
            }
        }
    }

    fun snapshot(): Set<Any?> {
        @Suppress("UNCHECKED_CAST")
        val synchronizedTarget = target as HashSet<Any?>
        synchronized(synchronizedTarget) {
            return Collections.unmodifiableSet(synchronizedTarget)
        }
    }

    override fun toString(): String {
        return when (kind) {
            // The cast binds tighter than the concatenation, so target "abc" gives "<abc>". A
            // non-String target throws.
            5 -> "<" + target as String + ">"
            else -> super.toString()
        }
    }

    /**
     * Tests writability by creating and then removing a probe file in the parent directory.
     */
    fun canWriteToDirectory(file: File): Boolean {
        val context = target as Context
        val parentFile = file.parentFile
        // A path with no parent cannot be probed, so it counts as not writable.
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
        // Probe names are tried with index 0, 1, 2 and so on. The loop returns on the first name
        // that is not taken.
        while (true) {
            val probeFile = File(parentFile, NameFormatter.format(i, "WriteAccessCheck"))
            i++
            // skip names that are already taken
            if (probeFile.exists()) {
                continue
            }
            val keepFile = probeFile.exists()
            var canWrite = false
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
                canWrite = probeFile.canWrite()
                if (!keepFile) {
                    probeFile.delete()
                }
            }
            // The cast is only counted as writable when the probe file really exists afterwards.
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
            // Cleanup tries a plain delete first, then a DocumentFile delete if the file is still
            // there.
            if (probeFile.exists()) {
                if (!FileUtils.deleteFile(probeFile)) {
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
     * A persisted write grant whose tree matches the file's storage root is enough. With no such
     * grant, including an empty list, the directory is probed directly.
     */
    fun hasWritePermission(file: File): Boolean {
        val context = target as Context
        for (permission in context.contentResolver.persistedUriPermissions) {

            val resolvedRoot = FileUtils.getStorageRoot(context, file)
            val permissionRoot = DocumentFile.fromTreeUri(context, permission.uri)
            val root = DocumentFiles.matchesFile(resolvedRoot, permissionRoot)

            if (permission.isWritePermission && root) {
                return true
            }
        }
        if (!canWriteToDirectory(file)) return false
        return true
    }


}
