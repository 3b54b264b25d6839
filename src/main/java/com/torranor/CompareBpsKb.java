/*
 * Builds a semicolon-separated report comparing last-modified dates of objects across two or more
 * exported KB CSV files. The KB count comes from the single command-line argument, and each file
 * is then picked in its own dialog and loaded by readFileKb into a table keyed by KBObject.getKey.
 * Only objects present in the first KB become report rows, each marked SI when any later KB holds
 * the same key with a different minute-truncated date. Cancelling any KB dialog skips the output
 * step entirely.
 */
package com.torranor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.Hashtable;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class CompareBpsKb
{

	public static void main(String[] args) throws Exception
	{
		// Defaults to two KBs; an argument that fails to parse as an int is ignored and leaves
		// this at 2.
		int cantidadKbs = 2;
		if (args.length == 1)
		{
			try
			{
				cantidadKbs = Integer.parseInt(args[0]);
			} catch (Exception e)
			{
			}
		}

		// Zero, negative or one only shows the minimum-count message.
		if (cantidadKbs >= 2)
		{
			Hashtable[] kbs = new Hashtable[cantidadKbs];
			File[] fileKbs = new File[cantidadKbs];
			boolean aborto = false;
			for (int i = 0; i < cantidadKbs; i++)
			{

				JFileChooser jfcKb = new JFileChooser();
				jfcKb.setFileSelectionMode(JFileChooser.FILES_ONLY);
				jfcKb.setApproveButtonText("KB (Formato CSV exportado)");
				jfcKb.setDialogTitle("KB (Formato CSV exportado)");
				jfcKb.setSelectedFile(new File(System.getProperty("user.dir")));
				int returnVal = jfcKb.showOpenDialog(null);
				// Cancelling any chooser stops asking for the remaining KBs, and aborto then skips
				// the save dialog.
				if (returnVal != JFileChooser.APPROVE_OPTION)
				{
					aborto = true;
					break;
				}
				fileKbs[i] = jfcKb.getSelectedFile();
				// A malformed line makes readFileKb throw, which ends main without any report.
				kbs[i] = readFileKb(fileKbs[i]);
			}
			if (!aborto)
			{
				JFileChooser jfcSave = new JFileChooser();
				jfcSave.setFileSelectionMode(JFileChooser.FILES_ONLY);
				jfcSave.setApproveButtonText("Salida");
				jfcSave.setDialogTitle("Salida");
				jfcSave.setSelectedFile(new File(System.getProperty("user.dir")));
				int returnVal = jfcSave.showSaveDialog(null);
				if (returnVal == JFileChooser.APPROVE_OPTION)
				{

					PrintStream pw = new PrintStream(jfcSave.getSelectedFile());
					// Each KB takes two columns (date, observations), so the first row pads with
					// empty cells to put each file name above its own pair.
					pw.print(";;KB (Nombre Arch. Exp.);");
					for (int i = 0; i < cantidadKbs; i++)
					{
						pw.print(fileKbs[i].getName() + ";;");
					}
					pw.println();
					pw.print("Dif. Fecha;Tipo Objeto;Objeto;");
					for (int i = 0; i < cantidadKbs; i++)
					{
						pw.print("Fecha Ult. Mod.;Observaciones;");
					}
					pw.println();

					// KB 0 is the reference; keys found only in later KBs never appear as rows.
					Hashtable<String, KBObject> kb = kbs[0];
					for (String clave : kb.keySet())
					{
						KBObject kbObject = kb.get(clave);
						StringBuilder sb = new StringBuilder();
						sb.append(kbObject.getTipo());
						sb.append(";");
						sb.append(kbObject.getNombre());
						sb.append(";");
						sb.append(kbObject.getFechaFormateada());
						sb.append(";;");
						long fechaKB = kbObject.getFecha().getTime();
						String diferencia = "NO";
						// Starts at 1 because KB 0's date is already in the row. Example: dates
						// 10:15, 10:15, 10:16 across three KBs give SI.
						for (int i = 1; i < cantidadKbs; i++)
						{
							if (kbs[i].containsKey(clave))
							{
								KBObject kbObjectI = (KBObject) kbs[i].get(clave);
								long fechaKBI = kbObjectI.getFecha().getTime();
								if (fechaKB != fechaKBI)
								{
									diferencia = "SI";
								}
								sb.append(kbObjectI.getFechaFormateada());
								sb.append(";;");
							} else
							{
								// A key missing from this KB leaves an empty pair and does not by
								// itself set SI.
								sb.append(";;");
							}
						}
						pw.print(diferencia);
						pw.print(";");
						pw.println(sb.toString());
					}

					pw.flush();
					pw.close();
				} else
				{
					JOptionPane.showMessageDialog(null, "Debe selecionar archivo de destino.");

				}
				// Shown even when the save dialog was cancelled.
				JOptionPane.showMessageDialog(null, "Comparación finalizada.");
			} else
			{
				JOptionPane.showMessageDialog(null, "Debe seleccionar las KBs a comparar.");
			}
		} else
		{
			JOptionPane.showMessageDialog(null, "Se deben comparar minimo 2 KBs.");
		}

	}

	private static Hashtable<String, KBObject> readFileKb(File fileKb) throws Exception
	{
		Hashtable<String, KBObject> resu = new Hashtable<String, KBObject>();
		try (BufferedReader br = new BufferedReader(new FileReader(fileKb)))
		{
			String line;
			while ((line = br.readLine()) != null)
			{
				// split drops trailing empty fields, so "A;B;C;" still gives three parts, while
				// "A;B" or "A;B;C;D" is rejected.
				String[] lineArre = line.split(";");
				if (lineArre.length != 3)
				{
					System.out.println("Se descarto: " + line);
					throw new RuntimeException("Se descarto: " + line);
				}
				KBObject kbObject = new KBObject(lineArre[0], lineArre[1], lineArre[2]);
				// A repeated key replaces the earlier object, so the last line wins.
				resu.put(kbObject.getKey(), kbObject);
			}
		}
		return resu;
	}

}
