/*
 * Binds keyboard shortcuts on a given component to the shared actions from ActionManager.
 * mapActions puts each action into the component's ActionMap under a string key. It then maps a
 * keystroke to that same key in the input map used while focus is anywhere inside the component.
 * The keys in the two maps must match exactly for a shortcut to reach its action.
 */
package com.raltalin.jpm.ui.action;

import com.raltalin.jpm.util.SystemUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class ActionMapper {

    /**
     * Created when the class loads; it holds no state, and mapActions works only on the component
     * passed in.
     */
    private static ActionMapper instance = new ActionMapper();

    private ActionMapper() {
    }

    public static ActionMapper getInstance() {
        return instance;
    }

    /**
     * Because the Action objects come from ActionManager, a shortcut triggers the same instance as
     * the matching menu item. Swing does not invoke a disabled Action, so the save shortcut does
     * nothing while save is disabled. Calling this also creates the ActionManager if it does not
     * exist yet.
     */
    public void mapActions(JComponent component) {

        ActionManager am = ActionManager.getActionManager();

        ActionMap actionMap = component.getActionMap();
        actionMap.put("new", am.getAction(ActionID.FILE_NEW));
        actionMap.put("open", am.getAction(ActionID.FILE_OPEN));
        actionMap.put("close", am.getAction(ActionID.FILE_CLOSE));
        actionMap.put("save", am.getAction(ActionID.FILE_SAVE));
        actionMap.put("export", am.getAction(ActionID.FILE_EXPORT));
        actionMap.put("print", am.getAction(ActionID.FILE_PRINT));
        actionMap.put("undo", am.getAction(ActionID.EDIT_UNDO));
        actionMap.put("redo", am.getAction(ActionID.EDIT_REDO));
        actionMap.put("tutorial", am.getAction(ActionID.HELP_CONTENTS));

        // When SystemUtilities.isOSMac() returns true the Meta modifier is used, otherwise Ctrl;
        // for example, the new shortcut is Meta+N in the first case and Ctrl+N in the second.
        KeyStroke newShortCut = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK); //$NON-NLS-1$
        KeyStroke openShortCut = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK); //$NON-NLS-1$
        KeyStroke closeShortCut = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK); //$NON-NLS-1$
        KeyStroke saveShortCut = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK); //$NON-NLS-1$
        KeyStroke exportShortCut = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK); //$NON-NLS-1$
        KeyStroke printShortCut = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK); //$NON-NLS-1$
        KeyStroke undoShortCut = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK); //$NON-NLS-1$
        KeyStroke redoShortCut = SystemUtilities.isOSMac() ? KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.META_DOWN_MASK) : KeyStroke.getKeyStroke(KeyEvent.VK_Y, ActionEvent.CTRL_MASK); //$NON-NLS-1$
        // F1 takes no modifier and is the same on every platform.
        KeyStroke tutorialShortCut = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);

        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes these bindings fire while any descendant has
        // focus, unless that descendant binds the same keystroke itself.
        InputMap inputMap = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(newShortCut, "new"); //$NON-NLS-1$
        inputMap.put(openShortCut, "open"); //$NON-NLS-1$
        inputMap.put(closeShortCut, "close"); //$NON-NLS-1$
        inputMap.put(saveShortCut, "save"); //$NON-NLS-1$
        inputMap.put(exportShortCut, "export"); //$NON-NLS-1$
        inputMap.put(printShortCut, "print"); //$NON-NLS-1$
        inputMap.put(undoShortCut, "undo"); //$NON-NLS-1$
        inputMap.put(redoShortCut, "redo"); //$NON-NLS-1$
        inputMap.put(tutorialShortCut, "tutorial"); //$NON-NLS-1$
    }
}
