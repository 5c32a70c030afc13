package com.raltalin.jpm.ui.component.util;

import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.Resource;
import com.raltalin.jpm.core.Task;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.LinkedList;
import java.util.List;

/**
 * Formatter to manage the assignment cell range list.
 */
public abstract class AssignmentsFormat extends Format {

    private static final long serialVersionUID = 1L;

    protected Task task;

    /**
     * Return the identifier to show for the assignment.
     *
     * @param a <code>Assignment</code>
     *
     * @return <code>String</code>
     */
    protected abstract String getValue(Assignment a);

    /**
     * Return the string for the list of assignments
     *
     * @param assignments <code>List</code>
     *
     * @return <code>String</code>
     */
    protected String formatAssignments(final List<Assignment> assignments) {
        // Every value is followed by a comma, and the last one is cut off afterwards. For [A, B]
        // the buffer is "A,B," and the result is "A,B". An empty list gives "".
        final StringBuffer sb = new StringBuffer();
        for (final Assignment assignment : assignments) {
            sb.append(getValue(assignment));
            sb.append(",");
        }

        if (assignments.size() != 0) {
            return sb.substring(0, sb.length() - 1);
        }

        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public StringBuffer format(final Object obj, final StringBuffer toAppendTo, final FieldPosition pos) {
        // Any other type of object appends nothing and does not report an error.
        if ((obj != null) && obj instanceof List) {
            final List<Assignment> list = (List<Assignment>)obj;
            toAppendTo.append(formatAssignments(list));
        }
        return toAppendTo;
    }

    /**
     * Creates an assignment object
     *
     * @param resource <code>Resource</code>
     *
     * @return <code>Assignment</code>
     */
    protected abstract Assignment createAssignment(Resource resource);

    /**
     * Parse an string for a possible assignment
     * 
     * @param source <code>String</code>
     * @param beginIndex <code>int</code>
     * @param pos <code>ParsePosition</code>
     * 
     * @return <code>Assignment</code>
     */
    protected abstract Assignment parseAssignment(final String source, final int beginIndex, final ParsePosition pos);

    /**
     * {@inheritDoc}
     */
    @Override
    public Object parseObject(final String source, final ParsePosition pos) {
        final List<Assignment> assignments = new LinkedList<Assignment>();

        // we've been given just an empty string
        if (!source.equals("")) {
            // Splits on every comma. For "A,,B" the empty middle item is passed to
            // parseAssignment, and its failure fails the whole parse.
            int beginIndex = 0;
            // find a possible delimeter (note) index of -1 is invalid
            for (int endIndex = source.indexOf(",", beginIndex); endIndex != -1; endIndex = source.indexOf(",",
                    beginIndex)) {
                // get string between the positions to find a delimeter
                final Assignment a = parseAssignment(source.substring(beginIndex, endIndex), beginIndex, pos);
                if (a == null) {
                    // error index will have been set from parseAssignment
                    return null;
                }
                assignments.add(a);
                // update the beginning position
                beginIndex = endIndex + 1;
            }

            // must exist
            final Assignment a = parseAssignment(source.substring(beginIndex), beginIndex, pos);
            if (a == null) {
                // error index will have been set from parseAssignment
                return null;
            }
            assignments.add(a);
            // On success all of the input counts as consumed.
            pos.setIndex(source.length());
        } else {
            // just consume the empty string
            pos.setIndex(1);
        }

        return assignments;
    }

    /**
     * The task for the assignment.
     *
     */
    public void setTask(final Task task) {
        this.task = task;
    }
}
