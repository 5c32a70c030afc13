/*
 * A toolbar control that pairs a button with a hidden label and, when either is pressed, shows a
 * popup of filter check items below the button. Subclasses supply the filter lists and the
 * setFilter logic. createPopup swaps in an empty popup, item list and filter-to-button map, and
 * runs again with the new document's server flag, followed by reset, whenever the selected
 * document changes. The popupVisible flag keeps the button's rollover highlight on while the popup
 * is showing. addToToolBar places the label and button into a toolbar.
 */
package com.raltalin.jpm.ui.component.filter;

import com.raltalin.jpm.CompanyDocumentManager;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.document.Document;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.filter.Filter;
import com.raltalin.jpm.filter.FilterCapable;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public abstract class JFilterButton implements ChangeListener, PopupMenuListener, 
ActionListener, PropertyChangeListener {
	
	protected AbstractButton mainButton;
	protected JLabel filterField;
	
	protected List<AbstractButton> buttonGroup;
	protected Map<Filter, AbstractButton> filterToButton;
	
	protected FilterCapable view;

	protected JPanel jPanel;

	protected JPopupMenu popup;
	
	/**
	 * True from popupMenuWillBecomeVisible until popupMenuWillBecomeInvisible or
	 * popupMenuCanceled; stateChanged reads it.
	 */
	protected boolean popupVisible = false;
	
	/**
	 * Server flag of the latest createPopup call; false at construction and when no document is
	 * selected.
	 */
	protected boolean server;
	
	public JFilterButton(AbstractButton button, FilterCapable view) {
		
		this.view = view;
		
		mainButton = button;

		jPanel = new JPanel();

		mainButton.getModel().addChangeListener(this);
		mainButton.addActionListener(this);
		
		if (!SystemUtilities.isOSMac()) {
			mainButton.setMargin(new Insets(2, 0, 2, 0));
		} else {
			mainButton.setMargin(new Insets(0, 0, 0, 0));
		}
		
		mainButton.addPropertyChangeListener("enabled", this);
		mainButton.setToolTipText(I18nTexts.I18N_RP.getString("filter"));
		
		filterField = new JLabel();
		filterField.setFocusable(false);
		filterField.setVisible(false);
		if (SystemUtilities.isOSMac())
			filterField.setBorder(BorderFactory.createEtchedBorder());
		// Pressing or releasing on the label opens the popup just as a button click does;
		// actionPerformed ignores its event, so null is passed.
		filterField.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				actionPerformed(null);
			}
			public void mouseReleased(MouseEvent e) {
				actionPerformed(null);
			}
		});
		
		// Gives popup, buttonGroup and filterToButton non-null values before any document is
		// selected.
		createPopup(false);

		CompanyDocumentManager docManager = SwingCommon.getProjectDocumentManager();
		
        // Each selection change rebuilds the popup with the new document's server flag (false when
        // none), then reset selects its first item.
        docManager.addDocumentManagerListener(new DocumentManagerAdapter() {
            public void documentSelectionChanged(DocumentManagerEvent event) {
                
            	Document newDoc = event.getNewDocument();
                
                if (newDoc != null) {
                	
                	createPopup(newDoc.isServer());
                	
                } else
                	createPopup(false);
                
                reset();
                
            }
        });
	}
	
	/**
	 * Counts the selected items in buttonGroup; returns 0 when the list is empty.
	 */
	protected int getSelectedFiltersNo() {
		int no = 0;
		for (AbstractButton b : buttonGroup)
			if (b.isSelected())
				no++;
		return no;
	}
	
	protected abstract List<Filter> getStandardFilters();
	
	protected abstract List<Filter> getCustomFilters();
	
	protected abstract List<Filter> getAllFilters();
	
	/**
	 * Any items added earlier are discarded with the old popup, list and map, so items must be
	 * added after this runs.
	 */
	protected void createPopup(boolean isServer) {

		server = isServer;
		
		popup = new JPopupMenu();
		
		buttonGroup = new LinkedList<>();
		
		filterToButton = new HashMap<>();

	}
	
	public void setBackground(Color bg) {
		if (mainButton != null)
			mainButton.setBackground(bg);
	}

	public void setEnabled(boolean enabled) {
		mainButton.setEnabled(enabled);
	}
	
	
	/**
	 * Registered only for the button's "enabled" property, so the label's enabled state follows
	 * the button's.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		filterField.setEnabled(mainButton.isEnabled());
	}
	
	
	/**
	 * While the popup is up, the button model can lose rollover when the pointer leaves it; this
	 * sets it back so the button stays highlighted.
	 */
	public void stateChanged(ChangeEvent e) {
		
		if (e.getSource() == mainButton.getModel()) {
			
			if (popupVisible && !mainButton.getModel().isRollover()) {
				mainButton.getModel().setRollover(true);
				return;
			}

		}
		
	}

	/**
	 * The listener is added before each show and removed in popupMenuWillBecomeInvisible, so it is
	 * attached once per showing; the popup opens at x 0, y button height, just below the button.
	 */
	public void actionPerformed(ActionEvent ae) {
        
        JPopupMenu popup = getPopupMenu();
        popup.addPopupMenuListener(this);
        popup.show(mainButton, 0, mainButton.getHeight());

    }
	
	
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        popupVisible = true;
        mainButton.getModel().setRollover(true);
    }

    
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        popupVisible = false;
        mainButton.getModel().setRollover(false);
        ((JPopupMenu)e.getSource()).removePopupMenuListener(this);
    }

    
    /**
     * Only clears the flag; the rollover and listener are handled in popupMenuWillBecomeInvisible.
     */
    public void popupMenuCanceled(PopupMenuEvent e) {
        popupVisible = false;
    }

    
    protected JPopupMenu getPopupMenu() {
        return popup;
    }
    
    
    /**
     * Label and button share a borderless, non-floating inner toolbar that copies the outer
     * toolbar's rollover setting. Off Mac it is wrapped in jPanel with an ipady of -4, shrinking
     * its preferred height by 4 pixels.
     */
    public AbstractButton addToToolBar(JToolBar toolbar) {
    	
        JToolBar tempBar = new JToolBar();
        tempBar.setBorder(new EmptyBorder(0, 0, 0, 0));
        tempBar.setAlignmentX(0.5f);
        tempBar.setRollover(toolbar.isRollover());
        tempBar.add(filterField);
        tempBar.add(mainButton);
        
        tempBar.setFloatable(false);

        if (!SystemUtilities.isOSMac()) {
        	filterField.setBorder(BorderFactory.createEmptyBorder());
	        jPanel.setLayout(new GridBagLayout());
	        jPanel.add(tempBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
	                GridBagConstraints.LINE_START, GridBagConstraints.VERTICAL,
	                new Insets(0, 0, 0, 0), 0, -4));
	        toolbar.add(jPanel);
        } else {
        	toolbar.add(tempBar);
        }

        return mainButton;
    }
	
	public abstract void setFilter(Filter filter);
	
	/**
	 * Deselects every item, then selects the popup's first component, which must be a
	 * JCheckBoxMenuItem or the cast throws. It also hides the label, clears jPanel's border off
	 * Mac and clears the Quaqua button style.
	 */
	public void reset() {
		
		for (AbstractButton b : buttonGroup)
			if (b.isSelected())
				b.getModel().setSelected(false);
		
		((JCheckBoxMenuItem)popup.getComponent(0)).setSelected(true);
		
		filterField.setVisible(false);
		
		if (!SystemUtilities.isOSMac())
			jPanel.setBorder(BorderFactory.createEmptyBorder());
		
		mainButton.putClientProperty("Quaqua.Button.style", null);
	}

}
