package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.core.Link;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.undo.ExtendedCompoundEdit;
import com.raltalin.jpm.undo.LinkDescriptionEdit;
import com.raltalin.jpm.undo.LinkInsertEdit;
import com.raltalin.jpm.undo.LinkNameEdit;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CompoundEdit;

public class JLinkEditorDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private JLabel messageLabel;
    private JLabel linkLabel;
    private JLabel descriptionLabel;
    private JTextField linkField;
    private JButton browseButton;
    private JButton okButton;
    private JButton cancelButton;

    private JTextArea descriptionArea;

    /**
     * Created on the first Browse click and then reused, so later browses reopen the same chooser.
     */
    private JFileChooser fileChooser;

    /**
     * Null selects insert mode; otherwise this object is changed in place by the OK handler.
     */
    private Link link;

    private Task project;

    private JProjectLinksTable linksTable;

    public JLinkEditorDialog(Task project, Link link,
            JProjectLinksTable linksTable) {
        super(SwingCommon.getApplication(), I18nTexts.I18N_RP
                .getString("link.insert"), true);
        this.link = link;
        this.project = project;
        this.linksTable = linksTable;

        setResizable(false);

        // Wrapping the text in `<html>` makes the JLabel render it as HTML, which lets the message
        // wrap.
        String messageText = "<html>";
        messageText = messageText
                + I18nTexts.I18N_RP.getString("link.enterInternetAddress");
        messageText = messageText + "</html>";

        this.messageLabel = new JLabel(messageText);

        this.linkLabel = new JLabel(I18nTexts.I18N_RP.getString("link") + ": ");
        this.descriptionLabel = new JLabel(I18nTexts.I18N_RP
                .getString("link.description")
                + ": ");

        // Prefilled with the existing name in edit mode; `selectAll` lets typing replace it
        // outright.
        this.linkField = new JTextField(link != null ? link.getName() : "", 20);
        this.linkField.selectAll();

        this.browseButton = new JButton(I18nTexts.I18N_RP
                .getString("other.browse")
                + "...");
        this.browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (fileChooser == null) {
                    String curDir = (String) SwingCommon.getConfiguration().getValue(
                            ConfigurationSetting.CURRENT_DIR);
                    // The chooser starts in the directory stored under `CURRENT_DIR`, which is
                    // read only when the chooser is first created.
                    fileChooser = new JFileChooser(new File(curDir));
                }
                if (fileChooser.showDialog(null, I18nTexts.I18N_RP
                        .getString("other.ok")) == JFileChooser.APPROVE_OPTION) {
                    String path = fileChooser.getSelectedFile()
                            .getAbsolutePath();
                    path = path.replace('\\', '/');
                    linkField.setText("file://" + path);
                }
            }

        });

        this.okButton = new JButton(I18nTexts.I18N_RP.getString("other.ok"));
        this.okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String linkName = linkField.getText();
                if (linkName.toLowerCase().startsWith("www.")) {
                    linkName = "http://" + linkName;
                }
                if (JLinkEditorDialog.this.link == null) {
                    Link link = new Link(project.getCompany().getIdGenerator()
                            .getNewId(), linkName);
                    // Read before `addLink`, so it equals the new link's position. With 3 existing
                    // links, the insert index is 3.
                    int insertIndex = JLinkEditorDialog.this.project
                            .getLinksNumber();
                    LinkInsertEdit edit = new LinkInsertEdit(
                            JLinkEditorDialog.this.project, link, insertIndex,
                            "05/10/2009 11:56:00");
                    // The description is set directly on the new link and is not recorded as a
                    // separate edit, so undoing the insert removes it together with the link.
                    link.setDescription(descriptionArea.getText());
                    JLinkEditorDialog.this.project.addLink(link);
                    UndoableEditEvent event = new UndoableEditEvent(this, edit);
                    linksTable.fireUndoableEditHappened(event);
                } else {
                    String oldName = JLinkEditorDialog.this.link.getName();
                    String oldDescription = JLinkEditorDialog.this.link
                            .getDescription();

                    // Each sub-edit is built from the value read before its setter runs, and
                    // `end()` closes the compound edit so undo treats the rename and the
                    // description change as one step. If neither value changed, an empty compound
                    // edit is still fired.
                    CompoundEdit ce = new ExtendedCompoundEdit();
                    if (!oldName.equals(linkName)) {
                        LinkNameEdit nameEdit = new LinkNameEdit(
                                JLinkEditorDialog.this.link, oldName, linkName,
                                "05/10/2009 12:09:00");
                        JLinkEditorDialog.this.link.setName(linkName);
                        ce.addEdit(nameEdit);
                    }
                    if (!oldDescription.equals(descriptionArea.getText())) {
                        LinkDescriptionEdit descriptionEdit = new LinkDescriptionEdit(
                                JLinkEditorDialog.this.link, oldDescription,
                                descriptionArea.getText(), "05/10/2009 12:17:00");
                        JLinkEditorDialog.this.link.setDescription(descriptionArea.getText());
                        ce.addEdit(descriptionEdit);
                    }
                    ce.end();
                    UndoableEditEvent event = new UndoableEditEvent(this, ce);
                    linksTable.fireUndoableEditHappened(event);
                }

                // Runs in both modes, after the edit has been fired.
                setVisible(false);
            }
        });

        this.cancelButton = new JButton(I18nTexts.I18N_RP
                .getString("other.cancel"));
        this.cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JLinkEditorDialog.this.setVisible(false);
            }
        });

        // Created after the OK listener is registered, which works because the listener reads
        // `descriptionArea` only when clicked; it must, however, exist before `createContent` runs
        // below.
        this.descriptionArea = new JTextArea(link != null ? link
                .getDescription() : "", 5, 20);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(createContent(), BorderLayout.CENTER);

        // With `DO_NOTHING_ON_CLOSE` plus this listener, the close button behaves like Cancel: the
        // dialog is hidden and nothing is applied.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent windowEvent) {
                setVisible(false);
            }
        });
    }

    /**
     * Lays out a three-column grid: the message across row 0; label, field and Browse in row 1;
     * the description label in row 2; the description area across row 3, taking all extra space;
     * OK and Cancel in columns 1 and 2 of row 4. It reads the component fields, so it must run
     * after the constructor has built them.
     */
    private JPanel createContent() {
        JPanel panel = new JPanel(new GridBagLayout());
        Insets insets = new Insets(4, 4, 4, 4);

        panel.add(this.messageLabel, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0,
                GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets,
                0, 0));
        panel.add(this.linkLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(this.linkField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0,
                GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets,
                0, 0));
        panel.add(this.browseButton, new GridBagConstraints(2, 1, 1, 1, 0, 0,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(this.descriptionLabel, new GridBagConstraints(0, 2, 1, 1, 0,
                0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0,
                0));
        panel.add(new JScrollPane(this.descriptionArea),
                new GridBagConstraints(0, 3, 3, 1, 1.0, 1.0,
                        GridBagConstraints.LINE_START, GridBagConstraints.BOTH,
                        insets, 0, 0));
        panel.add(this.okButton, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
                GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));
        panel.add(this.cancelButton, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));

        return panel;
    }
}
