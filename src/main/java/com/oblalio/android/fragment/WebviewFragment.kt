/*
 * Web page fragment: after BaseFragment inflates fragment_webview, connectViews finds the WebView
 * and the progress bar, installs a client and then loads either the url argument or the data
 * argument as HTML. Each navigation asks Utility.getUrlIntentAction for an intent. When it gets
 * one, the intent is started and the WebView's load is cancelled; otherwise the WebView loads the
 * page itself.
 */
package com.oblalio.android.fragment

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.oblalio.android.R
import com.oblalio.android.Utility
import com.oblalio.android.base.BaseFragment

/**
 * Shows one web page: the "url" argument is loaded, or else the "data" argument as HTML.
 * Links that another app handles (tel:, mailto:, market:, YouTube…) are handed to it.
 */
class WebviewFragment : BaseFragment() {
    var webView: WebView? = null
    var pb: ProgressBar? = null

    override fun getLayoutID(): Int {
        return R.layout.fragment_webview
    }

    override fun connectViews() {
        webView = view(R.id.webview)
        pb = view(R.id.pb)
        webView?.settings?.javaScriptEnabled = true
        webView?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning false lets the WebView load the address itself.
                val intent = Utility.getUrlIntentAction(view.context, url) ?: return false
                startActivity(intent)
                return true
            }

            override fun onPageFinished(view: WebView, url: String?) {
                // The bar is only ever hidden here, so later loads show no progress.
                pb?.visibility = View.GONE
            }
        }
        val url = arguments?.getString(ARG_URL)
        if (url != null) {
            webView?.loadUrl(url)
        } else {
            // A missing data argument loads an empty page with no base address.
            webView?.loadDataWithBaseURL(null, arguments?.getString(ARG_DATA) ?: "", "text/html; charset=utf-8", "utf-8", null)
        }
    }

    override fun onDestroyView() {
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    companion object {
        const val ARG_URL = "url"
        const val ARG_DATA = "data"

        /**
         * The address travels in the arguments Bundle, which the framework restores when it
         * recreates the fragment.
         */
        fun newInstance(url: String): WebviewFragment {
            val args = Bundle()
            args.putString(ARG_URL, url)
            return newInstance(args)
        }

        fun newInstance(args: Bundle): WebviewFragment {
            val fragment = WebviewFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
