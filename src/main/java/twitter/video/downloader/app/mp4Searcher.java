/*
 * Dialog that takes a page URL, fetches the page on a background task and lists the quoted http
 * links containing ".mp4" found in it. A search calls runAsync with a mobile user agent; the task
 * sends the body, or "" when reading fails, to mHandler. mHandler extracts the links, retries once
 * with a desktop agent when none turn up, then shows the list through updateUI or a not-found
 * toast. Results that arrive while the dialog is stopped are flagged in the static mDialog and
 * shown on the next onResume. A "try" list passed in the arguments skips the search and is shown
 * at once.
 */
package twitter.video.downloader.app;

import a.UrlUtils;
import a.LinkUtils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class mp4Searcher extends DialogFragment {

    String HTML, URL_TARGET;
    /**
     * Links shown in the list; each result replaces this list rather than adding to it.
     */
    ArrayList<String> VIDEO = new ArrayList<>();
    RecyclerView recycler_Searcher;
    ProgressDialog prgDialog;
    EditText editurltagret;
    Button past, cancel, search;
    LinearLayout groupurltarget, grouprecycler;
    TextView header, headernetwork, network;
    /**
     * URL last passed to runAsync, taken before the vimeo rewrite; the desktop retry fetches it
     * again.
     */
    String website;
    /**
     * 0 allows one retry with the "Desktop" user agent when a fetch finds no links. It is 1 while
     * that retry runs and goes back to 0 when the search ends.
     */
    int nextTry = 0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        try {

            // Dropping the title bar must happen before the dialog gets its content; a failure is
            // ignored and the title stays.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        } catch (Exception e) {
        }

        dialog.setCanceledOnTouchOutside(false);

        return dialog;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.mp4searcher_dialog, container, false);

        editurltagret = (EditText) view.findViewById(R.id.editurltagret);

        past = (Button) view.findViewById(R.id.btnpast);
        cancel = (Button) view.findViewById(R.id.btncancel);
        search = (Button) view.findViewById(R.id.btnsearch);

        groupurltarget = (LinearLayout) view.findViewById(R.id.groupurltarget);
        grouprecycler = (LinearLayout) view.findViewById(R.id.grouprecyler);


        prgDialog = new ProgressDialog(getActivity());

        // The user can't cancel the spinner; mHandler dismisses it once a search ends with links
        // or with nothing found.
        prgDialog.setCancelable(false);

        header = (TextView) view.findViewById(R.id.header);
        headernetwork = (TextView) view.findViewById(R.id.networkname);
        network = (TextView) view.findViewById(R.id.network);


        recycler_Searcher = (RecyclerView) view.findViewById(R.id.my_recycler_Searcher);

        LinearLayout unitads = (LinearLayout) view.findViewById(R.id.unitads);

        editurltagret.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // findLink pulls a link out of the typed text; an empty result means none was
                // found.
                URL_TARGET = LinkUtils.findLink(v.getText().toString());


                if (!URL_TARGET.isEmpty()) {
                    try {

                        prgDialog.setMessage("Loading");

                        prgDialog.show();

                        // The first fetch always uses the mobile user agent; the desktop one is
                        // kept for the retry.
                        runAsync(URL_TARGET, "get", LinkUtils.userAgent("mobile"));

                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(getActivity(), "Your URL is invalid. please try to put correct URL to begin Search.", Toast.LENGTH_LONG).show();
                }
                // Returning false lets the editor's default handling of the action run as well.
                return false;
            }
        });

        past.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only fills the field from the clipboard; the search still needs the search
                // button or the editor action.
                editurltagret.setText(UrlUtils.clipboardText(getActivity()));
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Same path as the editor action above.
                URL_TARGET = LinkUtils.findLink(editurltagret.getText().toString());


                if (!URL_TARGET.isEmpty()) {
                    try {

                        prgDialog.setMessage("Loading");

                        prgDialog.show();

                        runAsync(URL_TARGET, "get", LinkUtils.userAgent("mobile"));

                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(getActivity(), "Your URL is invalid. please try to put correct URL to begin Search.", Toast.LENGTH_LONG).show();
                }

            }
        });


        // A "try" list holds links to show right away, so the URL input step is skipped.
        Bundle extras = getArguments();

        if (!(extras == null)) {
            if (extras.containsKey("try")) {
                VIDEO = extras.getStringArrayList("try");
                updateUI();
            }
        }


        return view;
    }

    /**
     * True between onStart and onStop. Being static, it is shared by every instance of this
     * dialog.
     */
    static boolean active = false;
    /**
     * Set when a result with links arrives while the dialog is stopped.
     */
    static boolean mDialog = false;

    @Override
    public void onResume() {
        super.onResume();
        // Shows the deferred result and clears the flag so it is shown once.
        if (active == true && mDialog == true) {
            mDialog = false;
            updateUI();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            try {
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            } catch (Exception e) {
            }

        }
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        active = false;
    }

    /**
     * Handles only messages with what 0, whose obj is a fetched page body ("" when the fetch
     * failed).
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


            if (msg.what == 0) {
                HTML = (String) msg.obj;

                VIDEO.clear();

                // Matches a quoted value that starts with http, contains .mp4 and has no quote
                // inside, such as a src value ending in ".mp4?x=1"; the match is the text without
                // its quotes. The body goes through UrlUtils.unescape before matching.
                VIDEO = UrlUtils.allMatches(UrlUtils.unescape(HTML), "\"(http([^\"]+)?\\.mp4([^\"]+)?)\"");


                // Three outcomes: no links on the first fetch starts the desktop retry, links end
                // the search, and no links on the retry end it with a toast. Both ending branches
                // reset nextTry, so the next search gets its own retry.
                if (nextTry == 0 && VIDEO.size() == 0) {
                    nextTry = 1;

                    // The spinner stays up during the retry. website holds the original URL, so a
                    // vimeo page is rewritten again.
                    runAsync(website, "get", LinkUtils.userAgent("Desktop"));

                } else if (VIDEO.size() > 0) {
                    nextTry = 0;
                    if (prgDialog != null) {
                        if (prgDialog.isShowing()) {
                            prgDialog.dismiss();

                        }
                    }

                    // Views can only be updated while started; otherwise the result waits for
                    // onResume.
                    if (active == true) {
                        updateUI();
                    } else {
                        mDialog = true;
                    }
                } else {
                    nextTry = 0;

                    if (prgDialog != null) {
                        if (prgDialog.isShowing()) {
                            prgDialog.dismiss();

                        }
                    }
                    // Also reached when both fetches failed, because a failed fetch reports "".
                    Toast.makeText(getActivity(), "Sorry to tell you that we are not able to find your Video. but you can try other URL. ", Toast.LENGTH_LONG).show();
                }

            }


        }
    };

    /**
     * Takes url, HTTP method and user agent in that order. It hands its result to mHandler instead
     * of returning it, so onPostExecute gets an unused "".
     */
    class async extends AsyncTask<String, String, String> {

        protected String doInBackground(String... params) {
            // Lifts StrictMode limits on this worker thread only.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            BufferedReader reader;

            StringBuilder stringBuilder = new StringBuilder("");


            try {
                URL url = new URL(params[0]);
                // create the HttpURLConnection
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                // use the requested HTTP method
                connection.setRequestMethod(params[1].toUpperCase());

                // give it 15 seconds to respond
                connection.setReadTimeout(15 * 1000);
                // Both limits are 15 * 1000 = 15000 ms.
                connection.setConnectTimeout(15 * 1000);
                // params is ordered url, HTTP method, user agent, matching runAsync.
                connection.setRequestProperty("User-Agent", params[2]);

                // Disables cached responses, so each search reads the page afresh.
                connection.setUseCaches(false);

                try {

                    // read the output from the server
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    String line = null;

                    while ((line = reader.readLine()) != null) {
                        // readLine strips line endings; appending "\n" restores them between
                        // lines.
                        stringBuilder.append(line + "\n");
                    }

                    reader.close();

                } catch (Exception e) {

                    // Any read failure, including an error status that makes getInputStream throw,
                    // reports "" so the handler still runs the retry or not-found path.
                    mHandler.obtainMessage(0, "").sendToTarget();
                    // the empty result has been reported; don't report it twice
                    return "";

                } finally {

                    // Runs on success and on the early return alike.
                    connection.disconnect();
                }


            } catch (IOException e) {

                // A bad URL or a failed openConnection lands here and falls through, so the empty
                // builder is still sent as "".
                e.printStackTrace();

            }

            // Sends the full body after a successful read.
            mHandler.obtainMessage(0, stringBuilder.toString()).sendToTarget();

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }


    public void runAsync(String url, String method, String userAgent) {

        // Stored before any rewrite so the desktop retry starts from the URL the user gave.
        website = url;
        if (url.contains("vimeo.com")) {

            // Takes the trailing run of characters after the last slash.
            String lastSegment = UrlUtils.firstMatch(url, "(((?!/).)+)$");


            // A URL ending in "/12345?share=copy" gives lastSegment "12345?share=copy", then the
            // id "12345", which goes into the player URL with the title, byline and portrait flags
            // set to 0.
            url = "https://player.vimeo.com/video/" + ((lastSegment.contains("?")) ? lastSegment.split("\\?")[0] : lastSegment) + "?title=0&byline=0&portrait=0";
        }

        // Each call starts a new task; the task reports its result only through mHandler.
        new async().execute(url, method, userAgent);

    }


    /**
     * Switches the dialog from URL input to the result list, and labels the current connection
     * type.
     */
    void updateUI() {


        try {
            ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mInternet = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // Wifi is checked before mobile data. With neither, a "No Network" toast appears but
            // the list is still shown. Any exception here, such as from a missing NetworkInfo, is
            // ignored and only the label is skipped.
            if (mWifi.isConnectedOrConnecting()) {
                network.setText("Wifi");
            } else if (mInternet.isConnectedOrConnecting()) {
                network.setText("Mobile Data");
            } else {
                Toast.makeText(getActivity(), "No Network ", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {

        }

        // Shows the header and network label; the paste and search buttons and the URL group are
        // hidden.
        header.setText("FOUND VIDEO :");
        headernetwork.setVisibility(View.VISIBLE);
        past.setVisibility(View.GONE);
        search.setVisibility(View.GONE);
        groupurltarget.setVisibility(View.GONE);
        grouprecycler.setVisibility(View.VISIBLE);
        recycler_Searcher.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recycler_Searcher.setLayoutManager(layoutManager);
        // The adapter is built over the list VIDEO refers to now. Once VIDEO is reassigned to a
        // new list, updateUI has to run again to show it.
        AdapterSearcher mAdapter = new AdapterSearcher(getActivity(), VIDEO);
        recycler_Searcher.setAdapter(mAdapter);
        new AdapterSearcher(getActivity(), VIDEO).notifyDataSetChanged();

    }

}
