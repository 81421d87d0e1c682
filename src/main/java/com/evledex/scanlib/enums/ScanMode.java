package com.evledex.scanlib.enums;

/**
 * What the scan screen looks for.
 */
public enum ScanMode {
	NONE
}
