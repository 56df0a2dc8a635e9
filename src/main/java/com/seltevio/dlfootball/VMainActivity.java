/*
 * Hosts a WebView built in code inside an address-bar screen and loads the URL passed in the
 * "urls" intent extra. The field on top offers a dropdown of preset names from a string array; the
 * go button throws away the current WebView, rebuilds it through initwidget and loads whatever
 * text is in the field. The inner chrome client handles fullscreen video by moving the page's
 * custom view into a separate container and switching orientation. That client and the activity
 * share the xCustomView and xCustomViewCallback fields, and the back key, onConfigurationChanged
 * and onDestroy all depend on initwidget having created the WebView and client first.
 */
package com.seltevio.dlfootball;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import java.lang.reflect.Field;

public class VMainActivity extends Activity {
    private EditText eText;
    private FrameLayout contentwebView02,videoview2;
    private WebView videowebview2;
    private ImageView go,forward;
    private LinearLayout lymenu;
    private String url;
    //The video
    private View xCustomView;
    private xWebChromeClient xwebchromeclient;
    /**
     * Kept from onShowCustomView so onHideCustomView can tell the WebView the fullscreen view has
     * been dismissed.
     */
    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    private String urldatas;
    private Boolean islandport = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_main);
        //Make the status and navigation bars translucent
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // The same field is later overwritten by the go button and by the error-title fallback.
        url =  getIntent().getStringExtra("urls");

        // Must run before loadUrl, because the WebView and its clients are created there.
        initwidget();
        videowebview2.loadUrl(url);
        eText.setText(url);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back has three outcomes in order: page history if any, then leaving fullscreen video,
        // and only then blanking the page and closing the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && videowebview2.canGoBack()) {
            videowebview2.goBack(); // goBack()表示返回WebView的上一页面
            //锁定为竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else if ((keyCode == KeyEvent.KEYCODE_BACK)){
            if(islandport) {
                //锁定为竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else {
                //锁定为竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Without history, a back press during fullscreen video only hides the video and keeps
            // the activity open.
            if (inCustomView()){
                //退出全屏
                hideCustomView();
            }else {
                // Loading a blank page before finishing stops the current page, including any
                // playing media.
                videowebview2.loadUrl("about:blank");
                finish();
                Log.i("testwebview", "===>>>2");
            }
        }
        // Back is reported as handled; other keys go on to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }


    /** 判断是否是全屏 */
    public boolean inCustomView() {
        return (xCustomView != null);
    }

    /**
     * 全屏时按返加键执行退出全屏方法
     */
    public void hideCustomView() {
        xwebchromeclient.onHideCustomView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the chrome client can swap the fullscreen window flags to match the new
        // orientation.
        xwebchromeclient.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
        videowebview2.onPause();
        // pauseTimers is process-wide and pauses timers for every WebView, not only this one;
        // onResume undoes both steps in reverse order.
        videowebview2.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        videowebview2.resumeTimers();
        videowebview2.onResume();
    }

    @Override
    protected void onDestroy() {
        // Runs before destroy so the WebView internals still exist while the reference is cleared.
        setConfigCallback(null);
        videowebview2.destroy();
        videowebview2=null;
        super.onDestroy();
    }

    //解决webview内存泄漏问题
    public void setConfigCallback(WindowManager windowManager) {
        try {
            // Walks a chain of private framework fields by reflection; if any field is absent, the
            // exception is swallowed and onDestroy continues.
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            Object configCallback = field.get(null);
            // No static callback means nothing holds a window manager, so there is nothing to
            // clear.
            if (null == configCallback) {
                return;
            }
            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, windowManager);
        } catch (Exception e) {
        }
    }



    /**
     * Also called by the go button, so every call builds a fresh WebView and client and
     * re-registers all listeners on the same views.
     */
    private void  initwidget(){
        eText=(EditText)findViewById(R.id.blackOutNumber);
        contentwebView02=(FrameLayout)findViewById(R.id.contentwebView02);
        go=(ImageView)findViewById(R.id.enters);
        forward=(ImageView)findViewById(R.id.goforwards);
        lymenu=(LinearLayout)findViewById(R.id.layoutmenus);
        videoview2=(FrameLayout)findViewById(R.id.video_view2);
        videowebview2=new WebView(this);

        //获取webview的配置项
        WebSettings ws= videowebview2.getSettings();
        // Private app directory used as the application cache path set further down.
        String cacheDirPath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();

        ws.setAppCacheEnabled(true);
        // 设置内置的缩放控件。若为false，则该WebView不可缩放
        ws.setBuiltInZoomControls(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setUseWideViewPort(true);//设定支持viewport

        ws.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        ws.setDisplayZoomControls(false);
        // Pages loaded from file URLs may not read other files or cross-origin content.
        ws.setAllowFileAccessFromFileURLs(false);
        ws.setAllowUniversalAccessFromFileURLs(false);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setJavaScriptEnabled(true);//设置允许运行js脚本  true

        ws.setDomStorageEnabled(true);//启用DOM storage

        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // This second call replaces the one above, so normal cache rules apply.
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);

        ws.setAppCachePath(cacheDirPath);
        // web设置
        xwebchromeclient=new xWebChromeClient();
        videowebview2.setWebChromeClient(xwebchromeclient);
        videowebview2.setWebViewClient(new xWebViewClient());
        contentwebView02.addView(videowebview2);

        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old WebView is detached and destroyed before initwidget adds its replacement
                // to the same container.
                contentwebView02.removeView(videowebview2);
                videowebview2.destroy();
                VMainActivity.this.initwidget();
                // Read after the rebuild, so the text typed or picked from the dropdown is what
                // gets loaded.
                url=eText.getText().toString();
                videowebview2.loadUrl(url);
            }
        });
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videowebview2.goForward();
            }
        });

        /**
         * 输入框点击右侧回出现下拉列表，需要对触摸事件进行监听
         */
        eText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                // Acts only on finger lift and only when it falls on the right-hand icon; other
                // touches fall through to normal text editing.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //触摸点的横坐标
                    float eventX = event.getX();
                    //是否落在右侧图标范围内
                    if (eventX >= eText.getWidth()
                            - eText.getCompoundDrawables()[2].getBounds().width()) {
                        // Swaps in the pulldown icon at its intrinsic size before opening the
                        // list.
                        eText.setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                null,
                                ResourcesCompat.getDrawable(getResources(),
                                        R.drawable.pulldown, null),
                                null);
                        showListPopupWindow();
                        consumed = true;
                    }
                }
                return consumed;
            }
        });
        eText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showListPopupWindow();
                }
            }
        });
    }
    /**
     * 显示下面的列表项
     */
    private void showListPopupWindow() {
        // A new popup is built on each call from the preset name array.
        final String[] list= getResources().getStringArray(R.array.urlname);

        final ListPopupWindow listPopupWindow = new ListPopupWindow(this);
        // ListView的适配器
        ListAdapter adapter = new ArrayAdapter<String>(
                this,
                android.R.layout.test_list_item,
                list
        );
        listPopupWindow.setAdapter(adapter);
        listPopupWindow.setAnchorView(eText);
        // 设置对话框为模态
        listPopupWindow.setModal(true);

        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing an entry only fills the field; the page changes when the go button is
                // pressed.
                eText.setText(list[position]);
                listPopupWindow.dismiss();// 取消对话框
            }
        });
        listPopupWindow.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.vmain, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public class xWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String weturl) {
            Log.i("webviewtest", "shouldOverrideUrlLoading: " + weturl);
            // Returning false lets this WebView load every link itself instead of passing it to
            // another app.
            return false;
        }

    }
    public class xWebChromeClient extends WebChromeClient {
        private View xprogressvideo;

        @Override
        //播放网络视频时全屏会被调用的方法
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            if (islandport) {
            }
            // While one fullscreen view is already showing, a second request is refused at once
            // through its own callback.
            if (xCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            videoview2.addView(view);
            xCustomView = view;
            xCustomViewCallback = callback;
            videoview2.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            // Hides the page and all controls so the video container fills the screen.
            videowebview2.setVisibility(View.GONE);
            videoview2.setVisibility(View.VISIBLE);
            lymenu.setVisibility(View.GONE);
            eText.setVisibility(View.GONE);
            eText.setText(videowebview2.getUrl());
            // Requesting landscape leads to onConfigurationChanged, which adds the fullscreen
            // flag.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }



        //按屏幕方向切换全屏标志
        public void onConfigurationChanged(Configuration newConfig) {

            switch (newConfig.orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    // Portrait clears fullscreen and forces the status bar back; landscape does
                    // the reverse.
                    VMainActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


                    VMainActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    break;

                case Configuration.ORIENTATION_LANDSCAPE:

                    VMainActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

                    VMainActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                    break;
            }

        }
        @Override
        public void onHideCustomView() {
            // The null check makes repeated calls harmless, since the field is cleared on the
            // first.
            if (xCustomView != null) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                xCustomView.setVisibility(View.GONE);
                videoview2.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                videoview2.removeView(xCustomView);
                // Cleared before the WebView is notified, so inCustomView is already false if the
                // callback leads back into this class.
                xCustomView = null;
                videoview2.setVisibility(View.GONE);
                xCustomViewCallback.onCustomViewHidden();
                videowebview2.setVisibility(View.VISIBLE);
                lymenu.setVisibility(View.VISIBLE);
                eText.setVisibility(View.VISIBLE);
                eText.setText(videowebview2.getUrl());
            }
        }

        /**
         * 页面标题为打开失败时，改为加载本地页面
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Exact match, trailing space included; on a match the bundled asset page replaces the
            // failed one.
            if (title.equals("网页无法打开 ")){
                url="file:///android_asset/index.html";
                videowebview2.loadUrl(url);
            }
        }

       /*
       * 此处为全屏加载样式
       */
        @Override
        public View getVideoLoadingProgressView() {
            // Inflated on first request and then reused for every later video.
            if (xprogressvideo==null) {
                xprogressvideo = LayoutInflater.from(VMainActivity.this)
                        .inflate(R.layout.video_loading_progress,null );
            }
            return  xprogressvideo;
        }
    }

}
