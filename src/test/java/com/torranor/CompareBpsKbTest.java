/*
 * Runs CompareBpsKb.main on a background thread and answers its Swing dialogs from the test
 * thread. showing polls for a visible dialog holding a file chooser or option pane, choose and
 * message answer it on the event thread, and finish joins the program thread and returns whatever
 * main threw. Calls must follow the order in which main opens its dialogs, because each helper
 * waits for the next one to appear. compare chains them for a full run: one chooser per KB, the
 * output chooser titled "Salida", the completion message, then it reads the written report.
 */
package com.torranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Starts the program as a user does and answers its real dialogs. */
public class CompareBpsKbTest
{
	/**
	 * Upper bound both for a dialog to appear and for main to end, so a stalled run fails after 20
	 * seconds instead of hanging.
	 */
	private static final long LIMIT_MS = 20000;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Thread program;
	/**
	 * Written on the program thread and read by the test thread.
	 */
	private volatile Throwable failure;

	private void start(final String... args)
	{
		program = new Thread(() -> {
			try
			{
				// Runs off the test thread so the test can answer the modal dialogs main blocks
				// on.
				CompareBpsKb.main(args);
			} catch (Throwable t)
			{
				// Kept for finish, so a throwing main becomes a result the test can check.
				failure = t;
			}
		});
		program.start();
	}

	/** Waits for main to end, and returns what it threw. */
	private Throwable finish() throws Exception
	{
		program.join(LIMIT_MS);
		// Still alive here means main is blocked on a dialog nobody answered.
		assertFalse("main sigue esperando un diálogo", program.isAlive());
		return failure;
	}

	private static <T extends Component> T showing(final Class<T> type) throws Exception
	{
		final Component[] found = new Component[1];
		// Polls every 50 ms until LIMIT_MS; each scan runs on the event dispatch thread through
		// invokeAndWait.
		for (long end = System.currentTimeMillis() + LIMIT_MS; System.currentTimeMillis() < end; Thread.sleep(50))
		{
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows())
				{
					if (window.isShowing() && window instanceof JDialog)
					{
						for (Component child : ((JDialog) window).getContentPane().getComponents())
						{
							if (type.isInstance(child))
							{
								// Only direct children of a content pane are checked; with several
								// matches the last one found wins.
								found[0] = child;
							}
						}
					}
				}
			});
			if (found[0] != null)
			{
				return type.cast(found[0]);
			}
		}
		fail("no se muestra " + type.getSimpleName());
		// fail always throws; this return only satisfies the method signature.
		return null;
	}

	/** Chooses the file in the showing chooser, or cancels it when file is null; returns its title. */
	private static String choose(final File file) throws Exception
	{
		final JFileChooser chooser = showing(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			if (file == null)
			{
				chooser.cancelSelection();
			} else
			{
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
		return chooser.getDialogTitle();
	}

	/** Closes the showing message and returns its text. */
	private static String message() throws Exception
	{
		final JOptionPane pane = showing(JOptionPane.class);
		// Setting the value lets the dialog built by JOptionPane close and main continue.
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
		return String.valueOf(pane.getMessage());
	}

	private File kb(String name, String... lines) throws Exception
	{
		File file = new File(tmp.getRoot(), name);
		Files.write(file.toPath(), Arrays.asList(lines));
		return file;
	}

	/** Runs a whole comparison of the given KBs and returns the report's lines. */
	private List<String> compare(String[] args, File... kbs) throws Exception
	{
		start(args);
		for (File kb : kbs)
		{
			choose(kb);
		}
		File out = new File(tmp.getRoot(), "salida.csv");
		// The chooser after the KBs must be the output one, titled "Salida".
		assertEquals("Salida", choose(out));
		assertEquals("Comparación finalizada.", message());
		assertNull(finish());
		return Files.readAllLines(out.toPath());
	}

	@Test
	public void comparesTwoKbs() throws Exception
	{
		List<String> report = compare(new String[0],
				kb("kb1.csv", "Procedure;Main;15/03/2019 10:15:42", "Table;Cliente;01/02/2020 08:00",
						"WebPanel;Home;02/02/2020 09:30"),
				kb("kb2.csv", " PROCEDURE ; main ;15/03/2019 10:15:07", "Table;Cliente;01/02/2020 08:01",
						"Transaction;Extra;03/03/2020 10:00"));
		assertEquals(";;KB (Nombre Arch. Exp.);kb1.csv;;kb2.csv;;", report.get(0));
		assertEquals("Dif. Fecha;Tipo Objeto;Objeto;Fecha Ult. Mod.;Observaciones;Fecha Ult. Mod.;Observaciones;",
				report.get(1));
		// Rows are compared as a set, so their order is unchecked; 10:15:42 and 10:15:07 fall in
		// the same minute and give NO despite the case and spaces, 08:00 against 08:01 gives SI,
		// and Home, only in kb1, leaves the second KB's columns empty.
		assertEquals(new HashSet<String>(Arrays.asList("NO;Procedure;Main;15/03/2019 10:15;;15/03/2019 10:15;;",
				"SI;Table;Cliente;01/02/2020 08:00;;01/02/2020 08:01;;", "NO;WebPanel;Home;02/02/2020 09:30;;;;")),
				new HashSet<String>(report.subList(2, report.size())));
	}

	@Test
	public void comparesThreeKbs() throws Exception
	{
		List<String> report = compare(new String[] { "3" }, kb("kb1.csv", "Table;Cliente;01/02/2020 08:00"),
				kb("kb2.csv", "Table;Cliente;01/02/2020 08:00"), kb("kb3.csv", "Table;Cliente;01/02/2020 09:00"));
		assertEquals(Arrays.asList(";;KB (Nombre Arch. Exp.);kb1.csv;;kb2.csv;;kb3.csv;;",
				"Dif. Fecha;Tipo Objeto;Objeto;Fecha Ult. Mod.;Observaciones;Fecha Ult. Mod.;Observaciones;"
						+ "Fecha Ult. Mod.;Observaciones;",
				"SI;Table;Cliente;01/02/2020 08:00;;01/02/2020 08:00;;01/02/2020 09:00;;"), report);
	}

	@Test
	public void refusesTooFewKbsAndCancelledChoosers() throws Exception
	{
		// One KB is below the minimum of two.
		start("1");
		assertEquals("Se deben comparar minimo 2 KBs.", message());
		assertNull(finish());

		File kb = kb("kb1.csv", "Table;Cliente;01/02/2020 08:00");
		start();
		choose(kb);
		choose(null);
		assertEquals("Debe seleccionar las KBs a comparar.", message());
		assertNull(finish());

		// A non-numeric count still leads to a two-KB run.
		start("dos");
		choose(kb);
		choose(kb);
		assertEquals("Salida", choose(null));
		assertEquals("Debe selecionar archivo de destino.", message());
		// Declining the output still ends with the completion message.
		assertEquals("Comparación finalizada.", message());
		assertNull(finish());
		// Only kb1.csv exists, so no report was written.
		assertEquals(1, tmp.getRoot().list().length);
	}

	@Test
	public void stopsAtALineWithoutThreeFields() throws Exception
	{
		start();
		choose(kb("kb1.csv", "Procedure;Main"));
		Throwable thrown = finish();
		assertEquals(RuntimeException.class, thrown.getClass());
		assertEquals("Se descarto: Procedure;Main", thrown.getMessage());
	}
}
