/*
 * Inflates layoutId, binds views with ButterKnife, then runs initView and initViews. lazyLoad runs
 * once per view, the first time the fragment is both resumed and visible, whichever of the two
 * comes last. Destroying the view unbinds it and re-arms the load. performClick and
 * checkPermission send handleClick and reloadMedia through AdManager's interstitial.
 */
package com.cytavan.video.edit.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import butterknife.ButterKnife
import butterknife.Unbinder
import com.cytavan.video.edit.common.AdManager

/**
 * Base of the tab fragments: layout, view binding, init hooks, lazy load on first show, and the
 * click and permission flows that pass the interstitial ad first.
 */
abstract class BaseFragment : Fragment() {
    /**
     * context and hostContext are both set to the attaching context in onAttach and are never
     * cleared.
     */
    @JvmField protected var context: Context? = null
    @JvmField protected var activity: FragmentActivity? = null
    @JvmField protected var hostContext: Context? = null
    private var unbinder: Unbinder? = null
    private var loaded = false

    protected abstract val layoutId: Int

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
        this.hostContext = context
        // Taken in onAttach, when the fragment already has its activity, so requireActivity does
        // not throw here.
        this.activity = requireActivity()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound after the view exists and before the init hooks, which may use the bound fields.
        unbinder = ButterKnife.bind(this, view)
        initView()
        initViews()
    }

    override fun onResume() {
        super.onResume()
        loadOnFirstShow()
    }

    @Deprecated("the pager still tells its pages this way")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint can arrive before or after onResume. Checking isResumed here and the hint in
        // onResume makes whichever comes second trigger the load.
        if (isResumed) loadOnFirstShow()
    }

    private fun loadOnFirstShow() {
        @Suppress("DEPRECATION")
        if (!loaded && userVisibleHint) {
            loaded = true
            lazyLoad()
        }
    }

    override fun onDestroyView() {
        unbinder?.unbind()
        unbinder = null
        // A recreated view loads again.
        loaded = false
        super.onDestroyView()
    }

    protected open fun initView() {}

    protected open fun initViews() {}

    /** Runs once the fragment is first shown. */
    protected open fun lazyLoad() {}

    /** A click on one of the fragment's entries: handleClick runs after the interstitial. */
    protected fun performClick() {
        AdManager.getInstance().showInterstitial(activity) { handleClick() }
    }

    protected open fun handleClick() {}

    /** Before a tool opens: reloadMedia runs after the interstitial. */
    protected fun checkPermission() {
        AdManager.getInstance().showInterstitial(activity) { reloadMedia() }
    }

    protected open fun reloadMedia() {}
}
