/*
 * An immutable value holder for one expected expansion file; its three fields are final and set
 * only by the constructor.
 */
package com.teldavio.pororo_play_en;

/**
 * One expansion file the app expects: main or patch, its version code and its size in bytes.
 */
class ConfigEntry {
	final boolean isMain;
	final int fileVersion;
	final long fileSize;

	ConfigEntry(boolean isMain, int fileVersion, long fileSize) {
		this.isMain = isMain;
		this.fileVersion = fileVersion;
		this.fileSize = fileSize;
	}
}
