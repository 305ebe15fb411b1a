package dormetix.videocutter.audiovideocutter.video.widget

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.view.SurfaceHolder
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.documentfile.provider.DocumentFile
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import dormetix.videocutter.audiovideocutter.FileOperation.Acitivity.SafPermissionActivity
import com.admob.ads.media.player.intrfce.IntrfceMediaPlayer
import com.admob.ads.media.player.intrfce.IntrfceTextureHolder
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.common.util.concurrent.ListenableFuture
import l3.j0
import l3.r0_2
import l3.y0_2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import s0.b1_2
import s0.c1_2
import s0.d1_2
import s0.e0_2
import s0.f0_2
import s0.g0_2
import s0.h0_2
import s0.o0_2
import s0.p0_2
import s0.z_2
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.lang.ref.SoftReference
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.coroutineContext

/**
 * Multi-purpose holder of two values whose meaning depends on [kind].
 */
class PlayerSettings(@JvmField val kind: Int) : b0.a_2,
    b3.h_2, OnCompleteListener<Any?>, z_2, r3.a_2, z3.a_2 {

    /**
     * Each method casts first and second to the types its kind expects, so calling a method meant
     * for another kind fails with ClassCastException.
     */
    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    constructor(kind: Int, first: Any?, second: Any?) : this(kind) {
        this.first = first
        this.second = second
    }

    constructor(context: Context, first: Any?, kind: Int) : this(kind) {
        this.first = first
        this.second = context
    }

    /**
     * The target sits in the same directory as source under the new name; moveFile reads second as
     * the source and first as the target.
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

    constructor(context: Context) : this(5) {
        val applicationContext = context.applicationContext
        this.first = applicationContext
        this.second = PreferenceManager.getDefaultSharedPreferences(applicationContext)
    }

    /**
     * Kind 13 caches in a ConcurrentHashMap; any other kind uses a soft-reference table, which
     * getCached selects with kind 11.
     */
    constructor(kind: Int, factory: n2.l) : this(kind) {
        when (kind) {
            13 -> {
                this.first = factory
                this.second = ConcurrentHashMap<Any, Any>()
            }
            else -> {
                this.first = factory
                this.second = l3.p_2()
            }
        }
    }

    constructor(source: i1.a_2) : this(18) {
        this.second = Collections.synchronizedMap(HashMap<Any?, Any?>())
        this.first = source
    }

    constructor(app: u0.f) : this(9) {
        this.second = app
    }

    constructor() : this(21) {
        this.first = AtomicReference(s0.r0_2.l)
        this.second = t3.e(8)
    }

    /**
     * Kind 14 caches in a ConcurrentHashMap; any other kind uses a soft-reference table, which
     * getCachedParametrized selects with kind 12.
     */
    constructor(factory: n2.p_2, kind: Int) : this(kind) {
        when (kind) {
            14 -> {
                this.first = factory
                this.second = ConcurrentHashMap<Any, Any>()
            }
            else -> {
                this.first = factory
                this.second = l3.p_2()
            }
        }
    }

    companion object {
        @JvmField
        var instance: PlayerSettings? = null

        /**
         * Takes the file lock on "generatefid.lock", or returns null if it cannot be taken.
         */
        @JvmStatic
        fun acquire(context: Context): PlayerSettings? {
            var channel: FileChannel? = null
            var lock: FileLock? = null
            try {
                val file = File(context.filesDir, "generatefid.lock")
                channel = RandomAccessFile(file, "rw").channel
                // FileChannel.lock blocks until no other process holds the lock, which serializes
                // access across processes.
                lock = channel.lock()
                return PlayerSettings(8, channel, lock)
            } catch (e: IOException) {
            } catch (e: Error) {
            } catch (e: OverlappingFileLockException) {
            }
            // The lock and channel are released only on failure; on success the returned kind-8
            // instance owns them until releaseAndClose.
            if (lock != null) {
                try {
                    lock.release()
                } catch (ignored: IOException) {
                }
            }
            if (channel != null) {
                try {
                    channel.close()
                } catch (ignored: IOException) {
                }
            }
            return null
        }
    }

    override fun getWidth(): Int {
        return (second as u3.c_2).a
    }

    override fun getHeight(): Int {
        return (second as u3.c_2).b
    }

    override fun toString(): String {
        return when (kind) {
            20 -> (second as z_2).toString()
            else -> super.toString()
        }
    }

    @Throws(ExecutionException::class)
    override fun call(): ListenableFuture<Any?> {
        val result = first as h0_2
        // Only the caller that moves the state from NOT_RUN to STARTED runs the callable, so the
        // task runs at most once.
        if (!result.compareAndSet(g0_2.NOT_RUN, g0_2.STARTED)) {
            val cancelled = p0_2.r
            if (cancelled != null) {
                return cancelled
            }
            return p0_2()
        }
        return (second as z_2).call()
    }

    override suspend fun collect(collector: b3.i_2) {
        when (kind) {
            1 -> {
                // The wrapper is released in finally, so it is freed even when the first block
                // throws.
                val safeCollector = c3.j_2(collector, coroutineContext)
                try {
                    (first as suspend (b3.i_2) -> Unit).invoke(safeCollector)
                } finally {
                    safeCollector.releaseIntercepted()
                }
                (second as b3.h_2).collect(collector)
            }
            2 -> {
                val state = kotlin.jvm.internal.r_2()
                (first as PlayerSettings).collect(b3.p_2(state, collector, second as n2.p_2))
            }
            else -> {
                val source = first as PlayerSettings
                val predicateCollector = b3.f(second as n2.p_2, collector)
                try {
                    source.collect(predicateCollector)
                } catch (e: c3.a_2) {
                    // Only an abort raised by this collector ends the flow quietly
                    if (e.k !== predicateCollector) {
                        throw e
                    }
                }
            }
        }
    }

    @Synchronized
    fun poll(): f4.k_2? {
        // The queue is a singly linked list: first is the head, second the tail, and nodes link
        // through c.
        val result = first as f4.k_2?
        if (result != null) {
            first = result.c
            // Taking the last node also clears the tail, keeping the rule that the tail is null
            // exactly when the head is null.
            if (first == null) {
                second = null
            }
        }
        return result
    }

    @Synchronized
    @Throws(InterruptedException::class)
    fun awaitPoll(): f4.k_2? {
        // The wait happens at most once, for up to 1000 ms, so null is returned on timeout or on
        // an early wakeup with the queue still empty.
        if (first as f4.k_2? == null) {
            (this as Object).wait(1000)
        }
        return poll()
    }

    @Synchronized
    fun enqueue(
        c: f4.k_2
    ) {
        val second = this.second as f4.k_2?
        if (second != null) {
            second.c = c
            this.second = c
        } else {
            if (first as f4.k_2? != null) {
                // A head without a tail breaks the head/tail rule, so enqueue refuses to continue.
                throw IllegalStateException("Head present, but no tail")
            }
            this.second = c
            first = this.second
        }
        (this as Object).notifyAll()
    }

    override fun f(): Boolean {
        return false
    }

    override fun k(bitmap: Bitmap?): Boolean {
        return true
    }

    override fun a(drawable: Drawable?): Boolean {
        return true
    }

    override fun e(bitmap: Bitmap?, i: String?): Boolean {
        // Holding the cache's monitor keeps the scan, the removal and the insert from interleaving
        // with other code that locks the same cache.
        synchronized(first as r3.a_2) {
            val iter: Iterator<String> = (first as r3.a_2).d().iterator()
            while (iter.hasNext()) {
                val cacheKey = iter.next()
                // Drop the first cached entry whose key the comparator treats as equal
                if ((second as b4.b).compare(i, cacheKey) == 0) {
                    (first as r3.a_2).remove(cacheKey)
                    break
                }
            }
        }
        return (first as r3.a_2).e(bitmap, i)
    }

    override fun d(): MutableCollection<String> {
        return (first as r3.a_2).d()
    }

    override fun get(key: String?): Bitmap? {
        return (first as r3.a_2).get(key)
    }

    override fun remove(key: String?): Bitmap? {
        return (first as r3.a_2).remove(key)
    }

    override fun b(): View? {
        return null
    }

    override fun g(): b0.b {
        return first as SurfaceRenderView
    }

    override fun h(player: IntrfceMediaPlayer?) {
        if (player != null) {
            // Any surface texture is detached before the player is given the SurfaceHolder kept in
            // second.
            if (player is IntrfceTextureHolder) {
                (player as IntrfceTextureHolder).setSurfaceTexture(null)
            }
            player?.setDisplay(second as SurfaceHolder)
        }
    }

    override fun i(): Int {
        return 2
    }

    fun getCached(c: t2.c_2): h3.b? {
        when (kind) {
            11 -> {
                val reference = (second as l3.p_2).get(a.a_2.C(c)) as r0_2
                var entry = reference.a.get()
                if (entry == null) {
                    // Checked again under the lock, so only one thread rebuilds an entry the
                    // garbage collector cleared.
                    synchronized(reference) {
                        entry = reference.a.get()
                        if (entry == null) {
                            entry = l3.j_2((first as n2.l).invoke(c) as h3.b?)
                            reference.a = SoftReference(entry)
                        }
                    }
                }
                return (entry as l3.j_2).a
            }
            else -> {
                val perClassMap = second as ConcurrentHashMap<Class<*>, Any>
                val javaClass = a.a_2.C(c)
                var phase = perClassMap[javaClass]
                if (phase == null) {
                    phase = l3.j_2(
                        (first as n2.l).invoke(c) as h3.b?
                    )
                    // Two threads may both run the factory, but putIfAbsent keeps one value, and
                    // every caller returns that one.
                    val existingPhase = perClassMap.putIfAbsent(javaClass, phase)
                    if (existingPhase != null) {
                        phase = existingPhase
                    }
                }
                return (phase as l3.j_2).a
            }
        }
    }

    fun getCachedParametrized(
        c: t2.c_2,
        key: ArrayList<t2.k_2>
    ): Result<h3.b?> {
        val index: y0_2
        when (kind) {
            12 -> {
                val reference = (second as l3.p_2).get(a.a_2.C(c)) as r0_2
                var entry = reference.a.get()
                if (entry == null) {
                    synchronized(reference) {
                        entry = reference.a.get()
                        if (entry == null) {
                            entry = y0_2()
                            reference.a = SoftReference(entry)
                        }
                    }
                }
                index = entry as y0_2
            }
            else -> {
                val perClassMap = second as ConcurrentHashMap<Class<*>, Any>
                val javaClass = a.a_2.C(c)
                var entry = perClassMap[javaClass]
                if (entry == null) {
                    entry = y0_2()
                    val existingEntry = perClassMap.putIfAbsent(javaClass, entry)
                    if (existingEntry != null) {
                        entry = existingEntry
                    }
                }
                index = entry as y0_2
            }
        }
        // Lists compare element by element, so calls with equal type arguments share one cache
        // entry.
        val typeKeys = key.map { j0(it) }
        val cache = index.a as ConcurrentHashMap<List<j0>, Result<h3.b?>>
        var cached = cache[typeKeys]
        if (cached == null) {
            // runCatching stores failures too, so an exception from the factory is cached and
            // returned instead of recomputed.
            val computed = runCatching { (first as n2.p_2).invoke(c, key) as h3.b? }
            // If another thread stored a result first, its result wins and this computation is
            // dropped.
            cached = cache.putIfAbsent(typeKeys, computed) ?: computed
        }
        return cached
    }

    @Throws(p1.d::class)
    fun getRolloutsState(feature: q1.f): t1.d {
        val d: JSONArray = feature.g
        val latestRolloutVersion: Long = feature.f
        val rolloutAssignmentsSet = HashSet<t1.e>()
        for (i in 0 until d.length()) {
            try {
                val rolloutJSON: JSONObject = d.getJSONObject(i)
                val rolloutId = rolloutJSON.getString("rolloutId")
                val affectedParameterKeys: JSONArray =
                    rolloutJSON.getJSONArray("affectedParameterKeys")
                if (affectedParameterKeys.length() > 1) {
                    String.format(
                        "Rollout has multiple affected parameter keys." +
                                "Only the first key will be included in RolloutsState. rolloutId: %s, " +
                                "affectedParameterKeys: %s",
                        rolloutId,
                        affectedParameterKeys
                    )
                }
                // Only the first affected parameter is taken into account.
                val parameterKey = affectedParameterKeys.optString(0, "")
                // The active config is tried first, then the defaults; a key found in neither
                // gives an empty string.
                var parameterValue: String? = null
                // Look the value up in the active config first, then in the defaults.
                val activeConfig = (first as q1.d).c()
                if (activeConfig != null) {
                    try {
                        parameterValue =
                            activeConfig.b.getString(parameterKey)
                    } catch (ignored: JSONException) {
                    }
                }
                if (parameterValue == null) {
                    val defaultConfig = (second as q1.d).c()
                    if (defaultConfig != null) {
                        try {
                            parameterValue =
                                defaultConfig.b.getString(
                                    parameterKey
                                )
                        } catch (ignored: JSONException) {
                        }
                    }
                    if (parameterValue == null) {
                        parameterValue = ""
                    }
                }
                val rolloutStateBuilder =
                    t1.b()
                if (rolloutId == null) {
                    throw NullPointerException("Null rolloutId")
                }
                rolloutStateBuilder.a = rolloutId
                val variantId = rolloutJSON.getString("variantId")
                if (variantId == null) {
                    throw NullPointerException("Null variantId")
                }
                rolloutStateBuilder.b = variantId
                if (parameterKey == null) {
                    throw NullPointerException("Null parameterKey")
                }
                rolloutStateBuilder.c = parameterKey
                rolloutStateBuilder.d = parameterValue
                rolloutStateBuilder.e = latestRolloutVersion
                rolloutStateBuilder.f = (rolloutStateBuilder.f.toInt() or 1).toByte()
                rolloutAssignmentsSet.add(rolloutStateBuilder.a())
            } catch (e: JSONException) {
                // One malformed rollout aborts the whole parse rather than being skipped.
                throw p1.d(
                    "Exception parsing rollouts metadata to create RolloutsState.",
                    e
                )
            }
        }
        return t1.d(rolloutAssignmentsSet)
    }

    override fun getId(): Int {
        val uri = first as String?
        return if (TextUtils.isEmpty(uri)) {
            hashCode()
        } else {
            uri.hashCode()
        }
    }

    override fun onComplete(task: Task<Any?>) {
        if (task.o()) {
            d0.c_2(this, 1).c()
        }
    }

    fun getDataFile(): File {
        // Lazy, double-checked initialization guarded by this.
        if (first as File? == null) {
            synchronized(this) {
                if (first as File? == null) {
                    // The name includes the app's c() value, so each app instance has its own
                    // file.
                    val persistedFileName = "PersistedInstallation." +
                            (second as u0.f).c() + ".json"
                    val app = second as u0.f
                    app.a()
                    val noBackupFile = File(app.a.noBackupFilesDir, persistedFileName)
                    first = noBackupFile
                    // The no-backup location is preferred, and a file already there is used as is.
                    if (noBackupFile.exists()) {
                        return first as File
                    }
                    val backupApp = second as u0.f
                    backupApp.a()
                    val directory = File(backupApp.a.filesDir, persistedFileName)
                    // A file left in filesDir is moved into the no-backup directory by rename.
                    if (directory.exists() && !directory.renameTo(first as File)) {
                        val msg = "Unable to move the file from back up to non back up directory"
                        IOException(msg)
                        return directory
                    }
                }
            }
        }
        return first as File
    }

    fun writeEntry(prefs: k1.b) {
        try {
            val resObj = JSONObject()
            resObj.put("Fid", prefs.a)
            resObj.put(
                "Status",
                p_2.b(
                    prefs.b
                )
            )
            resObj.put("AuthToken", prefs.c)
            resObj.put("RefreshToken", prefs.d)
            resObj.put("TokenCreationEpochInSecs", prefs.f)
            resObj.put("ExpiresInSecs", prefs.e)
            resObj.put("FisError", prefs.g)
            val app = second as u0.f
            app.a()
            val fos: FileOutputStream
            // The JSON is written to a temporary file and then renamed over the data file, so a
            // reader sees either the old contents or the complete new contents.
            val tempPrefsFile: File = File.createTempFile(
                "PersistedInstallation",
                "tmp",
                app.a.filesDir
            )
            fos = FileOutputStream(tempPrefsFile)
            fos.write(resObj.toString().toByteArray(charset("UTF-8")))
            fos.close()

            if (!tempPrefsFile.renameTo(
                    getDataFile()
                )
            ) {
                val msg = "unable to rename the tmpfile to PersistedInstallation"
                throw IOException(msg)
            }
        } catch (e: JSONException) {
        } catch (e: IOException) {
        }
    }

    fun readEntry(): k1.b {
        val output = ByteArrayOutputStream()
        val resp: JSONObject
        val buf = ByteArray(16384)
        // A missing or unparsable file reads as an empty object, giving a null fid, status 0 and
        // zero times.
        resp = try {
            FileInputStream(getDataFile()).use { source ->
                var n: Int
                while (source.read(buf, 0, buf.size).also { n = it } >= 0) {
                    output.write(buf, 0, n)
                }
                JSONObject(output.toString())
            }
        } catch (e: IOException) {
            JSONObject()
        } catch (ignored: JSONException) {
            JSONObject()
        }
        val fid = resp.optString("Fid", null)
        val status = resp.optInt("Status", 0)
        val authToken = resp.optString("AuthToken", null)
        val refreshToken = resp.optString("RefreshToken", null)
        val tokenCreationEpochInSecs = resp.optLong("TokenCreationEpochInSecs", 0)
        val expiresIn = resp.optLong("ExpiresInSecs", 0)
        val errorCode = resp.optString("FisError", null)
        val statusCode = IntArray(5)
        System.arraycopy(p_2.a, 0, statusCode, 0, 5)
        // status indexes a five-entry table, so a stored value outside 0..4 throws
        // ArrayIndexOutOfBoundsException.
        val registrationStatus = statusCode[status]
        // A zero from the table fails the read with NullPointerException.
        if (registrationStatus == 0) {
            throw NullPointerException("Null registrationStatus")
        }
        // Bit 1 marks expiresInSecs as set, bit 2 tokenCreationEpochInSecs
        val setFlags = 0 or 2 or 1
        if (setFlags == 3 && registrationStatus != 0) {
            return k1.b(
                fid,
                registrationStatus,
                authToken,
                refreshToken,
                expiresIn,
                tokenCreationEpochInSecs,
                errorCode
            )
        }
        val missing = StringBuilder()
        if (registrationStatus == 0) {
            missing.append(" registrationStatus")
        }
        if ((setFlags and 1) == 0) {
            missing.append(" expiresInSecs")
        }
        if ((setFlags and 2) == 0) {
            missing.append(" tokenCreationEpochInSecs")
        }
        throw IllegalStateException("Missing required properties:$missing")
    }

    /**
     * Undoes acquire: second holds the FileLock and first holds its channel.
     */
    fun releaseAndClose() {
        try {
            (second as FileLock).release()
            (first as FileChannel).close()
        } catch (ignored: IOException) {
            // There is nothing we can do here.
        }
    }

    fun moveFile(callback: m0.a_2, pendingWrite: PlayerSettings) {
        val dispatcher = (first as f4.j_2).l as o1.c_2
        val deleteList = callback.b
        val from = pendingWrite.second as File
        val to = pendingWrite.first as File
        // A directory's contents are listed through j.f.b, while a single file is added by path;
        // this happens before the move is tried.
        if (from.isDirectory) {
            j.f.b(deleteList, from)
        } else {
            deleteList.add(from.absolutePath)
        }
        // An existing target counts as success and no rename is attempted.
        val result = if (to.exists() || from.renameTo(to)) true else false
        if (result) {
            callback.a(result, pendingWrite)
        } else {
            // A plain rename failed, so go through the Storage Access Framework
            if (dispatcher.s(to)) {
                var renamed = true
                if (!to.exists()) {
                    val context = callback.a
                    var fromFile: DocumentFile? = null
                    if (from.exists()) fromFile = j.f.c(context, from, null, false)
                    // DocumentFile.renameTo takes only a display name, so the document stays in
                    // its current directory under to.name.
                    if (fromFile == null || !fromFile.renameTo(to.name)) {
                        renamed = false
                    }
                }
                callback.a(renamed, pendingWrite)
            } else {
                // Ask for SAF access and continue once its result is broadcast
                val mCallBack = t3.e(this, callback, pendingWrite)
                val context = dispatcher.l as Context
                val bcst = LocalBroadcastManager.getInstance(
                    context
                )
                val br = m.a_2(dispatcher, bcst, to, mCallBack)
                // The receiver is registered before the activity starts so that the result
                // broadcast is not missed.
                bcst.registerReceiver(br, IntentFilter("com.uplayer.SAF_RESULT"))

                val intent = Intent(context, SafPermissionActivity::class.java)
                // NEW_TASK is needed because the context here may not be an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }

    fun submitAsync(callable: z_2, executor: Executor): ListenableFuture<Any?> {
        val taskExecutor = h0_2(g0_2.NOT_RUN)
        taskExecutor.l = executor
        taskExecutor.k = this
        val task = PlayerSettings(20, taskExecutor, callable)
        val newFuture = b1_2()
        // Each submission waits on the previous one's future and leaves its own for the next, so
        // tasks run in submission order.
        val oldFuture =
            (first as AtomicReference<ListenableFuture<Any?>>).getAndSet(newFuture)
        val taskFuture = d1_2()
        taskFuture.s = c1_2(taskFuture, task)
        oldFuture.addListener(taskFuture, taskExecutor)
        val outputFuture = o0_2.e(taskFuture)
        val listener = f0_2(taskFuture, newFuture, oldFuture, outputFuture, taskExecutor)
        outputFuture.addListener(listener, e0_2.INSTANCE)
        taskFuture.addListener(listener, e0_2.INSTANCE)
        return outputFuture
    }

    fun hasPermission(): Boolean {
        val mSettings =
            second as SharedPreferences
        // Access counts as granted when a tree URI string is stored under "permission".
        return mSettings.getString("permission", null) != null
    }

    fun findDocumentFile(currentFile: File): DocumentFile? {
        val context = first as AppCompatActivity
        val mSettings = second as SharedPreferences?
        if (mSettings != null) {
            val paths =
                java.util.ArrayList<String>()
            // Entries can be null for volumes that are not mounted.
            val dirs: Array<File> = context.getExternalFilesDirs("external")
            for (file in dirs) {
                // The primary volume's directory is skipped, so only secondary volumes are
                // considered.
                if (file != null && file != context.getExternalFilesDir("external")) {
                    // Cutting at "/Android/data" gives the volume root; for example
                    // "/storage/ABCD-1234/Android/data/pkg/files/external" gives
                    // "/storage/ABCD-1234".
                    val index: Int = file.getAbsolutePath().lastIndexOf("/Android/data")
                    if (index < 0) {
                        continue
                    }
                    var path: String = file.getAbsolutePath().substring(0, index)
                    try {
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
                // The base and its separator are removed, so "/storage/ABCD-1234/Music/a.mp3"
                // gives "Music/a.mp3"; a file equal to the base makes substring throw, and null is
                // returned.
                relativePath = currentFile.canonicalPath
                    .substring(basePath.length + 1)
                prevURIS = Uri.parse(
                    mSettings.getString("permission", null)
                ) ?: return null
            } catch (e: Exception) {
                return null
            }
            // The stored tree URI is taken as the volume root, and each path segment is then
            // resolved in turn, returning null at the first one that is missing.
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
