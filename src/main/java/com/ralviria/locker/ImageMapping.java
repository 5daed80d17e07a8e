package com.ralviria.locker;

import java.io.File;

public class ImageMapping {
	public String originalFile;
	public String dest;
	public String name;

	public ImageMapping(String originalFile, String dest) {
		this.originalFile = originalFile;
		this.dest = dest;
		name = new File(dest).getName();
	}
}
