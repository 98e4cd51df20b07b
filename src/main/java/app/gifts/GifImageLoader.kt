/*
 * Shows a gift animation from either an "http" URL or some other source string. The first display
 * call sets up shared state once. Each call then packs its target views, gift code, bounds and
 * callbacks into a StateHolder and queues work on a shared executor. For URLs it checks two
 * existence flags and either queues a download or queues a load of what already exists. On the
 * calling thread it then either sets a placeholder drawable on displayView when a download was
 * queued, or detaches displayView from v otherwise.
 */
package app.gifts

import android.content.Context
import android.graphics.Rect
import android.view.ViewGroup
import android.widget.ImageView
import R.FlyAnimationCallback
import app.storage.DoneCallback
import app.callback.ImageLoader
import app.streaming.mux.TaskHandler
import app.ui4.LoadCallback
import app.deviceinfo.AppUtils
import app.deviceinfo.ActionRunnable
import com.mobile.eris.activity.MainActivity
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifIOException
import pl.droidsonroids.gif.GifImageView
import java.net.MalformedURLException
import java.net.URL
import java.security.NoSuchAlgorithmException
import java.util.concurrent.Executor

class GifImageLoader : DoneCallback {
    @JvmField
    var initialized = false

    @Throws(MalformedURLException::class, NoSuchAlgorithmException::class, GifIOException::class)
    fun display(v: ViewGroup, url: String, size: Rect, gift: Int, animationCallback: FlyAnimationCallback?, loadCallback: LoadCallback?, displayView: GifImageView?) {
        if (!initialized) {
            // one-time setup of the shared parser with the application context
            val parser: P0.u = P0.u.d
            val context: Context = v.context
            parser.a_4 = context.applicationContext
            P0.b.f(parser.a_4)
            // Set only after setup finishes, so if setup throws the flag stays false and the next
            // display call retries setup.
            initialized = true
        }
        // The queued tasks run after display returns, so everything they need to finish the
        // display travels in this holder.
        val state: StateHolder = StateHolder().also {
            it.first = displayView
            it.second = v
            it.code = gift
            it.state = size
            it.third = animationCallback
            it.fourth = loadCallback
        }


        // A fresh callback for this call, handed to the completion, cached-load and local-load
        // tasks.
        val cb: PurchaseCallback = PurchaseCallback(0)

        var needsNetwork = false
        // Any string starting with "http", including https, takes this path; URL(url) throws
        // MalformedURLException for a bad string before anything is queued.
        if (url.startsWith("http")) {
            val parser: P0.u = P0.u.d
            val mNetworkUrl: URL = URL(url)
            // Without a stored context nothing is queued, needsNetwork stays false, and
            // displayView is detached below.
            if (parser.a_4 != null) {
                val urlText = mNetworkUrl.toString()
                val cacheKey = P0.b.b(mNetworkUrl.toString())
                val exists = P0.b.c(cacheKey).exists()
                val exists1 = P0.b.a(cacheKey).exists()
                val executor: Executor = P0.u.e
                // download only when nothing is cached yet
                if (!exists && !exists1) {
                    val completion = P0.s_2(parser, cacheKey, state, cb, urlText)
                    val failure = P0.t_2(mNetworkUrl, parser, state, urlText)
                    val downloader: PurchaseCallback = parser.b_2
                    val holder = kotlin.jvm.internal.Ref.ObjectRef<Any?>()
                    // The holder starts empty and goes to the download task along with the success
                    // and failure tasks.
                    executor.execute(P0.m_2(downloader, mNetworkUrl, failure, holder, completion, 1))
                    needsNetwork = true
                } else {
                    // exists1 tells the task which check succeeded, e.g. false when only the first
                    // existence check was true.
                    executor.execute(P0.l_2(exists1, parser, cacheKey, state, urlText, cb))
                }
            }
        } else {
            val parser: P0.u = P0.u.d
            if (parser.a_4 != null) {
                // Non-http strings are passed through unchanged.
                P0.u.e.execute(P0.k_2(parser, url, state, cb, 0))
            }
        }
        displayView?.let { view ->
            if (needsNetwork) {
                // show the loading animation while the file downloads
                view!!.setImageDrawable(GifDrawable(v.context.resources, 2131231042))
            } else {
                // Removal happens only when the view has a parent, so a view that was never
                // attached is left alone.
                if (view!!.parent != null)
                    v.removeView(view)
            }
        }
    }

    companion object {
        @JvmField
        var INSTANCE: GifImageLoader? = null

        @JvmStatic
        fun getInstance(): GifImageLoader {
            // Created on first use and the same instance is returned afterwards.
            if (INSTANCE == null)
                INSTANCE = GifImageLoader()
            return INSTANCE!!
        }

        @JvmStatic
        fun loadImage(target: ImageView, resource: String) {
            var resource = resource
            // Every occurrence is replaced, not only a suffix: "a.svga" becomes "a.png".
            resource = resource.replace(".svga", ".png")
            TaskHandler.getInstance().context as MainActivity
            val loader: ImageLoader = MainActivity.appState.imageLoader as ImageLoader

            loader.loadWithOptions(resource, target, "radius", "30.0");
        }
    }

    override fun onError() {}

    /**
     * Callbacks that arrive before the first display call has run setup are ignored.
     */
    override fun onSuccess() {
        if (initialized) {
            val context: MainActivity = TaskHandler.getInstance().context as MainActivity
            context.runOnUiThread(ActionRunnable(0))
        }
    }
}
