/*
 * Renders a status panel whose right edge shows a hyperlink with the given text; clicking it opens
 * the application site's feedback page in the system browser. If the browser can't be opened, the
 * link text changes to show the feedback address so the user can visit it by hand.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.ui.JApplication;

import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.net.URI;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.hyperlink.AbstractHyperlinkAction;

public class StatusBar extends JPanel {

    private static final long serialVersionUID = 1L;
    private JXHyperlink feedbackLink;

    public StatusBar(String text) {
        super(new GridBagLayout());
        feedbackLink = new JXHyperlink(new AbstractHyperlinkAction<String>(text) {

            /**
             * go to website when the link is clicked
             */
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Opens the browser on a new thread so that launching it doesn't run on the thread
                // that delivered the click.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            Desktop desktop = Desktop.getDesktop();
                            desktop.browse(new URI(JApplication.getApplicationSite()+"/feedback.php"));
                        } catch (Exception e) {
                            // Any failure ends up here, including a desktop that doesn't support
                            // browsing or a malformed site address.
                            feedbackLink.setText("Visit "+JApplication.getApplicationSite()+"/feedback.php");
                        }
                    }
                };
                thread.start();
            }
        });
        feedbackLink.setFocusable(false);
        // An empty label with horizontal weight 1.0 in column 1 takes all spare width, which
        // pushes the link in column 2 to the right edge.
        add(new JLabel(), new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(feedbackLink, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    }
}
