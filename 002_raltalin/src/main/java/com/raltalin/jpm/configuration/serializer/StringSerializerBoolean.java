/*
 * Converts Boolean values to and from text.
 */
package com.raltalin.jpm.configuration.serializer;

public class StringSerializerBoolean implements StringSerializer {
    public String serialize(Object source) {
        if ( source == null ) return "null";
        return source.toString();
        }
    public Object deserialize(String target) {
        // A stored "null" reads back as false; only "true", in any case, gives true.
        if ( target.equals("null") ) return new Boolean(false);
        return new Boolean(target);
        }
    }
