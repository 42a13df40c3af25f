/*
 * Defines the cut-off above which a license time limit counts as unlimited. Any value later than
 * 23:59:59 on 31 December 2029, read in the default time zone, is shown as the text "unlimited".
 */
package de.zalronix.license.ui.swing;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Unlimited {
	
	private static final long END_OF_THE_WORLD = 9223372036854774807l;
	private static final String END_OF_2029 = "31 12 23:59:59 2029";
	
	public static final long UMLIMITED_VALUE = time(END_OF_2029);
	public static final String UNLIMITED = "unlimited";

	public static boolean isUnlimited(long timelimit) {
		return timelimit > UMLIMITED_VALUE;
	}

	private final static long time(String s) {
		try {
			return new SimpleDateFormat("dd MM HH:mm:ss yyyy")
					.parse(END_OF_2029).getTime();
		} catch (ParseException e) {
			return END_OF_THE_WORLD;
		}
	}

}
