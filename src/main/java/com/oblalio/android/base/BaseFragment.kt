package com.oblalio.android.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Base of the app's fragments: inflates getLayoutID(), then calls connectViews() once the view
 * exists, before onActivityCreated.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutID(): Int

    open fun connectViews() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutID(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        connectViews()
    }

    fun <T : View> view(id: Int): T? = view?.findViewById(id)
}
