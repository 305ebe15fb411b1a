/*
 * Routes callbacks from several screens through one object that holds a target and an int kind.
 * Each interface method casts target to the one type it works with, or, in onItemClick, to the
 * type that kind selects, and then reads or changes that object's state. The handle and drag
 * callbacks move the trim range and seek position of ActivityVideoToMp3. onActivityResult finishes
 * ActivityFileAccess2, and reportProgress sends progress to ActivityAudioEditor at a limited rate.
 * The dispatcher keeps no state of its own, so a caller must pass a target whose type matches the
 * callbacks it will fire, or the cast throws ClassCastException.
 */
package app.dispatch

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.view.ActionMode
import app.media.helpers.MediaUtils as AudioLauncher
import app.audiolist.AudioItem
import app.audioresult.AudioListFragment
import app.audioresult.FileResultSheet
import app.storage.AppDirs
import app.datasource.ActionCallback
import app.datasource.MediaUtils
import models.MediaItem
import timeline.ResultListener
import listeners.ClickListener
import com.admob.ads.cutter.FFmpegAudioAnalizer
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
import org.greenrobot.eventbus.EventBus
import app.wrappers.MultiCallbackAdapter

/**
 * target is the object every callback acts on. kind is read only by onItemClick, and all other
 * methods ignore it.
 */
