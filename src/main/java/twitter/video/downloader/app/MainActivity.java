/*
 * Runs an in-app browser that watches pages for video links and passes them to download dialogs.
 * Typed addresses, menu searches, launch intents and shared links all reach loadWebView. Its
 * WebViewClient catches direct video URLs, and after each page it runs a finder script that calls
 * back into onVSI or onVSSI through the "set" JavaScript bridge. Each link goes to sourceVideo,
 * which either opens the mp4downloader dialog or fetches the page with the async task. That task
 * scrapes .mp4 URLs, retries once with a desktop agent, and then falls back to reading an .m3u8
 * playlist. Results that arrive while the activity is stopped are held by the static active,
 * mDialog and mDialogAdvance flags until onResume.
 */
package twitter.video.downloader.app;

import a.UrlUtils;
import a.LinkUtils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import c.ScriptUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

@SuppressLint("AddJavascriptInterface")
public class MainActivity extends AppCompatActivity {
    /**
     * Address bar inside the toolbar. onPageStarted writes each loading URL into it, and the
     * search branches overwrite it with the built search URL.
     */
    EditText search;
    /**
     * Last text submitted from the address bar, shared by the editor-action listener and the
     * search menu item.
     */
    private String url;
    Drawable drawable;
    /**
     * Shake animation played on the arrow button when onVSI reports a video.
     */
    Animation animShake;
    /**
     * Non-cancelable "Loading ..." dialog shown while sourceVideo scrapes a page; only code
     * dismisses it, in mDialogAdvance or in either task's onPostExecute.
     */
    ProgressDialog prgDialog;
    /**
     * Activity-private preferences holding the "counter" of download clicks that drives the rate
     * prompt; editor and totalCount are reused by onVSI and rate_us.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private int totalCount;
    /**
     * Same app preference file as appPreferences in onCreate, kept static so it can be read
     * without an activity reference.
     */
    public static SharedPreferences sharedPref;
    /**
     * Path of the file that onActivityResult moves; while it is empty, a directory choice ends in
     * the failure toast.
     */
    public  static String filepath = "";

    Button cleartext;
    static int adsInterDisplay = 5;

    private WebView webo;
    public static ArrayList<Long> downloadid = new ArrayList<>();



    private ProgressBar sprogress;
    /**
     * Interstitial loaded in onCreate; its onAdClosed callback opens the Exit confirmation.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Raised by sourceVideo and asyncm3u8 only while it differs from 5, so from its start value of
     * 5 it never changes.
     */
    static int counter = 5;
    /**
     * Arrow button: black while no video is known, switched to the colored arrow and a new click
     * handler by onVSI.
     */
    CircleImageView mChangeDownloadBtn;
    /**
     * Original page URL saved by runAsync before any rewrite, so the desktop-agent retry fetches
     * the same page again.
     */
    private String website;

    /**
     * Body of the most recent response from either background task.
     */
    String HTML;
    /**
     * Video candidates gathered by the WebViewClient callbacks; sourceVideo cuts it down to the
     * newest entry each time.
     */
    ArrayList<downloadinfo> info = new ArrayList<>();
    /**
     * True only between onStart and onStop; the background tasks check it before showing a dialog.
     */
    static boolean active = false;
    /**
     * Set when the mp4 results dialog was due while the activity was stopped; onResume clears it
     * and shows the dialog.
     */
    static boolean mDialog = false;
    /**
     * Same deferral as mDialog, but for the playlist dialog built by mDialogAdvance.
     */
    static boolean mDialogAdvance = false;
    String saved = "";
    /**
     * Original page URL of the last scrape, so repeated callbacks for the same page do not start a
     * second fetch.
     */
    String stored = "";


    /**
     * 1 after a page load starts, 0 once the finder script reports a video through onVSI; the
     * arrow button's click handlers branch on it.
     */
    static int state = 0;


    /**
     * .mp4 URLs scraped by the async task, passed to mp4Searcher under the "try" key.
     */
    ArrayList<String> VIDEO = new ArrayList<>();
    /**
     * 0 for a first fetch and 1 while the desktop-agent retry is running, so a page is retried at
     * most once.
     */
    int nextTry = 0;

    /**
     * Playlist URL noted by sourceVideo; it is the fallback fetch target and the base for relative
     * playlist entries.
     */
    String m3u8 = "";
    /**
     * Playlist entries built by asyncm3u8 and filtered by mDialogAdvance before they are shown.
     */
    ArrayList<String> m3u8list = new ArrayList<>();


    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Kept in a field so onDestroy can unregister the same listener instance.
     */
    ClipboardManager.OnPrimaryClipChangedListener clipListener;





