package com.evledex.scanlib.result;

/**
 * UI settings of the scan screen: a theme that replaces the manifest's one (0 keeps it).
 */
public class ScanUIHelper {
	private static final ScanUIHelper instance = new ScanUIHelper();

	private int theme;

	public static ScanUIHelper getInstance() {
		return instance;
	}

	public void setTheme(int theme) {
		this.theme = theme;
	}

	public int getTheme() {
		return theme;
	}
}
