/*
 * Writes an array of storages as "[{name;path;type},...]" text and rebuilds the array from it.
 * serialize emits each storage's name, absolute path and type inside braces, with commas between
 * entries. deserialize splits the text on the same delimiters and resolves each type through
 * StorageType.get.
 */
package com.raltalin.jpm.configuration.serializer;

import com.raltalin.jpm.core.io.Storage;
import com.raltalin.jpm.core.io.StorageType;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class StringSerializerStorageArray implements StringSerializer {

    public String serialize(Object source) {
        Storage[] storageList = (Storage[]) source;
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for ( Storage storage : storageList ) {
            sb.append("{");
            sb.append(storage.getName());
            sb.append(";");
            sb.append(storage.getAbsolutePath());
            sb.append(";");
            sb.append(storage.getType());
            sb.append("}");
            // No comma is added after the entry equal to the last array element, so none trails
            // the final brace.
            if ( ! storage.equals(storageList[storageList.length-1]) )
            sb.append(",");            
            }
        sb.append("]");
        return sb.toString();
        }
    
    public Object deserialize(String target) {
        List<Storage> list = new ArrayList<Storage>();
        try {
            StringTokenizer st = new StringTokenizer(target,"[,]");
            String token;
            StringTokenizer st2;
            while (  st.hasMoreTokens() ) {
                   token = st.nextToken();
                   // Each "{name;path;type}" token splits on braces and semicolons into its three
                   // fields, in that order.
                   st2 = new StringTokenizer(token,"{;}");                   
                   String name = st2.nextToken(); 
                   String path = st2.nextToken();
                   String type = st2.nextToken();
                   Storage storage = new Storage(name,path,StorageType.get(type));
                   list.add(storage);
                   }
            }
        catch ( Exception e ) {
            // A malformed entry stops parsing, but the storages read before it are still returned.
            e.printStackTrace();
            }
        return list.toArray(new Storage[0]);
        }
    }
