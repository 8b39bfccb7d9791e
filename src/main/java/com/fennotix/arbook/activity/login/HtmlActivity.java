/*
 * Shows the url extra in a WebView below the title bar, titled with the title extra and with the
 * back button visible; back finishes the screen rather than stepping back through the page
 * history.
 */
package com.fennotix.arbook.activity.login;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennotix.arbook.R;
import com.fennotix.arbook.activity.TitleActivity;

/*网页：标题取自 title，加载 url*/
public class HtmlActivity extends TitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        showBackwardView(true);
        setTitle(getIntent().getStringExtra("title"));
        WebView wv_html = (WebView) findViewById(R.id.wv_html);
        // 页面内的链接和表单提交留在本界面打开
        wv_html.setWebViewClient(new WebViewClient());
        wv_html.loadUrl(getIntent().getStringExtra("url"));
    }
}
