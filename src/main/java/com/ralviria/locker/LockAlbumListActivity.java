package com.ralviria.locker;

import android.support.v7.app.AppCompatActivity;

public class LockAlbumListActivity extends AppCompatActivity {
}
