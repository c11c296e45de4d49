/*
 * Lists the video, audio, image and PDF files of one folder, newest first, and lets the user
 * filter them by name, switch folders and finish moves started from the list's popup menu.
 * mBaseFolderPath reads the folder from shared preferences and saves a default under external
 * storage the first time. onCreate prepares the list and hands PermissionHelper a runnable that
 * calls loadMedia, which clears jData and refills it through loadFiles. The adapter stores the
 * file to move in the static filepath before starting the chooser, and onActivityResult copies it
 * to the chosen folder and reloads.
 */
package twitter.video.downloader.app;

import a.PermissionHelper;
import a.UrlUtils;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

public class recyclerview extends AppCompatActivity
        implements SearchView.OnQueryTextListener,dialog_rename.OnCompleteListener {

    public String folderName = "";

    /**
     * Full list of the folder's entries. onQueryTextChange filters into a new list and leaves this
     * one whole, so clearing the search shows every entry again.
     */
    public ArrayList<recylerview_map_adapter> jData = new ArrayList<>();
    private RecyclerView mRecyclerView;
    SharedPreferences sharedPref;
    PermissionHelper mPermission;
    final int CODE_REQUEST_PERMISSION_STORAGE = 123;
    /**
     * Request code for dirPicker's chooser; onActivityResult saves the chosen folder as the new
     * pref_dir.
     */
    final int REQUEST_DIRECTORY = 8729;

    private AdView mAdView;
    /**
     * The adapter's move item sets this path just before starting the chooser, and
     * onActivityResult reads it to know which file to move.
     */
    public static String filepath = "";
    /**
     * Request code the adapter uses for the move chooser. It differs from REQUEST_DIRECTORY so
     * onActivityResult can tell the two results apart.
     */
    static int ACTIVITY_CODE_REQUEST_PATH = 34;

    /**
     * Starts the folder chooser. It suggests the foldername string as a new directory name and
     * allows read-only folders, and the pick arrives in onActivityResult under REQUEST_DIRECTORY.
     */
    void dirPicker() {
        final Intent chooserIntent = new Intent(
                this,
                DirectoryChooserActivity.class);

        final DirectoryChooserConfig config = DirectoryChooserConfig.builder().newDirectoryName(getResources().getString(R.string.foldername)).allowReadOnlyDirectory(true).allowNewDirectoryNameModification(true).build();

        chooserIntent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG,
                config);

        startActivityForResult(chooserIntent, REQUEST_DIRECTORY);

    }

    /**
     * Appends one entry for each plain file in the base folder that UrlUtils classes as video,
     * audio, image or PDF, then sorts the list and installs a new adapter on it. Subfolders are
     * not entered. If listFiles returns null, as for a missing or unreadable folder, nothing
     * changes, including the adapter on screen. The list must be empty on entry or entries repeat.
     */
    void loadFiles(ArrayList<recylerview_map_adapter> jData, RecyclerView mRecyclerView) {

        File f = new File(mBaseFolderPath());
        File[] files = f.listFiles();


        if (files != null) {
            for (final File file : files) {
                if (!file.isDirectory() && (UrlUtils.isVideo(file.getAbsolutePath()) || UrlUtils.isAudio(file.getAbsolutePath()) || UrlUtils.isImage(file.getAbsolutePath()) || UrlUtils.isPdf(file.getAbsolutePath()))) {
                    jData.add(new recylerview_map_adapter(file.getAbsolutePath(), file.getName(), file.lastModified()));
                }


            }

            // newest first
            Collections.sort(jData, new Comparator<recylerview_map_adapter>() {

                @Override
                public int compare(recylerview_map_adapter lhs,
                                   recylerview_map_adapter rhs) {
                    // Putting rhs first reverses the Long order: times 2000 and 1000 sort as 2000,
                    // then 1000.
                    return  rhs.getLastModifed().compareTo(lhs.getLastModifed());
                }
            });
            // The adapter keeps this same list, so deletes made through it also remove entries
            // from jData.
            recylerview_adapter adapter = new recylerview_adapter(recyclerview.this, jData);
            mRecyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();



        }

    }

    /**
     * Clearing first keeps loadFiles from duplicating entries. This runs after permission, a
     * folder pick, a move and a rename.
     */
    public void loadMedia() {
        jData.clear();
        loadFiles(jData, mRecyclerView);
    }

    /**
     * Returns the folder the list shows. A saved pref_dir other than the "DEFAULT" fallback is
     * used as is. Otherwise the path is external storage plus the foldername string, and it is
     * saved so that later calls take the first branch. A missing folder is made with mkdir, which
     * creates only the last level, so with a missing parent listFiles later returns null.
     */
    String mBaseFolderPath() {


        String dirPath = "";
        if (!sharedPref.getString(getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {
            dirPath = sharedPref.getString(getResources().getString(R.string.pref_dir), "DEFAULT");

            if (!new File(dirPath).exists()) {
                new File(dirPath).mkdir();
            }

        } else {
            dirPath = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername);

            if (!new File(dirPath).exists()) {
                new File(dirPath).mkdir();
            }

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(getResources().getString(R.string.pref_dir), dirPath);
            editor.apply();


        }

        return dirPath;
    }

    /**
     * A move result copies filepath into the chosen folder with UrlUtils.copyFile, reloads the
     * list and tells the media scanner about both paths; the return skips the failure toast. An
     * empty filepath, a null intent or an IOException all reach that toast. A folder result is
     * saved under pref_dir and the list reloads from it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);


        if (requestCode == ACTIVITY_CODE_REQUEST_PATH) {

            if (!filepath.isEmpty() && intent != null) {
                File from = new File(filepath);
                File to = new File(intent.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR));

                try {
                    UrlUtils.copyFile(from, to, true);
                    loadMedia();
                    Toast.makeText(recyclerview.this, "Moved Successful.", Toast.LENGTH_SHORT).show();

                    UrlUtils.scanRemovedFile(from,recyclerview.this);
                    UrlUtils.scanFile(to,recyclerview.this);
                    return;

                } catch (IOException e) {



                }
            }
            Toast.makeText(getApplicationContext(), "Sorry we can't move file. try Other file!", Toast.LENGTH_LONG).show();
        } else if (requestCode == REQUEST_DIRECTORY && intent != null) {
            // This is the same preferences file as sharedPref, so mBaseFolderPath reads the new
            // folder.
            SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.pref_appname), MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putString(getResources().getString(R.string.pref_dir), intent.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR));
            editor.apply();
            loadMedia();
        }


    }

    /**
     * Sets full screen, the toolbar with an up button, the ad banner and a linear list, then
     * requests storage permission. sharedPref is assigned before the request, so it is ready when
     * the permission runnable's loadMedia reaches mBaseFolderPath.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {

            e.getStackTrace();
        }
        setContentView(R.layout.recyclerview);

        Toolbar mToolbar = (Toolbar) this.findViewById(R.id.toolbar);
        try {
            this.setSupportActionBar(mToolbar);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {

        }
        try {
            if (this.getSupportActionBar() != null) {
                this.getSupportActionBar().setTitle(getResources().getString(R.string.mn_files));
                this.getSupportActionBar().setHomeButtonEnabled(true);
            }
        } catch (Exception e) {
        }


        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);



        sharedPref = getSharedPreferences(getResources().getString(R.string.pref_appname), MODE_PRIVATE);
        folderName = getResources().getString(R.string.foldername);


        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(mLayoutManager);

        Runnable complete = new Runnable() {

            @Override
            public void run() {

                loadMedia();

            }

        };
        mPermission = new PermissionHelper(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, complete, CODE_REQUEST_PERMISSION_STORAGE);

        mPermission.request(recyclerview.this);




    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_recycler, menu);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(this);

        return true;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            this.finish();
            return true;
        }
        if (itemId == R.id.dirpicker) {
            dirPicker();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Shows entries whose title contains the query regardless of case: query "CLIP" keeps
     * "my_clip.mp4", and an empty query keeps every entry. Each change builds a new list and
     * adapter, so deletes made while filtered remove from that list, not from jData.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        final ArrayList<recylerview_map_adapter> list = new ArrayList<recylerview_map_adapter>();

        for (int i = 0; i < jData.size(); i++) {
            String name = jData.get(i).getTitle();

            if (name.toLowerCase().contains(query.toLowerCase())) {
                list.add(jData.get(i));
            }
        }
        recylerview_adapter adapter = new recylerview_adapter(recyclerview.this, list);
        mRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * When the storage request is granted, the activity finishes and restarts with its own intent
     * after 500 ms, so onCreate runs again with access. On refusal, PermissionHelper.refused runs
     * after the same delay. Other request codes go only to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        if (requestCode == CODE_REQUEST_PERMISSION_STORAGE)
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        finish();
                        startActivity(getIntent());
                    }
                }, 500);
            } else {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mPermission.refused(recyclerview.this);
                    }
                }, 500);
            }


    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called through dialog_rename.OnCompleteListener; reloading shows the names now on disk.
     */
    @Override
    public void renameFromDialog() {
        loadMedia();
    }
}
