package com.evledex.scanlib.enums;

/**
 * Safety level of a URL, as the scan server's URL check names it in "level".
 */
public enum DangerLevel {
	SECURITY("security"), DANGER("danger"), UNKNOWN("unknown");

	private final String value;

	DangerLevel(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
