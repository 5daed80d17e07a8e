package com.ralviria.locker;

public enum MediaType {
	VIDEO, PHOTO, AUDIO
}
