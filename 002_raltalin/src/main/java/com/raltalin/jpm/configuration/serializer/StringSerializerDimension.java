/*
 * Writes a Dimension as its toString text and parses that text back into a Dimension.
 */
package com.raltalin.jpm.configuration.serializer;

import com.raltalin.jpm.Common;

import java.awt.Dimension;

public class StringSerializerDimension implements StringSerializer {
    public String serialize(Object source) {
        return source.toString();
        }
    public Object deserialize(String target) {
        try {
            // target : java.awt.Dimension[width=... ,height=...]
            int index1 = target.indexOf("[width=")+"[width=".length();
            // For "java.awt.Dimension[width=640,height=480]", width runs from after "[width=" up
            // to ",height=" (640), and height from after ",height=" up to "]" (480).
            int index2 = target.indexOf(",height=");
            int index3 = target.indexOf("]");
            int width = Integer.parseInt(target.substring(index1,index2));
            int height = Integer.parseInt(target.substring(index2+",height=".length(),index3));
            return new Dimension(width,height);
            }
        catch (Exception e) {
            // Any malformed text, including a missing marker, is logged and yields null.
            Common.logException("Error:",e);
            return null;
            }
        }
    }
