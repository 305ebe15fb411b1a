package app.dispatch

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.view.ActionMode
import app.audio.AudioLauncher
import app.audiolist.AudioItem
import app.audioresult.AudioListFragment
import app.audioresult.FileResultSheet
import app.constants.Constants
import app.datasource.ActionCallback
import app.datasource.MediaUtils
import app.flow.CollectorScope
import app.flow.FlowCollector
import app.flow.SuspendFlow
import app.folders.MediaItem
import app.io.ForceSkipInputStream
import app.result.ResultListener
import app.stream.StreamOpener
import app.stream.StreamSource
import app.ui.ClickListener
import dormetix.dialogs.ProgressReporter
import dormetix.dialogs.ProgressUpdate
import dormetix.videocutter.audiovideocutter.MyApplication
import dormetix.videocutter.audiovideocutter.R
import dormetix.videocutter.audiovideocutter.activity.ActivityAds
import dormetix.videocutter.audiovideocutter.activity.ActivityFileAccess2
import dormetix.videocutter.audiovideocutter.activity.MainActivity
import dormetix.videocutter.audiovideocutter.cutter.ActivityAudioEditor
import dormetix.videocutter.audiovideocutter.sakalam.AudtioCutterFrag
import dormetix.videocutter.audiovideocutter.video.activity.ActivityVideoToMp3
import dormetix.videocutter.audiovideocutter.video.objcts.MediaWrapper
import dormetix.videocutter.audiovideocutter.video.sakalam.FragmentAllFolder
import dormetix.videocutter.audiovideocutter.video.sakalam.FragmentSearch
import dormetix.videocutter.audiovideocutter.widgets.VideoTimelinePlayView
import com.google.gson.internal.ObjectConstructor
import java.io.InputStream
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import kotlin.coroutines.coroutineContext
import app.wrappers.MultiCallbackAdapter

/**
 * One object serves many listener roles; each override casts target to the one type it needs, so a
 * dispatcher must only be registered for the callbacks matching its target, or the cast throws
 * ClassCastException.
 */
