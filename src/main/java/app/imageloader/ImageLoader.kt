package app.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Surface
import android.widget.ImageView
import app.io.ImageSize
import app.proxy.SerialKind
import dormetix.videocutter.audiovideocutter.video.widget.MultiPurposeHolder
import dormetix.videocutter.audiovideocutter.video.widget.TextureRenderView
import b0.RenderView
import b4.ScreenSize
import com.admob.ads.media.player.intrfce.IntrfceMediaPlayer
import com.admob.ads.media.player.intrfce.IntrfceTextureHolder
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator
import com.google.gson.internal.l
import com.google.gson.internal.m_2
import com.google.gson.internal.n
import com.google.gson.internal.o_2
import h1.PathTracker
import m0.ImageSource
import q1.AdRequestManager
import q1.ConfigSource
import q1.EditorActionListener
import q1.MemoryPolicy
import s0.DeferredRunnable
import s2.MatchRange
import v2.MatcherHost
import v2.MatcherOwner
import z3.ImageAware
import z3.ImageViewTarget
import j1.ImageDecoder
import b0.SurfaceBinder
import java.io.ObjectInputStream
import java.io.ObjectStreamClass
import java.lang.ref.WeakReference
import java.lang.reflect.Type
import java.util.Arrays
import java.util.LinkedHashSet
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.locks.ReentrantLock
import java.util.regex.Matcher

/**
 * What primary, secondary and extra hold depends on kind, and each method casts them for one kind,
 * so calling a method on another kind throws ClassCastException.
 */
class ImageLoader(@JvmField val kind: Int) : SurfaceBinder, ObjectConstructor<Any?>, MatcherHost {
    @JvmField
    var primary: Any? = null
    @JvmField
    var secondary: Any? = null
    @JvmField
    var extra: Any? = null

    constructor(first: Any?, second: Any?, third: Any?, kind: Int) : this(kind) {
        this.primary = first
        this.secondary = second
        this.extra = third
    }

    constructor(list: MultiPurposeHolder, range: ImageSource, tail: MultiPurposeHolder) : this(4) {
        this.extra = list
        this.primary = range
        this.secondary = tail
    }

    constructor(
        entries: u0.f,
        pending: ImageDecoder,
        initial: MemoryPolicy,
        running: ConfigSource,
        panel: Context,
        common: EditorActionListener,
        concurrent: ScheduledExecutorService
    ) : this(6) {
        // AdRequestManager gets this same set instance, so cancelAll sees changes made through it.
        this.primary = LinkedHashSet<Any?>()
        this.secondary = AdRequestManager(
            entries,
            pending,
            initial,
            running,
            panel,
            primary as MutableSet<Any?>,
            common,
            concurrent
        )
        this.extra = concurrent
    }

    /**
     * secondary and extra are one holder; toString walks the chain after it.
     */
    constructor(request: String) : this(5) {
        this.extra = MultiPurposeHolder(16)
        this.secondary = extra
        this.primary = request
    }

    constructor(
        raw: Class<*>,
        type: Type
    ) : this(2) {
        secondary = raw
        extra = type

        // Each lookup is tried only when the one before it throws; primary keeps the allocator
        // from the first that succeeds, which construct casts to UnsafeAllocator.
        primary = try {
            // Do not call a constructor
            val unsafeClass = Class.forName("sun.misc.Unsafe")
            val f = unsafeClass.getDeclaredField("theUnsafe")
            f.isAccessible = true
            val unsafe = f.get(null)
            val allocateMethod = unsafeClass.getMethod("allocateInstance", Class::class.java)
            l(allocateMethod, unsafe)
        } catch (e: Exception) {
            try {
                // try JVM-specific approaches
                val constructorId = ObjectStreamClass::class.java.getDeclaredMethod("getConstructorId", Class::class.java)
                constructorId.isAccessible = true
                val constructorIdValue = constructorId.invoke(null, Any::class.java) as Int
                val newInstanceMethod = ObjectStreamClass::class.java.getDeclaredMethod("newInstance", Class::class.java, Int::class.javaPrimitiveType)
                newInstanceMethod.isAccessible = true
                m_2(constructorIdValue, newInstanceMethod)
            } catch (e2: Exception) {
                try {
                    val newInstanceMethod = ObjectInputStream::class.java.getDeclaredMethod("newInstance", Class::class.java, Class::class.java)
                    newInstanceMethod.isAccessible = true
                    n(newInstanceMethod)
                } catch (e3: Exception) {
                    o_2()
                }
            }
        }
    }

    constructor(subject: Matcher, view: CharSequence) : this(9) {
        this.primary = subject
        this.secondary = view
        this.extra = MatcherOwner(this)
    }

    constructor(value: Any?) : this(10) {
        this.primary = value
    }

    @Synchronized
    fun cancelAll() {
        // Does nothing while the shared set is empty.
        if ((primary as LinkedHashSet<*>).isNotEmpty()) (secondary as AdRequestManager).startConnection(0L)
    }


