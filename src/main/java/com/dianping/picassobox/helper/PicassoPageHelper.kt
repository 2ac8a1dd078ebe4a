/*
 * Hosts a Picasso page inside an activity's FrameLayout. It builds a grey container with an
 * optional nav bar, fetches the page's JS through PicassoClient, and on success creates a
 * PicassoVcListener controller and attaches it to the root layout. While the request runs, the
 * container shows a loading view; on failure it shows an error view whose click retries the fetch.
 * The activity must call attachToRoot before startLoad, because the load handlers read
 * rootLayout's measured size, and it must forward its resume, pause, stop, destroy, back and
 * activity-result events. Progress is timed through named marks on perfTimer and reported through
 * PerformanceReporter as numeric load states, with FMP and FPS statistics collected once the
 * controller reports ready.
 */
package com.dianping.picassobox.helper

import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.dianping.jscore.model.JSONBuilder
import com.dianping.picasso.PicassoEnvironment
import com.dianping.picasso.PicassoUtils
import com.dianping.picasso.PicassoView
import com.dianping.picasso.model.GroupModel
import com.dianping.picasso.model.PicassoModel
import com.dianping.picasso.view.keyboard.PicassoKeyboardCenter
import com.dianping.picassobox.R
import com.dianping.picassobox.VCMaskModule
import com.dianping.picassobox.listener.LoadListener
import com.dianping.picassobox.listener.VcListener
import com.dianping.picassoclient.PicassoClient
import com.dianping.picassoclient.model.PicassoJsResult
import com.dianping.picassoclient.model.PicassoUpdateRequest
import com.dianping.picassocontroller.monitor.FpsMonitor
import com.dianping.picassocontroller.monitor.MetricListener
import com.dianping.picassocontroller.monitor.PerformanceReporter
import com.dianping.picassocontroller.statis.PageStatisListener
import com.dianping.picassocontroller.vc.KeyboardBinder
import com.dianping.picassocontroller.vc.PageConfig
import com.dianping.picassocontroller.vc.PicassoVcListener
import com.dianping.picassocontroller.vc.VcLoader
import com.dianping.picassocontroller.widget.BaseNavBar
import com.meituan.android.fmp.FmpManager
import com.meituan.android.fmp.open.FmpListener
import com.meituan.hotel.android.hplus.diagnoseTool.picasso.PicassoDiagnoseEvent
import org.json.JSONObject
import rx.Subscription
import rx.functions.Action1
import java.util.HashMap

/**
 * Every field is seeded from the PageState in init. The controller field stays null until a JS
 * fetch succeeds, so each lifecycle method null-checks it.
 */
class PicassoPageHelper(boxModel: PageState) {
    /**
     * Holds the named marks "pageStart", "getJsStart", "getJsEnd" and "pageLoaded"; reportState
     * and reportLoadStatus read elapsed times between pairs of them.
     */
    private val perfTimer = TimingRecorder()

    private var hostActivity: FragmentActivity?

    private var statisTracker: PageStatisListener? = null

    /**
     * Guards fmpListener so FMP statistics are reported at most once per helper.
     */
    private var firstPaintDone = false

    private var jsId: String? = null

    /**
     * Set from the hash that the fetch response returns for jsId, and passed into PageConfig and
     * every report.
     */
    private var pageKey: String? = null

    private var picassoVc: PicassoVcListener? = null

    private var pageListener: VcListener? = null

    private var statusListener: LoadListener? = null

    private var readyListener: PicassoVcListener.Callback? = null

    /**
     * When true, the container gets no nav bar, and attachVc hides the controller's nav widget and
     * clears its top margin.
     */
    private var showLoading: Boolean? = false

    private var autoLoad = true

    /**
     * Sent with the JS request together with pageParams.
     */
    private var cacheTime: Long? = 0L

    private var pageParams: String? = null

    private var pageMonitor: FpsMonitor? = null

    private var debugMode = false

    private var loadingHandle: KeyboardBinder.KeyboardBinding? = null