class CallbackDispatcher(
    val target: Any,
    val kind: Int,
) : SuspendFlow, ObjectConstructor<Any?>, ClickListener,
    ActionCallback, ActivityResultCallback<ActivityResult>,
    ProgressReporter, StreamOpener, ResultListener {

    /**
     * Each secondary constructor fixes kind to match the target type it accepts: 7 here, 10 for
     * ActivityAds, 1 for a flow block.
     */
    constructor(context: Context) : this(MultiCallbackAdapter(context), 7)
    constructor(target: ActivityAds) : this(target, 10) {
        println()
    }
    constructor(block: suspend FlowCollector.() -> Unit) : this(block, 1)

    override fun openStream(path: String): InputStream {
        val stream = (target as StreamOpener).openStream(path)
        // The first two sources get the wrapping stream, all others are returned as they are
        return when (StreamSource.resolve(path).ordinal) {
            0, 1 -> ForceSkipInputStream(stream)
            else -> stream
        }
    }

    override fun finishActionMode() {
        (target as ActionMode?)?.finish()
    }

    override suspend fun collect(collector: FlowCollector) {
        val scope = CollectorScope(collector, coroutineContext)
        try {
            @Suppress("UNCHECKED_CAST")
            (target as suspend FlowCollector.() -> Unit).invoke(scope)
        } finally {
            // Runs in finally so the scope is released even when the block throws or the coroutine
            // is cancelled.
            scope.releaseIntercepted()
        }
    }

    override fun onScrubStart(fraction: Float) {
        val activity = target as ActivityVideoToMp3
        if (activity.isRangeMode) {
            // In range mode the fraction covers only the range. For example, rangeStartMs 10000,
            // rangeWidthMs 4000 and fraction 0.25 give 11000.
            activity.positionMs = activity.rangeStartMs + (fraction * activity.rangeWidthMs).toLong()
            ActivityVideoToMp3.updatePosition(activity, activity.positionMs)
            activity.startTimeView.text = ActivityVideoToMp3.formatTime(activity.positionMs)
            activity.updateLabels()
        } else {
            activity.positionMs = (fraction * activity.durationMs).toLong()
            ActivityVideoToMp3.updatePosition(activity, activity.positionMs)
            activity.startTimeView.text = ActivityVideoToMp3.formatTime(activity.positionMs)
            activity.updateLabels()
        }
        activity.hasScrubbed = true
    }

    override fun onScrubUpdate(fraction: Float, duration: Int) {
        val activity = target as ActivityVideoToMp3
        val timeMs = (fraction * activity.durationMs).toLong()
        // Nothing moves unless a touch is being tracked.
        if (!activity.isTrackingTouch) return
        if (activity.isRangeMode) {
            val seekMs = activity.rangeStartMs + (fraction * activity.rangeWidthMs).toLong()
            // Skips the update when the position equals the last value used, so repeated events at
            // one position do nothing.
            if (activity.lastSeekValue != seekMs.toFloat()) {
                ActivityVideoToMp3.updatePosition(activity, seekMs)
                activity.lastSeekValue = seekMs.toFloat()
            }
        } else {
            activity.seekTo(timeMs)
            activity.lastSeekTime = System.currentTimeMillis()
        }
    }

    override fun onItemClick(position: Int) {
        // kind selects the screen whose list this click belongs to
        when (kind) {
            3 -> {
                val fragment = target as FragmentAllFolder
                if (fragment.adapter != null) {
                    if (fragment.actionMode != null) {
                        val checked = fragment.adapter!!.checked
                        // In action mode a click toggles the row's selection and does not open it.
                        // A row that is not checked reads as false.
                        if (checked[position, false]) {
                            checked.delete(position)
                        } else {
                            checked.put(position, true)
                        }
                        // Redraws only the clicked row so its checked state shows.
                        fragment.adapter!!.notifyItemChanged(position)
                    } else {
                        // Navigation runs only when the host is MainActivity; any other host
                        // ignores the click.
                        if (fragment.activity is MainActivity) {
                            try {
                                val mediaItem =
                                    fragment.adapter!!.folderItems[position] as MediaItem
                                val ma = fragment.activity as MainActivity
                                val path = mediaItem.folder.path
                                // The folder is loaded before navigating to its details screen.
                                mediaItem.folder.load()

                                val mode = fragment.mode
                                val bundle = Bundle()
                                bundle.putString("folpath", path)
                                bundle.putInt(Constants.KEY_MODE, mode)
                                ma.navHostFragment.navController.navigate(R.id.sak_vid_details, bundle)
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }

            4 -> {
                val fragment = target as FragmentSearch
                if (fragment.adapter != null) {
                    try {
                        fragment.selectedPos = position

                        // selectedPos is already set above, so it changes even when pendingCount
                        // is neither 1 nor 2 and nothing is opened.
                        when (MyApplication.instance.pendingCount) {
                            1 -> MediaUtils.startVideoCutter(
                                fragment.context,
                                (fragment.adapter!!.items[position] as MediaWrapper).path
                            )

                            2 -> MediaUtils.startVideoToMp3(
                                fragment.context,
                                (fragment.adapter!!.items[position] as MediaWrapper).path
                            )
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }

            12 -> {
                val fragment = target as AudioListFragment
                val items = fragment.adapter
                if (items != null) {
                    if (fragment.actionMode != null) {
                        val checked = items.checked
                        if (checked.get(position, false)) {
                            checked.delete(position)
                        } else {
                            checked.put(position, true)
                        }
                        items.notifyItemChanged(position)
                    } else {
                        // Outside action mode the whole list's paths are passed with the clicked
                        // index, so playback starts at that item.
                        fragment.selected = position
                        MediaUtils.startVideoPlayback(
                            fragment.context,
                            MediaUtils.extractPaths(
                                items.items
                            ), position
                        )
                    }
                }
            }

            13 -> {
                val sheet = target as FileResultSheet
                val adapter = sheet.adapter
                if (adapter != null) MediaUtils.startVideoPlayback(
                    sheet.context,
                    MediaUtils.extractPaths(
                        adapter.items
                    ), position
                )
            }

            else -> {
                val fragment = target as AudtioCutterFrag
                try {
                    val items = fragment.adapter
                    val item = items.items[position] as AudioItem
                    val path = item.path
                    val name = item.title

                    AudioLauncher.openAudioEditor(fragment.context, path, name)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onRightHandleDrag(fraction: Float) {
        val activity = target as ActivityVideoToMp3
        if (activity.isRangeMode) {
            activity.endPositionMs =
                activity.rangeStartMs + (fraction * activity.rangeWidthMs).toLong()
            ActivityVideoToMp3.updatePosition(activity, activity.endPositionMs)
            activity.endTimeView.text = ActivityVideoToMp3.formatTime(activity.endPositionMs)
            activity.updateLabels()
        } else {
            activity.endPositionMs = activity.rangeStartMs + (fraction * activity.durationMs).toLong()
            ActivityVideoToMp3.updatePosition(activity, activity.endPositionMs)
            activity.endTimeView.text = ActivityVideoToMp3.formatTime(activity.endPositionMs)
            activity.updateLabels()
        }
        activity.hasScrubbed = true
    }

    override fun onLeftHandleDrag(fraction: Float) {
        val activity = target as ActivityVideoToMp3
        if (activity.isRangeMode) {
            val startMs = activity.rangeStartMs + (fraction * activity.rangeWidthMs).toLong()
            if (activity.lastSeekValue != startMs.toFloat()) {
                ActivityVideoToMp3.updatePosition(activity, startMs)
                activity.lastSeekValue = startMs.toFloat()
            }
            // The timeline is updated on every call, even when the seek above was skipped as a
            // repeat.
            activity.timelineView.updateProgress(fraction, startMs)
        } else {
            val startMs = (fraction * activity.durationMs).toLong()
            if (activity.lastSeekValue != startMs.toFloat()) {
                ActivityVideoToMp3.updatePosition(activity, startMs)
                activity.lastSeekValue = startMs.toFloat()
            }
            activity.timelineView.updateProgress(fraction, startMs)
        }
    }

    override fun onPlaybackStateChanged(state: Int) {
        val activity = target as ActivityVideoToMp3
        // The player is always stopped, and it is refreshed for every state except 2.
        activity.playerController.stop()
        VideoTimelinePlayView.STATE_SEEK
        if (state != 2) {
            activity.updatePlayer()
        }
    }

    override fun construct(): Any? {
        val ctor = target as Constructor<*>
        try {
            return ctor.newInstance()
        } catch (e: InstantiationException) {
            throw RuntimeException(
                "Failed to invoke " + ctor + " with no args",
                e
            )
        } catch (e: InvocationTargetException) {
            // Passes on the constructor's own exception as the cause, not the reflection wrapper,
            // so the real error is what gets reported.
            val cause = e.targetException
            throw RuntimeException(
                "Failed to invoke " + ctor + " with no args",
                cause
            )
        } catch (e: IllegalAccessException) {
            // IllegalAccessException is rethrown as an AssertionError, not wrapped in a
            // RuntimeException like the other failures.
            throw AssertionError(e)
        }
    }

    override fun onActivityResult(result: ActivityResult) {
        val activity = target as ActivityFileAccess2
        if (result.resultCode == Activity.RESULT_OK) {
            Analytics.getInstance().logEvent("filedel")
            ActivityFileAccess2.DEFAULT_TYPE
        } else {
            Toast.makeText(activity, activity.getString(R.string.failed), Toast.LENGTH_LONG)
                .show()
            ActivityFileAccess2.DEFAULT_TYPE
        }
        // The activity finishes on success and on failure alike; on failure the user only sees the
        // toast.
        activity.finish()
    }

    override fun reportProgress(progress: Double): Boolean {
        val now = System.currentTimeMillis()
        val activity = target as ActivityAudioEditor
        // Posts at most one UI update per second. With startTimeMillis 0, a call at 1500 posts and
        // resets the mark, and a call at 2000 is skipped because only 500 ms have passed.
        if (now - activity.startTimeMillis > 1000) {
            activity.runOnUiThread(ProgressUpdate(this, progress))
            activity.startTimeMillis = now
        }
        // Returned on every call, including calls that post no update.
        return activity.isActive
    }
}
