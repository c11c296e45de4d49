/*
 * Shows a GIF in a GifImageView, taken from a "gif" string extra that holds a file path or file
 * URI, or from an ACTION_VIEW intent whose type starts with "image/". Both sources are tried in
 * turn, so when both are present the extra's image is set last and is the one shown. The action
 * bar title is the file name cut at the first ".gif", and "playing ..." is kept when no name can
 * be parsed. The up arrow closes the activity.
 */
package twitter.video.downloader.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class gifanimate extends AppCompatActivity {

    GifImageView gifView;
    String title = "playing ...";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gifanimatedxml);

        try{
            if(getIntent().hasExtra("gif")){
                // Keeps the text after the last slash, then the part before the first ".gif":
                // "/sdcard/x/cat.gif" gives "cat". Any failure here keeps the default title and
                // shows the retry toast.
                title = getIntent().getStringExtra("gif").substring(getIntent().getStringExtra("gif").lastIndexOf("/")+1).split("\\.gif")[0];
            }
        }catch (Exception e){
            Toast.makeText(this, "please try again! .", Toast.LENGTH_LONG).show();
        }
        try{
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            if (Intent.ACTION_VIEW.equals(action) && type != null) {
                if (type.startsWith("image/")) {
                    try{

                        // Same trimming on the data URI's path; a failure leaves the earlier title
                        // in place and the image is still set.
                        title = intent.getData().getPath().substring(intent.getData().getPath().lastIndexOf("/")+1).split("\\.gif")[0];
                    }catch (Exception e){}
                    gifView = (GifImageView) findViewById(R.id.gif);
                    gifView.setImageURI(intent.getData());

                }
            }
        }catch (Exception e){

        }

        // The title is applied only after both sources have been parsed, so a name from the view
        // intent replaces one taken from the extra.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        try {
            if(getIntent().hasExtra("gif")){
                Uri uri = null;
                // On N and later the file is reached through the app's FileProvider, whose
                // authority is the package name plus ".provider"; earlier versions use a plain
                // file URI. Either way the extra is first parsed as a URI and only its path is
                // kept.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    uri = FileProvider.getUriForFile(getApplicationContext(),getApplicationContext().getApplicationContext().getPackageName()+".provider", new File(Uri.parse(getIntent().getStringExtra("gif")).getPath()));
                }else{
                    uri = Uri.fromFile(new File(Uri.parse(getIntent().getStringExtra("gif")).getPath()));
                }
                gifView = (GifImageView) findViewById(R.id.gif);
                gifView.setImageURI(uri);
            }
        }catch (Exception e){
            Toast.makeText(this, "please try again! .", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow ends this activity instead of starting a parent one.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
