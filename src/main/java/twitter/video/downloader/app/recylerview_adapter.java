/*
 * Shows one card for each recylerview_map_adapter entry, with a thumbnail chosen by file type, a
 * shortened name, the modification time and the size. ViewHolder is the click listener for each
 * card and its menu button. A card tap opens the file, while the button or a long press opens a
 * popup to play, rename, move, share or delete it. The adapter keeps the list it is given rather
 * than a copy, so deletes here change the caller's list. Rename goes to dialog_rename, which needs
 * a FragmentActivity. Move stores the path in recyclerview.filepath and leaves the copy to
 * recyclerview.onActivityResult.
 */
package twitter.video.downloader.app;

import a.UrlUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

public class recylerview_adapter extends RecyclerView.Adapter<recylerview_adapter.ViewHolder> {
    /**
     * Used for inflating, loading thumbnails and starting activities; move results return to its
     * onActivityResult.
     */
    private Activity activity;
    private ArrayList<recylerview_map_adapter> mData;
    /**
     * Shared scratch field: each bind and each delete overwrites it, so it only holds the last
     * file touched.
     */
    private File file;
    Long size;
    /**
     * Longest title shown before it is cut; see onBindViewHolder.
     */
    int rmCharacter = 20;
    /**
     * Index 0 is the menu button id and index 1 the card id. ViewHolder finds both views by these
     * ids, and onClick and onLongClick compare the clicked view's id against them to know which
     * was pressed.
     */
    private int[] viewIds = {R.id.menu, R.id.card_view};

    public recylerview_adapter(Activity activity, ArrayList<recylerview_map_adapter> mData) {
        this.mData = mData;
        this.activity = activity;
    }

