/*
 * Decides whether a user may see or change parts of a task or a resource, using only the user's
 * rights and their relation to the task. Task checks first find the relation: project manager (the
 * task's assigned PM), interested user (in the task's interested list) or assigned resource (one
 * of the task's assignments uses the user's resource id). Each relation is tried in a fixed order,
 * and the first one that matches picks which rights are checked; later relations are not tried.
 * Resource checks ignore any relation and test a single right each. Every method is static and
 * keeps no state, so the calls can be made in any order.
 */
package com.raltalin.jpm.core;

import com.raltalin.jpm.common.gwt.User;
import com.raltalin.jpm.common.gwt.role.Right;

import java.util.List;

/**
 * Permission checks for users on tasks and resources.
 * When the user or the checked object is null, every check grants access.
 */
public class Permission {

    /**
     * Compares the user with the task's assigned project manager using equals. If the task has no
     * assigned PM, the result is false, so no user counts as PM of such a task.
     */
    public static boolean isUserProjectManager(User user, Task task) {
        if (user != null && task != null) {
            
            User pm = task.getAssignedProjectManager();
            // With no PM the method falls through to the final false rather than granting access.
            if ( pm != null)
              return user.equals(pm);
        } else 
           return true;
        
        return false;
    }
    
    /**
     * Scans the interested users in list order and stops at the first entry equal to the user. A
     * null list or an empty list gives false.
     */
    public static boolean isUserInterested(User user, Task task) {
        if (user != null && task != null) {
            
            List<User> users = task.getInterestedUsers();
            if ( users != null)
                for (User mu: users ) 
                    if (mu.equals(user)) 
                        return true;
             
        } else 
            return true;
        
        return false;
    }
    
    /**
     * Applies three tiers in turn: project manager, then interested user, then everyone else. The
     * first tier the user belongs to decides the result, and later tiers are never tried. For
     * example, a PM who is not in the interested list and lacks seeProjectsWherePm is refused even
     * when holding seeOtherProjects.
     */
    public static boolean canSeeProject(User user, Task task) {
        if (user != null && task != null) {
            
            if (isUserProjectManager(user, task)) {
                // user manages the project
                
                if (user.hasRight(Right.seeProjectsWherePm))
                    return true;
            
                // Inside the PM tier, the interested right counts only if the user is also in the
                // interested list. Holding the right alone is not enough.
                if (isUserInterested(user, task) && user.hasRight(Right.seeProjectsWhereInterested))
                    return true;
                return false;
            }
            
            // Reached only by users who are not the PM, so only the interested right can grant
            // access here.
            if (isUserInterested(user, task)) {
                if (user.hasRight(Right.seeProjectsWhereInterested))
                    return true;
                return false;
            }
            
            // Only users who are neither PM nor interested reach this right.
            if (user.hasRight(Right.seeOtherProjects))
                return true;
            return false;
            
        } else 
            return true;
    }
    
    
    /**
     * Uses four tiers in turn: PM, interested, assigned resource, other projects. A user who fits
     * an earlier tier never reaches a later one. For example, a non-PM who is both interested and
     * assigned is granted access through either changeTasksNotesWhereInterested or
     * changeTasksNotesWhereResource, but changeTasksNotesOnOtherProjects is never checked for
     * them.
     */
    public static boolean canChangeTaskNotes(User user, Task task) {
        if (user != null && task != null) {
            
             
            if (isUserProjectManager(user, task)) {
                // Utente e PM del progetto
                if (user.hasRight(Right.changeTasksNotesWherePm))
                    return true;
                
                // In the PM tier the interested and resource rights are tried only when the PM is
                // also interested. A PM who is assigned as a resource but not interested cannot
                // use changeTasksNotesWhereResource.
                if (isUserInterested(user,  task)) {
                    if (user.hasRight(Right.changeTasksNotesWhereInterested))
                        return true;
                    
                    if (isAssignedAsResource(user, task) && user.hasRight(Right.changeTasksNotesWhereResource))
                        return true;
                }
                return false;
            }
            
           
            
            
            
            if (isUserInterested(user, task)) {
                if (user.hasRight(Right.changeTasksNotesWhereInterested))
                    return true;
                // An interested user who is also assigned can still pass through the resource
                // right before being refused.
                if (isAssignedAsResource(user, task) && user.hasRight(Right.changeTasksNotesWhereResource))
                    return true;
                return false;
            }

            // Covers users whose only link to the task is an assignment.
            if (isAssignedAsResource(user, task)) {
                if (user.hasRight(Right.changeTasksNotesWhereResource))
                    return true;
                return false;
            }
            
            // Only users with no PM, interest or assignment link to the task reach this right.
            if (user.hasRight(Right.changeTasksNotesOnOtherProjects))
                return true;
            return false;
        } else 
            return true;
    }

