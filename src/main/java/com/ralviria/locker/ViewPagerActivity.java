/*
 * Shows the locked images and videos of one named folder, or of the top-level list held by
 * MyApplication, in a swipeable pager, and acts on the page on screen: delete, unlock (copy back
 * out), move to another folder, share or play. Each action starts from a dialog fragment, the menu
 * or a tap and runs an AsyncTask. Its background step calls removeFromAdapter to take the current
 * item out of the shared lists on the UI thread, then does the file and database work. Its
 * onPostExecute then resets the adapter and subtitle, or finishes the activity when the list is
 * empty. mItems is the same list object the application holds, so removals here are seen elsewhere
 * in the app. A banner ad is loaded into a holder, and the floating button is raised above it.
 */
package com.ralviria.locker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import uk.co.senab.photoview.PhotoView;

public class ViewPagerActivity extends AppCompatActivity {

    SamplePagerAdapter mAdapter;
    /**
     * Points at a list owned by MyApplication, not a copy; it stays null when folder mode finds no
     * folder entry with the intent's name.
     */
    ArrayList<LockedItem> mItems = null;
    MyApplication mApplication;
    Toolbar toolbar;
    ProgressDialog mProgressDialog;
    /**
     * Folder name from the intent; empty or null means the top-level image list, and every later
     * list update branches on this.
     */
    String folder;
    private ViewPager mViewPager;
    /**
     * Bundle key under which onSaveInstanceState stores the pager's lock state.
     */
    private static final String ISLOCKED_ARG = "isLocked";

