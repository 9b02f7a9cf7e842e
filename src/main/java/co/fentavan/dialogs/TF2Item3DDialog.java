/*
 * Dialog that shows an item's 3D view in a JavaScript-enabled WebView. Once setTF2Wiki has
 * registered it, onParse builds a full HTML page around the wiki's 3D element and loads it. The
 * page adds a stylesheet, jQuery and the 3D script, all read from raw resources. Three WebView
 * callbacks resize the view to its content height, so the dialog grows as the page renders.
 */
package co.fentavan.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Picture;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.fentavan.R;
import co.fentavan.TF2Wiki;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TF2Item3DDialog extends Dialog implements TF2Wiki.TF2WikiListener {

    private static final String TAG = "TF2Item3DDialog";

    private WebView mWebView;

    private TF2Wiki mTF2Wiki;

    public TF2Item3DDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_3d_item);

        mWebView = (WebView) findViewById(R.id.webview);
        // The page's behaviour comes from the embedded scripts, which would not run without
        // JavaScript.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setPictureListener(new WebView.PictureListener() {
            @Override
            public void onNewPicture(WebView view, Picture picture) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Content height is in CSS pixels, so it is multiplied by the current scale and
                // floored to get view pixels, e.g. 400 at scale 1.5 gives 600. The same step
                // repeats in onPageFinished and onProgressChanged so the height keeps up at each
                // stage of loading.
                layoutParams.height = (int) Math.floor(view.getContentHeight() * view.getScale());
                view.setLayoutParams(layoutParams);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = (int) Math.floor(view.getContentHeight() * view.getScale());
                view.setLayoutParams(layoutParams);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = (int) Math.floor(view.getContentHeight() * view.getScale());
                view.setLayoutParams(layoutParams);
            }
        });
    }

    /* Wiki info retrieval - - - - - - - - - */

    public void setTF2Wiki(TF2Wiki wiki) {
        mTF2Wiki = wiki;
        wiki.addListener(this);
    }

    @Override
    public void onParse(TF2Wiki wiki) {
        // Nothing is loaded when the page has no 3D element, which leaves the view blank.
        if(wiki.get3DElementHTML() != null) {
            String baseURL = "http://wiki.teamfortress.com/";
            // The base URL lets relative references in the wiki fragment resolve against the wiki
            // host.
            mWebView.loadDataWithBaseURL(baseURL, getHtml(), "text/html", "UTF-8", "");
        }
    }

    @Override
    public void onWikiCancelled() {
        mTF2Wiki = null;
    }

    /**
     * Reads mTF2Wiki, so setTF2Wiki must have run and onWikiCancelled must not have cleared it.
     * The scripts come after the body so the 3D element exists when they run, and jQuery is placed
     * ahead of the threed script.
     */
    public String getHtml() {
        String html;
        html  = "<html><head><style type=\"text/css\">body{color: #fff; font-size: 12px; padding:0; margin:0}</style>";
        html += getStyle();
        html += "</head><body>";
        html += mTF2Wiki.get3DElementHTML();
        html += "</body>";

        html += "<script>";
        html += getjQuery();
        html += "</script>";

        html += "<script>";
        html += get3DJS();
        html += "</script>";

        html += "</html>";
        return html;
    }

    private String getjQuery() {
        return readRawTextFile(getContext(), R.raw.jquery);
    }

    private String get3DJS() {
        return readRawTextFile(getContext(), R.raw.threed);
    }

    private String getStyle() {
        return readRawTextFile(getContext(), R.raw.style);
    }

    private String readFile(InputStream is) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        StringBuffer fileContent = new StringBuffer("");

        String line;
        while ((line = r.readLine()) != null) {
            fileContent.append(line);
        }

        return fileContent.toString();
    }

    /**
     * Copies the resource one byte at a time and decodes it with the platform default charset; any
     * IOException returns null instead of partial text.
     */
    public static String readRawTextFile(Context ctx, int resId)
    {
        InputStream inputStream = ctx.getResources().openRawResource(resId);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        try {
            i = inputStream.read();
            while (i != -1)
            {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            return null;
        }
        return byteArrayOutputStream.toString();
    }


}
