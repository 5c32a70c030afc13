/*
 * Renders a task's table cell as a row of small status icons and builds an HTML tooltip with one
 * bold-labelled line per icon. The cell value must be a non-null Task, and empty tasks get the
 * superclass's blank rendering. The visible label comes from the delegate renderer, asked with a
 * null value. Each condition found adds an image to a MultiIcon and fills one text variable. The
 * texts are then padded with HTML space codes to a common width of 40 visible characters, and
 * notes are wrapped into rows of that width, before the icon and tooltip are set on the label.
 */
package com.raltalin.jpm.ui.treetablechart.util;

import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.constraint.ConstraintManager;
import com.raltalin.jpm.i18n.I18nTexts;

import java.awt.Component;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * This renderer displays info icons for a task (external, deadline, conflict,
 * split, calendar, constraint, notes) and a tooltip describing them.
 */
public class InfoCellRenderer extends DefaultTableCellRenderer {

	/**
	 * Target visible width, in characters, that tooltip lines are padded to and notes are wrapped
	 * at; a longer constraint line raises it for the notes that follow.
	 */
	public static final int TOOLTIP_MAX_HORIZINTAL_LENGTH = 40;
	/**
	 * Number of continuation rows of wrapped notes allowed before the "..." marker ends the
	 * tooltip text.
	 */
	public static final int TOOLTIP_NOTES_MAX_ROWS = 5;
	/**
	 * HTML numeric character reference for a space; each one counts as one visible character while
	 * adding five characters of markup.
	 */
	public static final String HTML_SPACE_CODE = "&#32;";
	/**
	 * Combined length of "<b>" and "</b>" (3 + 4), subtracted from a text's length to estimate its
	 * visible length.
	 */
	public static final int HTML_BOLD_TAGS_LENGTH = 7;
	/**
	 * Indent of six space codes put before each wrapped notes row.
	 */
	public static final String TOOLTIP_NOTES_ROW_FRONT_PADDING = HTML_SPACE_CODE
			+ HTML_SPACE_CODE + HTML_SPACE_CODE + HTML_SPACE_CODE
			+ HTML_SPACE_CODE + HTML_SPACE_CODE;

	/**
	 * Line break, indent and ellipsis appended when notes rows are cut off.
	 */
	public static final String TOOLTIP_NOTES_ROWS_TRUNCATED_PADDING = "<br>"
			+ TOOLTIP_NOTES_ROW_FRONT_PADDING + "...";

	private static final long serialVersionUID = 1L;
	/**
	 * Supplies the label that is actually returned, so selection and focus painting come from it
	 * and this class only adds icon and tooltip.
	 */
	private TableCellRenderer delegate;

