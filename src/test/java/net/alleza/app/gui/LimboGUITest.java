/*
 * Checks that an open LimboGUI window copies both logger output and plain System.out prints into
 * its text area, and that its clear button empties it. System.out is restored and the window
 * disposed whatever the outcome.
 */
package net.alleza.app.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintStream;

import javax.swing.SwingUtilities;

import net.alleza.core.Loggy;

import org.junit.jupiter.api.Test;

public class LimboGUITest {

	/**
	 * Queues an empty task and blocks until it has run, so text appends already queued on the
	 * event thread are finished before the assertions read the area.
	 */
	private static void waitForSwing() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() { }
		});
	}

	@Test
	public void windowShowsWhatIsLoggedAndClearEmptiesIt() throws Exception {
		PrintStream originalOut = System.out;
		LimboGUI gui = new LimboGUI();
		try {
			assertTrue(gui.isShowing());
			Loggy.SYSTEM.info("logged after the window opened");
			System.out.println("printed after the window opened");
			waitForSwing();
			assertTrue(gui.area.getText().contains("logged after the window opened"), gui.area.getText());
			assertTrue(gui.area.getText().contains("printed after the window opened"), gui.area.getText());

			gui.bClear.doClick();
			assertEquals("", gui.area.getText());
		} finally {
			System.setOut(originalOut);
			gui.dispose();
		}
	}

}
