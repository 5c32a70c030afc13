package com.raltalin.jpm.configuration.serializer;

/**
 * Fallback for any type without its own serializer; deserialize returns a String, or null for
 * the "null" that serialize writes for a null value.
 */
public class StringSerializerDefault implements StringSerializer {
    public String serialize(Object source) {
        if ( source == null ) return "null";
        return source.toString();
        }
    public Object deserialize(String target) {
        if ( target.equals("null") ) return null;
        return target;
        }
    }