	public InfoCellRenderer(TableCellRenderer delegate) {
		this.delegate = delegate;
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		// The cast and the isEmpty call require the column's values to be non-null Task instances.
		Task task = (Task) value;

		// empty task,here is not displayed anything
		if (task.isEmpty()) {
			// Empty rows use this renderer's own component with no value, so no icon or tooltip is
			// set for them.
			return super.getTableCellRendererComponent(table, null, isSelected,
					hasFocus, row, column);
		}

		// icons
		MultiIcon icon = new MultiIcon();

		boolean hasInfo = false;

		// Each prefix is a localized name and colon in bold, with a trailing space after the
		// closing tag that counts as visible.
		String privateText = "<b>" + I18nTexts.I18N_RP.getString("calendar")
				+ ":</b> ";

		String privateTextDL = "<b>"
				+ I18nTexts.I18N_RP.getString("task.deadline") + ":</b> ";

		String privateTextCF = "<b>"
				+ I18nTexts.I18N_RP.getString("task.conflict") + ":</b> ";

		String constraintText = "<b>" + I18nTexts.I18N_RP.getString("constraint")
				+ ":</b> ";
		String constraintType = null;

		String privateTextNotes = "<b>"
				+ I18nTexts.I18N_RP.getString("task.notes") + ":</b> ";

		// Each text stays null unless its condition holds, and only a non-null text adds a line to
		// the tooltip.
		String externalText = null;
		String text = null;
		String textDL = null;
		String textSplitted = null;
		String textCF = null;
		String constraintVal = null;
		String textNotes = null;

		// The image URLs are kept so the tooltip can embed the same pictures through img tags.
		URL urlExternal = null;
		URL urlImage = null;
		URL urlSplitted = null;
		URL urlDlImage = null;
		URL urlCfImage = null;
		URL urlNotesImage = null;
		URL urlConstraintImage = null;

		// Starts as the visible length of the constraint label and grows below by the type and
		// date text.
		int constraintTextLength = constraintText.length()
				- HTML_BOLD_TAGS_LENGTH;

		// The delegate is given a null value, so its label shows no text, only the icon set at the
		// end.
		JLabel label = (JLabel) delegate.getTableCellRendererComponent(table,
				null, isSelected, hasFocus, row, column);

		if (task.isExternal()) {
			urlExternal = this.getClass().getResource(
					"/com/raltalin/jpm/ui/images/external.png");
			icon.addIcon(new ImageIcon(urlExternal));

			externalText = (new StringBuilder("<b>")).append(
					I18nTexts.I18N_RP.getString("task.external"))
					.append("</b>").toString();
			hasInfo = true;
		}

		// deadline
		if (task.getDeadlineDate() != null
				&& task.getDeadlineDate().before(task.getEndDate())) {

			// Only shown when the deadline falls strictly before the task's end date.
			urlDlImage = this.getClass().getResource(
					"/com/raltalin/jpm/ui/images/deadline.png");
			icon.addIcon(new ImageIcon(urlDlImage));

			// The date is appended in Date.toString form.
			textDL = privateTextDL + task.getDeadlineDate();
			hasInfo = true;
		}

		if(task.isConflict()){
			urlCfImage = this.getClass().getResource(
					"/com/raltalin/jpm/ui/images/conflict.png");
			icon.addIcon(new ImageIcon(urlCfImage));
			// The message comes from the conflict the company's conflict manager holds for this
			// task.
			textCF = privateTextCF +task.getCompany().getConflictManager().getConflict(task).getMessage();
			hasInfo = true;
		}

		// For project notes are visualized, but no other tooltip
		if (task.isProject()) {
			// For projects only notes are checked here; split, calendar and constraint markers
			// apply to other tasks, while external, deadline and conflict apply to both.
			if (task.getNotes() != null && task.getNotes().length() != 0) {
				urlNotesImage = this.getClass().getResource(
						"/com/raltalin/jpm/ui/images/notes.png");
				icon.addIcon(new ImageIcon(urlNotesImage));

				textNotes = task.getNotes();
				hasInfo = true;
			}
		} else {
			// split task
			if (task.isSplitted()) {
				urlSplitted = this.getClass().getResource(
						"/com/raltalin/jpm/ui/images/break_task.png");
				icon.addIcon(new ImageIcon(urlSplitted));

				textSplitted = "<b>"
						+ I18nTexts.I18N_RP.getString("task.splitted")
						+ "</b>";
				hasInfo = true;
			}

			// calendar
			if (task.getCalendar() != null) {
				urlImage = this.getClass().getResource(
						"/com/raltalin/jpm/ui/images/calendar.png");
				icon.addIcon(new ImageIcon(urlImage));

				text = privateText + task.getCalendar().getName();
				hasInfo = true;
			}

			// constraint
			// NB for ASAP we does not need to display
				if (task.getConstraint() != null && task.isLeaf()
						&& ConstraintManager.getConstraintType(task.getConstraint())!=ConstraintManager.ASAP) {
						// Shown only for leaf tasks whose constraint type is not ASAP.
						urlConstraintImage = this.getClass().getResource(
								"/com/raltalin/jpm/ui/images/constraint.png");
						icon.addIcon(new ImageIcon(urlConstraintImage));
						constraintType = ConstraintManager.getConstraintType(task
								.getConstraint());
					
						constraintVal = constraintText+ constraintType;
						// The type and, when present, the date's toString length are added so the
						// line's width can be compared with the shared width.
						constraintTextLength += constraintType.length();
						
						if(task.getConstraint().getDate() != null) {
							
							constraintVal += " - "
							+ task.getConstraint().getDate();
							
							constraintTextLength += task.getConstraint().getDate()
							.toString().length();
							
						}
						hasInfo = true;
				}

			// notes
			if (task.getNotes() != null && task.getNotes().length() != 0) {
				urlNotesImage = this.getClass().getResource(
						"/com/raltalin/jpm/ui/images/notes.png");
				icon.addIcon(new ImageIcon(urlNotesImage));

				textNotes = task.getNotes();
				hasInfo = true;
			}
		}

		if (hasInfo) {

			// Shared width that every padded line is measured against.
			int longest = TOOLTIP_MAX_HORIZINTAL_LENGTH;

			// Lines are added in a fixed order: external, deadline, conflict, split, calendar,
			// constraint, notes.
			String s = "<html>";
			if (externalText != null) {
				int totalLength = externalText.length()
						- HTML_BOLD_TAGS_LENGTH;
				// For a visible length of 8 this appends 32 space codes; at 40 or more the loop
				// runs zero times.
				int loop = longest - totalLength;
				for (int i = 0; i < loop; i++) {
					externalText += HTML_SPACE_CODE;
				}
				s += "<img src=\"" + urlExternal + "\">" + HTML_SPACE_CODE
						+ externalText + "<br>";
			}
			if (textDL != null) {
				int totalLength = textDL.length() - HTML_BOLD_TAGS_LENGTH;
				int loop = longest - totalLength;
				for (int i = 0; i < loop; i++) {
					textDL += HTML_SPACE_CODE;
				}
				s += "<img src=\"" + urlDlImage + "\">" + HTML_SPACE_CODE
						+ textDL + "<br>";
			}
			if (textCF != null) {
				int totalLength = textCF.length() - HTML_BOLD_TAGS_LENGTH;
				int loop = longest - totalLength;
				for (int i = 0; i < loop; i++) {
					textCF += HTML_SPACE_CODE;
				}
				s += "<img src=\"" + urlCfImage + "\">" + HTML_SPACE_CODE
						+ textCF + "<br>";
			}
			if (textSplitted != null) {
				int totalLength = textSplitted.length()
						- HTML_BOLD_TAGS_LENGTH;
				int loop = longest - totalLength;
				for (int i = 0; i < loop; i++) {
					textSplitted += HTML_SPACE_CODE;
				}
				s += "<img src=\"" + urlSplitted + "\">" + HTML_SPACE_CODE
						+ textSplitted + "<br>";
			}
			if (text != null) {
				int totalLength = text.length() - HTML_BOLD_TAGS_LENGTH;
				int loop = longest - totalLength;
				for (int i = 0; i < loop; i++) {
					text += HTML_SPACE_CODE;
				}
				s += "<img src=\"" + urlImage + "\">" + HTML_SPACE_CODE + text
						+ "<br>";
			}
			if (constraintVal != null) {
				// The constraint line gets no padding; if it is wider than the shared width, the
				// width grows, which changes only the notes wrapping below.
				s += "<img src=\"" + urlConstraintImage + "\">"
						+ HTML_SPACE_CODE + constraintVal + "<br>";
				if (constraintTextLength > longest) {
					longest = constraintTextLength;

				}
			}
			
			if (textNotes != null) {
				int notesMax = TOOLTIP_NOTES_MAX_ROWS;
				int count = 0;
				s += "<img src=\"" + urlNotesImage + "\">" + HTML_SPACE_CODE
						+ privateTextNotes;
				int loop = 0;
				// visible length of the notes label without the bold tags
				int totalLength = privateTextNotes.length()
						- HTML_BOLD_TAGS_LENGTH;

				// has text rows
				if (textNotes.length() > longest) {
					// The first notes row shares its line with the label, so it takes the width
					// minus the label's visible length. With width 40, a label of 7 and 100
					// characters of notes, rows are 0–32, 33–72 and 73–99, the last end being
					// clipped to the length.
					int noteLength = longest - totalLength;
					int start = 0;
					int end = start + noteLength;
					s += textNotes.substring(start, end);

					start = start + noteLength;
					end = end + longest;
					while (start < textNotes.length()) {
						if (end > textNotes.length()) {
							end = textNotes.length();
						}

						// this contains 6 hard coded HTML codes for spaces.
						s += "<br>" + TOOLTIP_NOTES_ROW_FRONT_PADDING
								+ textNotes.substring(start, end);
						// The loop stops after the fifth continuation row and adds "...", even
						// when that row reached the end of the notes.
						count++;
						if (count >= notesMax) {
							s += TOOLTIP_NOTES_ROWS_TRUNCATED_PADDING;
							break;
						}
						start = end;
						end = end + longest;
					}

					// simply fill the last line with needed spaces
				} else {
					// Short notes are padded up to the full width, measured without the label.
					loop = longest - textNotes.length();
					for (int i = 0; i <loop; i++) {
						textNotes += HTML_SPACE_CODE;
					}
					s += textNotes;

				}
			}

			s += "</html>";

			// Left alignment keeps the icon row at the start of the cell.
			label.setHorizontalAlignment(SwingConstants.LEFT);
			label.setToolTipText(s);
			label.setIcon(icon);

		} else {
			// Without info the tooltip is cleared and the empty MultiIcon is still set, so the
			// label never keeps an icon set by an earlier call.
			label.setToolTipText(null);
			label.setIcon(icon);
		}
		return label;
	}
}
