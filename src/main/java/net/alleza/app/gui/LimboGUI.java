/*
 * Builds a Swing window that shows everything written to System.out in a read-only text area, with
 * buttons to end the process or clear the log. The constructor sets the look and feel and the
 * font, creates the listeners, and then shares those same listeners between the buttons and the
 * tray menu items. Where a system tray is available, minimizing hides the frame, and the tray icon
 * or its Show item brings it back. The frame is packed and shown as the last step of construction.
 */
package net.alleza.app.gui;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.text.DefaultCaret;

import net.alleza.core.Loggy;

public class LimboGUI extends JFrame {

	private static final String TITLE = "AlleZa Server";
	private static final String SHOW = "Show";
	private static final String SHUTDOWN = "Shutdown";
	private static final String CLEAR = "Clear log";
	
	private static final long serialVersionUID = 5073217423911992902L;

	/**
	 * Log display; after construction it receives all System.out text through TextAreaPrintStream.
	 */
	JTextArea area = new JTextArea();
	JScrollPane scroll = new JScrollPane(area);
	JButton bShutdown = new JButton(SHUTDOWN);
	JButton bClear = new JButton(CLEAR);
	
	private SystemTray tray;
	private TrayIcon trayIcon;
	
	private ActionListener alOpen;
	private ActionListener alShutdown;
	private ActionListener alClear;
	
	private Font font;
	
	public LimboGUI() {
		super(TITLE);
		// Closing the window ends the whole JVM, not just the GUI, so the server stops with it.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setMinimumSize(new Dimension(800,500));
		
		loadNativeLAF();
		loadFont();
		
		area.setEditable(false);
		
		alOpen = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(true);
				// Setting NORMAL after showing clears the iconified state that caused the hide, so
				// the window comes back restored rather than minimized.
				setExtendedState(JFrame.NORMAL);
			}
		};
		
		alShutdown = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// System.exit runs the JVM shutdown hooks, so the starter's shutdown log line and
				// the Spring context hook still run when this button is used.
				System.exit(0);
			}
		};
		
		alClear  = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				area.setText("");
			}
		};
		
		bShutdown.addActionListener(alShutdown);
		bClear.addActionListener(alClear); 
		
		// This must run after the listeners are assigned, because the tray menu items and the tray
		// icon attach alShutdown and alOpen, which would still be null before that point.
		loadIconsAndTray();

		setLayout(new BorderLayout());
		JPanel actionPanel = new JPanel(new FlowLayout());
		actionPanel.add(bShutdown);
		actionPanel.add(bClear);
		add(actionPanel, BorderLayout.PAGE_START);
		
		DefaultCaret caret = (DefaultCaret)area.getCaret();
		// ALWAYS_UPDATE moves the caret on every document change, so the scroll pane keeps
		// following the newest log line.
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		add(scroll, BorderLayout.CENTER); 
		
		TextAreaPrintStream ps = new TextAreaPrintStream(area);
		// From here on, System.out output goes to the text area instead of the console.
		System.setOut(ps.getPrintStream());
		
		pack();
		setVisible(true);
	}

	private void loadFont() {
		try {
			try(InputStream is = getClass().getResourceAsStream("/lmgui/DejaVuSansMono.ttf");){
				// If reading or parsing fails, the area keeps its default font and only a warning
				// is logged.
				this.font = Font.createFont(Font.TRUETYPE_FONT, is).deriveFont(12f);
				area.setFont(font);
			}
		} catch(IOException | FontFormatException e) {
			Loggy.SYSTEM_GUI.warn("Cannot load monospace font. "+e.getMessage(), e);
		}
	}

	private void loadNativeLAF() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			Loggy.SYSTEM_GUI.warn("Failed to initialize native look & feel. "+e.getMessage(), e);
		}
	}

	private void loadIconsAndTray() {
		Image icon16 = new ImageIcon(getClass().getResource("/lmgui/lm_logo16.png")).getImage();
		Image icon32 = new ImageIcon(getClass().getResource("/lmgui/lm_logo32.png")).getImage();
		Image icon128 = new ImageIcon(getClass().getResource("/lmgui/lm_logo128.png")).getImage();
		// Passing several sizes lets the platform pick the best fit for the title bar and the task
		// switcher.
		setIconImages(Arrays.asList(icon16,icon32,icon128));
		
		MenuItem miShutdown = new MenuItem(SHUTDOWN);
		miShutdown.addActionListener(alShutdown);
		MenuItem miShow = new MenuItem(SHOW);
		miShow.addActionListener(alOpen);
		PopupMenu popup = new PopupMenu();
		popup.add(miShow);
		popup.add(miShutdown);
		
		// The tray icon is only built and added when the platform supports a system tray;
		// auto size scales the 32px image to the tray slot.
		if(SystemTray.isSupported()) {
			trayIcon = new TrayIcon(icon32, TITLE, popup);
			trayIcon.setImageAutoSize(true);
			trayIcon.addActionListener(alOpen);
			
			tray = SystemTray.getSystemTray();
			try {
				tray.add(trayIcon);			
			} catch (AWTException e) {
				Loggy.SYSTEM_GUI.warn("Failed to initialize system tray icon. "+e.getMessage(), e);
			}
			addWindowStateListener(new WindowStateListener() {
				
				@Override
				public void windowStateChanged(WindowEvent e) {
					if(e.getNewState()==Frame.ICONIFIED) {
						// Minimizing hides the window; it can be restored from the tray icon
						setVisible(false);
					}
				}
			});
		}
	}

}