    /**
     * Needs a non-empty list, because subList(0, size-1).clear() drops all but the last entry; [a,
     * b, c] becomes [c], so only the newest link is handled. A direct video link opens the
     * downloader at once; any other link starts a page scrape.
     */
    void sourceVideo(ArrayList<downloadinfo> info) {
        info.subList(0, info.size() - 1).clear();
        if (!info.get(0).getUrl().isEmpty()) {
            if (UrlUtils.isVideoLink(info.get(0).getUrl())) {

                saved = info.get(0).getUrl();
                m3u8 = "";
                if (counter != 5) {
                    counter++;
                }
                // Opens the downloader with an empty origin, a size of 1 and no extension; the
                // title comes from the page that supplied the link.
                mDialogDownloader(saved, "", 1L,"",info.get(0).getTitle());

            } else {
                // Skips a page that was already scraped, so repeated script callbacks for one page
                // start only a single fetch.
                if (!stored.equals(info.get(0).getOriginal_url())) {
                    stored = info.get(0).getOriginal_url();
                    // Keeps the link when it names an .m3u8 playlist, so the async task can try
                    // the playlist after its .mp4 scrape fails.
                    if (info.get(0).getUrl().contains(".m3u8")) {
                        m3u8 = info.get(0).getUrl();
                    } else {
                        m3u8 = "";
                    }
                    try {
                        // The dialog stays up until the async chain ends in one of its branches,
                        // each of which dismisses it or passes on to mDialogAdvance, which does.
                        prgDialog.setMessage("Loading ...");
                        prgDialog.show();
                        // The first try uses the mobile agent; async.onPostExecute repeats the
                        // fetch with the desktop agent if no .mp4 link is found.
                        runAsync(stored, "get", LinkUtils.userAgent("mobile"));
                    } catch (Exception e) {

                    }
                }


            }
        } else {
            // Reached when the newest entry has an empty URL.
            Toast.makeText(this, "Excep", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the mp4 results dialog; the scraped list is attached under "try" only when it has
     * entries, otherwise the fragment gets no arguments.
     */
    void mp4Seacher() {
        FragmentManager fm = getSupportFragmentManager();

        mp4Searcher fragment = new mp4Searcher();
        if (VIDEO.size() > 0) {
            Bundle args = new Bundle();
            args.putStringArrayList("try", VIDEO);
            fragment.setArguments(args);
        }


        // show can throw when the activity state has already been saved; the fallback commits an
        // empty transaction with state loss allowed and tries once more, then gives up with a
        // toast.
        try {
            fragment.show(fm, "fragment_downloader");
        } catch (Exception e) {
            try {
                fm.beginTransaction().commitAllowingStateLoss();
                fragment.show(fm, "fragment_downloader");
            } catch (Exception error) {
                Toast.makeText(getApplicationContext(), "something going wrong. please try again!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Dismisses the loading dialog, cleans m3u8list and shows it in newDownloadDialog with empty
     * image and video lists; an empty cleaned list gives a toast instead.
     */
    void mDialogAdvance(){
        if (prgDialog != null){
            if (prgDialog.isShowing()){
                prgDialog.dismiss();
            }
        }
        m3u8list.removeAll(Arrays.asList(null,""));
        List<String> newList = new ArrayList<>();
        for (int i = 0; i < m3u8list.size(); i++) {
            if (m3u8list.get(i).toLowerCase().startsWith("http")) {
                newList.add(m3u8list.get(i));
            }
        }
        // The cast holds because newList was created as an ArrayList.
        m3u8list = (ArrayList<String>) newList;
        if (m3u8list.size() > 0) {
            FragmentManager fm = getSupportFragmentManager();
            newDownloadDialog fragment = new newDownloadDialog();
            Bundle args = new Bundle();
            args.putStringArrayList("imagelist", new ArrayList<>());
            args.putStringArrayList("videolist", new ArrayList<>());
            args.putStringArrayList("m3u8list",m3u8list);
            args.putString("desc", "");
            fragment.setArguments(args);
            try {
                fragment.show(fm, "fragment_info");
            } catch (Exception e) {
                try {
                    fm.beginTransaction().commitAllowingStateLoss();
                    fragment.show(fm, "fragment_info");
                } catch (Exception error) {
                    Toast.makeText(this,"something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }
        }else{
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        }
    }

        /**
         * Opens the mp4downloader dialog for a URL with its origin tag, size, extension and title.
         * An empty URL is allowed only when the origin is "addnewdownload" and no
         * "fragment_downloader" dialog is open.
         */
        void mDialogDownloader(String url,String from,Long size,String extension,String title){
            // Looks up an open downloader dialog, which only matters for the empty-URL
            // "addnewdownload" case.
            Fragment prev = getSupportFragmentManager().findFragmentByTag("fragment_downloader");
            if (!url.isEmpty() || (from.equals("addnewdownload") && prev == null) ) {
                FragmentManager fm = getSupportFragmentManager();
                mp4downloader fragment = new mp4downloader();
                Bundle args = new Bundle();
                args.putString("webadress", url);
                args.putString("id", "");
                args.putString("fromWeb", from);
                args.putLong("size" , size);
                args.putString("extension" , extension);
                args.putString("title" , title);
                fragment.setArguments(args);
                try {
                    fragment.show(fm, "fragment_downloader");
                } catch (Exception e) {
                    try {
                        fm.beginTransaction().commitAllowingStateLoss();
                        fragment.show(fm, "fragment_downloader");
                    } catch (Exception error) {
                        Toast.makeText(this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        /**
         * Handles request 34 from the directory chooser by copying the file at filepath into the
         * chosen directory and rescanning both paths for media.
         */
        @Override
        public void onActivityResult ( int requestCode, int resultCode, Intent data){
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode){
                case 34:
                    if(resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED){
                        // On success the method returns before the failure toast; an empty
                        // filepath or an IOException from the copy falls through to that toast.
                        // Results other than a chosen directory are ignored.
                        if (!filepath.isEmpty()) {
                            File sourceFile = new File(filepath);
                            File desFile = new File(data.getStringExtra("selected_dir"));
                            try {
                                UrlUtils.copyFile(sourceFile, desFile, true);
                                Toast.makeText(this, "Moved Successful.",Toast.LENGTH_SHORT).show();
                                UrlUtils.scanRemovedFile(sourceFile,this);
                                UrlUtils.scanFile(desFile,this);
                                return;
                            } catch (IOException e) {

                            }
                        }
                        Toast.makeText(getApplicationContext(), "Sorry we can't move file. try Other file!", Toast.LENGTH_LONG).show();
                    }
                    break;

            }
        }


    /**
     * Armed by a back press when the WebView has no history; a Runnable clears it after 2000 ms,
     * so only a second press within two seconds leaves the activity.
     */
    boolean doubleBackToExitPressedOnce = false;
    @Override
    public void onBackPressed() {
        // Order of checks: close an open drawer, then leave if armed, then step back in WebView
        // history, and only then arm the double-press exit.
        DrawerLayout drawer =(DrawerLayout)findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }else{
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }else{
                try{
                    if (webo.canGoBack()) {
                        webo.goBack();
                    } else {
                        this.doubleBackToExitPressedOnce = true;
                        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                doubleBackToExitPressedOnce=false;
                            }
                        }, 2000);
                    }
                }catch(Exception e){
                    // Any exception here, such as webo not yet set, is swallowed, so the press
                    // does nothing.
                    e.getStackTrace();
                }
            }
        }
    }
    /**
     * Shows a non-cancelable exit confirmation; Exit ends every activity in the task with
     * finishAffinity and then stops the process.
     */
    private void Exit() {
        try{
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(MainActivity.this, R.style.Theme_AppCompat_Dialog_Alert);
            builder.setIcon(R.mipmap.ic_launcher);

            builder.setTitle("Are you sure you want to exit?")
                    .setCancelable(false)
                    .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        public void onClick(DialogInterface dialog, int id) {
                            finishAffinity();
                            System.exit(0);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.setIcon(R.mipmap.ic_launcher);
            alert.show();
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }catch(Exception e){

        }
    }


    /**
     * Turns free text into a URL and loads it. If firstMatch finds a dotted host-like token with a
     * 1-7 letter suffix, the text is used as an address; otherwise it becomes a Google search.
     */
    public void loadUrl(String url){
        try{
            if(!url.isEmpty()){
                String aString;
                aString = UrlUtils.firstMatch(url,"((http(s)?://)?(.+?\\.)?[^\\s]+\\.[A-Za-z]{1,7}(/)?)");
                if (!aString.isEmpty()){
                    // Any text containing "http" anywhere keeps its form and gets no scheme
                    // prefix.
                    if(!url.contains("http")){
                        url = "http://"+url;
                    }
                    View view = this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }else if(!url.isEmpty()){
                    // Uri.encode turns spaces into %20, which become +, so "cat videos" searches
                    // for "cat+videos".
                    url = "https://www.google.com/search?q="+Uri.encode(url).replaceAll("%20","+");
                    search.setText(url);
                    View view = this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }else{
                    return;
                }
                loadWebView(url);
            }else{
                // An empty input loads nothing and shows this toast.
                Toast.makeText(getApplicationContext() , "Your URL is invalid. please try to put correct URL to begin Search." ,
                        Toast.LENGTH_LONG).show();

            }
        }catch(Exception e){

        }
    }
    /**
     * Sets up the WebView on every call: settings, the "set" JavaScript bridge, and the download,
     * chrome and view clients. It then loads the URL. It also resets state to 1 and shows the
     * black arrow, so any earlier video signal is dropped.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public void loadWebView(String url){
        mChangeDownloadBtn.setVisibility(View.GONE);
        webo.setVisibility(View.VISIBLE);
        state = 1;
        if(state == 1){

            mChangeDownloadBtn.setImageDrawable(getResources().getDrawable(R.drawable.black_arrow));
            mChangeDownloadBtn.setVisibility(View.VISIBLE);
        }

        // The fixed agent string is set for API 17 and below and for API 19 and above; API 18
        // keeps the WebView's default agent.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webo.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 5.0; Nexus 5 Build/LPX13D) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.102 Mobile Safari/537.36");
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webo.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 5.0; Nexus 5 Build/LPX13D) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.102 Mobile Safari/537.36");
        }

        webo.getSettings().setJavaScriptEnabled(true);
        webo.getSettings().setPluginState(WebSettings.PluginState.ON);
        webo.getSettings().setUseWideViewPort(true);
        webo.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webo.getSettings().setAllowFileAccess(true);
        webo.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webo.getSettings().setSupportZoom(true);
        webo.getSettings().setBuiltInZoomControls(true);
        webo.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webo.getSettings().setAppCacheEnabled(false);
        webo.getSettings().setSupportMultipleWindows( true );
        Log.e("testingweb","7");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            Log.e("testingweb","9");
            webo.getSettings().setDisplayZoomControls(false);
        }
        // Exposes this activity to page scripts as "set"; only its @JavascriptInterface methods,
        // onVSI and onVSSI, can be called from JavaScript.
        webo.addJavascriptInterface(this, "set");
        webo.getSettings().setDomStorageEnabled(true);
        webo.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        webo.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webo.requestFocus(View.FOCUS_DOWN);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Log.e("testingweb","10");
            webo.getSettings().setLoadsImagesAutomatically(true);
        }
        // A download started by the page goes straight to the downloader tagged "webview", with
        // the reported length and an extension taken from the MIME type, empty when none is known.
        webo.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength) {

                    String extension = "";
                    if(LinkUtils.extensionFromMimeType(mimetype) != null){
                        extension = LinkUtils.extensionFromMimeType(mimetype);
                    }
                        mDialogDownloader(url,"webview",contentLength,extension,"");

            }
        });
        webo.setWebChromeClient(new WebChromeClient(){
            @Override
            public View getVideoLoadingProgressView() {
                return super.getVideoLoadingProgressView();
            }


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Page progress arrives as 0-100, which matches the bar's max of 100 set in
                // onCreate.
                sprogress.setProgress(newProgress);
            }
        });
        webo.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            // A finished URL that is itself a video, outside youtube.com and googlevideo.com, is
            // queued with the page title or "Unknown" and sent to sourceVideo. Then, on every
            // finished page, the finder script from ScriptUtils goes to loadUrl and the progress
            // bar is hidden.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (UrlUtils.isVideoLink(url) && !url.contains("youtube.com") && !url.contains("googlevideo.com")) {

                    String title =  "";
                    if(view.getTitle() != null){
                        title = view.getTitle();
                    }else {
                        title = "Unknown";
                    }
                    info.add(new downloadinfo(url, title,""));
                    sourceVideo(info);
                }
                view.loadUrl(ScriptUtils.videoFinderScript());
                sprogress.setVisibility(View.GONE);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);
                // Keeps the address bar in step with redirects and in-page navigation.
                search.setText(url);
                sprogress.setVisibility(View.VISIBLE);

            }

            // Order of checks: "intent:" links are swallowed, video links are captured instead of
            // opened, YouTube hosts get an inline notice page, and everything else returns false
            // so the WebView loads it itself.
            @Override
            @TargetApi(21)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                super.shouldOverrideUrlLoading(view, request);
                if (request.getUrl().toString().startsWith("intent:")) {
                    return true;
                }else if(UrlUtils.isVideoLink(request.getUrl().toString()) && !request.getUrl().toString().contains("youtube.com") &&
                        !request.getUrl().toString().contains("googlevideo.com")){

                    String title =  "";
                    if(view.getTitle() != null){
                        title = view.getTitle();
                    }else{
                        title = "Unknown";
                    }
                    // The navigation is cancelled by returning true; the link goes to sourceVideo
                    // instead of being opened.
                    info.add(new downloadinfo(request.getUrl().toString(),title,""));
                    sourceVideo(info);
                    return true;
                }else if(request.getUrl().toString().contains("youtube.com") || request.getUrl().toString().contains("googlevideo.com")){
                    String html_data = "<html><head><title>We Don't Support Download From Youtube</title><body><h1>We Don't Support Download From Youtube</h1><p>We are sorry to inform you that youtube not supported due privacy policy and also Google play agreements \n try other websites and be happy . :)</p></body></head></html>";
                    String mimeType = "text/html";
                    String encoding = "UTF-8";
                    // Replaces the requested page with the inline notice; returning true stops the
                    // original load.
                    view.loadData(html_data, mimeType, encoding);
                    return true;
                }else {
                    return false;
                }
            }

            // Older string-based override applying the same four-way check to platforms that call
            // this variant.
            public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                if (url.startsWith("intent:")) {
                    return true;
                }else if(UrlUtils.isVideoLink(url) && !url.contains("youtube.com") && !url.contains("googlevideo.com")){

                    String title =  "";
                    if(wv.getTitle() != null){
                        title = wv.getTitle();
                    }else{
                        title = "Unknown";
                    }
                    info.add(new downloadinfo(url, title,""));
                    sourceVideo(info);
                    return true;
                }else if(url.contains("youtube.com") || url.contains("googlevideo.com")){
                    String html_data = "<html><head><title>We Don't Support Download From Youtube</title><body><h1>We Don't Support Download From Youtube</h1><p>We are sorry to inform you that youtube not supported due privacy policy and also Google play agreements \n try other websites and be happy . :)</p></body></head></html>";
                    String mimeType = "text/html";
                    String encoding = "UTF-8";
                    wv.loadData(html_data, mimeType, encoding);
                    return true;
                }else {
                    return false;
                }
            }


        });

        // Loads the URL only after all clients are in place, so the first page already gets the
        // callbacks above.
        webo.loadUrl(url);
    }

    /**
     * Builds the screen, ads, preferences and listeners. It then loads, in this order, any pending
     * shared link and any "link" extra from the launch intent, and runs first-launch setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        try {
            // Starts ClipboardMonitorService; a failure to start it is ignored.
            Intent intent1 = new Intent(this, ClipboardMonitorService.class);
            startService(intent1);
        }catch (Exception e){

        }

        try{
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }catch(Exception e){
            e.getStackTrace();
        }
        // Any change to the primary clip finishes this activity; onDestroy removes the listener.
        clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            public void onPrimaryClipChanged() {
                finish();
            }

        };
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(clipListener);
        try {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }catch(Exception ex){
            ex.getStackTrace();
        }
        prgDialog = new ProgressDialog(this);
        // Not cancelable, so only the code paths in the fetch chain close it.
        prgDialog.setCancelable(false);

        Toolbar myChildToolbar =(Toolbar) findViewById(R.id.toolbar);
        try{
            setSupportActionBar(myChildToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch(Exception e){

        }
        try{
            if (getSupportActionBar()!= null) {
                getSupportActionBar().setHomeButtonEnabled(true);
            }
        }catch (Exception e){

        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mChangeDownloadBtn = (CircleImageView) findViewById(R.id.down_change_btn);
        state = 1;
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.Inter_exit));
        // Loaded at start so it can be ready later; its close callback shows the Exit dialog.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Exit();
            }
        });

        mChangeDownloadBtn.setImageDrawable(getResources().getDrawable(R.drawable.black_arrow));



        // Initial handler: while state is 1 it shows the help layout. onVSI replaces this handler
        // once a video is reported.
        mChangeDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(state == 1){
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    View userInput = getLayoutInflater().inflate(R.layout.custom_arrow_layout, null);
                    builder.setView(userInput);
                    final AlertDialog alertDialog = builder.create();
                    Button submit = (Button) userInput.findViewById(R.id.submit);
                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }
        });

        search = (EditText) myChildToolbar.findViewById(R.id.myEditText);


        animShake = AnimationUtils.loadAnimation(this, R.anim.shake);

        // Shows the rate prompt on launch when "rated" is false and the click counter is a
        // positive multiple of 5: 5 or 10 prompt, while 0 or 7 do not.
        prefs = getPreferences(MODE_PRIVATE);
        editor = prefs.edit();
        totalCount = prefs.getInt("counter", 0);
        SharedPreferences sharedPreferences = getSharedPreferences("rate", Context.MODE_PRIVATE);
        Boolean rated = sharedPreferences.getBoolean("rated", false);
        if(rated != null){
            if(rated == false){
                if(totalCount % 5 == 0 && totalCount > 0){
                    rate_us();
                }
            }
        }


        // First-launch setup, keyed on "isFistTime" in the app preference file. On API 23+ it
        // creates the download folder under external storage and stores it as pref_dir. It then
        // stores notification defaults and clears the flag.
        SharedPreferences appPreferences = getSharedPreferences(getResources().getString(R.string.pref_appname),Context.MODE_PRIVATE);
        Boolean isFirstTime = appPreferences.getBoolean("isFistTime",true);
        if (isFirstTime){
            String foldername = getResources().getString(R.string.foldername);
            SharedPreferences.Editor editor = appPreferences.edit();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                try {
                    String path = Environment.getExternalStorageDirectory()+ File.separator+foldername;
                    File directory = new File(path);
                    if(!directory.exists()){
                        directory.mkdir();
                    }
                    editor.putString(getResources().getString(R.string.pref_dir),path);
                }catch (Exception e){
                    e.getMessage();
                }
            }
            editor.putBoolean("isFistTime", false);
            editor.putBoolean(getResources().getString(R.string.pref_notification), false);
            editor.putBoolean(getResources().getString(R.string.pref_notificationdownloader) , true);
            editor.apply();
        }
        // Runs the same address-or-search rule as loadUrl on the typed text. Returning false
        // leaves default handling of the IME action in place; empty text loads nothing.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                url = v.getText().toString();
                String test;
                View view;
                test = UrlUtils.firstMatch(url,"((http(s)?://)?(.+?\\.)?[^\\s]+\\.[A-Za-z]{1,7}(/)?)");
                if (!test.isEmpty()){

                    if(!url.contains("http")){
                        url = "http://"+url;
                    }
                    view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }else if(!url.isEmpty()){
                    url = "https://www.google.com/search?q="+Uri.encode(url).replaceAll("%20","+");
                    search.setText(url);
                    view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }else{
                    return false;
                }
                loadWebView(url);

                return false;
            }
        });


        sprogress = (ProgressBar)findViewById(R.id.sprogress);


        cleartext = (Button)findViewById(R.id.cleartext);

        // Clears the address bar and stops any page still loading; a failure to stop is ignored.
        cleartext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.setText("");
                try{
                    webo.stopLoading();
                }catch(Exception e){
                    e.getMessage();
                }
            }
        });

        sprogress.setProgress(0);
        sprogress.setMax(100);


        // webo is assigned here, so the shared-link and intent branches below can call
        // loadWebView, but anything that runs earlier in onCreate cannot use it.
        webo = (WebView)findViewById(R.id.webView);
        // The notification is shown only when pref_notification is true, and first-launch setup
        // stores false, so it appears only after that setting is turned on.
        if(appPreferences.getBoolean(getResources().getString(R.string.pref_notification),true)){
            try{
                UrlUtils.showNotification(getResources().getString(R.string.app_name),"Click here to start download video!",R.mipmap.ic_launcher,this,MainActivity.class);
            }catch(Exception e){
                e.getStackTrace();
            }
        }

        try{
            // Loads a pending shared link once and clears it; onResume repeats this check for
            // links that arrive later.
            if(!sharedFile.url.isEmpty()){
                loadWebView(LinkUtils.findLink(sharedFile.url));
                sharedFile.url = "";
            }
        }catch (Exception e){
            e.getStackTrace();
        }
        String URL;
        try{
            Intent in = getIntent();
            // A launch without the "link" extra makes isEmpty throw, and the catch below swallows
            // it, so a plain launch loads no page.
            URL = in.getStringExtra("link");
            if(!URL.isEmpty()){
                String test;
                View view;
                test = UrlUtils.firstMatch(URL,"((http(s)?://)?(.+?\\.)?[^\\s]+\\.[A-Za-z]{1,7}(/)?)");
                if (!test.isEmpty()){
                    if(!URL.contains("http")){
                        URL = "http://"+URL;
                    }
                    view = this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    loadWebView(URL);
                }else if(!URL.isEmpty()){
                    // Same search fallback as loadUrl, applied to the launch link.
                    URL = "https://www.google.com/search?q="+Uri.encode(URL).replaceAll("%20","+");
                    search.setText(URL);
                    view = this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    loadWebView(URL);
                }
            }else{
                // Reached when the "link" extra is present but empty.
                Toast.makeText(getApplicationContext() , "Your URL is invalid. please try to put correct URL to begin Search." ,
                        Toast.LENGTH_LONG).show();

            }
        }catch(Exception e){

        }
        // A second first-launch block on the same key; when it runs it also seeds empty session
        // fields and sets intro to false and pref_usernamesaved to true.
        sharedPref = getSharedPreferences(getResources().getString(R.string.pref_appname),Context.MODE_PRIVATE);
        boolean firstRun = sharedPref.getBoolean("isFistTime",true);
        if (firstRun){
            String foldername = getResources().getString(R.string.foldername);
            SharedPreferences.Editor editor = sharedPref.edit();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    String imagepath = Environment.getExternalStorageDirectory() + File.separator + foldername;
                    File folder = new File(imagepath);
                    if (!folder.exists()) {
                        folder.mkdir();
                    }
                    editor.putString(getResources().getString(R.string.pref_dir),imagepath);
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            editor.putBoolean("isFistTime", false)
                    .putBoolean(getResources().getString(R.string.pref_notification), false)
                    .putBoolean(getResources().getString(R.string.pref_notificationdownloader) , true)
                    .putString("user_id","").putString("sessionID","")
                    .putString("cookies","").putString("csrf","")
                    .putString("uname","").putString("passwd","")
                    .putBoolean("intro", false)
                    .putBoolean(getResources().getString(R.string.pref_usernamesaved) , true);
            editor.apply();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Wires three menu items: mp4search opens an empty mp4Searcher, myfile opens the
        // recyclerview activity, and searchButton loads the address-bar text.
        getMenuInflater().inflate(R.menu.main, menu);
        final MenuItem myActionMenuItem = menu.findItem( R.id.searchButton);
        MenuItem myfile = menu.findItem(R.id.myfile);
        menu.findItem(R.id.mp4search).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Uses the tag "fragment_searcher" and no arguments, unlike mp4Seacher, which
                // passes the scraped list.
                new mp4Searcher().show(getSupportFragmentManager(), "fragment_searcher");
                return true;
            }
        });
        myfile.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                startActivity(new Intent(MainActivity.this, recyclerview.class));
                return true;
            }
        });
        myActionMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Same address-or-search rule as the editor action, read from the current
                // address-bar text; empty text loads nothing.
                url = search.getText().toString();
                String test;
                View view;
                test = UrlUtils.firstMatch(url,"((http(s)?://)?(.+?\\.)?[^\\s]+\\.[A-Za-z]{1,7}(/)?)");
                if (!test.isEmpty()){
                    if(!url.contains("http")){
                        url = "http://"+url;
                    }
                    view = MainActivity.this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                }else if(!url.isEmpty()){
                    url = "https://www.google.com/search?q="+Uri.encode(url).replaceAll("%20","+");
                    search.setText(url);
                    view = MainActivity.this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                }else{
                    return true;
                }
                loadWebView(url);

                return true;
            }
        });
        return true;

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * For request 112, a denial or an empty result array shows a warning toast; a grant needs no
     * action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 112: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    // Permission Denied
                    Toast.makeText(getApplicationContext(), "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG)
                            .show();
                }
                return;
            }
        }
    }

    /**
     * Runs after onStart has set active, so dialogs deferred while stopped can be shown here. Each
     * flag is cleared before its dialog is built, so each deferred dialog appears once.
     */
    @Override
    public void onResume() {
        super.onResume();
        try{
            if(!sharedFile.url.isEmpty()){
                loadWebView(LinkUtils.findLink(sharedFile.url));
                sharedFile.url = "";
            }
        }catch (Exception e){
            e.getStackTrace();
        }

        if (active){
            if (mDialog){
                mDialog = false;
                mp4Seacher();
            }
            if (mDialogAdvance){
                mDialogAdvance = false;
                mDialogAdvance();
            }
        }
    }

    @Override
    public void onStart() {
        // Marks the window usable for dialogs; the fetch tasks defer their dialogs whenever this
        // is false.
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    /**
     * Removes the clipboard listener so a later clip change cannot reach this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipListener);
    }

    /**
     * Called by the finder script off the UI thread. It sets state to 0 at once, waits a random
     * 100-599 ms, then on the UI thread colors and shakes the arrow and replaces its click
     * handler. The link is handled only when the user taps the arrow.
     */
    @JavascriptInterface
    public void onVSI(final String url, final String c_title, final String original_url) {
        state = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Random r = new Random();
                    // nextDouble() is in [0,1), so the delay ranges from 100 ms up to but not
                    // including 600 ms; 0.4 gives 300 ms.
                    long delay = 100 + (long) (r.nextDouble() * 500);
                    Thread.sleep(delay);
                    // One list is captured per callback, so every tap adds to it; sourceVideo
                    // trims it back to the newest entry.
                    final ArrayList<downloadinfo> info = new ArrayList<>();

                    runOnUiThread(new Runnable() {
                        public void run() {
                            mChangeDownloadBtn.setImageDrawable(getResources().getDrawable(R.drawable.color_arrow));
                            mChangeDownloadBtn.startAnimation(animShake);
                            mChangeDownloadBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(state == 0){
                                        // Takes the text from the first "http" up to the next
                                        // double quote as the link.
                                        info.add(new downloadinfo(UrlUtils.firstMatch(url, "(http[^\"]+)"), c_title, original_url));
                                        sourceVideo(info);
                                        prefs = getPreferences(MODE_PRIVATE);
                                        editor = prefs.edit();
                                        totalCount = prefs.getInt("counter", 0);
                                        SharedPreferences sharedPreferences = getSharedPreferences("rate", Context.MODE_PRIVATE);
                                        Boolean rated = sharedPreferences.getBoolean("rated", false);
                                        if(rated != null){
                                            if(rated == false){
                                                // The prompt is checked before the increment: a
                                                // stored counter of 5 shows the prompt and is then
                                                // saved as 6.
                                                if(totalCount % 5 == 0 && totalCount > 0){
                                                    rate_us();
                                                }
                                            }
                                        }
                                        totalCount = prefs.getInt("counter", 0);
                                        totalCount++;
                                        editor.putInt("counter", totalCount);
                                        editor.commit();
                                    }else{
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                        View userInput = getLayoutInflater().inflate(R.layout.custom_arrow_layout, null);
                                        builder.setView(userInput);
                                        final AlertDialog alertDialog = builder.create();
                                        Button submit = (Button) userInput.findViewById(R.id.submit);
                                        submit.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertDialog.dismiss();
                                            }
                                        });
                                        alertDialog.show();
                                    }
                                }
                            });

                        }
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }
    /**
     * Same random delay as onVSI, but the link goes straight to sourceVideo on the UI thread with
     * no tap, leaving state, the arrow and the click counter untouched.
     */
    @JavascriptInterface
    public void onVSSI(final String url, final String c_title, final String original_url) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Random r = new Random();
                    long delay = 100 + (long) (r.nextDouble() * 500);
                    Thread.sleep(delay);
                    final ArrayList<downloadinfo> info = new ArrayList<>();
                    info.add(new downloadinfo(UrlUtils.firstMatch(url,"(http[^\"]+)"),c_title,original_url));
                    runOnUiThread(new Runnable() {
                        public void run() {
                            sourceVideo(info);
                        }
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        thread.start();
    }
    /**
     * Rate prompt. "Later" raises the click counter by one and closes the dialog. "Rate now" sets
     * "rated", which stops later prompts, and opens the store page.
     */
    public void rate_us() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        View userInput = getLayoutInflater().inflate(R.layout.custom_rateus, null);
        builder.setView(userInput);
        TextView later = (TextView) userInput.findViewById(R.id.later_rateus);
        TextView rate_now = (TextView) userInput.findViewById(R.id.rate_now);
        final AlertDialog alertDialog = builder.create();
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                totalCount = prefs.getInt("counter", 0);
                totalCount++;
                editor.putInt("counter", totalCount);
                editor.commit();
                alertDialog.cancel();
            }
        });
        rate_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences("rate", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("rated", true);
                editor.apply();
                try {
                    // A market: URI needs a store app; without one, ActivityNotFoundException
                    // leads to the web store page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
        alertDialog.show();
    }
    /**
     * Stores the original page before any rewrite, then fetches it in the async task with the
     * given method and agent.
     */
    public void runAsync(String url,String method,String userAgent){
        website = url;
        if(url.contains("vimeo.com")){
            url = UrlUtils.firstMatch(url,"(((?!/).)+)$");
            if(url.contains("?")){
                url = url.split("\\?")[0];
            }
            url = "https://player.vimeo.com/video/"+url+"?title=0&byline=0&portrait=0";
        }

        new async().execute(url,method,userAgent);
    }
    /**
     * Fetches a page as text in the background. onPostExecute then picks the next step: show the
     * .mp4 results, retry with a desktop agent, try the playlist, or report failure.
     */
    class async extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // Permits all StrictMode checks on the worker thread that runs the request.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            HttpURLConnection httpURLConnection = null;
            StringBuilder response = new StringBuilder("");
            try {
                URL url = new URL(params[0]);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod(params[1].toUpperCase());
                httpURLConnection.setRequestProperty("User-Agent",params[2]);
                httpURLConnection.setUseCaches( false );
                httpURLConnection.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                // Reading the status code sends the first request; that request has no timeouts
                // set, while the redirect follow-up below uses 5500 ms.
                int responseCode = httpURLConnection.getResponseCode();
                // Follow a single redirect
                if ((responseCode != 200) && ((responseCode == 302) || (responseCode == 301) || (responseCode == 303))) {
                    String Location = httpURLConnection.getHeaderField("Location");
                    final URL newurl =  new URL(Location);
                    httpURLConnection.disconnect();
                    httpURLConnection = (HttpURLConnection) newurl.openConnection();
                    httpURLConnection.setRequestMethod(params[1].toUpperCase());
                    httpURLConnection.setReadTimeout(5500);
                    httpURLConnection.setConnectTimeout(5500);
                    httpURLConnection.setRequestProperty ( "User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }

                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        response.append(line).append("\n");
                    }
                    reader.close();
                }catch(Exception e){
                    return "";
                }finally{
                    httpURLConnection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // After an IOException outside the read block, this returns whatever was collected,
            // which is empty.
            return response.toString();
        }

        @Override
        protected void onPostExecute(String dataFromServer) {
            super.onPostExecute(dataFromServer);
            HTML = dataFromServer;
            VIDEO.clear();
            VIDEO = UrlUtils.allMatches(UrlUtils.unescape( HTML),"\"(http([^\"]+)\\.mp4([^\"]+)?)\"");


            // Nothing found on a first try means one retry of the original page with the desktop
            // agent; nextTry makes a second miss go to the branches below.
            if(nextTry == 0 && VIDEO.size() == 0){
                nextTry = 1;
                runAsync(website,"get", LinkUtils.userAgent("Desktop"));
            }else if(VIDEO.size()>0){
                nextTry = 0;
                if (prgDialog != null){
                    if (prgDialog.isShowing()){
                        prgDialog.dismiss();
                    }

                }
                // Shows the results at once while the activity is visible; otherwise onResume
                // shows them.
                if(active){
                    mp4Seacher();
                }else{
                    mDialog = true;
                }
            }else{
                nextTry = 0;
                // A playlist noted by sourceVideo is fetched next; without one, the scrape ends
                // with a toast.
                if(!m3u8.isEmpty()){
                    new asyncm3u8().execute(m3u8,"get","");
                }else{
                    if (prgDialog != null){
                        if (prgDialog.isShowing()){
                            prgDialog.dismiss();
                        }
                    }
                    Toast.makeText(getApplicationContext() , "Sorry to tell you that we are not able to find your Video. but you can try other URL. " ,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    /**
     * Fetches the noted playlist. It follows the same single-redirect rule as async and always
     * sends the desktop agent. In "post" mode it writes params[2] as the request body and joins
     * lines without newlines.
     */
    private class asyncm3u8 extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            HttpURLConnection httpURLConnection = null;
            StringBuilder response = new StringBuilder("");
            try {
                URL url = new URL(params[0]);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod(params[1].toUpperCase());
                httpURLConnection.setRequestProperty ( "User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                httpURLConnection.setUseCaches(false);
                httpURLConnection.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                int responseCode = httpURLConnection.getResponseCode();
                // Follow a single redirect
                if ((responseCode != 200) && ((responseCode == 302) || (responseCode == 301) || (responseCode == 303))) {
                    String Location = httpURLConnection.getHeaderField("Location");
                    final URL newurl =  new URL(Location);
                    httpURLConnection.disconnect();
                    httpURLConnection = (HttpURLConnection) newurl.openConnection();
                    httpURLConnection.setRequestMethod(params[1].toUpperCase());
                    httpURLConnection.setReadTimeout(5500);
                    httpURLConnection.setConnectTimeout(5500);
                    httpURLConnection.setRequestProperty ( "User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }

                if(params[1].toLowerCase().equals("post")){
                    try {
                        httpURLConnection.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream());
                        wr.writeBytes(params[2]);
                        wr.flush();
                        wr.close();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        reader.close();
                    }catch(Exception e){
                        return "";
                    }finally{
                        httpURLConnection.disconnect();
                    }

                }else{
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            response.append(line).append("\n");
                        }
                        reader.close();
                    }catch(Exception e){
                        return "";
                    }finally{
                        httpURLConnection.disconnect();
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response.toString();
        }

        @Override
        protected void onPostExecute(String dataFromServer) {
            super.onPostExecute(dataFromServer);
            // Parses the playlist into its entry URIs.
            HTML = dataFromServer;
            m3u8list.clear();
            m3u8list = LinkUtils.playlistUris(HTML);

            if(m3u8list.size()>0){
                for(int i = 0;i < m3u8list.size(); i++){
                    // A relative entry gets the playlist's origin in front, built by
                    // LinkUtils.origin from the playlist URL's protocol and authority. A malformed
                    // playlist URL leaves the entry as it is.
                    if(!m3u8list.get(i).startsWith("http")){
                        try {
                            m3u8list.set(i, LinkUtils.origin(new URL(m3u8).getProtocol(), new URL(m3u8).getAuthority()) + m3u8list.get(i));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // When the first entry is itself a playlist, the entries are offered as choices.
                // Otherwise the list is replaced by the single playlist URL, so the dialog offers
                // the whole stream.
                if(m3u8list.get(0).contains(".m3u8")){
                    if(active){
                        if(counter != 5){
                            counter++;
                        }
                        mDialogAdvance();
                    }else{
                        // While the activity is stopped, onResume builds the dialog later from the
                        // same m3u8list.
                        mDialogAdvance = true;
                    }
                }else{
                    m3u8list.clear();
                    m3u8list.add(m3u8);
                    if(active){
                        if(counter != 5){
                            counter++;
                        }
                        mDialogAdvance();
                    }else{
                        mDialogAdvance = true;
                    }
                }
            }else {
                // An empty playlist ends the scrape: the loading dialog is closed and a toast
                // tells the user no video was found.
                if (prgDialog != null){
                    if (prgDialog.isShowing()){
                        prgDialog.dismiss();
                    }
                }
                Toast.makeText(getApplicationContext() , "Sorry to tell you that we are not able to find your Video. but you can try other URL. " ,
                        Toast.LENGTH_LONG).show();
            }
        }
    }


}
