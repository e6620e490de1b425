/*
 * Pairs each home feed content type with the token the server expects, and joins chosen types into
 * one comma-separated request value.
 */
package com.peltevio.pointblank.enums;

public enum HomeFeedType {
	ANNOUNCEMENTS("announcements"),
	POST("post"),
	SHARE("share"),
	SHARE_QUESTIONS("public_question_share"),
	PUBLIC_QUESTIONS("public_question"),
	QUESTIONS_TOPICS_FOLLOWING("questions_topics_following"),
	POSTS_TOPICS_FOLLOWING("posts_topics_following");
		
	private final String value;

	HomeFeedType(String value) {
		this.value = value;
	}
	
	public String getValue() {
		return value;
	}
	
	/**
	 * For example (POST, SHARE) gives "post,share" and (POST) alone gives "post"; null or no
	 * arguments give an empty string.
	 */
	public static String createServerString(HomeFeedType... feedTypes) {
		String result = "";
		if (feedTypes == null || feedTypes.length == 0) {
			return result;
		}
		
		if (feedTypes.length == 1) {
			result += feedTypes[0].getValue();
		} else {
			for (int i = 0; i < feedTypes.length; i++) {
				HomeFeedType feedType = feedTypes[i];
				result += feedType.getValue();
				// Appends a comma after every element except the last, so the result never ends
				// with a separator.
				if (i != feedTypes.length - 1) {
					result += ",";
				}
			}
		}
		
		return result;
	}
}
