package com.raltalin.jpm.configuration.serializer;

/**
 * Fallback for any type without its own serializer; deserialize always returns a String.
 */
public class StringSerializerDefault implements StringSerializer {
    public String serialize(Object source) {
        return source.toString();
        }
    public Object deserialize(String target) {
        return target;
        }
    }
