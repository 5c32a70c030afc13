/*
 * Undo menu action for the selected project document: it reverts the last edit held by that
 * document's UndoManager and keeps its enabled state and label in step with that manager. update()
 * reads the stack, actionPerformed undoes and then refreshes this action and the redo action, and
 * a listener registered on the document manager refreshes the state on each selection change.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.CompanyDocument;
import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.document.DocumentManager;
import com.raltalin.jpm.document.event.DocumentManagerAdapter;
import com.raltalin.jpm.document.event.DocumentManagerEvent;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.util.SystemUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class ActionEditUndo extends AbstractAction {
   
  private static final long serialVersionUID = 1L;

   
  public ActionEditUndo() {
    putValue(NAME, I18nTexts.I18N_ACTIONS.getString("edit.undo"));
    // HTML tooltip whose shortcut hint, a character entity on macOS, matches the accelerator
    // chosen below.
    String desc = "<html>" + I18nTexts.I18N_ACTIONS.getString("edit.undo.tooltip");
    if (SystemUtilities.isOSMac()) {
      desc = desc + " (&#8984;Z)";
    } else {
      desc = desc + " (Ctrl-Z)";
    }
    desc = desc + "</html>";
    putValue(SHORT_DESCRIPTION, desc);
    putValue(MNEMONIC_KEY, KeyEvent.VK_U);
    if (SystemUtilities.isOSMac()) {
      // Use Meta (apple/command) key
      putValue(ACCELERATOR_KEY, KeyStroke
          .getKeyStroke(KeyEvent.VK_Z, InputEvent.META_DOWN_MASK));
    } else {
      // Use Ctrl key
      putValue(ACCELERATOR_KEY, KeyStroke
          .getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK));
    }
    putValue(SMALL_ICON, new ImageIcon(getClass().getResource("/com/raltalin/jpm/ui/images/undo.png")));
  }

   
  /**
   * Assumes a selected document; update() keeps the action disabled when there is none.
   */
  public void actionPerformed(ActionEvent e) {
    CompanyDocument currentProjectDocument = (CompanyDocument) SwingCommon.getProjectDocumentManager()
                                                                              .getSelectedDocument();
    try {
      currentProjectDocument.getUndoManager().undo();
    } catch (CannotUndoException exception) {
      LOGGER.logException("Error:", exception);
      exception.printStackTrace();
    }

    // An undone edit becomes redoable, so the redo action must read the stack again too; the cast
    // depends on EDIT_REDO being mapped to an ActionEditRedo.
    update();
    ActionManager actionManager = ActionManager.getActionManager();
    ActionEditRedo redo = (ActionEditRedo) actionManager.getAction(ActionID.EDIT_REDO);
    redo.update();
  }

   
  /**
   * Derives state from the selected document: disabled with the default label when there is none
   * or nothing can be undone, otherwise enabled and labelled with the UndoManager's undo
   * presentation name.
   */
  public void update() {
    CompanyDocument document = (CompanyDocument) SwingCommon.getProjectDocumentManager()
                                                                  .getSelectedDocument();
    if (document == null) {
      setEnabled(false);
      putValue(NAME, I18nTexts.I18N_ACTIONS.getString("edit.undo"));
    } else {
      UndoManager undoManager = document.getUndoManager();
      if (undoManager.canUndo()) {
        setEnabled(true);
        putValue(NAME, undoManager.getUndoPresentationName());
      } else {
        setEnabled(false);
        putValue(NAME, I18nTexts.I18N_ACTIONS.getString("edit.undo"));
      }
    }
  }

   
  public void registerAsDocumentManagerListener(DocumentManager documentManager) {
    documentManager.addDocumentManagerListener(new DocumentManagerHandler());
  }

   
  class DocumentManagerHandler extends DocumentManagerAdapter {

     
    public void documentSelectionChanged(DocumentManagerEvent event) {
      update();
    }
  }
}
