package com.raltalin.jpm.ui.treetablechart.chart;

import java.util.LinkedList;
import java.util.List;

/**
 * Groups the primitives that together draw one element, such as a bar, its progress and its
 * label. The primitives themselves are created in (and painted by) the container.
 */
public class CompoundPrimitive {

    /**
     * The primitives of one element, in the order added; this class itself neither creates nor
     * paints them.
     */
    private List<GraphicPrimitiveContainer.GraphicPrimitive> primitives = new LinkedList<GraphicPrimitiveContainer.GraphicPrimitive>();

    public void addPrimitive(GraphicPrimitiveContainer.GraphicPrimitive primitive) {
        primitives.add(primitive);
    }
}
