/*
 * An AsyncTask that uses one MediaMetadataRetriever on a worker thread to read a video frame and,
 * if a label was given, a length text. On the UI thread it then sets the frame and the text.
 * mDuration is written in doInBackground and read in onPostExecute, which runs after it; this is
 * how the text reaches the UI thread.
 */
package com.ralviria.locker;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Makes a video's thumbnail off the UI thread and shows it in the given ImageView; a given label
 * gets the video's length.
 */
public class ProcessGalleryFile extends AsyncTask<Void, Void, Bitmap> {

    ImageView mImageView;
    TextView mDurationLabel;
    String mPath;
    MediaType mMediaType;
    /**
     * Set only when a label was given; otherwise it stays null.
     */
    String mDuration;

    public ProcessGalleryFile(ImageView imageView, TextView durationLabel, String path, MediaType mediaType) {
        mImageView = imageView;
        mDurationLabel = durationLabel;
        mPath = path;
        mMediaType = mediaType;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (mDurationLabel != null) {
                mDuration = Utils.getDurationMark(mPath, retriever);
            }
            return Utils.getVideoFrame(mPath, retriever);
        } finally {
            try {
                // Released in finally, so the retriever is freed even when reading the frame or
                // the length throws.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null frame leaves whatever the ImageView already showed.
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        }
        if (mDurationLabel != null) {
            mDurationLabel.setText(mDuration);
        }
    }
}