    /**
     * Same four-tier order as the notes check, using the document rights. In the PM tier, the
     * resource right is reachable only through the interested test.
     */
    public static boolean canChangeTaskDocuments(User user, Task task) {
        if (user != null && task != null) {
            if (isUserProjectManager(user, task)) {
                if (user.hasRight(Right.changeTasksDocumentsWherePm))
                    return true;
                
                if (isUserInterested(user,  task)) {
                    if (user.hasRight(Right.changeTasksDocumentsWhereInterested))
                        return true;
                    // Requires all three: PM, interested and assigned, plus the resource right.
                    if (isAssignedAsResource(user, task) && user.hasRight(Right.changeTasksDocumentsWhereResource))
                        return true;
                }
                return false;
            }
            if (isUserInterested(user, task)) {
                if (user.hasRight(Right.changeTasksDocumentsWhereInterested))
                    return true;
                if (isAssignedAsResource(user, task) && user.hasRight(Right.changeTasksDocumentsWhereResource))
                    return true;
                return false;
            }

            // An assigned user with no PM or interest link depends on
            // changeTasksDocumentsWhereResource alone.
            if (isAssignedAsResource(user, task)) {
                if (user.hasRight(Right.changeTasksDocumentsWhereResource))
                    return true;
                return false;
            }
            
            if (user.hasRight(Right.changeTasksDocumentsOnOtherProjects))
                return true;
            return false;
        } else 
            return true;
    }

    /**
     * Three tiers with no resource tier, so being assigned to the task gives no access here. An
     * assigned user who is neither PM nor interested is judged only by
     * changeProjectsInfoOnOtherProjects.
     */
    public static boolean canChangeProjectInfo(User user, Task task) {
        if (user != null && task != null) {
            if (isUserProjectManager(user, task)) {
                if (user.hasRight(Right.changeProjectsInfoWherePm))
                    return true;
                // The interested right works for a PM only when that PM is also in the interested
                // list.
                if (isUserInterested(user, task) && user.hasRight(Right.changeProjectsInfoWhereInterested))
                    return true;
                return false;
            }

            if (isUserInterested(user, task)) {
                if (user.hasRight(Right.changeProjectsInfoWhereInterested))
                    return true;
                return false;
            }

            if (user.hasRight(Right.changeProjectsInfoOnOtherProjects))
                return true;
            return false;
        } else 
            return true;
    }

    /**
     * Three tiers like canChangeProjectInfo: PM, interested, then other projects. Being assigned
     * as a resource is not considered.
     */
    public static boolean canChangeTaskOtherData(User user, Task task) {
        if (user != null && task != null) {
            if (isUserProjectManager(user, task)) {
                if (user.hasRight(Right.changeTaskOtherDataWherePm))
                    return true;
                if (isUserInterested(user, task) && user.hasRight(Right.changeTaskOtherDataWhereInterested))
                    return true;
                return false;
            }

            if (isUserInterested(user, task)) {
                if (user.hasRight(Right.changeTaskOtherDataWhereInterested))
                    return true;
                return false;
            }

            if (user.hasRight(Right.changeTaskOtherDataOnOtherProjects))
                return true;
            return false;
        } else 
            return true;
    }

    /**
     * Three tiers on the see-info rights. A PM without seeProjectsInfoWherePm can still pass
     * through seeProjectsInfoWhereInterested, but only if also interested.
     */
    public static boolean canSeeProjectInfo(User user, Task task) {
        if (user != null && task != null) {
            if (isUserProjectManager(user, task)) {
                if (user.hasRight(Right.seeProjectsInfoWherePm))
                    return true;
                if (isUserInterested(user, task) && user.hasRight(Right.seeProjectsInfoWhereInterested))
                    return true;
                return false;
            }

            if (isUserInterested(user, task)) {
                if (user.hasRight(Right.seeProjectsInfoWhereInterested))
                    return true;
                return false;
            }

            if (user.hasRight(Right.seeProjectsInfoOnOtherProjects))
                return true;
            return false;
        } else 
            return true;
    }

