/*
 * Hosts one PicassoBoxFragment in a full-screen activity that is driven by the launch intent's
 * data URI, and finishes at once when there is no URI. It keeps its own LifecycleRegistry and
 * moves it through each lifecycle event right after the matching super call. A true "present"
 * query flag selects a slide-up enter animation and a slide-down exit animation. The fragment
 * receives activity results and is asked first on back presses. It reads page statistics through
 * StatisListener, and those come from createStatistics.
 */
package com.dianping.picassobox

import android.annotation.TargetApi
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LifecycleRegistry
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager

import com.dianping.picassobox.listener.FragmentProvider
import com.dianping.picassobox.listener.PresentListener
import com.dianping.picassobox.listener.StatisListener
import com.dianping.picassocontroller.statis.PageStatisListener
import com.meituan.android.common.statistics.Statistics
import com.meituan.android.common.statistics.utils.AppUtil

open class PicassoBoxActivity : AppCompatActivity(), LifecycleOwner, FragmentProvider, StatisListener, PresentListener {

    private var statistics: PageStatisListener? = null
    private var lifecycleRegistry: LifecycleRegistry? = null
    private var fragment: PicassoBoxFragment? = null
    /**
     * 是否是present形式
     */
    private var presentMode: Boolean = false

    /**
     * Callable only after onCreate has created the registry; before that the non-null assertion
     * throws.
     */
    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry!!
    }

    override fun getStatistics() = statistics

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing URI or a missing flag gives false. The transition is set before super.onCreate
        // so that it applies to this activity's entry.
        presentMode = intent.data?.getBooleanQueryParameter("present", false)?:false
        if (presentMode) {
            overridePendingTransition(R.anim.box_activity_transition_in_up, R.anim.box_activity_transition_hold)
        }
        super.onCreate(savedInstanceState)

        lifecycleRegistry = LifecycleRegistry(this)

        setTheme(R.style.PicassoBoxTheme)

        if (intent?.data != null) {
            // Statistics are created before the fragment is committed, so the fragment's onCreate
            // can read them through getStatistics.
            statistics = createStatistics()
            setContentView(R.layout.activity_picasso_box)
            setImmersiveStatusBar()
            // After recreation, the fragment restored under this tag is reused instead of creating
            // a second one, and replace keeps only one fragment in root_view.
            fragment = supportFragmentManager.findFragmentByTag("picasso_box_fragment")
                    as PicassoBoxFragment? ?: PicassoBoxFragment()
            supportFragmentManager.beginTransaction()
                    .replace(R.id.root_view, fragment!!, "picasso_box_fragment")
                    .commit()
            lifecycleRegistry?.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
            lifecycleRegistry?.markState(Lifecycle.State.CREATED)
        } else {
            finish()
        }
    }

    override fun onResume() {
        // The page name is reset on every resume, and the picassoid parameter, when present, is
        // attached as a custom "url" label.
        Statistics.resetPageName(AppUtil.generatePageInfoKey(this), "picassobox")
        getQueryParam("picassoid")?.let {
            Statistics.setValLab(AppUtil.generatePageInfoKey(this), mapOf("custom" to mapOf("url" to it)))
        }
        super.onResume()
        lifecycleRegistry?.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        lifecycleRegistry?.markState(Lifecycle.State.RESUMED)
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry?.handleLifecycleEvent(Lifecycle.Event.ON_START)
        lifecycleRegistry?.markState(Lifecycle.State.STARTED)
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleRegistry?.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        lifecycleRegistry?.markState(Lifecycle.State.DESTROYED)
    }

    override fun onPause() {
        super.onPause()
        lifecycleRegistry?.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    }

    override fun onStop() {
        super.onStop()
        lifecycleRegistry?.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    private fun getQueryParam(name: String): String? {
        return intent?.data?.getQueryParameter(name)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 需要统计能力需复写这个方法
     */
    open fun createStatistics(): PageStatisListener? = null


    /**
     * Returns the same fragment as getFragment: null until onCreate has run with a data URI.
     */
    open fun getFragment2() = fragment


    override fun getFragment() = fragment


    override fun onPresentChanged(present: Boolean) {
    }

    override fun onEvent(event: String?) {
        // The plain box keeps no page statistics (createStatistics gives none): boxes that do override this.
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun setImmersiveStatusBar() {
        // On API 23 and above, draws a transparent status bar with light-status-bar (dark) icons
        // over the content; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            var option = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    override fun onBackPressed() {
        //picasso back按钮回调
        if (fragment?.isReady() == true) {
            return
        }
        super.onBackPressed()
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so that it sets the exit transition (no enter animation,
        // slide-down exit) only for present-mode pages.
        if (presentMode) {
            PicassoBoxActivity@this.overridePendingTransition(0, R.anim.box_activity_transition_out_down)
        }
    }
}