    View mFAB;
    LinearLayout mAdHolder;
    AdView mAdView;
    /**
     * Database rows are keyed by the locked file's path, which delete, unlock and move all pass
     * in.
     */
    DBManager mDbManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        init();
    }

    private void init() {
        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        mProgressDialog = new ProgressDialog(ViewPagerActivity.this);
        mProgressDialog.setMessage(getString(R.string.please_wait));
        mFAB = findViewById(R.id.fab);
        mAdHolder = findViewById(R.id.ad_holder);
        mDbManager = new DBManager(this);
        mApplication = (MyApplication) getApplication();
        // Defaults to -1 when the extra is absent; ViewPager clamps a negative index to the first
        // page.
        int pagerPosition = getIntent().getIntExtra("position", -1);
        folder = getIntent().getStringExtra("folder");
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Folder mode looks up the folder entry by name and pages through its child list;
        // otherwise it pages through the top-level images.
        if (!TextUtils.isEmpty(folder)) {
            getSupportActionBar().setTitle(folder);
            Iterator<LockedItem> iterator = mApplication.mLockedFolders.iterator();
            while (iterator.hasNext()) {
                LockedItem item = iterator.next();
                if (TextUtils.equals(item.name, folder)) {
                    mItems = item.mLockedItems;
                    break;
                }
            }
        } else {
            mItems = mApplication.mLockedImages;

        }
        // The adapter reads mItems on every call, so it must be set after mItems is chosen.
        mAdapter = new SamplePagerAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(pagerPosition, false);
        // Keeps the toolbar subtitle "n/total" in step with swipes.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateSubtitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        FloatingActionButton fab = findViewById(R.id.fab);
        // The dialog gets only a weak reference, so a pending dialog does not hold the activity;
        // confirming calls unlockImage.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmUnLock lock = new ConfirmUnLock();
                lock.mActivity = new WeakReference<ViewPagerActivity>(ViewPagerActivity.this);
                lock.show(getSupportFragmentManager(), "");

            }
        });
        // Runs after setCurrentItem so the first subtitle shows the start page.
        updateSubtitle();
        loadAd();
    }

    /**
     * The ad view is created in loadAd, so these lifecycle hooks check for null before forwarding
     * pause, resume and destroy.
     */
    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_delete:
                ConfirmDelete delete = new ConfirmDelete();
                delete.mActivity = new WeakReference<ViewPagerActivity>(this);
                delete.show(getSupportFragmentManager(), "");
                break;
            case R.id.action_move:
                FolderSelection selection = new FolderSelection();
                selection.mActivity = new WeakReference<ViewPagerActivity>(this);
                selection.show(getSupportFragmentManager(), "");
                break;
            case R.id.action_share:
                // Share always acts on the page on screen, not on a stored selection.
                int position = mViewPager.getCurrentItem();
                LockedItem imageItem = mItems.get(position);
                if (imageItem != null) {
                    prepareToShare();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void startDeleteTask() {
        new DeleteTask().execute();
    }

    /**
     * Removes the item at the current page from mItems and mirrors the removal into the
     * application's lists, returning it. It returns null when the position is past the end, as
     * with an empty list. It is called on AsyncTask worker threads, so the removal and the adapter
     * refresh run together on the UI thread, where the pager reads the list, and the worker waits.
     */
    private LockedItem removeFromAdapter() {
        // The callable runs on the UI thread, where the pager reads mItems, so the list never
        // changes under the adapter mid-layout.
        FutureTask<LockedItem> removal = new FutureTask<>(new Callable<LockedItem>() {
            @Override
            public LockedItem call() {
                int position = mViewPager.getCurrentItem();
                LockedItem item = null;
                // Skips removal when the current index is past the end, so the method returns null
                // and callers do nothing.
                if (position < mItems.size()) {
                    item = mItems.remove(position);
                    mAdapter.notifyDataSetChanged();
                    // In top-level mode the combined mLockedItems list holds different entries, so
                    // the match there is by path; the loop breaks right after removing through the
                    // list, because the next iterator call would throw
                    // ConcurrentModificationException.
                    if (TextUtils.isEmpty(folder)){
                        mApplication.mLockedImages.remove(item);
                        Iterator<LockedItem> images = mApplication.mLockedItems.iterator();
                        while (images.hasNext()){
                            LockedItem another = images.next();
                            if (TextUtils.equals(another.path, item.path)){
                                mApplication.mLockedItems.remove(another);
                                break;
                            }
                        }
                    } else {
                        // In folder mode the item is taken out of its folder entry's child list;
                        // the break again stops iteration after a direct list removal.
                        Iterator<LockedItem> images = mApplication.mLockedFolders.iterator();
                        while (images.hasNext()){
                            LockedItem another = images.next();
                            if (TextUtils.equals(another.name, folder)){
                                another.mLockedItems.remove(item);
                                break;
                            }
                        }
                    }
                }
                return item;
            }
        });
        // runOnUiThread posts the task, or runs it at once if already on the UI thread, and get()
        // blocks the worker until it has run, so callers see the removed item. Any failure in the
        // callable surfaces here as a RuntimeException.
        runOnUiThread(removal);
        try {
            return removal.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs on DeleteTask's worker thread. After the item leaves the lists, its database row,
     * mImageMap entry, thumbnail and locked file are deleted in that order.
     */
    private void deleteCurrentItem() {
        LockedItem item = removeFromAdapter();
        if (item != null) {
            if (mItems.contains(item))
                mItems.remove(item);
            // The adapter refresh is posted to the UI thread because adapters must only be touched
            // there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();

                }
            });
            mDbManager.deleteFile(item.path);
            mApplication.mImageMap.remove(item.path);
            // The thumbnail sits at the path Utils.changeFileExtension gives for "thmb"; it is
            // removed only if present.
            File thumbnail = new File(Utils.changeFileExtension(item.path, "thmb"));
            if (thumbnail.exists()) {
                thumbnail.delete();
            }
            File file = new File(item.path);
            file.delete();
        }
    }

    /**
     * Shows a 1-based position over the total, e.g. index 2 of 5 items gives "3/5".
     */
    private void updateSubtitle() {
        int size = mItems.size();
        int position = mViewPager.getCurrentItem();
        ((Toolbar) findViewById(R.id.toolbar)).setSubtitle((position + 1) + "/" + size);
    }

    /**
     * Copies the file into the external cache dir under the name Utils.reverseFileExtension gives
     * and returns the copy's path, or null when external storage is not mounted.
     */
    private String moveToTempLocation(String sourcePath) {
        String state = Environment.getExternalStorageState();
        File sourceFile = new File(sourcePath);
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File cacheDirectory = getExternalCacheDir();
            if (sourcePath != null) {
                File tempFile = new File(cacheDirectory, Utils.reverseFileExtension(sourceFile.getName()));
                Utils.copyFile(sourceFile, tempFile);
                return tempFile.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Pages are built from mItems by index. PagerAdapter's default getItemPosition keeps existing
     * pages, so after a removal the tasks call setAdapter again to rebuild every page.
     */
    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {

            LockedItem item = mItems.get(position);
            View view;
            // Item type 2 is a video: show its thumbnail with a play indicator
            if (item.itemType == 2) {
                // The video page shows its thumbnail in image_indicator; a tap plays whichever
                // item the pager is currently on.
                view = getLayoutInflater().inflate(R.layout.pager_item_image, null);
                final ImageView indicator = view.findViewById(R.id.image_indicator);
                indicator.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        prepareToPlay();
                    }
                });
                Glide.with(getApplicationContext()).load("file://" + Utils.changeFileExtension(item.path, "thmb")).into(indicator);
                container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                // Other items are loaded into a zoomable PhotoView that fills the page.
                PhotoView photoView = new PhotoView(container.getContext());
                Glide.with(getApplicationContext()).load("file://" + mItems.get(position).path).into(photoView);
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                view = photoView;
            }
            return view;
        }

        /**
         * instantiateItem returns the page view itself, so that same object is what gets removed
         * here and what isViewFromObject compares by identity.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * A fragment rebuilt by the framework has no mActivity, since only the creating code sets it,
     * so this and the other dialogs then fall back to the base dialog.
     */
    public static class MessageDialog extends DialogFragment {

        String title;
        String message;
        WeakReference<ViewPagerActivity> mActivity;

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            ViewPagerActivity activity = mActivity == null ? null : mActivity.get();
            if (activity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message)
                        .setTitle(title)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.ok, null);
                // Create the AlertDialog object and return it
                return builder.create();
            }
            return super.onCreateDialog(savedInstanceState);
        }

    }

    /**
     * Asks before deleting; the positive button starts DeleteTask through the weak reference.
     */
    public static class ConfirmDelete extends DialogFragment {

        WeakReference<ViewPagerActivity> mActivity;

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            ViewPagerActivity activity = mActivity == null ? null : mActivity.get();
            if (activity != null) {
                String message = getString(R.string.confirm_delete);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.confirm_delete_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mActivity.get().startDeleteTask();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null);
                // Create the AlertDialog object and return it
                return builder.create();
            }
            return super.onCreateDialog(savedInstanceState);
        }

    }

    /**
     * Asks before unlocking; the positive button starts UnlockTask through the weak reference.
     */
    public static class ConfirmUnLock extends DialogFragment {

        WeakReference<ViewPagerActivity> mActivity;

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            ViewPagerActivity activity = mActivity == null ? null : mActivity.get();
            if (activity != null) {
                String message = getString(R.string.confirm_unlock);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.confirm_unlock_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mActivity.get().unlockImage();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null);
                // Create the AlertDialog object and return it
                return builder.create();
            }
            return super.onCreateDialog(savedInstanceState);
        }

    }

    private void showMessage(String message) {
        MessageDialog dialog = new MessageDialog();
        dialog.mActivity = new WeakReference<ViewPagerActivity>(this);
    }

    /**
     * The FileProvider authority is the package name; the read grant lets the receiving app open
     * the content URI, and a missing handler is only logged.
     */
    private void shareImage(String sourcePath) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        File imageFileToShare = new File(sourcePath);
        Uri fileUri = FileProvider.getUriForFile(this, getPackageName(), imageFileToShare);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra(Intent.EXTRA_STREAM, fileUri);
        try {
            startActivity(share);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void shareVideo(String sourcePath) {
        // The MIME type comes from Utils.getMimeType on the copied path; empty or the text "null"
        // falls back to the generic video type.
        String mime = Utils.getMimeType(sourcePath);
        Intent share = new Intent(Intent.ACTION_SEND);
        File videoFileToShare = new File(sourcePath);
        Uri fileUri = FileProvider.getUriForFile(this, getPackageName(), videoFileToShare);
        if (TextUtils.isEmpty(mime) || "null".equals(mime)) {
            share.setType("video/*");
        } else {
            share.setType(mime);
        }
        share.putExtra(Intent.EXTRA_STREAM, fileUri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(share);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No handler for this type of file.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * FileShareSetup defaults mShare to false, so once the copy finishes it plays the file instead
     * of sharing it.
     */
    private void prepareToPlay() {
        int position = mViewPager.getCurrentItem();
        LockedItem item = this.mItems.get(position);
        new FileShareSetup().execute(item);
    }

    private void prepareToShare() {
        int position = mViewPager.getCurrentItem();
        LockedItem item = this.mItems.get(position);
        // Type and share flag are set before execute because onPostExecute reads them to pick
        // shareVideo or shareImage.
        FileShareSetup setup = new FileShareSetup();
        setup.mItemType = item.itemType;
        setup.mShare = true;
        setup.execute(item);
    }

    void playVideo(String sourcePath) {
        String mime = Utils.getMimeType(sourcePath);
        Intent play = new Intent(Intent.ACTION_VIEW);
        File videoFileToShare = new File(sourcePath);
        Uri fileUri = FileProvider.getUriForFile(this, getPackageName(), videoFileToShare);
        // The copy already has its real extension. An empty MIME type or "null" falls back to the
        // generic video type.
        if (TextUtils.isEmpty(mime) || "null".equals(mime)) {
            play.setDataAndType(fileUri, "video/*");
        } else {
            play.setDataAndType(fileUri, mime);
        }
        play.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(play);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No handler for this type of file.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_image, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Acts only when the pager is a HackyViewPager; isViewPagerActive guards the cast.
     */
    private void toggleViewPagerScrolling() {
        if (isViewPagerActive()) {
            ((HackyViewPager) mViewPager).toggleLock();
        }
    }

    private void toggleLockBtnTitle() {
        if (isViewPagerActive()) {
            final boolean isLocked = ((HackyViewPager) mViewPager).isLocked();
        }
    }

    /**
     * True only for a non-null pager that is a HackyViewPager; the casts elsewhere rely on this
     * check.
     */
    private boolean isViewPagerActive() {
        return (mViewPager != null && mViewPager instanceof HackyViewPager);
    }

    /**
     * Saves the pager's lock flag under ISLOCKED_ARG before the superclass saves its own state.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        if (isViewPagerActive()) {
            outState.putBoolean(ISLOCKED_ARG, ((HackyViewPager) mViewPager).isLocked());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * doInBackground blocks on the UI-thread removal, then does the file work off the UI thread.
     */
    class DeleteTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            deleteCurrentItem();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Toast.makeText(ViewPagerActivity.this, getString(R.string.image_deleted_notiifcation), Toast.LENGTH_SHORT).show();

            // An empty list ends the activity since there is no page left to show.
            if (mItems.size() == 0){
                finish();
            }
            // Resetting the adapter rebuilds all pages so the removed item's view does not linger.
            mViewPager.setAdapter(mAdapter);
            updateSubtitle();
            super.onPostExecute(aVoid);
        }
    }

    private void unlockImage() {
        new UnlockTask().execute();
    }

    /**
     * Returns the path the file was copied to, or an empty string when nothing was removed.
     */
    class UnlockTask extends AsyncTask<Void, Void, String> {

        /**
         * Captured on the UI thread before removal so the pager can return to the same index;
         * ViewPager clamps it to the last page when the removed item was last.
         */
        int mEarlierPosition;
        @Override
        protected void onPreExecute() {
            mProgressDialog.show();
            mProgressDialog.setMessage(getString(R.string.unhiding_files));
            mProgressDialog.setCancelable(false);
            mEarlierPosition = mViewPager.getCurrentItem();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            LockedItem item = removeFromAdapter();
            String destinationPath = "";
            // mImageMap maps a locked path to the file's earlier location.
            if (item != null) {

                // If destination path not available, save it to pictures directory
                destinationPath = mApplication.mImageMap.get(item.path);
                // Clean Up
                File thumbnail = new File(Utils.changeFileExtension(item.path, "thmb"));
                if (thumbnail.exists()) {
                    thumbnail.delete();
                }
                Utils.log("ABCD", "from: " + item.path + " to: " + destinationPath);
                // Move file
                File file = new File(item.path);
                // With no recorded location, the copy goes to the public Pictures directory under
                // the name Utils.reverseFileExtension gives.
                if (TextUtils.isEmpty(destinationPath)){
                    destinationPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" +
                            Utils.reverseFileExtension(file.getName());
                    Utils.log("ABCD", "too : " + destinationPath);
                } 
                boolean status = Utils.copyFile(file, new File(destinationPath));
                // If the copy to the recorded location fails, one retry goes to the Pictures
                // directory, e.g. when the earlier folder no longer exists.
                if (!status){
                    destinationPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" +
                            Utils.reverseFileExtension(file.getName());
                    status = Utils.copyFile(file, new File(destinationPath));
                    Utils.log("ABCD", "too : " + destinationPath);
                }
                // The locked file and its row stay when no copy was made.
                if (status) {
                    file.delete();
                    mDbManager.deleteFile(item.path);
                    mApplication.mImageMap.remove(item.path);
                }

                // Asks the media scanner to rescan both the locked path and the destination path.
                MediaScannerConnection.scanFile(ViewPagerActivity.this, new String[] {item.path, destinationPath}, null, null);
            }
            return destinationPath;
        }

        @Override
        protected void onPostExecute(String destinationPath) {
            mProgressDialog.dismiss();
            // The toast names the destination and sits just under the toolbar, offset by its
            // height plus 20 pixels.
            Toast toast = Toast.makeText(ViewPagerActivity.this, getString(R.string.image_unlocked_notiifcation) + "\n\n" + destinationPath, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, toolbar.getHeight() + 20);
            toast.show();

            if (mItems.size() == 0){
                finish();
            } else {
                // The adapter is reset to rebuild pages, then the saved index is restored, which
                // lands on the item after the removed one.
                mViewPager.setAdapter(mAdapter);
                mViewPager.setCurrentItem(mEarlierPosition);
                updateSubtitle();
            }
            super.onPostExecute(destinationPath);
        }
    }

    /**
     * Builds a fresh banner, replaces whatever the holder held and starts loading. On load the
     * holder is shown and the floating button's bottom margin is set to the banner height so the
     * button is not covered; on failure the holder is hidden.
     */
    private void loadAd() {

        mAdView = new AdView(ViewPagerActivity.this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(Utils.getBannerId());
        AdRequest request = new AdRequest.Builder()
                .build();
        mAdHolder.removeAllViews();

        mAdView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mAdHolder.addView(mAdView);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdHolder.setVisibility(View.VISIBLE);
                // This cast holds only while the floating button's parent is a CoordinatorLayout.
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mFAB.getLayoutParams();
                layoutParams.bottomMargin = mAdView.getHeight();
                mFAB.setLayoutParams(layoutParams);

                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (mAdHolder != null) {
                    mAdHolder.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });

        // Start loading the ad in the background.
        mAdView.loadAd(request);


    }

    /**
     * Lists the move targets. In top-level mode it lists every folder name. In folder mode "."
     * comes first, then every other folder, skipping the current one, so the array of folder-count
     * size is exactly filled: folders A, B, C viewed from B give [".", "A", "C"].
     */
    public static class FolderSelection extends DialogFragment {

        WeakReference<ViewPagerActivity> mActivity;
        String[] folders;

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            ViewPagerActivity activity = mActivity == null ? null : mActivity.get();
            if (activity != null) {
                ArrayList<LockedItem> folderTree = activity.mApplication.mLockedFolders;
                folders = new String[folderTree.size()];
                if(TextUtils.isEmpty(activity.folder)) {
                    for (int i=0; i<folderTree.size(); i++) {
                        folders[i] = folderTree.get(i).name;
                    }
                } else {
                    // "." stands for the top-level image folder
                    folders[0] = ".";
                    int index = 1;
                    for (int i=0; i<folderTree.size(); i++) {
                        if (!TextUtils.equals(folderTree.get(i).name, activity.folder)) {
                            folders[index] = folderTree.get(i).name;
                            index++;
                        }
                    }

                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The tapped row's index picks the name passed to the move task.
                builder.setAdapter(activity.getAdapter(folders), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.get().startMoveTask(folders[which]);
                    }
                });

                builder.setTitle(R.string.select_folder)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton(android.R.string.cancel, null);
                // Create the AlertDialog object and return it
                return builder.create();
            }
            return super.onCreateDialog(savedInstanceState);
        }

    }

    public FolderAdapter getAdapter(String[] items){
        return new FolderAdapter(items);
    }

    /**
     * Rows show the folder names in order; a null array gives zero rows and every row reports id
     * 0.
     */
    class FolderAdapter extends BaseAdapter {

        String[] mItems;

        FolderAdapter(String[] items){
            this.mItems = items;
        }
        @Override
        public int getCount() {
            return mItems==null?0:mItems.length;
        }

        @Override
        public Object getItem(int i) {
            return mItems[i];
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LinearLayout layout;
            // Reuses the recycled row view when the list offers one, inflating only when it is
            // null.
            if (view==null) {
                layout = (LinearLayout) getLayoutInflater().inflate(R.layout.option_list_item,
                        null);
            } else {
                layout = (LinearLayout) view;
            }
            TextView option = layout.findViewById(R.id.option);
            option.setText(mItems[i]);
            return layout;
        }
    }

    /**
     * Shows a non-cancelable progress dialog while moveToFolder runs on the worker thread.
     */
    class  MoveTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            mProgressDialog.show();
            mProgressDialog.setMessage(getString(R.string.please_wait));
            mProgressDialog.setCancelable(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {

            // The one parameter is a folder name, or "." for the top-level image folder.
            moveToFolder(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mProgressDialog.dismiss();
            Toast.makeText(ViewPagerActivity.this, getString(R.string.image_moved_notiifcation), Toast.LENGTH_SHORT).show();

            if (mItems.size() == 0){
                finish();
            } else {
                mViewPager.setAdapter(mAdapter);
                updateSubtitle();
            }
            super.onPostExecute(aVoid);
        }
    }

    private void startMoveTask(String folder) {
        new MoveTask().execute(folder);
    }

    /**
     * Removes the current item, copies it and any thumbnail into the target directory under
     * Utils.getImageFolder(), deletes the sources, then moves the database row and the mImageMap
     * entry to the new path. The same LockedItem object is then updated and put at the front of
     * the target list.
     */
    private void moveToFolder(String directory) {
        LockedItem item = removeFromAdapter();
        if (item != null) {
            String destinationDirectoryName = directory;
            String destinationFileName = item.name;

            File sourceFile = new File(item.path);

            File parentDirectory = Utils.getImageFolder();
            File destinationDirectory = parentDirectory;
            // "." targets the image folder itself; any other name is a subdirectory of it.
            if (!TextUtils.equals(".", directory)){
                destinationDirectory = new File(parentDirectory, directory);
            }
            Utils.log("ABCD", "dest folder: " + destinationDirectory.getAbsolutePath() + " name : " + destinationFileName
                    + " old: " + item.name + " path: " + item.path);
            File destinationFile = new File(destinationDirectory.getAbsolutePath() + "/" + destinationFileName);
            // On a name clash the file gets a random UUID name and keeps the text after the last
            // dot, so "a.jpg" becomes "<uuid>.jpg".
            if (destinationFile.exists()){
                int dot = destinationFileName.lastIndexOf('.');
                destinationFileName = UUID.randomUUID().toString() + (dot < 0 ? "" : destinationFileName.substring(dot));
                destinationFile = new File(destinationDirectory.getAbsolutePath() + "/" + destinationFileName);
            }
            Utils.copyFile(sourceFile, destinationFile);

            // The thumbnail is moved only if one exists, and takes the name matching the
            // destination file.
            File sourceThumbFile = new File(Utils.changeFileExtension(sourceFile.getAbsolutePath(), "thmb"));
            if (sourceThumbFile.exists()){
                File destinationThumbFile = new File(Utils.changeFileExtension(destinationFile.getAbsolutePath(), "thmb"));
                Utils.copyFile(sourceThumbFile, destinationThumbFile);
                sourceThumbFile.delete();
            }
            sourceFile.delete();
            mDbManager.moveFile(item.path, destinationFile.getAbsolutePath());
            // The earlier location is re-keyed from the old locked path to the new one; an absent
            // key puts null.
            String originalPath = mApplication.mImageMap.remove(item.path);
            mApplication.mImageMap.put(destinationFile.getAbsolutePath(), originalPath);
            // The item is updated in place, so its name, path and time now describe the moved
            // file.
            item.name = destinationFile.getName();
            item.path = destinationFile.getAbsolutePath();
            item.time = destinationFile.lastModified();
            // A named folder gets the item at the front of its child list. For "." it goes to the
            // front of mLockedImages, and mLockedItems is rebuilt as folders then images, e.g.
            // folders [F1, F2] and images [x, y] give [F1, F2, x, y].
            if (!TextUtils.equals(".", directory)) {
                Iterator<LockedItem> folders = mApplication.mLockedFolders.iterator();
                while (folders.hasNext()) {
                    LockedItem folder = folders.next();
                    if (TextUtils.equals(folder.name, directory)) {
                        folder.mLockedItems.add(0, item);
                        break;
                    }
                }
            } else {
                mApplication.mLockedImages.add(0, item);
                mApplication.mLockedItems.clear();
                mApplication.mLockedItems.addAll(mApplication.mLockedImages);
                mApplication.mLockedItems.addAll(0, mApplication.mLockedFolders);
            }
        }
    }

    /**
     * Copies the locked file into a "share" directory under the app's files dir, named by
     * Utils.reverseFileExtension, then shares or plays the copy. The result is true when the copy
     * finished, false on a missing source or an I/O error.
     */
    class FileShareSetup extends AsyncTask<LockedItem, Void, Boolean> {

        String mFile;
        String mShareFile;
        int mItemType = 0;
        boolean mShare;

        @Override
        protected void onPreExecute() {
            mProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(LockedItem... params) {
            mFile = params[0].path;
            File file = new File(mFile);
            try {
                FileInputStream inputStream = new FileInputStream(file);
                // Creates the share directory on first use.
                File shareDirectory = new File(getFilesDir().getAbsolutePath(), "share");
                if (!shareDirectory.exists()){
                    shareDirectory.mkdirs();
                }
                File shareFile = new File(shareDirectory, Utils.reverseFileExtension(file.getName()));
                mShareFile = shareFile.getAbsolutePath();
                FileOutputStream outputStream = new FileOutputStream(shareFile);
                // Copies in 1000-byte chunks until read returns -1; an empty source writes nothing
                // and still counts as copied.
                byte[] buf = new byte[1000];
                try {
                    int len = inputStream.read(buf, 0, buf.length);
                    if (len > -1) {
                        while (true) {
                            outputStream.write(buf, 0, len);
                            len = inputStream.read(buf, 0, buf.length);
                            if (len <= -1) {
                                break;
                            }
                        }
                    }
                    inputStream.close();
                    outputStream.close();
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean copied) {
            mProgressDialog.dismiss();
            Utils.log("abcd", "sharing : " + mShareFile);
            // A failed copy only dismisses the progress dialog; nothing is shared or played.
            if (copied){

                if (mShare) {
                    // Type 2 items go to the video share path with their MIME type, others to the
                    // image share path.
                    if (mItemType == 2) {
                        shareVideo(mShareFile);
                    } else {
                        shareImage(mShareFile);
                    }
                } else {
                    playVideo(mShareFile);
                }
            }
            super.onPostExecute(copied);
        }
    }

}