    /**
     * Four tiers like the notes check, on the name rights. The first matching relation decides, so
     * an interested user is never judged by changeTasksNameOnOtherProjects.
     */
    public static boolean canChangeTaskName(User user, Task task) {
        if (user != null && task != null) {
            if (isUserProjectManager(user, task)) {
                if (user.hasRight(Right.changeTasksNameWherePm))
                    return true;
                
                if (isUserInterested(user,  task)) {
                    if (user.hasRight(Right.changeTasksNameWhereInterested))
                        return true;
                    // Inside the PM tier this line runs only when the PM is also interested.
                    if (isAssignedAsResource(user, task) && user.hasRight(Right.changeTasksNameWhereResource))
                        return true;
                }
                return false;
            }
            
                        
            if (isUserInterested(user, task)) {
                if (user.hasRight(Right.changeTasksNameWhereInterested))
                    return true;
                if (isAssignedAsResource(user, task) && user.hasRight(Right.changeTasksNameWhereResource))
                    return true;
                return false;
            }

            // Reached only by non-PM, non-interested users who hold an assignment on the task.
            if (isAssignedAsResource(user, task)) {
                if (user.hasRight(Right.changeTasksNameWhereResource))
                    return true;
                return false;
            }
            
            if (user.hasRight(Right.changeTasksNameOnOtherProjects))
                return true;
            return false;
        } else 
            return true;
    }

    /**
     * Four tiers on the see-notes rights, in the same order as the change-notes check. The rights
     * themselves are separate, so seeing and changing notes are granted independently.
     */
    public static boolean canSeeTaskNotes(User user, Task task) {
        if (user != null && task != null) {
            if (isUserProjectManager(user, task)) {
                if (user.hasRight(Right.seeTasksNotesWherePm))
                    return true;
                if (isUserInterested(user,  task)) {
                    if (user.hasRight(Right.seeTasksNotesWhereInterested))
                        return true;
                    if (isAssignedAsResource(user, task) && user.hasRight(Right.seeTasksNotesWhereResource))
                        return true;
                }
                return false;
            }

            if (isUserInterested(user, task)) {
                if (user.hasRight(Right.seeTasksNotesWhereInterested))
                    return true;
                if (isAssignedAsResource(user, task) && user.hasRight(Right.seeTasksNotesWhereResource))
                    return true;
                return false;
            }

            if (isAssignedAsResource(user, task)) {
                if (user.hasRight(Right.seeTasksNotesWhereResource))
                    return true;
                return false;
            }
            
            if (user.hasRight(Right.seeTasksNotesOnOtherProjects))
                return true;
            return false;
        } else 
            return true;
    }    


    /**
     * Four tiers on the see-documents rights. A resource-only user needs
     * seeTasksDocumentsWhereResource, and users with no link need
     * seeTasksDocumentsOnOtherProjects.
     */
    public static boolean canSeeTaskDocuments(User user, Task task) {
        if (user != null && task != null) {
            if (isUserProjectManager(user, task)) {
                if (user.hasRight(Right.seeTasksDocumentsWherePm))
                    return true;
                if (isUserInterested(user,  task)) {
                    if (user.hasRight(Right.seeTasksDocumentsWhereInterested))
                        return true;
                    if (isAssignedAsResource(user, task) && user.hasRight(Right.seeTasksDocumentsWhereResource))
                        return true;
                }
                return false;
            }

            if (isUserInterested(user, task)) {
                if (user.hasRight(Right.seeTasksDocumentsWhereInterested))
                    return true;
                if (isAssignedAsResource(user, task) && user.hasRight(Right.seeTasksDocumentsWhereResource))
                    return true;
                return false;
            }

            if (isAssignedAsResource(user, task)) {
                if (user.hasRight(Right.seeTasksDocumentsWhereResource))
                    return true;
                return false;
            }
            
            if (user.hasRight(Right.seeTasksDocumentsOnOtherProjects))
                return true;
            return false;
        } else 
            return true;
    }   


