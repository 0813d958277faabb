/*
 * Builds an HTML page from a section name and shows it in a WebView created in code.
 */
package se.synenia.media.reader.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * A page of HTML, such as the opening page of a section.
 */
public class HtmlViewPageFragment extends BaseFragment {
    private static final String ARG_HTML = "html";

    public static HtmlViewPageFragment forSection(String sectionName) {
        HtmlViewPageFragment fragment = new HtmlViewPageFragment();
        Bundle args = new Bundle();
        // escapeHtml turns characters such as < and & in the name into entities, so the name shows
        // as text inside the centred heading.
        args.putString(ARG_HTML, "<html><body><h1 style=\"text-align:center;margin-top:40%\">"
                + Html.escapeHtml(sectionName) + "</h1></body></html>");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        // With a null base URL, relative links and resources in the page have nothing to resolve
        // against.
        webView.loadDataWithBaseURL(null, requireArguments().getString(ARG_HTML), "text/html", "utf-8", null);
        return webView;
    }
}
