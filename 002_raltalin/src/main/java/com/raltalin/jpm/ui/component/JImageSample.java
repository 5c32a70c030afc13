/*
 * A small Swing window that shows a page loaded from a URL in a read-only HTML editor pane;
 * setImage replaces the pane's content, and closing the window only hides it so the same instance
 * can be shown again.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.Common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;

public class JImageSample extends JFrame {
    
    private JEditorPane editorPane;

    public JImageSample() {
        super();
        setLocationRelativeTo( null);
        // Starts with an empty HTML document so the pane is set up for HTML before any page is
        // loaded.
        editorPane = new JEditorPane( "text/html", "<html></html>");
        editorPane.setEditable( false);
        editorPane.setFocusable( false);
        editorPane.setBackground( new Color( 0xFFFCE9));
        setPreferredSize( new Dimension( 300, 450));
        getContentPane().setLayout( new BorderLayout());
        getContentPane().add( editorPane, BorderLayout.CENTER);
        setIconImage( new ImageIcon( getClass().getResource( "/com/raltalin/jpm/ui/images/logo-16.png")).getImage());
        setDefaultCloseOperation( DO_NOTHING_ON_CLOSE);
        addWindowListener( new WindowAdapter() {
            public void windowClosing( WindowEvent e) {
                setVisible( false);
            }
        });
    }

    public void setImage( URL url) {
        try {
            editorPane.setPage( url);
        } catch (IOException ioe) {
            Common.logException( "Error:", ioe);
            ioe.printStackTrace();
        }
    }
}
