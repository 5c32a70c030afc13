/*
 * Indexes the non-empty Resource objects of a list by id, filling the map once in the constructor.
 * getResourceForId returns null for an id that was never added, which includes the ids of empty
 * resources. Two resources with the same id raise a RuntimeException unless they are equal under
 * Resource.equals.
 */
package com.raltalin.jpm.dB;

import com.raltalin.jpm.core.Resource;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class ResourceCollection
{
    private Hashtable idToResourceMap = new Hashtable();

    public ResourceCollection(List resourceList)
    {
        fillIdResourceMap(resourceList);
    }

    public Resource getResourceForId(Long id)
    {
            Resource resource = (Resource) idToResourceMap.get(id);
            return resource;
    }


    private void fillIdResourceMap(List resourceList)
    {
        for (Iterator iter = resourceList.iterator(); iter.hasNext(); )
        {
            Resource resource = (Resource) iter.next();

            if (!resource.isEmpty())
            {
                Long id = resource.getId();
                // Hashtable rejects null keys, so each non-empty resource must have a non-null id.
                Resource resourceCheck = (Resource) idToResourceMap.get(id);
                if ((resourceCheck != null) && (!resourceCheck.equals(resource)))
                {
                    throw new RuntimeException("Duplicate resource id: " + id);
                }
                // A resource that is equal to one already stored replaces the earlier entry.
                idToResourceMap.put(id, resource);
            }
        }
    }
}
