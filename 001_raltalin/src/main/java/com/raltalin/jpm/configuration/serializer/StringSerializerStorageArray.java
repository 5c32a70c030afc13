/*
 * Converts an array of Storage entries to and from one line of text, such as
 * "[{name;path;type},{name;path;type}]". serialize writes each entry's name, absolute path and
 * type inside braces, and deserialize splits the text on the same delimiter characters to build
 * new Storage objects.
 */
package com.raltalin.jpm.configuration.serializer;

import com.raltalin.jpm.core.io.Storage;
import com.raltalin.jpm.core.io.StorageType;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The Storage Array StringSerializer.
 * @see Storage
 */
public class StringSerializerStorageArray implements StringSerializer
{

	@Override
	public String serialize (Object source)
	{
		Storage[] storageList = (Storage[]) source;
		StringBuffer sb = new StringBuffer();

		sb.append("[");
		for (Storage storage : storageList)
		{
			sb.append("{");
			sb.append(storage.getName());
			sb.append(";");
			sb.append(storage.getAbsolutePath());
			sb.append(";");
			sb.append(storage.getType());
			sb.append("}");
			// Puts a comma between entries but not after the one that equals the last array
			// element, so two entries give "[{a;p1;t1},{b;p2;t2}]".
			if (!storage.equals(storageList[storageList.length - 1]))
			{
				sb.append(",");
			}
		}
		sb.append("]");
		return sb.toString();
	}

	@Override
	public Object deserialize (String target)
	{
		List<Storage> list = new ArrayList<>();
		try
		{
			// The outer split on '[', ',' and ']' leaves each "{name;path;type}" group as one
			// token, and an empty string gives no tokens.
			StringTokenizer st = new StringTokenizer(target, "[,]");
			while (st.hasMoreTokens())
			{
				String token = st.nextToken();
				// Splits one entry on braces and semicolons, so its three remaining tokens are
				// taken in order as name, path and type.
				StringTokenizer st2 = new StringTokenizer(token, "{;}");
				String name = st2.nextToken();
				String path = st2.nextToken();
				String type = st2.nextToken();
				StorageType storageType = StorageType.get(type);
				// An entry whose type text StorageType.get maps to null is dropped.
				if (storageType != null)
				{
					Storage storage = new Storage(name, path, storageType);
					list.add(storage);
				}
			}
		} catch (Exception e)
		{
			// The first failure, such as an entry with fewer than three parts, ends parsing, and
			// the entries already read are still returned.
			e.printStackTrace();
		}
		return list.toArray(new Storage[0]);
	}

}
