/*
 * Keeps up to ten recently used files as numbered items in a file menu, starting at the position
 * the menu had reached when the list was created. Entries are loaded from the configuration at
 * construction. New entries go on top, with duplicates and overflow removed. getMRUList reads the
 * absolute paths back from the item tooltips in menu order. Clicking an item opens the file
 * through the document manager and records its folder as the current directory.
 */
package com.raltalin.jpm.ui.component;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.ConfigurationSetting;
import com.raltalin.jpm.document.DocumentException;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.util.CustomNameFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Die Most Recently Used-Liste.
 * 
 */
public class MRUList {

    private JMenu fileMenu;
    /**
     * Number of items in the block; they occupy menu indexes menuIndex to menuIndex + mruCount -
     * 1.
     */
    private int mruCount;
    private static final int MAX_COUNT = 10;
    /**
     * Menu position where the block begins; components inserted before it later would shift the
     * items away from the indexes used here.
     */
    private int menuIndex;

    /**
     * Konstruktor erzeugt eine neue MRU-Liste.
     * 
     * @param menu
     *            Menu das genutzt wird
     */
    public MRUList(final JMenu menu) {
        this.fileMenu = menu;
        this.menuIndex = menu.getMenuComponentCount();
        List<?> files = (List<?>) SwingCommon.getConfiguration().getValue(ConfigurationSetting.MRU_FILES);
        // Stored entries are replayed from last to first because each add goes to the top, so the
        // first stored path ends up first again.
        for (int i = files.size() - 1; i >= 0; i--) {
            this.addMRUItem(files.get(i).toString());
        }
    }

    /**
     * Fuegt einen Menueeintrag hinzu.
     * 
     * @param s
     *            Der Filename
     */
    public void addMRUItem(final String s) {

        final File file = new CustomNameFile(s);

        JMenuItem item = new JMenuItem();
        // "0 " is a two-character placeholder that the renumbering below replaces; every
        // comparison skips these two characters.
        String string = "0 " + file.getName();
        item.setText(string);
        item.setToolTipText(file.getAbsolutePath());
        item.setIcon(new ImageIcon(this.getClass().getResource("/com/raltalin/jpm/ui/images/empty.png")));

        item.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent ev) {
                try {
                    if (file.exists()) {
                        SwingCommon.getProjectDocumentManager().open(file);
                    } else {
                        Object[] args = {file.getAbsolutePath()};
                        JOptionPane.showMessageDialog(null, MessageFormat.format(I18nTexts.I18N_MESSAGES.getString("fileDoesNotExist"), args),
                                I18nTexts.I18N_MESSAGES.getString("file.failedToOpen"), JOptionPane.ERROR_MESSAGE);
                    }
                } catch (DocumentException de) {
                    LOGGER.logException("Error:", de);
                    JOptionPane.showMessageDialog(null, de.getLocalizedMessage(), I18nTexts.I18N_MESSAGES.getString("file.failedToOpen"),
                            JOptionPane.ERROR_MESSAGE);
                }
                // Runs after both success and failure, so even a missing file sets the current
                // directory to its parent.
                SwingCommon.getConfiguration().setValue(ConfigurationSetting.CURRENT_DIR, file.getParent());
            }
        });

        // Wenn der Eintrag schon da ist, dann löschen
        for (int i = this.menuIndex; i < this.menuIndex + this.mruCount; i++) {
            JMenuItem mi = (JMenuItem) this.fileMenu.getMenuComponent(i);
            // Matching uses the displayed name after the prefix, not the full path, so a file with
            // the same name from another folder replaces the existing entry.
            if (mi.getText().substring(2).equals(string.substring(2))) {
                this.fileMenu.remove(i);
                this.mruCount--;
                break;
            }
        }

        // Wenn MAX_COUNT erreicht ist, dann den hinteren Eintrag löschen
        if (this.mruCount == MAX_COUNT) {
            // With ten items already present, the bottom one at menuIndex + 9 is dropped before
            // the new item is inserted.
            this.fileMenu.remove(this.menuIndex + this.mruCount - 1);
            mruCount--;
        }

        // Jetzt den Eintrag vorne einfuegen
        this.fileMenu.insert(item, this.menuIndex);
        this.mruCount++;

        // Jetzt alle Nummer neu setzen
        for (int i = 0; i < this.mruCount; i++) {
            JMenuItem mi = (JMenuItem) this.fileMenu.getMenuComponent(this.menuIndex + i);
            // Numbers run from 0 to 9 because MAX_COUNT is ten, so the prefix stays two characters
            // and its digit also serves as the mnemonic.
            mi.setText(i + " " + mi.getText().substring(2));
            mi.setMnemonic(mi.getText().charAt(0));
        }
    }

    /**
     * Liest die MRU-Liste aus.
     * 
     * @return Die Liste.
     */
    public List<String> getMRUList() {
        ArrayList<String> fileList = new ArrayList<String>();
        for (int i = this.menuIndex; i < this.menuIndex + this.mruCount; i++) {
            JMenuItem mi = (JMenuItem) this.fileMenu.getMenuComponent(i);
            // The tooltip holds the absolute path, so the result lists full paths from newest to
            // oldest.
            fileList.add(mi.getToolTipText());
        }
        return fileList;
    }
}