    private var navBar: BaseNavBar? = null

    private var pageModel: PageConfig? = null

    private var containerLayout: FrameLayout? = null

    private var showCloseIcon = false

    private var bgColor: String? = null

    private var rootLayout: FrameLayout? = null

    /**
     * Starts true. onResume clears it when no controller exists yet, and attachVc then resumes the
     * new controller itself and sets it back.
     */
    private var shouldRelayout = true

    private var hideNavOnLoad: Boolean = false

    /**
     * Set on the controller's first ready callback. onResume starts FPS monitoring only after
     * that, and reportLoadFinish turns a false value into load state 6.
     */
    private var fmpFinished: Boolean = false

    private val logTag: String = PicassoPageHelper::class.java.simpleName

    /**
     * Numeric outcome passed to PerformanceReporter; it is set by reportState, by createVc's load
     * listener (3) and by reportLoadFinish (6 or 7).
     */
    private var loadState: Int = 0

    /**
     * HTTP code of the last JS response, or -1 when the request errored; getLoadResultFlag turns
     * it into "1" or "0".
     */
    private var httpStatus: Int = 0

    /**
     * Registered by attachVc and removed in onStop and onDestroy, it summarises the controller's
     * cost records up to the FMP score.
     */
    private val fmpListener = object : FmpListener {
        override fun onReadyToReportFmp(name: String?, points: Float, score: Long, fmp: Int, logBody: Map<String, String>?) {
            var vc = picassoVc ?: return
            if (firstPaintDone) {
                return
            }
            firstPaintDone = true

            val timeStamps = vc.costRecords()

            if (timeStamps == null) return

            var statTime = 0f
            var statCount = 0
            var statSum = 0f
            // Stops at the first record whose first value exceeds score, so it relies on the
            // records being ordered by that value. For records (10,5), (20,8), (40,3) and score 25
            // it keeps the first two, giving statTime 8, statCount 2 and statSum 13.
            for (timeStamp in timeStamps) {
                if (!(timeStamp.first > score)) {
                    statTime = Math.max(timeStamp.second.toFloat(), statTime)
                    statCount++
                    statSum += timeStamp.second
                } else {
                    break
                }
            }
            PerformanceReporter.reportFmpStats(hostActivity, pageModel, statTime, statCount, statSum)
        }

    }

    /**
     * The PageState fields map onto differently named fields: visible to showLoading, pageId to
     * pageParams, startTime to cacheTime, reported to showCloseIcon, source to bgColor, and
     * finished to hideNavOnLoad.
     */
    init {
        this.hostActivity = boxModel.activity
        this.statisTracker = boxModel.statistics
        this.jsId = boxModel.pageName
        this.showLoading = boxModel.visible
        this.pageParams = boxModel.pageId
        this.cacheTime = boxModel.startTime
        this.showCloseIcon = boxModel.reported
        this.bgColor = boxModel.source
        this.hideNavOnLoad = boxModel.finished
        // Debug mode gates the diagnose events in reportJsQueryCost and in the controller's metric
        // listener.
        this.debugMode = PicassoEnvironment.getPicassoEnvironment(hostActivity).isDebug
        this.pageMonitor = FpsMonitor(hostActivity)
    }

    fun getPicassoVc(): PicassoVcListener? {
        return picassoVc
    }

    fun setPicassoVc(vc: PicassoVcListener?) {
        picassoVc = vc
    }

    /**
     * Opens the interval that reportState reports as the page load time for state 0.
     */
    fun markPageStart() {
        perfTimer.mark("pageStart")
    }

    /**
     * Must run before startLoad or loadFromUri, because the load handlers dereference rootLayout
     * with !! and all views go into the container created here. It returns the same root view it
     * was given.
     */
    fun attachToRoot(rootView: FrameLayout): View? {
        rootLayout = rootView

        hostActivity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)


        createContainer()