    fun displayImage(reader: ImageView?, string: String?) {
        val delegate = ImageViewTarget()
        if (reader == null) {
            throw IllegalArgumentException("view must not be null")
        }
        // The weak reference keeps a pending load from holding the ImageView in memory.
        delegate.viewRef = WeakReference(reader)
        delegate.checkActualViewSize = true

        loadImage(string, delegate, null, null)
    }


    fun loadImage(
        uri: String?,
        imageAware: ImageAware,
        options: AdSettings?,
        listener: MessageCallback?
    ) {
        // primary must be set before any load, or this throws IllegalStateException.
        val configuration = primary as AudioFocusListener?
            ?: throw IllegalStateException("ImageLoader must be init with configuration before using")
        // With no listener, the PathTracker in extra gets the callbacks.
        val listener = if (listener == null) extra as PathTracker else listener as PathTracker
        val options = options ?: configuration.defaultOptions

        // Null or empty uri: drop the view's cache key, clear its image and report completion with
        // a null bitmap, without loading.
        if (TextUtils.isEmpty(uri)) {
            (secondary as CompletionListener).cacheKeys.remove(imageAware.id)
            imageAware.getWrappedView()
            imageAware.setImageDrawable(null)
            imageAware.getWrappedView()
            listener.onLoadingComplete(null)
            return
        }


        val density = configuration.resources.displayMetrics

        // Size order: configured maximum, else screen size, then the view's own size if positive.
        // Example: max 0x0, screen 1080x1920, view 300x0 gives 300x1920.
        var width = configuration.maxImageWidth
        if (width <= 0) width = density.widthPixels
        var height = configuration.maxImageHeight
        if (height <= 0) height = density.heightPixels

        val maxBitmapSize = ScreenSize.maxBitmapSize

        val maxWidth = imageAware.getWidth()
        if (maxWidth > 0) width = maxWidth
        val maxHeight = imageAware.getHeight()
        if (maxHeight > 0) height = maxHeight
        val targetSize = ImageSize(width, height)

        // Example key: "uri_300x1920", so the same uri at another size is cached separately.
        val memoryCacheKey = StringBuilder(uri).append("_")
            .append(width).append("x").append(height).toString()


        (secondary as CompletionListener).cacheKeys.put(imageAware.id, memoryCacheKey)
        imageAware.getWrappedView()
        var bmp = (primary as AudioFocusListener).memoryCache[memoryCacheKey]

        // A recycled bitmap cannot be drawn, so it counts as a miss.
        if (bmp != null && !bmp.isRecycled) {

            options.displayer.display(bmp, imageAware)
            imageAware.getWrappedView()
            listener.onLoadingComplete(bmp)
        } else {

            val isSync = options.syncLoading
            if (options.resetViewBeforeLoading) imageAware.setImageDrawable(null)

            var lock = (secondary as CompletionListener).uriLocks[uri] as ReentrantLock?
            if (lock == null) {
                lock = ReentrantLock()
                (secondary as CompletionListener).uriLocks[uri] = lock
            }

            val loadInfo = MediaUtils(
                uri, imageAware, targetSize, memoryCacheKey,
                options,  listener, lock
            )
            val shallow = options.handler
            // Async with no handler: on the main thread a new Handler is made; off it, handler
            // stays null. Sync loads never get one.
            val handler = if (!isSync) {
                if (shallow == null) if (Looper.myLooper() == Looper.getMainLooper()) Handler()
                else shallow
                else shallow
            } else {
                null
            }

            val displayTask = TaskRunner(
                secondary as CompletionListener, loadInfo,
                handler
            )
            // Sync loads run the task on the calling thread before returning.
            if (isSync) {
                displayTask.run()
            } else {
                (secondary as CompletionListener).executor.execute(DeferredRunnable(secondary as CompletionListener,
                    displayTask , 10, false))
            }


        }
    }

    /**
     * Matcher.start() throws IllegalStateException if primary has no current match.
     */
    override fun matchRange(): MatchRange? {
        return SerialKind.until(
            (primary as Matcher).start(),
            (primary as Matcher).end()
        )
    }