    /**
     * Four tiers on the seeTasksFixedCosts rights. For example, a user who is not PM, not
     * interested, but assigned, and who holds only seeTasksFixedCostsOnOtherProjects, is refused,
     * because the resource tier returns false before the last check.
     */
    public static boolean canSeeFixCosts(User user, Task task) {
        if (user != null && task != null) {
            if (isUserProjectManager(user, task)) {
                if (user.hasRight(Right.seeTasksFixedCostsWherePm))
                    return true;
                if (isUserInterested(user,  task)) {
                    if (user.hasRight(Right.seeTasksFixedCostsWhereInterested))
                        return true;
                    if (isAssignedAsResource(user, task) && user.hasRight(Right.seeTasksFixedCostsWhereResource))
                        return true;
                }
                return false;
            }

            if (isUserInterested(user, task)) {
                if (user.hasRight(Right.seeTasksFixedCostsWhereInterested))
                    return true;
                if (isAssignedAsResource(user, task) && user.hasRight(Right.seeTasksFixedCostsWhereResource))
                    return true;
                return false;
            }

            if (isAssignedAsResource(user, task)) {
                if (user.hasRight(Right.seeTasksFixedCostsWhereResource))
                    return true;
                return false;
            }
            
            if (user.hasRight(Right.seeTasksFixedCostsOnOtherProjects))
                return true;
            return false;
        } else 
            return true;
    }    
    
    /**
     * Walks the task's assignments and compares each assignment's resource id with the resource id
     * linked to the user. Like the other checks, a null user or task gives true. That case never
     * occurs from the callers in this class, because they test for null before calling.
     */
    public static boolean isAssignedAsResource(User user, Task task) {
        if (user != null && task != null) {
            // A user with no linked resource id matches no assignment, so the result is false.
            if (task != null && user.getResourceUniqueId() != null) {
                for (Assignment a: task.getAssignments()) {
                    // The user's id is unboxed with longValue before comparing. For example, a
                    // user linked to resource 42 matches an assignment whose resource has unique
                    // id 42, and the loop stops there.
                    if (a.getResource().getUniqueId() == user.getResourceUniqueId().longValue())
                        return true;
                }
            }
            // Also reached after the loop finds no matching assignment.
            return false;
            
        } else 
            return true;
    }
    
    /**
     * Four tiers on the completion rights: PM, interested, assigned resource, then other projects.
     * The first tier the user fits decides the result.
     */
    public static boolean canChangeTaskCompletion(User user, Task task) {
        if (user != null && task != null) {
            if (isUserProjectManager(user, task)) {
                if (user.hasRight(Right.changeTasksCompletionWherePm))
                    return true;
                
                if (isUserInterested(user,  task)) {
                    if (user.hasRight(Right.changeTasksCompletionWhereInterested))
                        return true;
                    // The resource right in the PM tier is checked only after the PM is found to
                    // be interested.
                    if (isAssignedAsResource(user, task) && user.hasRight(Right.changeTasksCompletionWhereResource))
                        return true;
                }
                return false;
            }
            
                        
            if (isUserInterested(user, task)) {
                if (user.hasRight(Right.changeTasksCompletionWhereInterested))
                    return true;
                if (isAssignedAsResource(user, task) && user.hasRight(Right.changeTasksCompletionWhereResource))
                    return true;
                return false;
            }

            if (isAssignedAsResource(user, task)) {
                if (user.hasRight(Right.changeTasksCompletionWhereResource))
                    return true;
                return false;
            }
            
            if (user.hasRight(Right.changeTasksCompletionOnOtherProjects))
                return true;
            return false;
        } else 
            return true;
    }

