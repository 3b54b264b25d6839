/*
 * Checks that KBObject reads a date with a 12-hour a.m./p.m. time or a 24-hour time, drops the
 * seconds, and throws ParseException for a year-first date.
 */
package com.torranor;

import static org.junit.Assert.assertEquals;

import java.text.ParseException;

import org.junit.Test;

public class KBObjectTest
{

	private static String fecha(String strfecha) throws ParseException
	{
		return new KBObject("Procedure", "Main", strfecha).getFechaFormateada();
	}

	@Test
	public void readsEachDateFormToTheMinute() throws Exception
	{
		assertEquals("15/03/2019 15:45", fecha("15/03/2019 03:45:12 p.m."));
		assertEquals("15/03/2019 03:45", fecha("15/03/2019 03:45:12 a.m."));
		assertEquals("15/03/2019 15:45", fecha("15/03/2019 15:45:12"));
		// Seconds 59 against none still give equal dates, so getFecha is cut to the minute too.
		assertEquals(new KBObject("t", "n", "15/03/2019 15:45").getFecha(),
				new KBObject("t", "n", "15/03/2019 03:45:59 p.m.").getFecha());
	}

	@Test(expected = ParseException.class)
	public void refusesADateInNoKnownForm() throws Exception
	{
		fecha("2019-03-15 15:45");
	}
}
