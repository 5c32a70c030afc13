/*
 * Writes a list as its toString text and reads such text back as a list of trimmed strings.
 */
package com.raltalin.jpm.configuration.serializer;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class StringSerializerList implements StringSerializer {
    public String serialize(Object source) {
        return source.toString();
        }
    public Object deserialize(String target) {
        // Brackets and commas all act as separators, so "[a, b]" gives "a" and "b", and "[]" gives
        // an empty list.
        StringTokenizer st = new StringTokenizer(target,"[,]");
        List list = new ArrayList();
        while ( st.hasMoreTokens() ) {
            String token = st.nextToken();
            token = token.trim();
            list.add(token);
            }
        return list;
        }
    }
