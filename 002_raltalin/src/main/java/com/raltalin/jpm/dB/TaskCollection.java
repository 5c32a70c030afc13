/*
 * Indexes a task tree by id, walking it depth-first from the root given to the constructor. The
 * no-argument constructor starts empty, and putTaskForId adds entries one at a time. During the
 * walk an empty task, or one with a null id, is skipped together with its whole subtree. A
 * different task with a repeated id raises a RuntimeException.
 */
package com.raltalin.jpm.dB;

import com.raltalin.jpm.core.Task;

import java.util.Hashtable;

public class TaskCollection
{
    private Hashtable idToTaskMap = new Hashtable();

    public TaskCollection(Task root)
    {
        fillIdTaskMap(root);
    }

    public TaskCollection()
    {
    }

    public void clear()
    {
        idToTaskMap.clear();
    }


	public Task getTaskForId(Long id)
    {
        Task task = (Task) idToTaskMap.get(id);
        return task;
    }

    public void putTaskForId(Long id, Task task)
    {
         // There is no duplicate check here, unlike the constructor walk, so an existing entry for
         // the id is replaced.
         idToTaskMap.put(id,task);
    }

    private void fillIdTaskMap(Task task)
    {
        if (task.isEmpty())
        {
            return;
        }

        Long id = task.getId();
        if (id != null)
        {
            Object getTaskCheck = idToTaskMap.get(id);
            if ((getTaskCheck != null) && (!getTaskCheck.equals(task)))
            {
                throw new RuntimeException("Duplicate task id: " + id);
            }
            idToTaskMap.put(id, task);

            for (int i = 0; i < task.getChildNumber(); i++)
            {
                Task child = task.getChildAt(i);
                if (!child.isEmpty())
                {
                    fillIdTaskMap(child);
                }
            }
        }
    }


}
