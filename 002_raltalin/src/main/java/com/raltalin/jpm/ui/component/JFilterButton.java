/*
 * Shows a toolbar button whose popup menu lists the task filters from the filter manager and
 * applies the chosen one to the gantt view. Clicking the button, or pressing or releasing the
 * mouse on the label beside it, opens the popup below the button. While the popup is open, the
 * button's rollover highlight is held on. Choosing a filter may first ask for its parameters in a
 * dialog. The filter is then applied, and its name appears in the label beside the button.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.filter.CustomFilter;
import com.raltalin.jpm.filter.Filter;
import com.raltalin.jpm.filter.FilterManager;
import com.raltalin.jpm.filter.TaskAllFilter;
import com.raltalin.jpm.filter.TaskAssignmentFilter;
import com.raltalin.jpm.filter.TaskDateRangeFilter;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.component.view.JProjectViewGantt;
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
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class JFilterButton implements ChangeListener, PopupMenuListener, ActionListener, PropertyChangeListener {

	protected AbstractButton mainButton;
	protected JLabel filterField;
	/**
	 * Groups the filter check box items so only one is selected at a time.
	 */
	private ButtonGroup buttonGroup;
	private JProjectViewGantt gantt;
	/**
	 * Wraps the toolbar on non-Mac systems so that an etched border can frame it while a filter is
	 * active.
	 */
	private JPanel jPanel = new JPanel();
	private JPopupMenu popup;
	/**
	 * Set while the popup is showing; stateChanged reads it to keep the rollover highlight on.
	 */
	protected boolean popupVisible = false;

	public JFilterButton(AbstractButton b, JProjectViewGantt gantt) {
		super();
		this.gantt = gantt;

		mainButton = b;
		// Listening to the button model lets stateChanged undo rollover resets while the popup is
		// open.
		mainButton.getModel().addChangeListener(this);
		mainButton.addActionListener(this);
		if (!SystemUtilities.isOSMac())
			mainButton.setMargin(new Insets(2, 0, 2, 0));
		else {
			mainButton.setMargin(new Insets(0, 0, 0, 0));
		}
		// Keeps the filter label's enabled state in step with the button through propertyChange.
		mainButton.addPropertyChangeListener("enabled", this);

		//filter field
		filterField = new JLabel();
		filterField.setFocusable(false);
		filterField.setVisible(false);
		if (SystemUtilities.isOSMac()) {
			filterField.setBorder(BorderFactory.createEtchedBorder());
		}
		filterField.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) {
				// The event is not used, so passing null just opens the popup, as a button click
				// does.
				actionPerformed(null);
			}

			@Override
			public void mouseReleased(final MouseEvent e) {
				actionPerformed(null);
			}
		});

		popup = new JPopupMenu();
		buttonGroup = new ButtonGroup();
		JMenuItem item;

		//add filter items
		for (Filter f : FilterManager.getInstance().getTaskFilters()) {
			item = new JCheckBoxMenuItem(f.toString());
			item.addActionListener(new FilterAction(f));
			popup.add(item);
			buttonGroup.add(item);
		}
		// With n filters the separator goes in at index n-1, so the last filter sits below it; for
		// 4 filters it lands at index 3 and pushes the last item to 4. Index 0 stays the first
		// filter, which is then selected as the default.
		popup.add(new JSeparator(), FilterManager.getInstance().getTaskFilters().size() - 1);
		//set first item as default
		((JCheckBoxMenuItem) popup.getComponent(0)).setSelected(true);
	}

	//set the color of this buttons background
	public void setBackground(Color c) {
		if (mainButton != null) {
			mainButton.setBackground(c);
		}
	}

	//enable or disable the filter button
	public void setEnabled(boolean isEnabled) {
		mainButton.setEnabled(isEnabled);
	}

	//listen to changes of the filter button
	public void propertyChange(PropertyChangeEvent evt) {
		filterField.setEnabled(mainButton.isEnabled());
	}

	//listen to changes of the filter button states
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == mainButton.getModel()) {
			if (popupVisible) {
				// Setting rollover fires stateChanged again, but then isRollover is true, so the
				// check ends without looping.
				if (!mainButton.getModel().isRollover()) {
					mainButton.getModel().setRollover(true);
					return;
				}
			}
		}
	}

	public void actionPerformed(ActionEvent ae) {
		JPopupMenu popupMenu = getPopupMenu();
		// The listener is added on each show and removed again when the popup hides, so it is
		// never registered twice.
		popupMenu.addPopupMenuListener(this);
		// A y offset equal to the button height places the popup just below the button.
		popupMenu.show(mainButton, 0, mainButton.getHeight());
	}

	//set popup visible
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		popupVisible = true;
		mainButton.getModel().setRollover(true);
	}

	//set popup invisible
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		// Clears the highlight that stateChanged held on while the popup was open.
		popupVisible = false;
		mainButton.getModel().setRollover(false);
		((JPopupMenu) e.getSource()).removePopupMenuListener(this);
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
		popupVisible = false;
	}

	protected JPopupMenu getPopupMenu() {
		return popup;
	}

	public AbstractButton addToToolBar(JToolBar toolBar) {
		JToolBar aPanel = new JToolBar();
		aPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
		aPanel.setAlignmentX(0.5f);
		aPanel.setRollover(toolBar.isRollover());
		aPanel.add(filterField);
		aPanel.add(mainButton);
		aPanel.setFloatable(false);

		if (!SystemUtilities.isOSMac()) {
			filterField.setBorder(BorderFactory.createEmptyBorder());
			jPanel.setLayout(new GridBagLayout());
			// An ipady of -4 makes the inner toolbar 4 pixels shorter than its preferred height;
			// it is anchored at the line start and stretched vertically.
			jPanel.add(aPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, -4));
			toolBar.add(jPanel);
		} else {
			toolBar.add(aPanel);
		}
		// Returns the wrapped button itself, not the panel added to the toolbar.
		return mainButton;
	}

	/**
	 * Resets only the controls: the first menu item is selected, the label is hidden and the
	 * border and button style are cleared. The gantt's filter is left as it is.
	 */
	public void reset() {
		((JCheckBoxMenuItem) popup.getComponent(0)).setSelected(true);
		filterField.setVisible(false);
		if (!SystemUtilities.isOSMac())
			jPanel.setBorder(BorderFactory.createEmptyBorder());
		mainButton.putClientProperty("Quaqua.Button.style", null);
	}

	//action adapter to react if user selects a certain filter
	class FilterAction implements ActionListener {

		private Filter filter;

		public FilterAction(Filter filter) {
			this.filter = filter;
		}

		public void actionPerformed(ActionEvent e) {

			//reset the filter to show all items
			if (filter instanceof TaskAllFilter) {
				gantt.resetFilter();
				filterField.setVisible(false);

				if (!SystemUtilities.isOSMac())
					jPanel.setBorder(BorderFactory.createEmptyBorder());

				mainButton.putClientProperty("Quaqua.Button.style", null);

			} else {

				if (filter instanceof TaskAssignmentFilter) {
					JAssignmentsFilterDialog dia = new JAssignmentsFilterDialog(SwingCommon.getApplication(), I18nTexts.I18N_RP.getString("filter.task.forResource"), gantt.getProject().getCompany().getNonEmptyResources());
					dia.setVisible(true);
					// Returning when no resource is chosen leaves the gantt, the label and the
					// button style as they were before the menu click.
					if (dia.getSelectedResource() == null) {
						return;
					}
					((TaskAssignmentFilter) filter).setResources(Collections.<Resource>singletonList(dia.getSelectedResource()));
				} else if (filter instanceof TaskDateRangeFilter) {

					JDateRangeFilterDialog dia = new JDateRangeFilterDialog(SwingCommon.getApplication(), I18nTexts.I18N_RP.getString("filter.task.dateRange"));
					dia.setVisible(true);
					// Both dates are needed, so the filter is only applied once start and finish
					// are both set.
					if (dia.getStartDate() == null || dia.getFinishDate() == null) {
						return;
					}
					((TaskDateRangeFilter) filter).setStartDate(dia.getStartDate());
					((TaskDateRangeFilter) filter).setFinishDate(dia.getFinishDate());
				} else if (filter instanceof CustomFilter) {
					JCustomFilterDialog dia = new JCustomFilterDialog(gantt.getProject().getCompany(), SwingCommon.getApplication(), I18nTexts.I18N_RP.getString("filter.customFilter"));
					// The selected filters are read after setVisible returns and are applied
					// without a check for an empty choice.
					dia.setVisible(true);
					((CustomFilter) filter).setFilters(dia.getSelectedFilters());
				}
				gantt.applyFilter(filter);

				filterField.setText(filter.toString());
				filterField.setVisible(true);
				if (!SystemUtilities.isOSMac()) {
					jPanel.setBorder(BorderFactory.createEtchedBorder());
				}
				// Together with the etched border, this style shows the button and label as one
				// joined control while a filter is active.
				mainButton.putClientProperty("Quaqua.Button.style", "toggleEast");
			}
		}
	}
}