class CallbackDispatcher(
    val target: Any,
    val kind: Int,
) : ClickListener,
    ActionCallback, ActivityResultCallback<ActivityResult>,
    FFmpegAudioAnalizer.ProgressListener, ResultListener {

    /**
     * Each secondary constructor fixes kind to match the target type it accepts: 7 here, 10 for
     * ActivityAds.
     */
    constructor(context: Context) : this(MultiCallbackAdapter(context), 7)
    constructor(target: ActivityAds) : this(target, 10) {
        println()
    }

    /**
     * This is a plain cast to a nullable type, not a safe cast, so a target that is not an
     * ActionMode throws instead of being skipped.
     */
    override fun finishActionMode() {
        (target as ActionMode?)?.finish()
    }

    /**
     * Maps the start handle's fraction to startMs, seeks the preview there, updates the start
     * label and zoom UI, then marks the trim as edited. The two branches differ only in how
     * startMs is derived.
     */
    override fun onStartChanged(fraction: Float) {
        val activity = target as ActivityVideoToMp3
        if (activity.zoomed) {
            // In range mode the fraction covers only the range. For example, zoomStart 10000,
            // zoomLength 4000 and fraction 0.25 give 11000.
            activity.startMs = activity.zoomStart + (fraction * activity.zoomLength).toLong()
            ActivityVideoToMp3.throttledSeek(activity, activity.startMs)
            activity.startTimeView.text = ActivityVideoToMp3.formatTime(activity.startMs)
            activity.updateZoomUi()
        } else {
            // Full-length mode scales by the whole duration. For example, fraction 0.5 with
            // durationMs 60000 gives 30000, and toLong truncates any fractional milliseconds.
            activity.startMs = (fraction * activity.durationMs).toLong()
            ActivityVideoToMp3.throttledSeek(activity, activity.startMs)
            activity.startTimeView.text = ActivityVideoToMp3.formatTime(activity.startMs)
            activity.updateZoomUi()
        }
        activity.hasEdits = true
    }

    override fun onDragEnded(fraction: Float, duration: Int) {
        val activity = target as ActivityVideoToMp3
        // timeMs is computed before the prepared check but is used only in the unzoomed branch.
        val timeMs = (fraction * activity.durationMs).toLong()
        // Until the player is prepared, ending a drag does nothing.
        if (!activity.prepared) return
        if (activity.zoomed) {
            val seekMs = activity.zoomStart + (fraction * activity.zoomLength).toLong()
            // positionFraction holds the last seek time in milliseconds as a Float here. A drag
            // that ends on the same time therefore does not seek again.
            if (activity.positionFraction != seekMs.toFloat()) {
                ActivityVideoToMp3.throttledSeek(activity, seekMs)
                activity.positionFraction = seekMs.toFloat()
            }
        } else {
            // Outside range mode the seek is direct and its wall-clock time is recorded in
            // lastSeekTime.
            activity.seekTo(timeMs)
            activity.lastSeekTime = System.currentTimeMillis()
        }
    }

    override fun onItemClick(position: Int) {
        // kind selects the screen whose list this click belongs to
        when (kind) {
            // Kind 3 is the folder list. In action mode a tap toggles that position's selection.
            // Otherwise it opens the folder details destination.
            3 -> {
                val fragment = target as FragmentAllFolder
                if (fragment.adapter != null) {
                    if (fragment.actionMode != null) {
                        val checked = fragment.adapter!!.selected
                        // Unchecking deletes the key rather than storing false, so only checked
                        // positions remain in the map.
                        if (checked[position, false]) {
                            checked.delete(position)
                        } else {
                            checked.put(position, true)
                        }
                        fragment.adapter!!.notifyItemChanged(position)
                    } else {
                        // Navigation happens only when the host is MainActivity. A failed item
                        // cast, load or navigate is printed and swallowed.
                        if (fragment.activity is MainActivity) {
                            try {
                                val mediaItem =
                                    fragment.adapter!!.items[position] as MediaItem
                                val mainActivity = fragment.activity as MainActivity
                                val path = mediaItem.folder.path
                                mediaItem.folder.load()

                                val mode = fragment.mode
                                // The destination receives the folder path under "folpath" and the
                                // fragment's mode under AppDirs.EXTRA_MODE.
                                val bundle = Bundle()
                                bundle.putString("folpath", path)
                                bundle.putInt(AppDirs.EXTRA_MODE, mode)
                                mainActivity.navHostFragment.navController.navigate(R.id.sak_vid_details, bundle)
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }

            4 -> {
                // Kind 4 is the search list. A null adapter ignores the click.
                val fragment = target as FragmentSearch
                if (fragment.adapter != null) {
                    try {
                        fragment.selectedPos = position

                        // selectedPos is already set above, so it changes even when pendingMode
                        // is neither 1 nor 2 and nothing is opened.
                        when (MyApplication.instance.pendingMode) {
                            1 -> MediaUtils.startVideoCutter(
                                fragment.requireContext(),
                                (fragment.adapter!!.items[position] as MediaWrapper).path
                            )

                            2 -> MediaUtils.startVideoToMp3(
                                fragment.requireContext(),
                                (fragment.adapter!!.items[position] as MediaWrapper).path
                            )
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // Kind 12 is the audio list and uses the same toggle as kind 3 while in action mode.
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
                        // Outside action mode it records the tapped index and starts playback,
                        // passing the paths of all items along with the tapped position.
                        fragment.selected = position
                        MediaUtils.startVideoPlayback(
                            fragment.requireContext(),
                            MediaUtils.extractPaths(
                                items.items
                            ), position
                        )
                    }
                }
            }

            // Kind 13 has no selection mode: a tap always starts playback unless the adapter is
            // null.
            13 -> {
                val sheet = target as FileResultSheet
                val adapter = sheet.adapter
                if (adapter != null) MediaUtils.startVideoPlayback(
                    sheet.requireContext(),
                    MediaUtils.extractPaths(
                        adapter.items
                    ), position
                )
            }

            else -> {
                // Any kind not listed above treats target as AudtioCutterFrag. The cast sits
                // outside the try, so only item lookup and launch failures are caught.
                val fragment = target as AudtioCutterFrag
                try {
                    val items = fragment.adapter
                    val item = items.items[position] as AudioItem
                    val path = item.path
                    val name = item.title

                    // The tapped item's path and title are passed to the editor launcher imported
                    // under the alias AudioLauncher.
                    AudioLauncher.openAudioEditor(fragment.context, path, name)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Mirrors onStartChanged for the end handle. For example, zoomStart 10000, zoomLength 4000 and
     * fraction 0.75 give endMs 13000.
     */
    override fun onEndChanged(fraction: Float) {
        val activity = target as ActivityVideoToMp3
        if (activity.zoomed) {
            activity.endMs =
                activity.zoomStart + (fraction * activity.zoomLength).toLong()
            ActivityVideoToMp3.throttledSeek(activity, activity.endMs)
            activity.endTimeView.text = ActivityVideoToMp3.formatTime(activity.endMs)
            activity.updateZoomUi()
        } else {
            activity.endMs = (fraction * activity.durationMs).toLong()
            ActivityVideoToMp3.throttledSeek(activity, activity.endMs)
            activity.endTimeView.text = ActivityVideoToMp3.formatTime(activity.endMs)
            activity.updateZoomUi()
        }
        activity.hasEdits = true
    }

    /**
     * Moves the playhead. It seeks only when the computed time differs from the last one stored,
     * but it updates the timeline's progress on every call.
     */
    override fun onPositionChanged(fraction: Float) {
        val activity = target as ActivityVideoToMp3
        if (activity.zoomed) {
            val startMs = activity.zoomStart + (fraction * activity.zoomLength).toLong()
            if (activity.positionFraction != startMs.toFloat()) {
                ActivityVideoToMp3.throttledSeek(activity, startMs)
                activity.positionFraction = startMs.toFloat()
            }
            activity.timeline.setProgress(fraction, startMs)
        } else {
            val startMs = (fraction * activity.durationMs).toLong()
            if (activity.positionFraction != startMs.toFloat()) {
                ActivityVideoToMp3.throttledSeek(activity, startMs)
                activity.positionFraction = startMs.toFloat()
            }
            activity.timeline.setProgress(fraction, startMs)
        }
    }

    /**
     * restoreState runs on every drag start. Playback is paused for every state except 2.
     */
    override fun onDragStarted(state: Int) {
        val activity = target as ActivityVideoToMp3
        activity.videoView.restoreState()
        if (state != 2) {
            activity.pausePlayback()
        }
    }

    /**
     * On RESULT_OK the string event "filedel" is posted on the default EventBus. Any other result
     * code shows a long toast with the failed string. The activity finishes in both cases.
     */
    override fun onActivityResult(result: ActivityResult) {
        val activity = target as ActivityFileAccess2
        if (result.resultCode == Activity.RESULT_OK) {
            EventBus.getDefault().post("filedel")
            ActivityFileAccess2.DEFAULT_TYPE
        } else {
            Toast.makeText(activity, activity.getString(R.string.failed), Toast.LENGTH_LONG)
                .show()
            ActivityFileAccess2.DEFAULT_TYPE
        }
        activity.finish()
    }

    /**
     * Limits UI updates to one per second, measured from startTimeMillis. For example, with
     * startTimeMillis 5000 a call at 5800 is skipped, while a call at 6200 posts an update and
     * sets startTimeMillis to 6200.
     */
    override fun reportProgress(progress: Double): Boolean {
        val now = System.currentTimeMillis()
        val activity = target as ActivityAudioEditor
        if (now - activity.startTimeMillis > 1000) {
            // The ProgressUpdate runnable receives this dispatcher and the progress value and runs
            // on the UI thread.
            activity.runOnUiThread(ProgressUpdate(this, progress))
            activity.startTimeMillis = now
        }
        // isActive is returned on every call, whether or not an update was posted this time.
        return activity.isActive
    }
}
