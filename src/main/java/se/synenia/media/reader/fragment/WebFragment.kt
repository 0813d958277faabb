/*
 * Shows a web page in a WebView built in code and reports its vertical scroll to a listener.
 * newInstance stores the URL and header names in arguments. onCreateView asks CustomTabUtil to
 * build headers from UserManager and those names, loads the page, and registers a scroll listener
 * that onDestroyView removes again.
 */
package se.synenia.media.reader.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import se.synenia.media.reader.screens.startpage.adapter.StartPageAdapter
import se.synenia.media.reader.usermanager.UserManager
import se.synenia.media.reader.utils.CustomTabUtil

/** A web tab: its page, requested with the headers the app config names for it; links open in the tab. */
class WebFragment : Fragment() {
    companion object {
        private const val ARG_HEADER_NAMES = "header_names"
        private const val ARG_URL = "url"

        @JvmStatic
        fun newInstance(headerNames: List<String>, url: String): WebFragment = WebFragment().apply {
            arguments = Bundle().apply {
                putStringArrayList(ARG_HEADER_NAMES, ArrayList(headerNames))
                putString(ARG_URL, url)
            }
        }
    }

    private var onContentScrolledListener: StartPageAdapter.OnStarPageFragmentContentScrolled? = null
    private var webView: WebView? = null
    /**
     * The observer fires for scrolls anywhere in the view tree, but the value passed on is always
     * the WebView's scrollY.
     */
    private val scrollChangedListener = ViewTreeObserver.OnScrollChangedListener {
        // Scrolls are forwarded only while the tab is resumed.
        val view = webView
        if (view != null && isResumed) {
            onContentScrolledListener?.onScrolled(view.scrollY)
        }
    }

    fun setOnContentScrolledListener(listener: StartPageAdapter.OnStarPageFragmentContentScrolled?) {
        onContentScrolledListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val headerNames = args.getStringArrayList(ARG_HEADER_NAMES) ?: arrayListOf()
        val view = WebView(requireContext())
        // A plain WebViewClient makes clicked links load inside this WebView instead of being
        // handed to another app.
        view.webViewClient = WebViewClient()
        // The URL argument must be present, or !! throws. When createHeaders gives null, the page
        // loads with no extra headers.
        view.loadUrl(args.getString(ARG_URL)!!, CustomTabUtil.INSTANCE.createHeaders(UserManager, headerNames) ?: emptyMap())
        view.viewTreeObserver.addOnScrollChangedListener(scrollChangedListener)
        webView = view
        return view
    }

    override fun onDestroyView() {
        webView?.viewTreeObserver?.removeOnScrollChangedListener(scrollChangedListener)
        // Dropping the reference lets the destroyed WebView be collected.
        webView = null
        super.onDestroyView()
    }
}
