/*
 * A byte buffer that, on each flush, turns its contents into a String and appends that text to a
 * JTextArea on the Swing event thread. getPrintStream wraps it with autoflush, so println pushes
 * text right away.
 */
package net.alleza.app.gui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class TextAreaPrintStream extends ByteArrayOutputStream {

    private JTextArea textArea;
    
    public TextAreaPrintStream(JTextArea area) {
    	this.textArea = area;
    }
    
    public PrintStream getPrintStream() {
    	return new PrintStream(this, true);
    }
    
    @Override
    public void flush() throws IOException {
        // Redirect data to the text area
        final String message = toString();
        if (message.length()==0) {
        	return;
        }
        
        SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				textArea.append(message);
			}
		});
        
        // Clear the buffer
        reset();
    }
}
