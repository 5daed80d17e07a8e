package com.ralviria.locker;

import java.util.ArrayList;

public class LockedItem {
	public String name;
	public String displayPic;
	// 0 is a folder
	public int itemType = 0;
	public String path;
	public long time;
	ArrayList<LockedItem> mLockedItems = new ArrayList<LockedItem>();
}
