/*
 * Lets the user save a snapshot of the project into one of ten baseline slots, with a description,
 * and records the change for undo. createContent reads slots 0 to 9 into a combo, filling empty
 * ones with placeholder baselines so each combo position equals its slot number; the first empty
 * slot is preselected. On OK, a filled slot asks for confirmation before it is overwritten. The
 * project then saves the baseline at that index and sets its description. Finally it makes that
 * baseline the current and visible one and posts a ProjectBaselineEdit to the selected document's
 * undo manager.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.common.gwt.core.baseline.ProjectBaseline;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.baseline.BaselineManager;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.undo.ProjectBaselineEdit;
import com.raltalin.jpm.undo.UndoHandler;
import com.raltalin.jpm.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.UndoableEditEvent;

public class JSaveBaselineDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	
	private Task project;
	private JComboBox baselines;
	private JTextField description;
	
	
	public JSaveBaselineDialog(Frame owner, String title, Task project) {
        super(owner, title, true);
        setIconImage(SwingCommon.getApplication().getIconImage());
        // Must be assigned before createContent below, which reads the baseline slots from it.
        this.project = project;
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(createContent(), BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(owner);
        setResizable(false);
        
        Utils.addEscapeListener(this);
    }
	
	
	private JPanel createContent() {
		JPanel panel = new JPanel(new GridBagLayout());
        Insets insets = new Insets(4, 4, 4, 4);
        ProjectBaseline projectBaseline = null;
        
        // each empty slot gets its own placeholder baseline
        Vector<ProjectBaseline> baselineVector = new Vector<ProjectBaseline>();
        // Slots 0 to 9 are read in order. Every empty slot is filled with a new placeholder
        // instance; the first one is kept for preselection.
        for (int i = 0; i < 10; i++) {
        	ProjectBaseline baseline = project.getProjectBaselineAt(i);
        	if (baseline != null) {
            	baselineVector.add(baseline);
            }
            else {
            	ProjectBaseline placeholder = new ProjectBaseline();
            	if(projectBaseline == null) {
                	projectBaseline = placeholder;
            	}
              	baselineVector.add(placeholder);
            }
        }

        // Combo positions follow slots 0 to 9, which OK relies on when it passes getSelectedIndex
        // to the project as the slot to write.
        baselines = new JComboBox(baselineVector);
        baselines.setSelectedIndex(0);
        baselines.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;
			@Override
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected, boolean cellHasFocus) {
				DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
				ProjectBaseline baseline = (ProjectBaseline)value;
				String text;
				// A stored baseline is labelled with its slot number found through the project,
				// its optional description and its date in dd-MM-yyyy form.
				if(!baseline.isEmpty()) {
					String description = baseline.getDescription();
					// For slot index 1 with description "v1" the text becomes BASELINE + " 2(v1; "
					// + date + ")"; with a null description both the text and its "; " separator
					// are left out, giving BASELINE + " 2(" + date + ")".
					description = (description == null) ? "" : description + "; ";
					text = BaselineManager.BASELINE + " " + 
						   (project.getProjectBaselineIndex(baseline)+1)+"(" + description +  df.format(baseline.getDate())  + ")"; 
				} 
				else {
					// Index -1 means the closed combo's own display. A placeholder is not stored
					// in the project, so its slot cannot be found from the value, and the selected
					// index is used instead.
					if (index == -1) {
						index = baselines.getSelectedIndex();
					}
					// Slots are shown 1-based, so slot index 0 reads as BASELINE + " 1".
					text = BaselineManager.BASELINE + " " + (index+1);
				}
				
				return super.getListCellRendererComponent(list,text, index, isSelected, cellHasFocus);
			}
		});
        // Preselects the first placeholder, which lands on the first empty slot. When there is no
        // empty slot, slot 0 stays selected.
        if (projectBaseline != null) {
        	baselines.setSelectedItem(projectBaseline);
        }
        // Registered after the preselection above, so that setSelectedItem call does not fire it
        // before the description field exists. From here on, switching slots loads that slot's
        // description, or clears the field for a placeholder.
        baselines.addItemListener(new ItemListener() {
              public void itemStateChanged(ItemEvent e) {
            	ProjectBaseline baseline = (ProjectBaseline)baselines.getSelectedItem();
            	if (baseline.isEmpty()) {
            		description.setText("");
            	} else {
            		description.setText(baseline.getDescription());
            	}
              }
        });
        description = new JTextField(20);
        // Prefills the field from slot 0's baseline when one is stored there.
        if (project.getProjectBaselineAt(0) != null) {
        	description.setText(project.getProjectBaselineAt(0).getDescription());
        }
        
        panel.add(new JLabel(I18nTexts.I18N_RP.getString("other.name") + ":"), new GridBagConstraints(
                    0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.NONE,
                    insets, 0, 0));

        panel.add(baselines, new GridBagConstraints(
                    1, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.NONE,
                    insets, 0, 0));
        
        panel.add(new JLabel(I18nTexts.I18N_RP.getString("baseline.description") + ":"), new GridBagConstraints(
                0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                insets, 0, 0));

        panel.add(description, new GridBagConstraints(
                1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                insets, 0, 0));

        panel.add(createButtonsPanel(), new GridBagConstraints(
                      0, 2, 2, 1, 0.0, 0.0,
                      GridBagConstraints.EAST,
                      GridBagConstraints.NONE,
                      insets, 0, 0));



        return panel;
    }
		
	private JPanel createButtonsPanel() {
		JPanel panel = new JPanel(new GridLayout());

        JButton cancelButton = new JButton(I18nTexts.I18N_RP.getString("other.cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	setVisible(false);
            }
        });

        JButton okButton = new JButton(I18nTexts.I18N_RP.getString("other.ok"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// The selected index is the slot number to write, since combo positions follow
            	// slots 0 to 9.
            	int index = baselines.getSelectedIndex();
            	ProjectBaseline baseline = (ProjectBaseline)baselines.getSelectedItem();
            	// Only a stored baseline needs confirmation; a placeholder slot is written
            	// straight away. Any answer but Yes, including closing the prompt, returns with
            	// nothing changed and the dialog still open.
            	if(!baseline.isEmpty()) {
            		int answer = JOptionPane.showConfirmDialog(SwingCommon.getApplication(),
                            I18nTexts.I18N_MESSAGES.getString("baseline.overwrite.message"),
                            I18nTexts.I18N_MESSAGES.getString("baseline.overwrite.title"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.INFORMATION_MESSAGE);

            		if (answer != JOptionPane.YES_OPTION) {
            			return;
            		}
            	} 
            	
	        	// Created before saveBaselineAt runs, while the slot still holds its earlier
	        	// content, with the chosen index and the typed description.
	        	ProjectBaselineEdit edit = new ProjectBaselineEdit(project, 
	        			index, 
	        			description.getText(),
	        			"02/10/2009 13:43:00");
	        					
	        	// The order matters: saveBaselineAt must fill the slot before
	        	// getProjectBaselineAt(index) can receive the description, and only then is the
	        	// slot made the current and visible baseline.
	        	project.saveBaselineAt(index);
	        	project.getProjectBaselineAt(index).setDescription(description.getText());
	        	project.setCurrentBaselineIndex(index);
	        	BaselineManager baselineManager = BaselineManager.getInstance();
	        	baselineManager.setVisibleBaseline(index);
				
				UndoableEditEvent event = new UndoableEditEvent(this, edit);
				
				UndoHandler undoHandler;
		        DocumentManager pdm = SwingCommon.getProjectDocumentManager();
		        // A new UndoHandler over the selected document's undo manager receives the edit,
		        // so the save becomes undoable in that document.
		        undoHandler = new UndoHandler(((CompanyDocument)pdm.getSelectedDocument()).getUndoManager());
				undoHandler.undoableEditHappened(event);
				
            	
            	setVisible(false);
            	// Repaints the project view so the new baseline is drawn.
            	SwingCommon.getApplication().getWorkspace().getJProject().repaint();
            }
        });

        // Enter triggers OK.
        getRootPane().setDefaultButton(okButton);

        panel.add(okButton);
        panel.add(cancelButton);
        return panel;
    }
}
