/*
 * Builds a PageState from page parameters and passes it to PicassoPageHelper, which builds the
 * view, loads the page and receives every forwarded lifecycle call. Each parameter is read from
 * the launch URI query first and from fragment arguments second. The helper takes the three
 * listeners only when it is built in onCreate, so their setters must run before then. Page start
 * is marked once: in onCreate when the fragment is visible, otherwise on the first
 * setUserVisibleHint(true).
 */
package com.dianping.picassobox

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.dianping.picasso.PicassoUtils
import com.dianping.picassobox.helper.PageState
import com.dianping.picassobox.helper.PicassoPageHelper
import com.dianping.picassobox.listener.LoadListener
import com.dianping.picassobox.listener.StatisListener
import com.dianping.picassobox.listener.VcListener
import com.dianping.picassocontroller.vc.PicassoVcListener

import java.text.ParseException
import java.text.SimpleDateFormat

open class PicassoBoxFragment: Fragment(){

    private var helper: PicassoPageHelper? = null
    private var listener: VcListener? = null
    private var callback: LoadListener? = null
    private var vcListener: PicassoVcListener.Callback? = null
    private var jsTag: String? = null
    /**
     * Starts true so that a setUserVisibleHint call made before onCreate does nothing, because the
     * helper does not exist yet; onCreate then sets it from the real visibility.
     */
    private var loaded = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val pageState = PageState()
        pageState.activity = activity
        // toBoolean is true only for "true", in any case; any other text gives false, and an
        // absent value leaves the PageState default.
        getParam("notitlebar").takeIf { !it.isNullOrEmpty() }?.let {
            pageState.enabled = it.toBoolean()
        }
        // let returns Unit, which is non-null, so the run branch fires only when the parameter is
        // absent or empty, which forces false.
        getParam("present").takeIf { !it.isNullOrEmpty() }?.let {
            pageState.reported = it.toBoolean()
        }?: run{
            pageState.reported = false
        }
        getParam("picassoid").takeIf { !it.isNullOrEmpty() }?.let {
            pageState.pageName = it
        }
        getParam("picassojstag").takeIf { !it.isNullOrEmpty() }?.let {
            jsTag = it
        }
        if ( !TextUtils.isEmpty(jsTag)) {
            pageState.pageId = jsTag
        }
        // Parsed as yyyyMMddHHmmss in the default time zone; text that does not parse leaves
        // startTime unset.
        getParam("minversiontime").takeIf { !it.isNullOrEmpty() }?.let {
            try {
                SimpleDateFormat("yyyyMMddHHmmss")
                        .parse(it)?.time?.let { time -> pageState.startTime = time }
            } catch (e: ParseException) {
            }
        }
        // PicassoBoxActivity creates its statistics before committing this fragment, so the value
        // is already set here.
        if (activity is StatisListener) {
            pageState.statistics = (activity as StatisListener).getStatistics()
        }
        // Defaults to true when absent, so the "false" text must be given explicitly to turn it
        // off.
        getParam("isShowLoading").takeIf { !it.isNullOrEmpty() }?.let {
            pageState.visible = it.toBoolean()
        }?: run {
            pageState.visible = true
        }
        // Only a value that PicassoUtils.isValidColor accepts is stored; anything else leaves
        // source unchanged.
        getParam("bgcolor").takeIf {
            PicassoUtils.isValidColor(it)
        }?.let {
            pageState.source = it
        }
        getParam("nobackbtn").takeIf { !it.isNullOrEmpty() }?.let {
            pageState.finished = it.toBoolean()
        }?:run{
            pageState.finished = false
        }

        // Listeners are copied now; calling the setters after onCreate does not reach this helper.
        helper = PicassoPageHelper(pageState)
                .apply {
                    setPageListener(listener)
                    setStatusListener(callback)
                    setReadyListener(vcListener)
                }

        if (userVisibleHint) {
            helper?.markPageStart()
        }
        loaded = userVisibleHint
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Marks the start only on the first hidden-to-visible change after a hidden onCreate, so
        // repeated true hints do not mark it again.
        if (!loaded && isVisibleToUser) {
            loaded = true
            helper?.markPageStart()
        }
    }

    override fun onResume() {
        super.onResume()
        notifyResume()
    }

    open fun notifyResume() {
        helper?.onResume()
    }

    override fun onPause() {
        super.onPause()
        notifyPause()
    }

    open fun notifyPause() {
        helper?.onPause()
    }

    override fun onStop() {
        super.onStop()
        helper?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        helper?.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The helper wraps the container from createContainer, and initViews then starts loading.
        // With no helper the view is null, but initViews still runs and does nothing.
        return helper?.attachToRoot(createContainer())
                .also { initViews() }
    }

    open fun initViews() {
        initViewHelper()
    }

    protected fun initViewHelper() {
        helper?.startLoad()
    }

    /**
     * Requires an attached activity; otherwise the assertion throws.
     */
    open fun createContainer() = FrameLayout(activity!!)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        helper?.onActivityResult(requestCode, resultCode, data)
    }

    fun loadScheme(scheme: String) {
        helper?.loadFromUri(scheme)
    }

    open fun setListener(listener: VcListener?) {
        this.listener = listener
    }

    open fun setCallback(callback: LoadListener?) {
        this.callback = callback
    }

    open fun setVcListener(vcListener: PicassoVcListener.Callback?) {
        this.vcListener = vcListener
    }

    /**
     * A non-empty query value wins. For example, "?picassoid=" with arguments holding picassoid
     * "a" gives "a".
     */
    open fun getParam(key: String) = getQueryParam(key)?.takeIf {
        !TextUtils.isEmpty(it)
    }?: getArgument(key)


    private fun getQueryParam(name: String): String? {
        // Opaque URIs are filtered out because getQueryParameter throws on non-hierarchical URIs.
        return activity?.intent?.data?.takeIf { it.isHierarchical }?.getQueryParameter(name)
    }

    private fun getArgument(name: String): String? {
        return arguments?.getString(name)
    }
    /**
     * Null when there is no helper; the activity treats only true as a handled back press.
     */
    fun isReady() = helper?.onBackPressed()
}
