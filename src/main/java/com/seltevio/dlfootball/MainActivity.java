/*
 * A single activity that hosts one WebView, built in code and placed in contentwebView01. Five
 * bottom tabs each highlight themselves, set the title and load a page. A failed main-frame load,
 * or one specific page title, falls back to the bundled ccc.html asset. Fullscreen video from a
 * page is moved by xWebChromeClient into videoview, which hides the page, tab bar and toolbar and
 * forces landscape; onHideCustomView or Back undoes this. The handlers share url, the page handed
 * to VMainActivity by onMore, and xCustomView, which is non-null while video is fullscreen. Every
 * handler uses videowebview, so initwidget has to run first.
 */
package com.seltevio.dlfootball;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;

public class MainActivity extends AppCompatActivity {

    private Boolean islandport=true;
    /**
     * Holds the last page the tabs or the error fallbacks loaded. b3 never assigns it, so after b1
     * and then b3 it still holds the hot page URL. It stays null until something assigns it.
     */
    private String url = null;
    private Toolbar toolbars;
    private Gethtml gt;
    private String str;
    private String err;
    ExchangeColorView b1, b2,b3,b4,b5;
    private WebView videowebview;
    private FrameLayout homelayout01a;
    private FrameLayout videoview;
    /**
     * Non-null exactly while a fullscreen view is shown; inCustomView, onShowCustomView and
     * onHideCustomView all test it, and xCustomViewCallback is always set and used together with
     * it.
     */
    private View xCustomView;
    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    private FrameLayout contentwebView01;
    private TextView title01a;
    private xWebChromeClient xwebchromeclient;
    //定义主页版本参数
    private GridLayout appbar;
    private LinearLayout line01Layout;
    private Button videolandport,b6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initwidget creates the WebView and patches the static hook described at
        // setConfigCallback with the application context's WindowManager rather than the
        // activity's.
        setConfigCallback((WindowManager)
                getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Must come before the first loadUrl, because initwidget is what creates videowebview.
        initwidget();
        //默认加载ccc.html
        videowebview.loadUrl("file:///android_asset/ccc.html");

    }

    //初始化控件和webview

    private void initwidget() {
        videoview= (FrameLayout) findViewById(R.id.video_view);
        title01a=(TextView)findViewById(R.id.title01);
        b1 = (ExchangeColorView) findViewById(R.id.id_indicator_one);
        b2 = (ExchangeColorView) findViewById(R.id.id_indicator_two);
        b3 = (ExchangeColorView) findViewById(R.id.id_indicator_three);
        b4 = (ExchangeColorView) findViewById(R.id.id_indicator_four);
        b5= (ExchangeColorView) findViewById(R.id.id_indicator_five);
        //绑定主页面布局界面
        line01Layout= (LinearLayout) findViewById(R.id.l01);
        //绑定webview01
        contentwebView01 = (FrameLayout) findViewById(R.id.contentwebView01);
        //绑定主页的appbar
        appbar=(GridLayout)findViewById(R.id.appbar);
        videoview = (FrameLayout) findViewById(R.id.video_view);
        // Built in code rather than taken from the layout; it appears only once it is added to
        // contentwebView01 further down.
        videowebview = new WebView(this);
        //初始化toolbar
        toolbars=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbars);
        //初始化webview设置
        WebSettings settings = videowebview.getSettings();
        // 开启缓存
        settings.setAppCacheEnabled(true);
        // A private app directory named cache, used below as the application cache path.
        String appCachePath = getApplicationContext()
                .getDir("cache", Context.MODE_PRIVATE).getPath();

        videowebview.getSettings().setBuiltInZoomControls(true);
        videowebview.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        videowebview.getSettings().setUseWideViewPort(true);
        videowebview.getSettings().setLoadWithOverviewMode(true);
        videowebview.getSettings().setDisplayZoomControls(false);
        // Pages loaded from file URLs, such as ccc.html, may not use script to read other file
        // URLs or content from any other origin.
        videowebview.getSettings().setAllowFileAccessFromFileURLs(false);
        videowebview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        videowebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        videowebview.getSettings().setJavaScriptEnabled(true); //打开js
        videowebview.getSettings().setDomStorageEnabled(true); //开启dom存储
        // WebView.getSettings returns the same object held in settings, so the LOAD_DEFAULT call
        // on the next line is the cache mode left in effect.
        videowebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  //不使用缓存
        settings.setCacheMode(settings.LOAD_DEFAULT); 		// 默认缓存模式
        settings.setAppCachePath(appCachePath);

