/*
 * Shows one of four web pages in an in-app WebView, chosen by the "type" string passed in the
 * launching Intent. onCreate reads that string, binds the views, then picks the title and URL,
 * enables JavaScript, sends http and https downloads to another app, and loads the page. Link
 * clicks stay inside the same WebView, and both back controls close the screen.
 */
package cn.belnefen.activity.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.belnefen.dictionary.R;

/**
 * 学习工具界面
 */
public class StudyToolWebView extends Activity implements View.OnClickListener {

    /**
     * Bound in initView and then configured and loaded by webHtml, so initView has to run first.
     */
    private ProgressBarWebView webView;

    /**
     * Holds the Intent extra "type"; only "sk", "zb", "tk" and "sj" select a page.
     */
    private String Type;// 类型
    private String webViewUrl;  // 加载网页
    private ImageButton backbtn;
    private TextView backtv, title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.study_tool);

        // 获取传递过来的参数
        Type = getIntent().getExtras().getString("type");

        // initView comes before webHtml because webHtml writes to title and webView, which stay
        // null until initView binds them.
        initView();
        webHtml();
    }

    private void initView() {
        backbtn = (ImageButton) findViewById(R.id.backbtn);
        backtv = (TextView) findViewById(R.id.backtv);
        backbtn.setOnClickListener(this);
        backtv.setOnClickListener(this);

        title = (TextView) findViewById(R.id.title);
        webView = (ProgressBarWebView) findViewById(R.id.webView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void webHtml() {
        // An unmatched type sets neither the title nor webViewUrl, so loadUrl receives whatever
        // the field already held, which is null on a freshly created Activity.
        if (("sk").equals(Type)) {// 课程
            title.setText("课程");
            webViewUrl = "http://www.school.example/class/";
        } else if (("zb").equals(Type)) {// 直播
            title.setText("直播");
            webViewUrl = "http://www.school.example/Live/";
        } else if (("tk").equals(Type)) {// 题库
            title.setText("题库");
            webViewUrl = "http://www.school.example/intro.shtml";
        } else if (("sj").equals(Type)) {// 书籍
            title.setText("书籍");
            webViewUrl = "http://www.school.example/store/";
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // 下载链接交给外部应用打开
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                // Only http and https URLs are handed to ACTION_VIEW; other schemes and null are
                // dropped without any feedback to the user.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url)));
                }
            }
        });

        try {
            // 加载需要显示的网页
            webView.loadUrl(webViewUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 设置Web视图
        webView.setWebViewClient(new MyViews());
    }

    private class MyViews extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps followed links in this WebView instead
            // of handing them to another app.
            view.loadUrl(url);
            return true;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backbtn:
                this.finish();
                break;
            case R.id.backtv:
                this.finish();
                break;
        }
    }

}
