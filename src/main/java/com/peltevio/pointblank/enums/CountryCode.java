/*
 * Maps each two-letter region code to its international dialling prefix and to a Locale built from
 * that region, so the region's name can be shown in the device's language. Lookups scan values()
 * in declaration order and return the first match or null. getCountryStrings and
 * enumFromDisplayString form a round trip: a picker shows the "XX - Name" strings, and the chosen
 * string is matched back to its constant.
 */
package com.peltevio.pointblank.enums;

import java.util.Locale;

public enum CountryCode {
	US("US", "1"), 
	BD("BD", "880"), 
	BE("BE", "32"), 
	BF("BF", "226"), 
	BG("BG", "359"), 
	BA("BA", "387"), 
	WF("WF", "681"), 
	BL("BL", "590"), 
	BN("BN", "673"), 
	BO("BO", "591"), 
	BH("BH", "973"), 
	BI("BI", "257"), 
	BJ("BJ", "229"), 
	BT("BT", "975"), 
	BW("BW", "267"), 
	WS("WS", "685"), 
	BQ("BQ", "599"), 
	BR("BR", "55"), 
	BY("BY", "375"), 
	BZ("BZ", "501"), 
	RU("RU", "7"), 
	RW("RW", "250"), 
	RS("RS", "381"), 
	TL("TL", "670"), 
	RE("RE", "262"), 
	TM("TM", "993"), 
	TJ("TJ", "992"), 
	RO("RO", "40"), 
	TK("TK", "690"), 
	GW("GW", "245"), 
	GT("GT", "502"), 
	GR("GR", "30"), 
	GQ("GQ", "240"), 
	GP("GP", "590"), 
	JP("JP", "81"), 
	GY("GY", "592"), 
	GF("GF", "594"), 
	GE("GE", "995"), 
	GB("GB", "44"), 
	GA("GA", "241"), 
	SV("SV", "503"), 
	GN("GN", "224"), 
	GM("GM", "220"), 
	GL("GL", "299"), 
	GI("GI", "350"), 
	GH("GH", "233"), 
	OM("OM", "968"), 
	TN("TN", "216"), 
	JO("JO", "962"), 
	HR("HR", "385"), 
	HT("HT", "509"), 
	HU("HU", "36"), 
	HK("HK", "852"), 
	HN("HN", "504"), 
	VE("VE", "58"), 
	PS("PS", "970"), 
	PW("PW", "680"), 
	PT("PT", "351"), 
	SJ("SJ", "47"), 
	PY("PY", "595"), 
	IQ("IQ", "964"), 
	PA("PA", "507"), 
	PF("PF", "689"), 
	PG("PG", "675"), 
	PE("PE", "51"), 
	PK("PK", "92"), 
	PH("PH", "63"), 
	PN("PN", "870"), 
	PL("PL", "48"), 
	PM("PM", "508"), 
	ZM("ZM", "260"), 
	EH("EH", "212"), 
	EE("EE", "372"), 
	EG("EG", "20"), 
	ZA("ZA", "27"), 
	EC("EC", "593"), 
	IT("IT", "39"), 
	VN("VN", "84"), 
	SB("SB", "677"), 
	ET("ET", "251"), 
	SO("SO", "252"), 
	ZW("ZW", "263"), 
	SA("SA", "966"), 
	ES("ES", "34"), 
	ER("ER", "291"), 
	ME("ME", "382"), 
	MD("MD", "373"), 
	MG("MG", "261"), 
	MF("MF", "590"), 
	MA("MA", "212"), 
	MC("MC", "377"), 
	UZ("UZ", "998"), 
	MM("MM", "95"), 
	ML("ML", "223"), 
	MO("MO", "853"), 
	MN("MN", "976"), 
	MH("MH", "692"), 
	MK("MK", "389"), 
	MU("MU", "230"), 
	MT("MT", "356"), 
	MW("MW", "265"), 
	MV("MV", "960"), 
	MQ("MQ", "596"), 
	MR("MR", "222"), 
	UG("UG", "256"), 
	TZ("TZ", "255"), 
	MY("MY", "60"), 
	MX("MX", "52"), 
	IL("IL", "972"), 
	FR("FR", "33"), 
	IO("IO", "246"), 
	SH("SH", "290"), 
	FI("FI", "358"), 
	FJ("FJ", "679"), 
	FK("FK", "500"), 
	FM("FM", "691"), 
	FO("FO", "298"), 
	NI("NI", "505"), 
	NL("NL", "31"), 
	NO("NO", "47"), 
	NA("NA", "264"), 
	VU("VU", "678"), 
	NC("NC", "687"), 
	NE("NE", "227"), 
	NF("NF", "672"), 
	NG("NG", "234"), 
	NZ("NZ", "64"), 
	NP("NP", "977"), 
	NR("NR", "674"), 
	NU("NU", "683"), 
	CK("CK", "682"), 
	CI("CI", "225"), 
	CH("CH", "41"), 
	CO("CO", "57"), 
	CN("CN", "86"), 
	CM("CM", "237"), 
	CL("CL", "56"), 
	CC("CC", "61"), 
	CA("CA", "1"), 
	CG("CG", "242"), 
	CF("CF", "236"), 
	CD("CD", "243"), 
	CZ("CZ", "420"), 
	CY("CY", "357"), 
	CX("CX", "61"), 
	CR("CR", "506"), 
	CW("CW", "599"), 
	CV("CV", "238"), 
	CU("CU", "53"), 
	SZ("SZ", "268"), 
	SY("SY", "963"), 
	SX("SX", "599"), 
	KG("KG", "996"), 
	KE("KE", "254"), 
	SS("SS", "211"), 
	SR("SR", "597"), 
	KI("KI", "686"), 
	KH("KH", "855"), 
	KM("KM", "269"), 
	ST("ST", "239"), 
	SK("SK", "421"), 
	KR("KR", "82"), 
	SI("SI", "386"), 
	KP("KP", "850"), 
	KW("KW", "965"), 
	SN("SN", "221"), 
	SM("SM", "378"), 
	SL("SL", "232"), 
	SC("SC", "248"), 
	KZ("KZ", "7"), 
	SG("SG", "65"), 
	SE("SE", "46"), 
	SD("SD", "249"), 
	DJ("DJ", "253"), 
	DK("DK", "45"), 
	DE("DE", "49"), 
	YE("YE", "967"), 
	DZ("DZ", "213"), 
	UY("UY", "598"), 
	YT("YT", "262"), 
	UM("UM", "1"), 
	LB("LB", "961"), 
	LA("LA", "856"), 
	TV("TV", "688"), 
	TW("TW", "886"), 
	TR("TR", "90"), 
	LK("LK", "94"), 
	LI("LI", "423"), 
	LV("LV", "371"), 
	TO("TO", "676"), 
	LT("LT", "370"), 
	LU("LU", "352"), 
	LR("LR", "231"), 
	LS("LS", "266"), 
	TH("TH", "66"), 
	TG("TG", "228"), 
	TD("TD", "235"), 
	LY("LY", "218"), 
	VA("VA", "379"), 
	AE("AE", "971"), 
	AD("AD", "376"), 
	AG("AG", "1268"), 
	AF("AF", "93"), 
	IS("IS", "354"), 
	IR("IR", "98"), 
	AM("AM", "374"), 
	AL("AL", "355"), 
	AO("AO", "244"), 
	AR("AR", "54"), 
	AU("AU", "61"), 
	AT("AT", "43"), 
	AW("AW", "297"), 
	IN("IN", "91"), 
	AZ("AZ", "994"), 
	IE("IE", "353"), 
	ID("ID", "62"), 
	UA("UA", "380"), 
	QA("QA", "974"), 
	MZ("MZ", "258"), ;
	