        // Kept in a field because hideCustomView and onConfigurationChanged call into this same
        // instance directly.
        xwebchromeclient = new xWebChromeClient();
        videowebview.setWebChromeClient(xwebchromeclient);

        videowebview.setWebViewClient(new xWebViewClient());

        contentwebView01.addView(videowebview);
        // Each tab handler shows the WebView, highlights its own tab, sets the title, records url
        // and then loads it.
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videowebview.setVisibility(View.VISIBLE);
                changecolortext(b1);
                title01a.setText(R.string.name01);
                url="http://www.scores.example/hot";
                initListener();
                videowebview.loadUrl(url);


            }
        });
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videowebview.setVisibility(View.VISIBLE);
                changecolortext(b2);
                title01a.setText(R.string.name02);
                url="http://www.scores.example/follow";
                initListener();
                videowebview.loadUrl(url);


            }

        });
        // Unlike the other tabs, b3 loads the bundled asset without assigning url, so onMore keeps
        // forwarding the previous page.
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videowebview.setVisibility(View.VISIBLE);
                changecolortext(b3);

                title01a.setText(R.string.name03);

                initListener();
                videowebview.loadUrl("file:///android_asset/ccc.html");
            }
        });
        b4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videowebview.setVisibility(View.VISIBLE);
                changecolortext(b4);
                title01a.setText(R.string.name04);
                url="http://www.scores.example/league";
                initListener();
                videowebview.loadUrl(url);

            }
        });
        b5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videowebview.setVisibility(View.VISIBLE);
                changecolortext(b5);
                title01a.setText(R.string.name05);
                url="http://www.scores.example/video";
                initListener();
                videowebview.loadUrl(url);


            }
        });
    }

    //按钮图片切换(底部tab按钮)
    public void changecolortext(View v){
        // Only the view passed in is fully opaque.
        ExchangeColorView tabs[]={b1,b2,b3,b4,b5};
        // If v is none of the five tabs, every tab ends at alpha 0.
        for(int i=0; i<tabs.length;i++){
            if(v==tabs[i]){
                tabs[i].setIconAlpha(1.0f);
            }else {
                tabs[i].setIconAlpha(0.0f);
            }
        }
    }

    public void connecturl(String url) throws IOException{
    }
    /**
     * Uses reflection to walk the hidden WebView fields mWebViewCore, then mBrowserFrame, then the
     * static sConfigCallback, and sets that callback's mWindowManager to the given manager. Any
     * exception, such as a missing field, is swallowed, so the call then does nothing.
     */
    public  void setConfigCallback(WindowManager windowManager) {
        try {
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            Object configCallback = field.get(null);

            // With no registered callback object there is nothing to patch.
            if (null == configCallback) {
                return;
            }

            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, windowManager);

        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 加载菜单布局
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action; every other item goes to the default
            // handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    //按下回退按键发生事件（函数）
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes through WebView history first. Otherwise it leaves fullscreen video, or blanks
        // the page and finishes. Other keys go on to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (videowebview.canGoBack())) {
            videowebview.goBack();
            // After stepping back, portrait is requested, which also undoes a landscape
            // orientation left over from fullscreen video.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if(keyCode == KeyEvent.KEYCODE_BACK){
            if (islandport) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            }
            // Fullscreen takes priority: the first Back with no history closes the video, and a
            // second Back blanks the page and finishes.
            if (inCustomView()) {
                hideCustomView();

            } else {
                videowebview.loadUrl("about:blank");
                finish();
                Log.i("testwebview","===>>>2");

            }
        }
        // Back is reported as handled on every path; other keys return whatever the superclass
        // decides.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    public boolean inCustomView() {
        return (xCustomView != null);
    }

    public void hideCustomView() {
        xwebchromeclient.onHideCustomView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the window's fullscreen flags follow the new orientation.
        xwebchromeclient.onConfigurationChanged(newConfig);
    }

    public class xWebChromeClient extends WebChromeClient { //设置拦截全屏设置

        private Bitmap xdefaltvideo;
        private View xprogressvideo;
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            super.onShowCustomView(view, callback);
            if(islandport){
            }
            else {
            }
            // 如果已有全屏视图，立即结束新的视图
            if (xCustomView != null) {
                // A second request while one view is showing is refused at once through its own
                // callback, leaving the first view and its stored callback untouched.
                callback.onCustomViewHidden();
                return;
            }
            // 加载全屏视图
            videoview.addView(view);
            // Stored after adding so that onHideCustomView can remove this exact view and notify
            // its matching callback.
            xCustomView = view;
            xCustomViewCallback = callback;
            // The page, tab bar and toolbar are hidden and landscape is forced; the rotation
            // reaches onConfigurationChanged, which turns on window fullscreen.
            videoview.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            videowebview.setVisibility(View.GONE);
            videoview.setVisibility(View.VISIBLE);
            line01Layout.setVisibility(View.GONE);
            toolbars.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横向显示

        }

        //屏幕方向变化时切换全屏标志
        public void onConfigurationChanged(Configuration newConfig) {

            // Only portrait and landscape change the flags; any other orientation value leaves
            // them as they were. Each case clears the opposite flag first, so the two are never
            // left set together.
            switch (newConfig.orientation) {

                case Configuration.ORIENTATION_PORTRAIT:
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  //退出全屏模式
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); //强制非全屏

                    break;

                case Configuration.ORIENTATION_LANDSCAPE:
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); //清除强制非全屏
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  //设置全屏模式

                    break;
            }
        }

        @Override
        public void onHideCustomView() { // 全屏与非全屏切换
            // 是否全屏
            if (xCustomView == null) {
                // This also makes repeated hide calls, for example from Back after the video has
                // closed, a no-op.
                return;
            }

            // Reverses onShowCustomView: it requests portrait, removes the view, clears
            // xCustomView, notifies WebView through the stored callback and then restores the
            // page, tab bar and toolbar.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            xCustomView.setVisibility(View.GONE);
            videoview.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            videoview.removeView(xCustomView);
            // Cleared before the callback runs, so inCustomView already reports false during it.
            xCustomView = null;

            videoview.setVisibility(View.GONE);
            xCustomViewCallback.onCustomViewHidden();
            videowebview.setVisibility(View.VISIBLE);
            line01Layout.setVisibility(View.VISIBLE);
            toolbars.setVisibility(View.VISIBLE);
        }

        @Override
        public View getVideoLoadingProgressView() {
            // 视频加载时进程loading

            if (xprogressvideo == null) {
                // Inflated on the first request only; the same view is returned for every later
                // video.
                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                xprogressvideo = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return xprogressvideo;

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Requires an exact match, trailing space included; a match replaces the page with the
            // bundled asset and records that path in url.
            if (title.equals("网页无法打开 ")) {
                url="file:///android_asset/ccc.html";
                initListener();
                videowebview.loadUrl(url);
            }
        }



    }
    public  class xWebViewClient extends WebViewClient{
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Handle the error
            super.onReceivedError(view, request, error);

            // This override runs for failing subresources as well as the main page; only a failed
            // main page is replaced with the bundled asset.
            if (request.isForMainFrame()) {
                // url becomes the asset path, so onMore after a failure forwards that path rather
                // than the page that failed.
                url="file:///android_asset/ccc.html";
                initListener();
                videowebview.loadUrl(url);
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("webviewtest", "shouldOverrideUrlLoading: " + url);
            // Returning false lets the WebView itself load every link in place, after the link is
            // logged.
            return false;
        }
    }

    //activity生命周期----
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pauses this WebView, then the JavaScript timers, which WebView pauses for every WebView
        // in the process; onResume resumes them in the reverse order.
        videowebview.onPause();
        videowebview.pauseTimers();
    }
    @Override
    public void onResume() {// 重新绘制加载
        super.onResume();
        videowebview.resumeTimers();
        videowebview.onResume();
    }
    @Override
    protected void onDestroy() {
        // Detaches the WindowManager from the static hook before the WebView is destroyed.
        setConfigCallback(null);
        videowebview.destroy();
        videowebview = null;
        super.onDestroy();
    }
    private void initListener(){}
    public void onMore(View v){
        // Starts VMainActivity with the current url under the extra key urls; see url for the
        // values it can hold, including null.
        Intent intent=new Intent(MainActivity.this, VMainActivity.class);
        intent.putExtra("urls", url);
        startActivity(intent);
    }


}
