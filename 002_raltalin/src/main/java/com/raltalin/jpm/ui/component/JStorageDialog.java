/*
 * Shows a modal list of storage entries and lets the user pick one to open, or pick or name one to
 * save. The caller calls showOpenDialog or showSaveDialog. Each one sets the mode and then blocks
 * in showDialog until one of the exit handlers (OK, double click, Cancel, Escape or window close)
 * records a result in returnValue and hides the window. After that the caller reads
 * getSelectedStorage. The list listener, the name-field listener and the OK handler share
 * selectedStorage and dialogType, and all three decide together when OK is enabled.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.core.io.Storage;
import com.raltalin.jpm.core.io.StorageType;
import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog for open and save actions.
 */
public class JStorageDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Type constant for a open or save dialog.
     */
    public static final int OPEN_DIALOG = 0;

    /**
     * Type constant for a open or save dialog.
     */
    public static final int SAVE_DIALOG = 1;

    /**
     * Return value if cancel is chosen.
     */
    public static final int CANCEL_OPTION = 1;

    /**
     * Return value if approve (yes, ok) is chosen.
     */
    public static final int APPROVE_OPTION = 0;

    /**
     * Return value if an error occured.
     */
    public static final int ERROR_OPTION = -1;

    private JList list;
    private List<Storage> storageList;
    /**
     * Available Storages File, Dropbox or GoogleDrive.
     */
    private StorageType storageType;
    /**
     * Set by the list selection and replaced by the OK handler in save mode. Every cancel path
     * resets it to null, so callers get null after CANCEL_OPTION.
     */
    private Storage selectedStorage;
    private JTextField nameField;
    private JLabel nameLabel;
    private JButton ok;
    private int dialogType = OPEN_DIALOG;
    /**
     * Starts as ERROR_OPTION and is overwritten only by the exit handlers. It keeps the value from
     * the last exit if the dialog is shown again.
     */
    private int returnValue = ERROR_OPTION;

    /**
     * Creates a new instance.
     * 
     * @param storageList
     *            the list of files to display in the dialog.
     * @param storageType
     *            the Storage type File, Dropbox or GoogleDrive.
     */
    public JStorageDialog(List<Storage> storageList, StorageType storageType) {
        // The dialog is modal, so setVisible(true) in showDialog does not return until a handler
        // calls setVisible(false).
        super(SwingCommon.getApplication(), true);
        this.storageList = storageList;
        this.storageType = storageType;

        this.setPreferredSize(new Dimension(450, 500));
        this.setLayout(new GridBagLayout());
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // The close box is treated as Cancel. The listener sets the result before DISPOSE_ON_CLOSE
        // disposes the window.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                selectedStorage = null;
                returnValue = CANCEL_OPTION;
                setVisible(false);
            }
        });

        JRootPane rootPane = this.getRootPane();
        // Escape works from any focused child, because the action is bound with
        // WHEN_IN_FOCUSED_WINDOW.
        rootPane.registerKeyboardAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                selectedStorage = null;
                returnValue = CANCEL_OPTION;
                setVisible(false);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        list = new JList(storageList.toArray(new Storage[0]));
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // In open mode OK follows the selection exactly. In save mode a selection copies its name
        // into the name field, and that text change enables or disables OK through the document
        // listener. Clearing the selection here leaves OK as it was.
        list.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                selectedStorage = (Storage) list.getSelectedValue();
                if (dialogType == SAVE_DIALOG) {
                    if (selectedStorage != null) {
                        ok.setEnabled(true);
                        nameField.setText(selectedStorage.getName());
                    }
                } else
                    ok.setEnabled(selectedStorage != null);
            }
        });
        list.setSelectedValue(selectedStorage, true);
        // A double click approves at once, with whatever is selected and without checking whether
        // OK is enabled.
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent arg0) {
                if (arg0.getClickCount() == 2) {
                    returnValue = APPROVE_OPTION;
                    setVisible(false);
                }
            }
        });

        nameField = new JTextField();
        // Every edit re-evaluates OK: an empty name disables it. For example, typing "a" and then
        // deleting it turns OK on and then off again.
        nameField.getDocument()
                .addDocumentListener(new javax.swing.event.DocumentListener() {
                    public void removeUpdate(DocumentEvent doc) {
                        doIt();
                    }

                    public void insertUpdate(DocumentEvent arg0) {
                        doIt();
                    }

                    public void changedUpdate(DocumentEvent arg0) {
                        doIt();
                    }

                    private void doIt() {
                        ok.setEnabled(!nameField.getText().isEmpty());
                    }
                });

        nameLabel = new JLabel(I18nTexts.I18N_RP.getString("other.file.name"));
        ok = new JButton(I18nTexts.I18N_RP.getString("other.ok"));
        ok.setEnabled(false);
        ok.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // In save mode the result depends on the storage type. DROPBOX always builds a new
                // entry from the typed name, so typing "notes" gives name "notes" and path
                // "/notes". GDRIVE keeps the selected list entry if there is one, and otherwise
                // builds the same kind of new entry. Any other type keeps the list selection,
                // which may be null.
                if (dialogType == SAVE_DIALOG && !nameField.equals("")) {
                    if (storageType.equals(StorageType.DROPBOX))
                        selectedStorage = new Storage(nameField.getText(), "/" + nameField.getText(), storageType);
                    else if (storageType.equals(StorageType.GDRIVE)) {
                        if (selectedStorage == null)
                            selectedStorage = new Storage(nameField.getText(), "/" + nameField.getText(), storageType);
                    }
                }
                returnValue = APPROVE_OPTION;
                setVisible(false);
            }

        });
        getRootPane().setDefaultButton(ok);
        JButton cancel = new JButton(I18nTexts.I18N_RP.getString("other.cancel"));
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectedStorage = null;
                returnValue = CANCEL_OPTION;
                setVisible(false);
            }
        });
        getRootPane().setDefaultButton(ok);

        // A GridBag grid of four rows: a heading over both columns, the list, the name label and
        // field side by side, and the right-aligned buttons. The scroll pane has the only non-zero
        // weights, so it takes up any extra space when the window is resized.
        Insets insets = new Insets(5, 5, 5, 5);
        JScrollPane scrollPane = new JScrollPane(list);
        add(new JLabel(I18nTexts.I18N_RP.getString("other.file.select")),
                new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        add(scrollPane, new GridBagConstraints(0, 1, 2, 1, 1, 1, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, insets, 0, 0));
        add(nameLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, insets, 0, 0));
        add(nameField, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.HORIZONTAL, insets, 0, 0));
        JPanel buttonsPanels = new JPanel();
        // A single-row GridLayout gives OK and Cancel the same width even when their texts differ.
        buttonsPanels.setLayout(new GridLayout());
        buttonsPanels.add(ok);
        buttonsPanels.add(cancel);
        add(buttonsPanels, new GridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, insets, 0, 0));

    }

    /**
     * Gets the selected Storage.
     * 
     * @return the selected Storage.
     */
    public Storage getSelectedStorage() {
        return selectedStorage;
    }

    /**
     * Shows dialog specially built to save files (validation according to text
     * field content)
     */
    public int showSaveDialog() throws HeadlessException {
        // The mode must be set before showDialog, because pack sizes the window by whether the
        // name row is visible.
        setDialogType(SAVE_DIALOG);
        return showDialog();
    }

    /**
     * Shows dialog specially built to open files
     */
    public int showOpenDialog() throws HeadlessException {
        setDialogType(OPEN_DIALOG);
        return showDialog();
    }

    /**
     * Switches the OK text and the visibility of the name row. A value other than the two
     * constants stores the type but leaves the widgets unchanged.
     */
    private void setDialogType(int dialogType) {
        this.dialogType = dialogType;
        if (dialogType == SAVE_DIALOG) {
            ok.setText(I18nTexts.I18N_ACTIONS.getString("file.save"));
            nameField.setVisible(true);
            nameLabel.setVisible(true);
        } else if (dialogType == OPEN_DIALOG) {
            ok.setText(I18nTexts.I18N_ACTIONS.getString("file.open"));
            nameField.setVisible(false);
            nameLabel.setVisible(false);
        }
    }

    private int showDialog() {
        // The window is packed on each show, so it takes the current mode's layout. It is centred
        // on the owner window passed to the constructor.
        pack();
        setLocationRelativeTo(getParent());
        setVisible(true);
        return returnValue;
    }

}