    /**
     * Formats a time given in seconds as yyyy-MM-dd HH:mm:ss in the default locale and time zone.
     * The value is multiplied by 1000 because Date takes milliseconds, so 60 means one minute
     * after the epoch.
     */
    private String getDate(long timeStamp) {

        Calendar cal = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        cal.add(Calendar.MILLISECOND,
                tz.getOffset(cal.getTimeInMillis()));
        SimpleDateFormat simpledateformat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date netDate = (new Date(timeStamp * 1000));
        return simpledateformat.format(netDate);
    }
    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Fills the card at position; a directory entry leaves the recycled view untouched. The GIF
     * badge is hidden first and shown only for .gif images, because a recycled holder keeps the
     * last entry's visibility. Failures in the thumbnail, date or size are caught and leave the
     * old content in that view.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        recylerview_map_adapter mMap = mData.get(position);
        file = new File(mMap.getFilePath());
        if(!file.isDirectory()){
            holder.imagePlayerGif.setVisibility(View.GONE);
            // The first check that passes picks the thumbnail: Glide for videos, Picasso for images,
            // and fixed drawables for audio and PDFs.
            if (UrlUtils.isVideo(mMap.getFilePath())){
                try {
                    Glide.with(activity).load(file)
                            .placeholder(R.drawable.thunbails)
                            .into(holder.imagevi);
                }catch (Exception e){}
            }else if (UrlUtils.isAudio(mMap.getFilePath())){
                holder.imagevi.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.music));
            }else if(UrlUtils.isImage(mMap.getFilePath())){

                // Case is ignored here, so "A.GIF" also shows the badge.
                if(mMap.getFilePath().toLowerCase().endsWith(".gif")){

                    holder.imagePlayerGif.setVisibility(View.VISIBLE);
                }

                Picasso.with(activity)
                        .load(file)
                        .into(holder.imagevi);
            }else if (UrlUtils.isPdf(mMap.getFilePath())){
                holder.imagevi.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.pdf));
            }



            // Names longer than rmCharacter (20) are cut to their first 20 characters. Shorter
            // ones are shown without the part from the last dot, so "clip.mp4" shows as "clip"; a
            // name without a dot is shown whole.
            holder.title.setText((mMap.getTitle().length()>rmCharacter) ? mMap.getTitle().substring(0,rmCharacter):mMap.getTitle().replaceFirst("\\.[^.]*$", ""));
            // For example, 1500000000123 has 13 digits and is cut to 1500000000 before getDate
            // multiplies it back by 1000. A value of ten digits or fewer is used as it is.
            try {
                // millisecond timestamps are cut down to their first ten digits (seconds)
                holder.lastmodifed.setText(getDate((mMap.getLastModifed().toString().length() > "1473451856".length()) ? Integer.parseInt(mMap.getLastModifed().toString().substring(0, "1473451856".length())):mMap.getLastModifed().longValue()));
            }catch (Exception e){}

            try {
                // File.length is 0 for a missing file; formatShortFileSize turns the byte count
                // into a short unit string.
                size = file.length();
                holder.size.setText(Formatter.formatShortFileSize(activity, size));
            }catch (Exception e){}
        }
    }

    /**
     * Every card uses my_videos_view; viewType is not consulted.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_videos_view, parent, false);
        return new ViewHolder(v);
    }


    /**
     * Holds one card's views and handles its taps and long presses. The clicked entry is looked up
     * at event time through getAdapterPosition, not stored at bind time.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView imagevi,imagePlayerGif;
        private CardView cardView;
        private ImageButton menu;
        private TextView  lastmodifed,title, size;


        /**
         * The menu button and the card both get this holder as click listener, and the card alone
         * gets it as long-click listener.
         */
        ViewHolder(final View view) {
            super(view);
            imagevi = (ImageView) view.findViewById(R.id.imageView);
            imagePlayerGif = (ImageView)view.findViewById(R.id.iconplayergif);
            title = (TextView) view.findViewById(R.id.title);
            size = (TextView) view.findViewById(R.id.size);
            lastmodifed = (TextView) view.findViewById(R.id.lastmodifed);
            menu = (ImageButton) view.findViewById(viewIds[0]);
            cardView = (CardView) view.findViewById(viewIds[1]);
            menu.setOnClickListener(this);
            cardView.setOnClickListener(this);
            cardView.setOnLongClickListener(this);




        }


        /**
         * A menu-button tap opens the action popup anchored to the button. A card tap opens the
         * file right away, with the same .gif rule as the play item.
         */
        @Override
        public void onClick(View view) {
            final recylerview_map_adapter mMap = mData.get(getAdapterPosition());
            if (viewIds[0] == view.getId()) {
                PopupMenu popup = new PopupMenu(activity, menu);
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    // Each branch except delete catches its own exceptions. The method returns
                    // true for every item, so the popup treats the item as handled.
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.menu_play) {
                            try {
                                // Paths ending in lowercase ".gif" open in gifanimate with the
                                // path under the "gif" extra; all other paths go to UrlUtils.openFile.
                                if(mMap.getFilePath().endsWith(".gif")){
                                    Intent intent = new Intent(activity,gifanimate.class);
                                    intent.putExtra("gif",mMap.getFilePath());
                                    activity.startActivity(intent);
                                }else{
                                    UrlUtils.openFile(mMap.getFilePath(), activity);
                                }



                            }catch (Exception e){}
                        } else if (item.getItemId() == R.id.menu_rename) {

                            try{
                                // The cast needs a FragmentActivity host; if it fails, the
                                // exception is caught and no dialog appears. The dialog is not
                                // cancelable, so back or an outside touch won't dismiss it.
                                FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                                dialog_rename alertdFragment = dialog_rename.newInstance(mMap.getFilePath());
                                alertdFragment.setCancelable(false);
                                alertdFragment.show(fm, "fragment_alert");
                            }catch (Exception e){}

                        } else if (item.getItemId() == R.id.menu_movefile) {
                            try {

                                final Intent chooserIntent = new Intent(
                                        activity,
                                        DirectoryChooserActivity.class);

                                // Same chooser as the activity's folder picker, but it suggests
                                // "newfile" as the new folder name.
                                final DirectoryChooserConfig config = DirectoryChooserConfig.builder().newDirectoryName("newfile").allowReadOnlyDirectory(true).allowNewDirectoryNameModification(true).build();

                                chooserIntent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG,
                                        config);
                                // Must be set before the chooser starts, because
                                // recyclerview.onActivityResult takes the source path from here
                                // and reads only the chosen folder from the result intent.
                                recyclerview.filepath = mMap.getFilePath();
                                // Started from activity, so the result lands in its
                                // onActivityResult, where recyclerview handles this request code.
                                activity.startActivityForResult(chooserIntent, recyclerview.ACTIVITY_CODE_REQUEST_PATH);




                            }catch (Exception e){}
                        } else if (item.getItemId() == R.id.menu_share) {

                            try{
                                UrlUtils.shareFile(mMap.getFilePath(),activity);
                            }catch (Exception e){}

                        } else if (item.getItemId() == R.id.menu_delete) {
                            // The entry leaves the list only if the file existed and delete
                            // returned true; otherwise nothing visible happens.
                            file = new File(mMap.getFilePath());
                            if (file.exists()) {
                                if (file.delete()) {

                                    //send broadcast of operation perform in order to again reflect the changes in folder and in gallery

                                    try{
                                        Uri uri;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                            uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
                                        }else
                                            uri = Uri.fromFile(file);


                                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                                    }catch (Exception e){

                                        e.getStackTrace();
                                    }

                                     // Removes the entry at the holder's current position and
                                     // rebinds the cards after it so their positions stay right.
                                     // Deleting index 2 of 5 leaves 4 entries and rebinds from
                                     // index 2 on.
                                     int position = getAdapterPosition();
                                     mData.remove(position);

                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, mData.size());
                                }
                            }

                        }
                        return true;
                    }
                });
                popup.show();
            } else if (viewIds[1] == view.getId()) {
                if(mMap.getFilePath().endsWith(".gif")){
                    Intent intent = new Intent(activity,gifanimate.class);
                    intent.putExtra("gif",mMap.getFilePath());
                    activity.startActivity(intent);
                }else{
                    UrlUtils.openFile(mMap.getFilePath(), activity);
                }
            }
        }

        /**
         * A long press on the card opens the same popup as the menu button, anchored to the card.
         * Its item handling copies onClick's, so a change to one menu branch must be made in both.
         * Returning true consumes the press, so no click follows.
         */
        @Override
        public boolean onLongClick(View view) {

            final recylerview_map_adapter mMap = mData.get(getAdapterPosition());
            if (viewIds[1] == view.getId()) {


                PopupMenu popup = new PopupMenu(activity, cardView);
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.menu_play) {
                            try {
                                if(mMap.getFilePath().endsWith(".gif")){
                                    Intent intent = new Intent(activity,gifanimate.class);
                                    intent.putExtra("gif",mMap.getFilePath());
                                    activity.startActivity(intent);
                                }else{
                                    UrlUtils.openFile(mMap.getFilePath(), activity);
                                }



                            }catch (Exception e){}
                        } else if (item.getItemId() == R.id.menu_rename) {

                            try{
                                FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                                dialog_rename alertdFragment = dialog_rename.newInstance(mMap.getFilePath());
                                alertdFragment.setCancelable(false);
                                alertdFragment.show(fm, "fragment_alert");
                            }catch (Exception e){}

                        } else if (item.getItemId() == R.id.menu_movefile) {
                            try {

                                final Intent chooserIntent = new Intent(
                                        activity,
                                        DirectoryChooserActivity.class);

                                final DirectoryChooserConfig config = DirectoryChooserConfig.builder().newDirectoryName("newfile").allowReadOnlyDirectory(true).allowNewDirectoryNameModification(true).build();

                                chooserIntent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG,
                                        config);
                                recyclerview.filepath = mMap.getFilePath();
                                activity.startActivityForResult(chooserIntent, recyclerview.ACTIVITY_CODE_REQUEST_PATH);




                            }catch (Exception e){}
                        } else if (item.getItemId() == R.id.menu_share) {

                            try{
                                UrlUtils.shareFile(mMap.getFilePath(),activity);
                            }catch (Exception e){}

                        } else if (item.getItemId() == R.id.menu_delete) {
                            file = new File(mMap.getFilePath());
                            if (file.exists()) {
                                if (file.delete()) {

                                    //send broadcast of operation perform in order to again reflect the changes in folder and in gallery

                                    try{
                                        Uri uri;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                            uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
                                        }else
                                            uri = Uri.fromFile(file);


                                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                                    }catch (Exception e){

                                        e.getStackTrace();
                                    }

                                    int position = getAdapterPosition();
                                    mData.remove(position);

                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, mData.size());
                                }
                            }

                        }
                        return true;
                    }
                });
              popup.show();


            }

            return true;
        }
    }
}
