/*
 * Adds type-ahead filtering to an editable JComboBox. The combo's own model is kept as the source
 * list and swapped for a DefaultComboBoxModel copy that the combo displays. When the user types,
 * the document listener detaches itself and schedules searchAndSelect, which refills the displayed
 * model with the source items whose text starts with the typed text (case-insensitive), sorted by
 * the comparator, then restores the text, reopens the popup and reattaches the listener. The
 * pressingKey flag is set by key presses and cleared on key release or by stopEditing, so that
 * text set by the program does not start a search.
 */
package com.raltalin.jpm.ui.component.util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class ComboBoxCompletion {
	
	private JComboBox comboBox;
	private JTextComponent editor;
	/**
	 * Gate for filtering: true only between a non-navigation key press and its release, or until
	 * stopEditing.
	 */
	boolean pressingKey;
	int count = 0;
	Comparator comparator;
	ComboDocumentListener comboDocumentListener;
	ComboBoxModel originalComboModel;
	DefaultComboBoxModel searchComboModel;
	
	public ComboBoxCompletion(JComboBox combo) {
		// Default ordering puts null first, then compares toString ignoring case, so "apple" sorts
		// before "Banana".
		this(combo, new Comparator() {
			public int compare(Object o1, Object o2) {
				if (o1 == null)
					return (o2 == null) ? 0 : -1;
				else if (o2 == null)
					return 1;
				return o1.toString().compareToIgnoreCase(o2.toString());
			}
		});
	}
	
	public ComboBoxCompletion(JComboBox comboBox, Comparator comparator) {
		this.comparator = comparator;
		this.comboBox = comboBox;
		setModel(comboBox.getModel());
		// The combo's editor component must be a JTextComponent; anything else fails here with
		// ClassCastException.
		editor = (JTextComponent) comboBox.getEditor().getEditorComponent();
		comboDocumentListener = new ComboDocumentListener();
		editor.getDocument().addDocumentListener(comboDocumentListener);
		editor.addKeyListener(new KeyHandler());
	}
	
	/**
	 * Callers can detach filtering around their own setText calls and reattach it afterwards;
	 * calling addListeners twice registers the listener twice.
	 */
	public void removeListeners() {
		editor.getDocument().removeDocumentListener(comboDocumentListener);
	}
	
	public void addListeners() {
		editor.getDocument().addDocumentListener(comboDocumentListener);
	}
	
	public void setModel(ComboBoxModel comboModel) {
		// Searches always read this source model, but the unfiltered list shown before the first
		// search is a copy made here.
		this.originalComboModel = comboModel;
		searchComboModel = new DefaultComboBoxModel();
		comboBox.setModel(searchComboModel);
		for (int ii = 0; ii < originalComboModel.getSize(); ii++)
			searchComboModel.addElement(originalComboModel.getElementAt(ii));
	}

	private void searchAndSelect(String pattern) {
		String origString = pattern;

		comboBox.hidePopup();

		// Empties the displayed model one element at a time before it is refilled.
		while (searchComboModel.getSize() > 0)
			searchComboModel.removeElementAt(0);

		// Example: with items "Apple", "banana" and "Bacon", typing "ba" shows "Bacon" then
		// "banana" after the comparator sort.
		if (pattern.length() > 0) {
			Vector matchedItems = new Vector();
			for (int ii = 0; ii < originalComboModel.getSize(); ii++) {
				if (startsWithIgnoreCase(originalComboModel.getElementAt(ii).toString(), pattern))
					matchedItems.addElement(originalComboModel.getElementAt(ii));
			}
			Collections.sort(matchedItems, comparator);

			for (int i = 0; i < matchedItems.size(); i++)
				searchComboModel.addElement(matchedItems.elementAt(i));
		} else {
			// An empty pattern restores every item in source order, without sorting.
			for (int i = 0; i < originalComboModel.getSize(); i++)
				searchComboModel.addElement(originalComboModel.getElementAt(i));
		}

		// Refilling the model can change the editor text, so the typed text is put back while the
		// document listener is still detached.
		editor.setText(origString);

		// Collapses the selection and puts the caret after the typed text, e.g. at 2 for "ba", so
		// typing continues at the end.
		int index = 0;
		if (origString != null && origString.length() > 0)
			index = origString.length();
		editor.setSelectionStart(index);
		editor.setSelectionEnd(index);
		editor.setCaretPosition(index);
		comboBox.showPopup();

		// Pairs with the removal in documentChanged; every scheduled search reattaches exactly
		// once.
		editor.getDocument().addDocumentListener(comboDocumentListener);
	}

	/**
	 * Returns the first index in the displayed model whose text starts with the pattern ignoring
	 * case, or -1 when none does.
	 */
	private int lookupItem(String pattern) {
		ComboBoxModel model = comboBox.getModel();
		int size = model.getSize();
		for (int i = 0; i < size; i++) {
			if (startsWithIgnoreCase(model.getElementAt(i).toString(), pattern))
				return i;
		}
		return -1;
	}

	private boolean startsWithIgnoreCase(String str1, String str2) {
		// Upper-casing both strings makes the prefix test case-insensitive, e.g. "Bacon" matches
		// "BA" and "ba".
		return str1.toUpperCase().startsWith(str2.toUpperCase());
	}

	public void stopEditing() {
		pressingKey = false;
	}

	private class KeyHandler extends KeyAdapter {
		public void keyReleased(KeyEvent ke) {
			pressingKey = false;
		}

		/**
		 * Enter copies the selected item's text into the editor, or clears it when nothing is
		 * selected; navigation and modifier keys neither filter nor open the popup; any other key
		 * allows filtering and opens the popup once the combo is displayable.
		 */
		public void keyPressed(KeyEvent ke) {
			int code = ke.getKeyCode();
			switch (code) {
				case KeyEvent.VK_ENTER:
					//set the text to the selected value when hitting enter
					if (comboBox.getSelectedItem() != null)
						editor.setText(comboBox.getSelectedItem().toString());
					else
						editor.setText("");
					break;
				case KeyEvent.VK_TAB		:
				case KeyEvent.VK_SHIFT	:
				case KeyEvent.VK_CONTROL	:
				case KeyEvent.VK_ALT		:
				case KeyEvent.VK_PAUSE		:
				case KeyEvent.VK_CAPS_LOCK	:
				case KeyEvent.VK_ESCAPE	:
				case KeyEvent.VK_UP		:
				case KeyEvent.VK_DOWN	:
				case KeyEvent.VK_NUM_LOCK	:
				case KeyEvent.VK_SCROLL_LOCK:
				case KeyEvent.VK_PRINTSCREEN:
				case KeyEvent.VK_WINDOWS	:
				case KeyEvent.VK_CONTEXT_MENU:
				case KeyEvent.VK_META		:
				case KeyEvent.VK_PAGE_DOWN	:
				case KeyEvent.VK_PAGE_UP	:
				case KeyEvent.VK_INSERT		:
				case KeyEvent.VK_HOME		:
				case KeyEvent.VK_END		:
				case KeyEvent.VK_ALT_GRAPH	:
					break;
				default:
					pressingKey = true;
					if ( comboBox.isDisplayable() )
						comboBox.setPopupVisible( true );
					break;
			}
		}
	}

	class ComboDocumentListener implements DocumentListener {
		/**
		 * Attribute changes do not alter the text, so they do not start a search.
		 */
		public void changedUpdate(DocumentEvent e) {
		}

		public void removeUpdate(DocumentEvent e) {
			documentChanged(e);
		}

		public void insertUpdate(DocumentEvent e) {
			documentChanged(e);
		}

		public void documentChanged(DocumentEvent e) {
			if (!pressingKey)
				return;
			// Detaching first keeps the text rewrite in searchAndSelect, and its remove and insert
			// events, from scheduling further searches.
			editor.getDocument().removeDocumentListener(comboDocumentListener);
			// Deferred because a Swing document cannot be modified from inside its own listener
			// notification; searchAndSelect sets the text.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					searchAndSelect(editor.getText());
				}
			});
		}
	}
}
