/*
 * Maps each report reason to the lowercase token used for it as a string value.
 */
package com.peltevio.pointblank.enums;

public enum ReportReason {
	NO_INTEREST("no_interest"),
	LANGUAGE("language"),
	ABUSE("abuse"),
	SENSITIVE("sensitive"),
	FAKE("fake"),
	SPAM("spam");
	
	final String value;
	
	ReportReason(String value) {
		this.value = value;
	}
	
	/**
	 * Matching is exact and case-sensitive; a null or unrecognised string falls back to SPAM
	 * rather than null.
	 */
	public static ReportReason enumOf(String string) {
		for (ReportReason reason : ReportReason.values()) {
			if (reason.value.equals(string)) {
				return reason;
			}
		}
		
		return SPAM;
	}

}
