package app.imageloader

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.view.Surface
import android.widget.ImageView
import dormetix.videocutter.audiovideocutter.video.widget.TextureRenderView
import render.RenderView
import com.admob.ads.media.player.intrfce.IntrfceMediaPlayer
import com.admob.ads.media.player.intrfce.IntrfceTextureHolder
import render.SurfaceBinder
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.imageaware.ImageAware
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener

/**
 * What primary, secondary and extra hold depends on kind, and each method casts them for one kind,
 * so calling a method on another kind throws ClassCastException.
 * Kind 0: the app's image loader; primary is the Universal-Image-Loader configuration and the
 * loading itself is done by that library's ImageLoader. Kind 1: a TextureRenderView's surface.
 */
class ImageLoader(@JvmField val kind: Int) : SurfaceBinder {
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

    fun displayImage(reader: ImageView?, string: String?) {
        if (reader == null) {
            throw IllegalArgumentException("view must not be null")
        }
        // The weak reference keeps a pending load from holding the ImageView in memory.
        val delegate = ImageViewAware(reader, true)

        loadImage(string, delegate, null, null)
    }


    fun loadImage(
        uri: String?,
        imageAware: ImageAware,
        options: DisplayImageOptions?,
        listener: ImageLoadingListener?
    ) {
        // With no listener, the listener in extra gets the callbacks.
        val listener = listener ?: extra as ImageLoadingListener?
        library().displayImage(uri, imageAware, options, listener)
    }

    /**
     * The library's loadImageSync copies the default options but forces syncLoading, so the load
     * has finished before the bitmap is returned.
     */
    fun loadBitmap(url: String?): Bitmap? {
        // synchronous call, block the thread before bitmap returned
        return library().loadImageSync(url)
    }

    /**
     * primary must be set before any load, or this throws IllegalStateException. The library's
     * loader is set up from it on first use.
     */
    private fun library(): com.nostra13.universalimageloader.core.ImageLoader {
        val configuration = primary as ImageLoaderConfiguration?
            ?: throw IllegalStateException("ImageLoader must be init with configuration before using")
        val loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance()
        if (!loader.isInited) loader.init(configuration)
        return loader
    }

    override fun getRenderView(): RenderView? {
        return primary as TextureRenderView?
    }

    /**
     * A null player is ignored; a null surfaceTexture gives the player a null Surface.
     */
    override fun attachPlayer(player: IntrfceMediaPlayer?) {
        val surfaceTexture = secondary as SurfaceTexture?
        val renderView = primary as TextureRenderView?
        if (player == null)
            return
        if (player is IntrfceTextureHolder) {
            // renderView must be non-null here or this throws NullPointerException.
            renderView!!.surfaceCallback.destroyOnRelease = false
            val heldTexture = player.getSurfaceTexture()
            if (heldTexture != null) renderView.setSurfaceTexture(heldTexture) // use the holding surfaceTexture
            else {  // pass our surfaceTexture to surface holder
                player.setSurfaceTexture(surfaceTexture)
                player.setSurfaceTextureHost(renderView.surfaceCallback)
            }
        } else player.setSurface(surfaceTexture?.let { Surface(it) })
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
                        extra = SimpleImageLoadingListener()
                    }
                }
            }
            return instance
        }
    }
}
