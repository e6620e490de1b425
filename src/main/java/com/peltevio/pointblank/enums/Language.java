/*
 * Pairs each supported language code with its native-script name for display in a picker.
 * getLanguageStrings builds the list shown to the user, fromName turns a picked name back into a
 * constant, and fromCode resolves a code such as a locale's language.
 */
package com.peltevio.pointblank.enums;

public enum Language {
	ENGLISH("en", "English"), 
	PORTUGUESE("pt", "Português"), 
	SPANISH("es", "Español"), 
	FRENCH("fr", "Français"),
	ARABIC("ar", "العربية"),
	GERMAN("de", "Deutsch"),
	ITALIAN("it", "Italiano"),
	TURKISH("tr", "Türk"),
	THAI("th", "ไทย"),
	INDONESIAN("in", "Indonesia"),
	AZERBAIJANI("az", "Azərbaycan"),
	CATALAN("ca", "Català"),
	Czech("cz", "Čeština"),
	DANISH("da", "Dansk"),
	GREEK("el", "Eλληνικά"),
	CROATIAN("hr", "Hrvatski"),
	HUNGARIAN("hu", "Magyar"),
	MALAY("ms", "Melayu"),
	DUTCH("nl", "Nederlands"),
	NORWEGIAN("no", "Norsk"),
	POLISH("pl", "Polski"),
	RUSSIAN("ru", "Pусский"),
	ROMANIAN("ro", "Română"),
	SLOVAK("sk", "Slovenčina"),
	FINNISH("fi", "Suomalainen"),
	SWEDISH("sv", "Svenska"),
	VIETNAMESE("vi", "Tiếng Việt"),
	UKRAINIAN("uk", "Yкраїнський"),
	PERSIAN("fa", "فارسی"),
	CHINESE("zh", "中国"),
	JAPANESE("ja", "日本人"),
	KOREAN("ko", "한국의");
	
	String code;
	String name;
	
	
	/**
	 * Entries follow declaration order, so index i corresponds to values()[i].
	 */
	public static String[] getLanguageStrings() {
		String[] ret = new String[Language.values().length];
		int i = 0;
		for (Language lang : Language.values()) {
			ret[i] = lang.getName();
			i++;
		}
		
		return ret;
	}
	
	Language(String code, String name) {
		this.code = code;
		this.name = name;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Compares codes without regard to case and returns the first constant in declaration order
	 * that matches; null or an unrecognised code gives null.
	 */
	public static Language fromCode(String code) {
		if (code == null)
			return null;
		
		for (Language language : Language.values()) {
			if (language.getCode().equalsIgnoreCase(code)) {
				return language;
			}
		}
		
		// Indonesian may be reported as either "id" or "in"
		if (code.equalsIgnoreCase("ID") || code.equalsIgnoreCase("IN")) {
			return Language.INDONESIAN;
		}
		
		// Czech may be reported as "cs" as well as "cz"
		if (code.equalsIgnoreCase("CS")) {
			return Language.Czech;
		}
		
		return null;
	}
	
	/**
	 * Unlike fromCode, this comparison is exact and case-sensitive, so the name must match the
	 * native string precisely.
	 */
	public static Language fromName(String name) {
		if (name == null)
			return null;
		
		for (Language language : Language.values()) {
			if (language.getName().equals(name)) {
				return language;
			}
		}
		
		return null;
	}
}
