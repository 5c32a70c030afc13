/*
 * Link-style label that flips a selected flag on each click, shows black text when selected and
 * blue when not, and sends an ActionEvent to every registered ActionListener on each flip.
 * Hovering underlines the text and leaving removes the underline. The unwrapped text is kept apart
 * so each hover change can rebuild the HTML around it.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.util.EventListenerList;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventListener;

import javax.swing.JLabel;

public class JCustomLabel extends JLabel {
    private static final long serialVersionUID = 1L;

    protected boolean selected;
    protected String originalText;
    /**
     * Holds only ActionListener entries, added and removed under the ActionListener class key.
     */
    protected EventListenerList listeners = new EventListenerList();

    public JCustomLabel(String text) {
        super("<html>" + text + "</html>");
        originalText = text;
        setForeground(new Color(28, 91, 134));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The flag changes before the event is fired, so a listener calling isSelected
                // sees the new state.
                selected = !selected;
                if (selected) {
                    setForeground(Color.BLACK);
                }
                else {
                    setForeground(new Color(28, 91, 134));
                }
                // The event reuses the mouse event's id and carries an empty command string.
                fireSelectionHappened(new ActionEvent(JCustomLabel.this, e.getID(), ""));
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                setText("<html><u>" + originalText + "</u></html>");
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setText("<html>" + originalText + "</html>");
            }
        });
    }

    public boolean isSelected() {
        return selected;
    }

    public void addSelectionListener(ActionListener listener) {
        listeners.add(ActionListener.class, listener);
    }

    /**
     * Undoes addSelectionListener for the same listener.
     */
    public void removeSelectionEditListener(ActionListener listener) {
        listeners.remove(ActionListener.class, listener);
    }

    private void fireSelectionHappened(ActionEvent event) {
        EventListener[] list = listeners.getListeners(ActionListener.class);
        for (int i = 0, length = list.length; i < length; i++) {
            ((ActionListener) list[i]).actionPerformed(event);
        }
    }

}
