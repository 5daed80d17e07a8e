/*
 * Shows the device's media albums in a grid and forwards a picked item back to whoever started it.
 * A background task fills the shared album list held by MyApplication if it is not loaded yet, and
 * only then is the adapter attached. Both the adapter and the click listener index that same
 * shared list by position. Tapping an album opens ImagePickerActivity for that bucket, and an OK
 * result from it is passed straight back to this activity's caller before this one closes.
 */
package com.ralviria.locker;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.net.URLConnection;

public class AlbumListActivity extends AppCompatActivity {

    MyApplication mApplication;
    GridView mGridView;
    AlbumAdapter mAlbumAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_picker);
        init();

    }

    private void init() {
        mApplication = (MyApplication) getApplication();
        mGridView = findViewById(R.id.icons_grid);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly into the shared list, so it stays in step with the
                // order the adapter drew the cells.
                GalleryPhotoAlbum album = mApplication.mPhotoAlbumsList.get(position);
                Intent intent = new Intent(AlbumListActivity.this, ImagePickerActivity.class);
                intent.putExtra("bucketid", album.bucketId);
                intent.putExtra("bucket", album.bucket);
                // The request code is checked again in onActivityResult to tell this picker's
                // result apart from others.
                startActivityForResult(intent, ACTIVITY_IMAGE_PICKER);
            }
        });
        // The grid has no adapter until the loader's onPostExecute runs, so it shows nothing while
        // media is being read.
        new ImageLoader().execute();
    }

    private void loadAlbums() {
        mAlbumAdapter = new AlbumAdapter();
        mGridView.setAdapter(mAlbumAdapter);
    }

    class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The list stays null until loadMedia has run, so the grid reports no cells instead of
            // failing.
            if (mApplication.mPhotoAlbumsList == null) return 0;
            return mApplication.mPhotoAlbumsList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GalleryPhotoAlbum album = mApplication.mPhotoAlbumsList.get(position);

            // Recycled cells are reused, so every field below is reset on each call, including the
            // outline's visibility.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_folder, null);
            }
            ImageView folderImage = convertView.findViewById(R.id.folder_image);
            TextView folderName = convertView.findViewById(R.id.folder_name);
            TextView imageCount = convertView.findViewById(R.id.image_count);
            // The type is guessed from the file name of the album's sample path. A null or
            // non-video guess is treated as an image.
            String mimeType = URLConnection.guessContentTypeFromName(album.data);
            if (!TextUtils.isEmpty(mimeType) && mimeType.contains("video")) {
                convertView.findViewById(R.id.outline).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.outline).setVisibility(View.INVISIBLE);
                // The thumbnail factor of 0.1 first shows a tenth-size preview while the full
                // image loads.
                Glide.with(AlbumListActivity.this)
                        .load("file://" + album.data)
                        .thumbnail(0.1f).into(folderImage);
            }

            folderName.setText(album.bucket);
            imageCount.setText("(" + album.count + ")");
            convertView.setBackgroundResource(R.drawable.album_bg);
            return convertView;
        }
    }

    private static final int ACTIVITY_IMAGE_PICKER = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result that carries data is forwarded. A cancel leaves the user on the
        // album list.
        if (requestCode == ACTIVITY_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    class ImageLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // A list loaded on an earlier visit is reused, so the device is only scanned once per
            // application instance.
            if (mApplication.mPhotoAlbumsList == null)
                mApplication.loadMedia();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs on the main thread, which is why the adapter is attached here
            // rather than in doInBackground.
            loadAlbums();
            super.onPostExecute(aVoid);
        }
    }
}