    /**
     * Copies the default options but forces syncLoading, so loadImage has finished before
     * loadedImage is read.
     */
    fun loadBitmap(url: String?): Bitmap? {

        // synchronous call, block the thread before bitmap returned
        val defAsync = (primary as AudioFocusListener).defaultOptions
        val optionsBuilder = AdSettings()
        run {
            optionsBuilder.resetViewBeforeLoading = defAsync.resetViewBeforeLoading
            optionsBuilder.cacheInMemory = defAsync.cacheInMemory
            optionsBuilder.cacheOnDisk = defAsync.cacheOnDisk
            optionsBuilder.imageScaleType = defAsync.imageScaleType
            optionsBuilder.decodingOptions = defAsync.decodingOptions
            optionsBuilder.displayer = defAsync.displayer
            optionsBuilder.handler = defAsync.handler
            optionsBuilder.syncLoading = defAsync.syncLoading
        }
        // force sync
        optionsBuilder.syncLoading = true
        val bulkOptions = AdSettings(optionsBuilder)
        val resource = MessageCallback(1)
        val configuration = primary as AudioFocusListener?
            ?: throw IllegalStateException("ImageLoader must be init with configuration before using")
        val displayMetrics = configuration.resources.displayMetrics
        val maxWidth = configuration.maxImageWidth
        val width = if (maxWidth <= 0) displayMetrics.widthPixels else maxWidth
        val maxHeight = configuration.maxImageHeight
        val height = if (maxHeight <= 0) displayMetrics.heightPixels else maxHeight
        val targetSize = ImageSize(width, height)
        loadImage(
            url,
            MultiPurposeHolder(23, url, targetSize),
            bulkOptions,
            resource
        )
        return resource.loadedImage
    }

    override fun getRenderView(): RenderView? {
        return primary as TextureRenderView?
    }

    /**
     * A null player is ignored; a null surfaceTexture gives the player a null Surface.
     */
    override fun attachPlayer(mp: IntrfceMediaPlayer?) {
        val surfaceTexture = secondary as SurfaceTexture?
        val mRenderView = primary as TextureRenderView?
        if (mp == null)
            return
        if (mp is IntrfceTextureHolder) {
            // mRenderView must be non-null here or this throws NullPointerException.
            mRenderView!!.surfaceCallback.ownSurfaceTexture = false
            val sv_out = mp.getSurfaceTexture()
            if (sv_out != null) mRenderView.setSurfaceTexture(sv_out) // use the holding surfaceTexture
            else {  // pass our surfaceTexture to surface holder
                mp.setSurfaceTexture(surfaceTexture)
                mp.setSurfaceTextureHost(mRenderView.surfaceCallback)
            }
        } else mp.setSurface(surfaceTexture?.let { Surface(it) })
    }

    override fun nextMatch(): MatcherHost? {
        val v = secondary as CharSequence?
        val m = primary as Matcher?
        // Increment start if this is an empty match, 하나가 진전하는지 확인
        val newStart = m!!.end() + if (m.end() == m.start()) 1 else 0
        // Example: an empty match at 5 in a 5-char input gives newStart 6, past the end, so
        // iteration stops.
        if (newStart > v!!.length) {
            return null
        }
        // A new matcher is used because find(newStart) resets its matcher, which would move this
        // host's match.
        val nextMatcher = m.pattern().matcher(v)
        return if (!nextMatcher.find(newStart)) null else ImageLoader(
            nextMatcher,
            v
        )
    }

    /**
     * Builds an instance of the class in secondary without its constructors; any failure is
     * rethrown naming the Type in extra.
     */
    override fun construct(): Any? {
        return try {
            (primary as UnsafeAllocator).newInstance(secondary as Class<Any>)
        } catch (e: java.lang.Exception) {
            throw RuntimeException(
                ("Unable to invoke no-args constructor for " + extra as Type?) + ". "
                        +
                        "Register an InstanceCreator with Gson for this type may fix this problem."
                , e
            )
        }
    }

    override fun toString(): String {
        when (kind) {
            5 -> {
                // The head holder is skipped; printing starts at its successor.
                var n: MultiPurposeHolder? = (secondary as MultiPurposeHolder).second as MultiPurposeHolder?
                val sb = StringBuilder(32)
                sb.append(primary as String?)
                sb.append('{')

                var prefix = ""

                while (n != null) {
                    val o = n.first
                    sb.append(prefix)
                    if (o != null && o.javaClass.isArray) {
                        // Wrapping in arrayOf lets deepToString format any array, primitive ones
                        // included; the slice drops the outer brackets, so name "Foo" with 1 and
                        // [2, 3] prints "Foo{1, [2, 3]}".
                        val arrayString = Arrays.deepToString(arrayOf(o))
                        sb.append(arrayString, 1, arrayString.length - 1)
                    } else sb.append(o)
                    prefix = ", "

                    n = n.second as MultiPurposeHolder?
                }
                sb.append('}')
                return sb.toString()
            }
            else -> return super.toString()
        }
    }

    companion object {
        //per application have only one object, singleton design pattern
       @Volatile
       @JvmField
       var instance: ImageLoader? = null

        @JvmStatic // to make java code understand
        fun getInstance(): ImageLoader? {
            // Double-checked locking; @Volatile makes the built instance visible to other threads.
            if (instance == null) {
                synchronized(ImageLoader::class.java) {
                    // primary is left null, so loadImage throws until a configuration is assigned
                    // to it.
                    if (instance == null) instance = ImageLoader(0).apply {
                        extra = PathTracker(1)
                    }
                }
            }
            return instance
        }
    }
}
