/*
 * Reads the R.java that aapt produced, from the path in the aapt.r system property. Every int id
 * in it is checked against the same field of the compiled R classes.
 */
package com.ixdaro.xiaoviedeochat;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The packaged resources carry the ids the committed R.java gives them (public.xml pins them). */
public class ResourceIdsTest {

	@Test
	public void aaptIdsEqualCommittedR() throws Exception {
		String aapt = new String(Files.readAllBytes(Paths.get(System.getProperty("aapt.r"))), "UTF-8");
		// Each match is one inner class. Its body ends at a closing brace indented four spaces, so
		// the pattern depends on that generated layout.
		Matcher type = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(aapt);
		int checked = 0;
		while (type.find()) {
			// styleable holds int arrays as well as ints and is skipped.
			if (type.group(1).equals("styleable")) {
				continue;
			}
			Class<?> r = Class.forName("com.ixdaro.xiaoviedeochat.R$" + type.group(1));
			// Only int fields with lower-case hex values match.
			Matcher field = Pattern.compile("int (\\w+)=(0x[0-9a-f]+);").matcher(type.group(2));
			while (field.find()) {
				assertEquals(type.group(1) + "." + field.group(1), Integer.decode(field.group(2)).intValue(),
						r.getField(field.group(1)).getInt(null));
				checked++;
			}
		}
		// The count is printed so that a run which matched no fields shows zero.
		System.out.println("resource ids checked: " + checked);
	}
}
