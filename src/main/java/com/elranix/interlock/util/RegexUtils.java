/*
 * Classifies free-text descriptions and pulls a numeric site id out of them, using two patterns
 * compiled once for the class.
 */
package com.elranix.interlock.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class RegexUtils {
	private static final Logger logger = Logger.getLogger(RegexUtils.class);
	
    private static final String REGEX_SITE_ID = "(\\d{3,6})";
    private static final Pattern PATTERN_SITE_ID = Pattern.compile(REGEX_SITE_ID);
    private static final String REGEX_HH = "\\d{6}.*(HH|ML|DB)\\d*";
    private static final Pattern PATTERN_HH = Pattern.compile(REGEX_HH);
	    
	public static boolean isSiteGate(String description) {
		Matcher matchHH = PATTERN_HH.matcher(description);
		// matches() needs the whole string to fit: six digits, any text, then HH, ML or DB with
		// optional digits, so "123456 north HH2" gives false and "Gate 1234" gives true.
		return !matchHH.matches(); // a site gate is anything not matching the HH/ML/DB pattern
	}
	
	public static String getSiteId(String description) {
		String siteId = null;
        Matcher m = PATTERN_SITE_ID.matcher(description);
        int count = 0;
        // Only the first run of three to six digits is taken, e.g. "Site 12 at 4500" gives "4500",
        // and "1234567" gives "123456". With no such run the result is null.
        if (m.find()) {
    		count++;
    		if (logger.isDebugEnabled()) {
				logger.debug("Match number "+count);
				logger.debug("start(): "+m.start());
				logger.debug("end(): "+m.end());
				logger.debug("Theg group returned: "+m.group());
			}
        	siteId = m.group();
        }
        return siteId;
	}
}