    /**
     * Four tiers on the schedule rights, in the same order as the completion check.
     */
    public static boolean canChangeTaskSchedule(User user, Task task) {
        if (user != null && task != null) {
            if (isUserProjectManager(user, task)) {
                if (user.hasRight(Right.changeTasksScheduleWherePm))
                    return true;
                
                if (isUserInterested(user,  task)) {
                    if (user.hasRight(Right.changeTasksScheduleWhereInterested))
                        return true;
                    if (isAssignedAsResource(user, task) && user.hasRight(Right.changeTasksScheduleWhereResource))
                        return true;
                }
                return false;
            }
            
                        
            if (isUserInterested(user, task)) {
                if (user.hasRight(Right.changeTasksScheduleWhereInterested))
                    return true;
                if (isAssignedAsResource(user, task) && user.hasRight(Right.changeTasksScheduleWhereResource))
                    return true;
                return false;
            }

            // Being assigned grants a schedule change only with changeTasksScheduleWhereResource.
            if (isAssignedAsResource(user, task)) {
                if (user.hasRight(Right.changeTasksScheduleWhereResource))
                    return true;
                return false;
            }
            
            if (user.hasRight(Right.changeTasksScheduleOnOtherProjects))
                return true;
            return false;
        } else 
            return true;
    }

    /**
     * Three tiers with no resource tier. canDeleteTask relies on this result, so changing these
     * rules also changes who may delete tasks.
     */
    public static boolean canChangeProjectStruct(User user, Task task) {
        if (user != null && task != null) {
            if (isUserProjectManager(user, task)) {
                if (user.hasRight(Right.changeProjectStructWherePm))
                    return true;
                
                // Without braces, this if covers only the nested right check. A PM who is not
                // interested, or who lacks the right, reaches the false on the next statement.
                if (isUserInterested(user,  task))
                    if (user.hasRight(Right.changeProjectStructWhereInterested))
                        return true;
                
                return false;
            }
            
                        
            if (isUserInterested(user, task)) {
                if (user.hasRight(Right.changeProjectStructWhereInterested))
                    return true;
                return false;
            }

            if (user.hasRight(Right.changeProjectStructOnOtherProjects))
                return true;
            return false;
        } else 
            return true;
    }
    
    /**
     * Grants deletion in either of two ways. The first is any path that allows changing the
     * project structure. The second is being assigned to the task while holding
     * deleteTasksWhereResource. Unlike the tiered checks, the resource path is tried even for PMs
     * and interested users. For example, a PM lacking both structure rights but assigned to the
     * task with deleteTasksWhereResource may still delete it.
     */
    public static boolean canDeleteTask(User user, Task task) {
       if (user != null && task != null) {
            // Delegates the PM, interested and other-projects tiers to the structure check rather
            // than using its own rights.
            if (canChangeProjectStruct(user, task))
                return true;
           
           if (isAssignedAsResource(user, task) && user.hasRight(Right.deleteTasksWhereResource))
               return true;
       } else 
           return true;
       
       return false;
    }

    /**
     * Three tiers on the deadline rights: PM, interested, then other projects. Assignment as a
     * resource plays no part, unlike the schedule check.
     */
    public static boolean canChangeTaskDeadline(User user, Task task) {
        if (user != null && task != null) {
            if (isUserProjectManager(user, task)) {
                if (user.hasRight(Right.changeTaskDeadlineWherePm))
                    return true;
                
                if (isUserInterested(user,  task))
                    if (user.hasRight(Right.changeTaskDeadlineWhereInterested))
                        return true;
                
                return false;
            }
            
                        
            if (isUserInterested(user, task)) {
                if (user.hasRight(Right.changeTaskDeadlineWhereInterested))
                    return true;
                return false;
            }

            if (user.hasRight(Right.changeTaskDeadlineOnOtherProjects))
                return true;
            return false;
        } else 
            return true;
    }    

    /**
     * The resource argument is only tested for null. The answer depends only on the user holding
     * the right, so it is the same for every non-null resource.
     */
    public static boolean canChangeHumanResourcesName(User user, Resource resource) {
        if (user != null && resource != null) {
            if (user.hasRight(Right.changeHumanResourcesName))
                return true;
              
            
            return false;
        } else 
            return true;
    }
    
    /**
     * Same single-right check as the human resource name check, using the material right instead.
     */
    public static boolean canChangeMaterialResourcesName(User user, Resource resource) {
        if (user != null && resource != null) {
            if (user.hasRight(Right.changeMaterialResourcesName))
                return true;
              
            
            return false;
        } else 
            return true;
    }
    
