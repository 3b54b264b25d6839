/*
 * Holds one KB object's type, name and modification date, and supplies the lookup key and display
 * text the comparison report uses. The constructor tries three date patterns in turn and then
 * zeroes the seconds and milliseconds, so dates compare and print at minute precision.
 */
package com.torranor;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class KBObject
{

	private String tipo;
	private String nombre;
	private Date fecha;

	public KBObject(String tipo, String nombre, String strfecha) throws ParseException
	{
		this.tipo = tipo;
		this.nombre = nombre;
		try
		{
			DateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
			// Turns Spanish-style "p.m."/"a.m." markers into the AM/PM text the 12-hour pattern
			// parses.
			strfecha = strfecha.replace("p.m.", "PM");
			strfecha = strfecha.replace("a.m.", "AM");
			fecha = df.parse(strfecha);
		} catch (Exception ex)
		{

			try
			{
				DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				fecha = df.parse(strfecha);
			} catch (Exception ex2)
			{
				// Last fallback; if this also fails, its ParseException leaves the constructor.
				DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
				fecha = df.parse(strfecha);
			}

		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(fecha);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		fecha = calendar.getTime();
	}

	public String getTipo()
	{
		return tipo;
	}

	public String getNombre()
	{
		return nombre;
	}

	public Date getFecha()
	{
		return fecha;
	}

	private static DateFormat dfOut = new SimpleDateFormat("dd/MM/yyyy HH:mm");

	public String getFechaFormateada()
	{
		return dfOut.format(fecha);
	}

	public String getKey()
	{
		// Trimming and lowercasing make keys match across files despite spacing or case, e.g.
		// "Procedure " and "Main" become "procedure-main".
		return new StringBuilder(tipo.trim()).append("-").append(nombre.trim()).toString().toLowerCase();
	}
}