	/**
	 * Dialling prefix without a leading plus; several constants share one, such as "1" for US, CA
	 * and UM, so it cannot identify a country on its own.
	 */
	final String code;
	final String country;
	final Locale locale;
	
	/**
	 * Parameters come as (country, code), the reverse of the field order above.
	 */
	CountryCode(String country, String code) {
		this.code = code;
		this.country = country;
		// The Locale has only a region part, which is enough for getDisplayCountry to name the
		// region.
		locale = new Locale("", country.toUpperCase());
	}
	
	public String getCode() {
		return code;
	}
	
	public String getCountry() {
		return country;
	}
	
	/**
	 * Matches on the region code only, ignoring case, so "fr" and "FR" both give FR; null or an
	 * unknown code gives null.
	 */
	public static CountryCode enumOf(String country) {
		if (country == null)
			return null;
		
		for (CountryCode code : CountryCode.values()) {
			if (code.country.equalsIgnoreCase(country)) {
				return code;
			}
		}
		
		return null;
	}
	
	/**
	 * For example FR gives "FR - France" when the default locale is English; the name part follows
	 * the device's default locale.
	 */
	public String getDisplayString() {
		return country + " - " + locale.getDisplayCountry();
	}
	
	/**
	 * Index i of the result is values()[i], so a position chosen in a list built from this array
	 * can be used to index values() directly.
	 */
	public static String[] getCountryStrings() {
		String[] ret = new String[CountryCode.values().length];
		int i = 0;
		for (CountryCode country : CountryCode.values()) {
			ret[i] = country.getDisplayString();
			i++;
		}
		
		return ret;
	}
	
	/**
	 * A null argument matches nothing and gives null. A string saved under one default locale may
	 * stop matching after the locale changes, because the name part is rebuilt on each call.
	 */
	public static CountryCode enumFromDisplayString(String displayString) {
		for (CountryCode code : CountryCode.values()) {
			if (code.getDisplayString().equalsIgnoreCase(displayString)) {
				return code;
			}
		}
		
		return null;
	}
}
