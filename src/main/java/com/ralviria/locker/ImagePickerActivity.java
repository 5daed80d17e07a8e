package com.ralviria.locker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends AppCompatActivity {

    Toolbar mToolbar;
    FloatingActionButton fab;

    MyApplication mApplication;
    String mBucket;
    long mBucketId;

    GridView mGridView;
    List<MediaObject> mImages;
    ImageAdapter mImageAdapter;

    ArrayList<String> mSelectedItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker_main);

        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_select, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select_all:
                if (mImages != null) {
                    mSelectedItems.clear();
                    for (MediaObject mediaObject : mImages) {
                        mSelectedItems.add(mediaObject.path);
                    }
                    mImageAdapter.notifyDataSetChanged();
                    updateSelCount();
                }
                break;
            case R.id.action_deselect:
                mSelectedItems.clear();
                mImageAdapter.notifyDataSetChanged();
                updateSelCount();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mSelectedItems.size() == 0) {
                    showSelectImageMessage();
                } else {
                    // Show an alert box to confirm lock
                    ConfirmLock confirmLock = new ConfirmLock();
                    confirmLock.mActivity = new WeakReference<>(ImagePickerActivity.this);
                    confirmLock.show(getFragmentManager(), "");
                }
            }
        });

        mApplication = (MyApplication) getApplication();
        mGridView = findViewById(R.id.icons_grid);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MediaObject mediaObject = mImages.get(position);
                if(mSelectedItems.contains(mediaObject.path)) {
                    mSelectedItems.remove(mediaObject.path);
                } else {
                    mSelectedItems.add(mediaObject.path);
                }

                mImageAdapter.notifyDataSetChanged();
                updateSelCount();
            }
        });
        Intent i = getIntent();
        mBucket = i.getStringExtra("bucket");
        mBucketId = i.getLongExtra("bucketid", -1);
        setTitle(mBucket);
        mImages = mApplication.mPhotoMap.get(mBucket);
        mImageAdapter = new ImageAdapter();
        mGridView.setAdapter(mImageAdapter);
        updateSelCount();
    }

    private void updateSelCount() {
        int totalImages = mImages != null ? mImages.size() : 0;
        mToolbar.setSubtitle(mSelectedItems.size() + "/" + totalImages);
    }

    private void showSelectImageMessage() {
        ErrorDialog selectImage = new ErrorDialog();
        selectImage.mActivity = new WeakReference<>(this);
        selectImage.show(getFragmentManager(), "");
    }

    private void lockSelectedImages() {
        int count = mSelectedItems.size();
        String[] strings = new String[count];
        for (int i = 0; i < count; i++) {
            strings[i] = mSelectedItems.get(i);
        }
        Intent intent = new Intent();
        intent.putExtra("files", strings);
        setResult(RESULT_OK, intent);
        finish();
    }

    class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImages == null ? 0 : mImages.size();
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
            MediaObject mediaObject = mImages.get(position);
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_image, null);
            }

            ImageView imageView = convertView.findViewById(R.id.image_indicator);
            TextView selCount = convertView.findViewById(R.id.sel_count);
            if (mediaObject.mediaType == MediaType.VIDEO) {
                convertView.findViewById(R.id.outline).setVisibility(View.VISIBLE);
                ProcessGalleryFile processGalleryFile = new ProcessGalleryFile(imageView, null, mediaObject.path, MediaType.VIDEO);
                processGalleryFile.execute();
            } else {
                convertView.findViewById(R.id.outline).setVisibility(View.INVISIBLE);
                Glide.with(ImagePickerActivity.this).load("file://" + mediaObject.path).thumbnail(0.1f).into(imageView);
            }
            if (mSelectedItems.contains(mediaObject.path)) {
                selCount.setVisibility(View.VISIBLE);
                for (int i = 0; i < mSelectedItems.size(); i++) {
                    if (TextUtils.equals(mediaObject.path, mSelectedItems.get(i))) {
                        selCount.setText((i + 1) + "");
                        break;
                    }
                }
            } else {
                selCount.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    public static class ErrorDialog extends DialogFragment {
        WeakReference<ImagePickerActivity> mActivity;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ImagePickerActivity activity = mActivity == null ? null : mActivity.get();
            if (activity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.select_image_message)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.ok, null);
                // Create the AlertDialog object and return it
                return builder.create();
            }
            return super.onCreateDialog(savedInstanceState);
        }
    }

    public static class ConfirmLock extends DialogFragment {
        WeakReference<ImagePickerActivity> mActivity;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ImagePickerActivity activity = mActivity == null ? null : mActivity.get();
            if(activity != null) {
                String message = String.format(activity.getString(R.string.confirm_lock), activity.mSelectedItems.size());
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.confirm_lock_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.get().lockSelectedImages();
                    }
                }).setNegativeButton(android.R.string.cancel, null);
                // Create the AlertDialog object and return it
                return builder.create();
            }
            return super.onCreateDialog(savedInstanceState);
        }
    }
}