    /**
     * Calendar changes are checked only for human resources. No material resource counterpart
     * exists in this class.
     */
    public static boolean canChangeHumanResourcesCalendar(User user, Resource resource) {
        if (user != null && resource != null) {
            if (user.hasRight(Right.changeHumanResourcesCalendar))
                return true;
              
            
            return false;
        } else 
            return true;
    }
    
    /**
     * A single right with no relation tiers. Null arguments grant access, following the class
     * rule.
     */
    public static boolean canChangeHumanResourcesOtherData(User user, Resource resource) {
        if (user != null && resource != null) {
            if (user.hasRight(Right.changeHumanResourcesOtherData))
                return true;
              
            
            return false;
        } else 
            return true;
    }
    
    /**
     * Also used for cost resources through canChangeCostResourcesOtherData.
     */
    public static boolean canChangeMaterialResourcesOtherData(User user, Resource resource) {
        if (user != null && resource != null) {
            if (user.hasRight(Right.changeMaterialResourcesOtherData))
                return true;
              
            
            return false;
        } else 
            return true;
    }
    
    
    /**
     * Cost resources have no rights of their own: like materials, they are resources that do not
     * work, so the material resource rights apply to them.
     */
    public static boolean canChangeCostResourcesName(User user, Resource resource) {
        return canChangeMaterialResourcesName(user, resource);
    }

    /**
     * Shares the material other-data rule, including its null handling, in the same way
     * canChangeCostResourcesName does for names.
     */
    public static boolean canChangeCostResourcesOtherData(User user, Resource resource) {
        return canChangeMaterialResourcesOtherData(user, resource);
    }

    /**
     * A single right decides. Which resource is passed has no effect apart from the null test.
     */
    public static boolean canChangeHumanResourcesCosts(User user, Resource resource) {
        if (user != null && resource != null) {
            if (user.hasRight(Right.changeHumanResourcesCosts))
                return true;
            return false;
        } else 
            return true;
    }
    
    /**
     * No cost-resource version delegates here, so only material resources use this check.
     */
    public static boolean canChangeMaterialResourcesCosts(User user, Resource resource) {
        if (user != null && resource != null) {
            if (user.hasRight(Right.changeMaterialResourcesCosts))
                return true;
            return false;
        } else 
            return true;
    }
    
    /**
     * Three tiers with no resource tier, on the change fixed-costs rights. The PM right here is
     * changeTasksFixedCostsWherePM with capital PM, unlike changeTasksFixedCostsWhereInterested.
     * Seeing fixed costs is checked separately, in canSeeFixCosts, which does use a resource tier.
     */
    public static boolean canChangeTaskFixedCosts(User user, Task task) {
        if (user != null && task != null) {
            if (isUserProjectManager(user, task)) {
                if (user.hasRight(Right.changeTasksFixedCostsWherePM))
                    return true;
                
                // As in the other three-tier checks, a PM can use the interested right only when
                // also in the interested list.
                if (isUserInterested(user,  task))
                    if (user.hasRight(Right.changeTasksFixedCostsWhereInterested))
                        return true;
                
                return false;
            }
            
                        
            if (isUserInterested(user, task)) {
                if (user.hasRight(Right.changeTasksFixedCostsWhereInterested))
                    return true;
                return false;
            }

            if (user.hasRight(Right.changeTasksFixedCostsOnOtherProjects))
                return true;
            return false;
        } else 
            return true;
    }
    
    /**
     * Three tiers on the assignPM rights. For example, an interested non-PM holding only
     * assignPMOnOtherProjects is refused, because the interested tier returns false first.
     */
    public static boolean canAssignProjectManagers(User user, Task task) {
        if (user != null && task != null) {
            if (isUserProjectManager(user, task)) {
                if (user.hasRight(Right.assignPMWherePM))
                    return true;
                
                if (isUserInterested(user,  task))
                    if (user.hasRight(Right.assignPMWhereInterested))
                        return true;
                
                return false;
            }
            
                        
            if (isUserInterested(user, task)) {
                if (user.hasRight(Right.assignPMWhereInterested))
                    return true;
                return false;
            }

            if (user.hasRight(Right.assignPMOnOtherProjects))
                return true;
            return false;
        } else 
            return true;
    }        
}
