// Stand-in for the basic date picker look of the com.standbysoft date components (not served by any registry).
package com.standbysoft.component.date.swing.plaf.basic;

import com.standbysoft.component.date.DateSelectionModel;
import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.event.DateSelectionListener;
import com.standbysoft.component.date.swing.JDatePicker;
import com.standbysoft.component.date.swing.JMonthView;
import com.standbysoft.component.util.swing.ComboBoxUIExt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Shows a date picker as a combo box whose popup is a month view. A look and feel can get its own
 * combo box UI through {@link #registerDateComboBoxUI}; that UI must implement {@link ComboBoxUIExt}.
 */
public class BasicDatePickerUI extends ComponentUI {

	private static final Map<String, Class<?>> COMBO_UIS = new HashMap<String, Class<?>>();

	protected JDatePicker picker;
	protected JComboBox<String> comboBox;
	protected JMonthView monthView;
	private final DefaultComboBoxModel<String> comboModel = new DefaultComboBoxModel<String>();
	private final Handler handler = new Handler();
	private String shownText;

	/**
	 * Uses an instance of comboBoxUIClass (a ComboBoxUI implementing ComboBoxUIExt) for the date
	 * pickers' combo box while the look and feel lookAndFeelClassName is installed.
	 */
	public static void registerDateComboBoxUI(String lookAndFeelClassName, Class<?> comboBoxUIClass) {
		COMBO_UIS.put(lookAndFeelClassName, comboBoxUIClass);
	}

	public static ComponentUI createUI(JComponent c) {
		return new BasicDatePickerUI();
	}

	/** The month view shown in the popup. */
	protected JMonthView createMonthView() {
		return new JMonthView();
	}

	public void installUI(JComponent c) {
		picker = (JDatePicker) c;
		LookAndFeel.installColorsAndFont(picker, "ComboBox.background", "ComboBox.foreground", "ComboBox.font");
		monthView = createMonthView();
		monthView.setDateSelectionModel(picker.getDateSelectionModel());
		monthView.setWeekNumbersVisible(false);
		comboBox = new JComboBox<String>(comboModel);
		comboBox.setUI(createComboBoxUI(new MonthPopup(comboBox)));
		comboBox.setEditable(picker.isEditable());
		comboBox.setEnabled(picker.isEnabled());
		comboBox.getEditor().addActionListener(handler);
		comboBox.getEditor().getEditorComponent().addFocusListener(handler);
		picker.setLayout(new BorderLayout());
		picker.add(comboBox, BorderLayout.CENTER);
		picker.addPropertyChangeListener(handler);
		picker.getDateSelectionModel().addDateSelectionListener(handler);
		updateText();
	}

	public void uninstallUI(JComponent c) {
		picker.getDateSelectionModel().removeDateSelectionListener(handler);
		picker.removePropertyChangeListener(handler);
		picker.remove(comboBox);
		comboBox = null;
		monthView = null;
		picker = null;
	}

	private ComboBoxUI createComboBoxUI(ComboPopup popup) {
		Class<?> cls = COMBO_UIS.get(UIManager.getLookAndFeel() == null ? null : UIManager.getLookAndFeel().getClass().getName());
		if (cls != null) {
			try {
				ComboBoxUI ui = (ComboBoxUI) cls.getDeclaredConstructor().newInstance();
				((ComboBoxUIExt) ui).setComboPopup(popup);
				return ui;
			} catch (ReflectiveOperationException e) {
				// the basic combo box UI below serves instead
			}
		}
		PopupComboBoxUI ui = new PopupComboBoxUI();
		ui.setComboPopup(popup);
		return ui;
	}

	/** Shows the selected date, or the empty selection text, in the combo box. */
	protected void updateText() {
		Date date = picker.getSelectedDate();
		DateFormat format = picker.getDateFormat();
		String text = date == null ? picker.getEmptySelectionText() : format.format(date);
		Calendar sample = Calendar.getInstance(format.getTimeZone());
		sample.set(2000, Calendar.SEPTEMBER, 28, 23, 59, 59);
		comboBox.setPrototypeDisplayValue(format.format(sample.getTime()) + "  ");
		shownText = text;
		comboModel.removeAllElements();
		comboModel.addElement(text);
		comboModel.setSelectedItem(text);
		comboBox.getEditor().setItem(text);
	}

	/**
	 * Takes the typed text, where it differs from the text shown, as the selected date. Text that
	 * does not parse is replaced by the selected date again. Where the date format shows no time,
	 * the time of day of the selected date is kept.
	 */
	public void commitText() {
		if (picker == null || !comboBox.isEditable())
			return;
		String text = String.valueOf(comboBox.getEditor().getItem()).trim();
		DateFormat format = picker.getDateFormat();
		Date old = picker.getSelectedDate();
		if (text.equals(shownText.trim()))
			return;
		if (text.length() == 0 || text.equals(picker.getEmptySelectionText())) {
			picker.getDateSelectionModel().clearSelection();
		} else if (old == null || !text.equals(format.format(old))) {
			try {
				Date date = format.parse(text);
				if (old != null && !format.parse(format.format(old)).equals(old)) {
					Calendar c = Calendar.getInstance(format.getTimeZone());
					c.setTime(date);
					Calendar o = Calendar.getInstance(format.getTimeZone());
					o.setTime(old);
					for (int f : new int[] { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND })
						c.set(f, o.get(f));
					date = c.getTime();
				}
				picker.setSelectedDate(date);
			} catch (ParseException e) {
				// the selected date is shown again below
			}
		}
		updateText();
	}

	/** The combo box popup holding the month view. */
	private class MonthPopup extends BasicComboPopup {
		private static final long serialVersionUID = 1L;

		@SuppressWarnings({ "unchecked", "rawtypes" })
		MonthPopup(JComboBox combo) {
			super(combo);
			removeAll();
			setLayout(new BorderLayout());
			add(monthView, BorderLayout.CENTER);
		}

		public void show() {
			monthView.setNoneButtonVisible(picker.isEmptySelectionAllowed());
			Date date = picker.getSelectedDate();
			monthView.ensureDateVisible(date != null ? date : new Date());
			show(comboBox, 0, comboBox.getHeight());
		}
	}

	/** The basic combo box UI showing a preset popup. */
	private static class PopupComboBoxUI extends BasicComboBoxUI implements ComboBoxUIExt {
		private ComboPopup preset;

		public void setComboPopup(ComboPopup popup) {
			preset = popup;
		}

		protected ComboPopup createPopup() {
			return preset != null ? preset : super.createPopup();
		}
	}

	private class Handler extends FocusAdapter implements ActionListener, PropertyChangeListener, DateSelectionListener {

		public void actionPerformed(ActionEvent e) {
			commitText();
		}

		public void focusLost(FocusEvent e) {
			commitText();
		}

		public void propertyChange(PropertyChangeEvent evt) {
			String name = evt.getPropertyName();
			if ("editable".equals(name))
				comboBox.setEditable(picker.isEditable());
			else if ("enabled".equals(name))
				comboBox.setEnabled(picker.isEnabled());
			else if ("timeZone".equals(name))
				monthView.setTimeZone(picker.getTimeZone());
			else if ("font".equals(name))
				comboBox.setFont(picker.getFont());
			if ("dateFormat".equals(name) || "emptySelectionText".equals(name) || "timeZone".equals(name))
				updateText();
		}

		public void dateSelectionChanged(DateSelectionEvent event) {
			updateText();
			if (comboBox.isPopupVisible())
				comboBox.setPopupVisible(false);
		}
	}
}