        return rootLayout
    }

    fun onResume() {
        // When onResume arrives before the JS has loaded, the false flag tells attachVc to resume
        // the controller once it exists.
        if (picassoVc == null) {
            shouldRelayout = false
        } else {
            picassoVc?.onResume()
            // Rebinds the keyboard binding that onPause released.
            ensureLoadingHandle()
        }
        // FPS monitoring restarts on resume only after the first ready callback.
        if (fmpFinished) {
            pageMonitor?.startMonitor(jsId)
        }
    }

    private fun ensureLoadingHandle() {
        if (loadingHandle == null) {
            loadingHandle = KeyboardBinder.bind(hostActivity, picassoVc)
        }
    }

    /**
     * Releases the keyboard binding so that ensureLoadingHandle creates a fresh one on the next
     * onResume.
     */
    fun onPause() {
        picassoVc?.onPause()
        if (loadingHandle != null) {
            KeyboardBinder.unbind(loadingHandle)
            loadingHandle = null
        }
    }

    fun onStop() {
        FmpManager.getInstance().removeFmpListener(fmpListener)
        pageMonitor?.stopMonitor(jsId, pageKey)
    }

    /**
     * Reports the final load outcome before the controller is destroyed, since reportLoadFinish
     * still reads the controller's model. It also cancels any JS request still in flight, so its
     * handlers are not delivered afterwards.
     */
    fun onDestroy() {
        statisTracker?.onPageExit(hostActivity)
        reportLoadFinish()
        if (requestSubscription != null && !requestSubscription!!.isUnsubscribed) {
            requestSubscription!!.unsubscribe()
        }
        FmpManager.getInstance().removeFmpListener(fmpListener)
        PicassoKeyboardCenter.resetKeyboardCenter()
        pageMonitor = null
        picassoVc?.onDestroy()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        picassoVc?.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * Always forwards back to the JS controller first. It returns true, consuming the event, only
     * when it closed a visible keyboard.
     */
    fun onBackPressed(): Boolean {
        picassoVc?.callControllerMethod("dispatchOnBackPressed")
        if (PicassoKeyboardCenter.isKeyboardShow(hostActivity)) {
            PicassoKeyboardCenter.hideKeyboard(hostActivity)
            return true
        }
        return false
    }

    private var requestSubscription: Subscription? = null

    /**
     * Passes autoLoad, which starts true and is not changed in this class, so the loading view is
     * shown.
     */
    fun startLoad() {
        fetchJs(autoLoad)
    }

    /**
     * The load flag decides only whether the loading view replaces the container's contents. The
     * request is skipped when jsId is null, and the returned subscription is kept so onDestroy can
     * cancel it.
     */
    private fun fetchJs(load: Boolean) {
        if (load) {
            showLoadingView()
        }
        val key = jsId
        val params = pageParams
        val cache = cacheTime
        // Opens the "getJsStart" to "getJsEnd" interval; the handlers close it and
        // reportLoadStatus reports it.
        perfTimer.mark("getJsStart")
        if (key != null) {
            requestSubscription = PicassoClient.getInstance().getPicassoJs(PicassoUpdateRequest(null, key, null, params, cache))
                    .subscribe(JsLoadSuccessHandler(key, this, params, cache),
                            JsLoadErrorHandler(key, this, params, cache))
        }
    }

    /**
     * Emits a diagnose event only in debug mode. The cache argument carries the response code on
     * success and -100 on an error or empty JS.
     */
    private fun reportJsQueryCost(startAt: Long, timeStamp: Long, cache: Int) {
        if (debugMode) {
            val event = PicassoDiagnoseEvent("Picasso~queryJS", startAt)
            val detail = HashMap<String, String>()
            detail.put("cache", "" + cache)
            event.addDetails(1, timeStamp - startAt, detail)
            event.finish()
        }
    }

    /**
     * The nav bar is re-added after the loading view so it draws on top of it.
     */
    fun showLoadingView() {
        clearContainer()
        containerLayout?.addView(VCMaskModule.loadingView(hostActivity))
        if (navBar != null) {
            containerLayout?.addView(navBar)
        }
    }

    /**
     * The error view's retry calls fetchJs(true), which shows the loading view again and repeats
     * the request with the same parameters.
     */
    fun onJsLoadFailed(picassoId: String) {
        Log.e(logTag, "fetch JS id:$picassoId error")
        showErrorView(View.OnClickListener { fetchJs(true) })
    }

    private fun showErrorView(listener: View.OnClickListener) {
        clearContainer()
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER
        containerLayout?.addView(VCMaskModule.errorView(hostActivity, listener), layoutParams)
        if (navBar != null) {
            containerLayout?.addView(navBar)
        }
    }

    /**
     * Makes the container visible again, since attachVc hides it once a controller exists.
     */
    private fun clearContainer() {
        containerLayout?.visibility = View.VISIBLE
        containerLayout?.removeAllViews()
    }

    /**
     * The nav bar is created only when showLoading is not true, and it shows the close icon
     * instead of the back icon when showCloseIcon is set. Later loading and error views re-add
     * this same nav bar.
     */
    fun createContainer() {
        containerLayout = FrameLayout(hostActivity!!)
        containerLayout?.setBackgroundColor(0xfff0f0f0.toInt())
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rootLayout?.addView(containerLayout, layoutParams)
        if (!isShowLoading) {
            navBar = BaseNavBar(hostActivity!!)
            if (showCloseIcon) {
                navBar?.setBackIconDrawable(hostActivity?.resources?.getDrawable(R.drawable.pcs_icon_close_black))
            }
            navBar?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            containerLayout?.addView(navBar)
        }
    }

    /**
     * A null value counts as false.
     */
    private val isShowLoading: Boolean
        get() = showLoading != null && showLoading != false

    /**
     * Starts from the JSON in the "IntentData" extra, or from an empty object, then copies each
     * query parameter of the intent's data URI over it. A query parameter therefore replaces an
     * extra with the same key. A malformed extra makes the JSONObject constructor throw
     * JSONException.
     */
    fun getIntentParams(): JSONObject? {

        val intentData = hostActivity?.intent?.getStringExtra("IntentData")
        var jsonObject:JSONObject = if(intentData !=null) JSONObject(intentData) else JSONObject()

        val uri = hostActivity?.intent?.data
        if (uri != null && uri.isHierarchical) {
            for (key in uri.queryParameterNames) {
                jsonObject.put(key, uri.getQueryParameter(key))
            }
        }

        return jsonObject
    }

    /**
     * Order matters here: the controller is attached and its listeners are wired before onLoad,
     * the pending resume is applied after onLoad, and the keyboard binding moves to the new
     * controller last.
     */
    private fun attachVc(size: Point?, script: String, paramsJson: JSONObject?) {
        // Hides the container holding the loading view so the attached controller's view shows.
        hideContainer()

        picassoVc = createVc(jsId, size, script, paramsJson)
        picassoVc?.attach(rootLayout)
        if (hideNavOnLoad) {
            val navWidget = picassoVc?.navWidget()
            if (navWidget != null && navWidget is BaseNavBar) {
                navWidget.hideNavBar()
            }
        }
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        if (bgColor != null) {
            picassoVc?.picassoView()?.setBackgroundColor(Color.parseColor(bgColor))
        }

        pageListener?.onVcReady(picassoVc)

        // The FMP listener is registered per attach and removed again in onStop and onDestroy.
        FmpManager.getInstance().addFmpListener(fmpListener)

        // The ready callback may fire more than once. The pageLoaded mark is updated each time,
        // but the load state is reported only on the first call, guarded by fmpFinished.
        picassoVc?.setReadyListener(object : PicassoVcListener.Callback {
            override fun onReady() {
                readyListener?.onReady()
                perfTimer.mark("pageLoaded")
                if (shouldRelayout) {
                    pageMonitor?.startMonitor(jsId)
                }
                if (!fmpFinished) {
                    fmpFinished = true
                    val model = picassoVc?.picassoModel()
                    // State 3 means createVc's load listener saw a failed controller load.
                    // Otherwise a present model that is not flagged null reports 5 when
                    // isEmptyGroup holds and 0 when it does not, and a missing model reports 4.
                    if (loadState == 3) {
                        reportState(3)
                    } else if (model != null && !model.isNull) {
                        if (isEmptyGroup(model, picassoVc?.picassoView())) {
                            reportState(5)
                        } else {
                            reportState(0)
                        }
                    } else {
                        reportState(4)
                    }
                }
            }
        })
        // With showLoading set, the controller's nav widget is hidden and the Picasso view's top
        // margin is zeroed, so the view fills the space the nav bar would take.
        if (isShowLoading) {
            picassoVc?.navWidget()?.setHidden(true)
            val lp = picassoVc?.picassoView()?.layoutParams
            if (lp is ViewGroup.MarginLayoutParams) {
                lp.topMargin = 0
            }
            picassoVc?.picassoView()?.requestLayout()
        }

        picassoVc?.onLoad()
        // onResume came before the vc existed, so resume it now
        if (!shouldRelayout) {
            picassoVc?.onResume()
            shouldRelayout = true
        }

        containerLayout?.bringToFront()

        // Drops any binding to an earlier controller before binding the new one.
        if (loadingHandle != null) {
            KeyboardBinder.unbind(loadingHandle)
        }
        loadingHandle = KeyboardBinder.bind(hostActivity, picassoVc)

        picassoVc?.getStatis()?.onPageEnter(hostActivity)
    }

    fun hideContainer() {
        containerLayout?.visibility = View.GONE
    }

    /**
     * Also stores the PageConfig in pageModel, which the FMP and finish reports read, so each call
     * replaces the page model used by those reports. A missing size gives a width and height of 0.
     */
    private fun createVc(hostId: String?, size: Point?, script: String, intentParams: JSONObject?): PicassoVcListener {
        pageModel = PageConfig(hostId, script, pageKey)
        val screenInfo = JSONBuilder().put("width", size?.x ?: (0))
                .put("height", size?.y ?: 0).toJSONObject()
        val controller = PicassoVcListener(hostActivity, pageModel, intentParams, screenInfo, object : VcLoader.LoadResultListener {
            override fun onLoadResult(delta: Long, result: Boolean) {
                // A failed controller load sets loadState to 3, which the ready callback checks
                // before choosing its state.
                if (!result) loadState = 3
                PerformanceReporter.reportVcLoad(hostActivity!!, hostId, pageKey, delta, result)
            }
        })
        if (statisTracker != null) {
            controller.setStatis(statisTracker!!)
        }
        controller.setPageType(1)
        controller.setPerformanceListener(object : MetricListener {
            override fun report(name: String?, start: Long, end: Long, tags: HashMap<String, String?>?) {
                // Metrics become diagnose events only in debug mode, and only for names that
                // TraceNameMapper maps to a non-empty trace name.
                if (!debugMode) {
                    return
                }
                var traceName = TraceNameMapper.mapName(name)
                if (!TextUtils.isEmpty(traceName)) {
                    val event = PicassoDiagnoseEvent(traceName, start)
                    // hostId is added to the caller's tag map when one is given, and to a new map
                    // otherwise.
                    val trace = tags ?: HashMap<String, String?>()
                    trace.put("hostId", hostId)
                    event.addDetails(1, end - start, trace)
                    event.finish()
                }
            }
        })
        return controller
    }

    fun setPageListener(listener: VcListener?) {
        pageListener = listener
    }

    fun setStatusListener(listener: LoadListener?) {
        statusListener = listener
    }

    fun setReadyListener(readyListener: PicassoVcListener.Callback?) {
        this.readyListener = readyListener
    }

    /**
     * Only a hierarchical URI with a "picassoid" query parameter starts a request. Unlike fetchJs,
     * the request carries no params or cache time.
     */
    fun loadFromUri(scheme: String) {
        var picassoId: String? = null
        val uri = Uri.parse(scheme)
        if (uri.isHierarchical) {
            picassoId = uri.getQueryParameter("picassoid")
        }
        if (picassoId != null) {
            requestSubscription = PicassoClient.getInstance().getPicassoJs(PicassoUpdateRequest(null, picassoId, null)).subscribe(UriJsLoadSuccessHandler(picassoId, this, uri),
                    UriJsLoadErrorHandler(picassoId, this, uri))
        }
    }

    /**
     * Unlike the jsId path, this handler builds the controller with createVc and binds it to views
     * already present in rootLayout instead of calling attachVc. As a result no ready listener,
     * FMP listener or keyboard binding is set up, and no load state is reported.
     */
    private class UriJsLoadSuccessHandler(private val picassoId: String, private val helper: PicassoPageHelper, private val uri: Uri) : Action1<PicassoJsResult> {
        override fun call(response: PicassoJsResult) {
            onUriJsLoaded(response)
        }

        fun onUriJsLoaded(response: PicassoJsResult) {
            if (TextUtils.isEmpty(response.jsContents[picassoId])) {
                Log.e(helper.logTag, "Picasso Client get JS:$picassoId null")
                helper.onJsLoadFailed(picassoId)
                return
            }
            val sourceJs = response.jsContents[picassoId]
            if (sourceJs != null) {
                val intentParams = JSONObject()

                // Every URI query parameter becomes a controller intent param; the activity intent
                // is not read on this path.
                for (key in uri.queryParameterNames) {
                    intentParams.put(key, uri.getQueryParameter(key))
                }

                // The size is the root layout's measured pixel size converted to dips, so
                // rootLayout must already be set by attachToRoot and measured.
                helper.setPicassoVc(helper.createVc(picassoId,
                        Point(PicassoUtils.px2dip(helper.hostActivity, helper.rootLayout!!.measuredWidth.toFloat()), PicassoUtils.px2dip(helper.hostActivity, helper.rootLayout!!.measuredHeight.toFloat())),
                        sourceJs,
                        intentParams))
                helper.picassoVc?.setPicassoView(helper.rootLayout!!.findViewById(R.id.picasso_view))
                helper.picassoVc?.setNavWidget(helper.rootLayout!!.findViewById<BaseNavBar>(R.id.pcs_nav))

                // Drives the controller's lifecycle directly in load, resume, appear order,
                // whatever state the activity is in.
                helper.picassoVc?.onLoad()
                helper.picassoVc?.onResume()
                helper.picassoVc?.onAppear()
            }
        }

    }

    private class UriJsLoadErrorHandler(private val picassoId: String, private val helper: PicassoPageHelper, private val uri: Uri) : Action1<Throwable> {
        override fun call(e: Throwable) {
            onUriJsLoadError(e)
        }

        fun onUriJsLoadError(e: Throwable) {
            Log.d(helper.logTag, "Picasso Client get JS " + picassoId + " error:" + e.message)
            helper.onJsLoadFailed(picassoId)
        }
    }

    /**
     * The reported delta is the pageStart to pageLoaded time only for state 0; every other state
     * reports 0.
     */
    private fun reportState(loadState: Int) {
        this.loadState = loadState
        val delta = if (this.loadState == 0) perfTimer.elapsed("pageStart", "pageLoaded") else 0L
        PerformanceReporter.reportPageLoad(hostActivity!!, jsId, pageKey, getLoadResultFlag(), this.loadState, delta, this.loadState == 0)
    }

    private fun getLoadResultFlag(): String {
        // For example, a 200 response gives "1" whatever the state, and an errored request, which
        // sets httpStatus to -1 and state 1, also gives "1".
        return if (httpStatus == 200 || loadState == 1) "1" else "0"
    }

    private fun reportLoadStatus(httpStatus: Int, pageGet: Boolean) {
        PerformanceReporter.reportLoadStatus(hostActivity!!, jsId, httpStatus, perfTimer.elapsed("getJsStart", "getJsEnd"), pageGet)
    }

    /**
     * Only a state-0 page can report success. It is downgraded to 7 when the controller has no
     * model and to 6 when no ready callback arrived, and 6 wins when both hold. Any other state
     * passes through unchanged with a result of false.
     */
    private fun reportLoadFinish() {
        var result: Boolean = (loadState == 0)
        if (result) {
            if (picassoVc?.picassoModel() == null) {
                result = false
                loadState = 7
            }
            if (!fmpFinished) {
                loadState = 6
                result = false
            }
        }
        PerformanceReporter.reportPageFinish(hostActivity, pageModel, result, getLoadResultFlag(), loadState)
    }

    /**
     * Returns true only for a GroupModel with at least one subview while the controller has no
     * Picasso view; every other case returns false.
     */
    private fun isEmptyGroup(model: PicassoModel, picassoView: PicassoView?): Boolean {
        if (model is GroupModel) {
            if (model.subviews != null && model.subviews.isNotEmpty() && picassoView == null) {
                return true
            }
        }
        return false
    }


    /**
     * The response is looked up by jsId in both its content map and its hash map.
     */
    private class JsLoadSuccessHandler(
            private val jsId: String,
            private val helper: PicassoPageHelper,
            private val params: String?,
            private val cacheTime: Long?
    ) : Action1<Any> {
        override fun call(responseJs: Any?) {
            onJsLoaded(responseJs as PicassoJsResult)
        }

        fun onJsLoaded(response: PicassoJsResult) {
            helper.httpStatus = response.code
            // pageKey is set before attachVc, so createVc's PageConfig and the later reports carry
            // this hash.
            helper.pageKey = response.jsHashes[jsId]
            helper.perfTimer.mark("getJsEnd");
            // An empty or missing JS body counts as a failed page. It reports a false load status
            // and state 2, shows the error view with retry, then calls onLoadEnd.
            if (TextUtils.isEmpty(response.jsContents[jsId])) {
                Log.e(helper.logTag, "Picasso Client get JS:$jsId null")
                helper.reportLoadStatus(helper.httpStatus, false)
                helper.reportState(2)
                helper.onJsLoadFailed(jsId)
                helper.statusListener?.onLoadEnd()
                helper.reportJsQueryCost(helper.perfTimer.getTimestamp("getJsStart"), System.currentTimeMillis(), -100)
            } else {
                helper.reportLoadStatus(helper.httpStatus, true)
                helper.reportJsQueryCost(helper.perfTimer.getTimestamp("getJsStart"), System.currentTimeMillis(), response.code)
                val sourceJs = response.jsContents[jsId]
                if (sourceJs != null) {
                    // On success, status and query cost are reported first, then the controller is
                    // attached, and onLoadStart is called last.
                    helper.attachVc(
                            Point(PicassoUtils.px2dip(helper.hostActivity, helper.rootLayout!!.measuredWidth.toFloat()), PicassoUtils.px2dip(helper.hostActivity, helper.rootLayout!!.measuredHeight.toFloat())),
                            sourceJs,
                            helper.getIntentParams()
                    )
                }
                helper.statusListener?.onLoadStart()
            }
        }
    }

    /**
     * A request error records httpStatus -1 and state 1 before showing the error view with retry.
     */
    private class JsLoadErrorHandler(
            private val jsId: String,
            private val helper: PicassoPageHelper,
            private val params: String?,
            private val cacheTime: Long?
    ) : Action1<Throwable> {
        override fun call(e: Throwable) {
            onJsLoadError(e)
        }

        fun onJsLoadError(e: Throwable) {
            helper.httpStatus = -1
            helper.perfTimer.mark("getJsEnd");
            helper.reportLoadStatus(helper.httpStatus, false)
            helper.reportState(1)
            helper.reportJsQueryCost(helper.perfTimer.getTimestamp("getJsStart"), System.currentTimeMillis(), -100)
            Log.d(helper.logTag, "Picasso Client get JS $jsId error:${e.message}")
            helper.onJsLoadFailed(jsId)
            helper.statusListener?.onLoadEnd()
        }
    }
}
