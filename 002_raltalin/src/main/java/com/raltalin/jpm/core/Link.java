package com.raltalin.jpm.core;

import com.raltalin.jpm.common.gwt.IDsGenerator.IDGenerator;
import com.raltalin.jpm.core.event.LinkEvent;
import com.raltalin.jpm.core.event.LinkListener;

import java.io.Serializable;
import java.util.EventListener;

import javax.swing.event.EventListenerList;

/**
 * Represents a Link that can belong to a Task or to a Company.
 */

public class Link implements Serializable, UniqueId {

    private static final long serialVersionUID = 1L;
    // main data
    private String name, description;
    // owner
    private Company owner;
    // unique id
    private long uniqueId;
    // owner Task
    private Task ownerProject;

    private EventListenerList listeners;
    // what the link points at; a server document also has its id and its owner's user id
    private LinkType type = LinkType.URL;
    private Long ownerUserId;
    private Long documentUniqueId;

    /**
     * Public constructor with mandatory parameters.
     *
     * @param uniqueId
     *            the unique id.
     */
    public Link(long uniqueId) {
        // The name starts as an empty string rather than null.
        this(uniqueId, "");
    }

    /**
     * Public constructor with mandatory parameters.
     *
     * @param uniqueId
     *            the unique id.
     * @param name
     *            - A String representing the name of the Link.
     */

    public Link(long uniqueId, String name) {
        this.name = name;
        this.uniqueId = uniqueId;
        description = "";
        listeners = new EventListenerList();
    }

    /**
     * A link of the given type, owned by a project task.
     *
     * @param ownerUserId
     *            the user owning the server document, null for other types
     * @param documentUniqueId
     *            the server document, null for other types
     */
    public Link(long uniqueId, String name, LinkType type, Task ownerProject, Long ownerUserId, Long documentUniqueId) {
        this(uniqueId, name);
        this.type = type;
        this.ownerUserId = ownerUserId;
        this.documentUniqueId = documentUniqueId;
        setOwnerProject(ownerProject);
    }

    public LinkType getType() {
        return type;
    }

    public void setType(LinkType type) {
        this.type = type;
        fireDataChanged();
    }

    public void setType(LinkType type, Long ownerUserId) {
        this.ownerUserId = ownerUserId;
        setType(type);
    }

    public Long getOwnerUserId() {
        return ownerUserId;
    }

    public Long getDocumentUniqueId() {
        return documentUniqueId;
    }

    public void setDocumentUniqueId(Long documentUniqueId) {
        this.documentUniqueId = documentUniqueId;
        fireDataChanged();
    }

    /**
     * Sets the owner Company of this Link.
     *
     * @param owner
     *            - A Company.
     */

    public void setOwner(Company owner) {
        this.owner = owner;
    }

    /**
     * Gets the owner Company of this Link.
     *
     * @return a Company.
     */

    public Company getOwner() {
        return owner;
    }

    /**
     * Returns the name of the Link.
     *
     * @return a String with the name.
     */

    public String getName() {
        return name;
    }

    /**
     * Sets the name of the Link.
     *
     * @param name
     *            - A String containing the name of the link
     */

    public void setName(String name) {
        this.name = name;
        fireDataChanged();
    }

    /**
     * Returns the description of the Link.
     *
     * @return a String with the description.
     */

    public String getDescription() {
        return description;
    }

    /**
     * Sets the description of the Link.
     *
     * @param description
     *            - A string with the new description.
     */

    public void setDescription(String description) {
        this.description = description;
        fireDataChanged();
    }

    /**
     * Marks the Company of the owner Task as changed if this Link was modified.
     */

    private void fireLinkChanged() {
        // The owning Task's Company is marked as changed; a Link owned only by a Company marks
        // nothing.
        if (ownerProject != null)
            ownerProject.getCompany().setChanged(true);
    }

    /**
     * Fires a notification to all LinkListeners if data of this Link has been
     * modified.
     */

    public void fireDataChanged() {

        LinkEvent event = new LinkEvent(this);
        LinkListener aux;
        EventListener[] listenerList = listeners.getListeners(LinkListener.class);
        // Iterates over a snapshot, so listeners may remove themselves while being notified.
        for (EventListener l : listenerList) {
            aux = (LinkListener) l;
            aux.dataChanged(event);
        }
        fireLinkChanged();

    }

    /**
     * Adds a LinkListener that will be notified when this Link changes.
     *
     * @param listener
     *            - A LinkListener.
     */

    public void addLinkListener(LinkListener listener) {

        listeners.add(LinkListener.class, listener);

    }

    /**
     * Removes a LinkListener from this Link.
     *
     * @param listener
     *            - A LinkListener.
     */

    public void removeLinkListener(LinkListener listener) {

        listeners.remove(LinkListener.class, listener);

    }

    // method inherit: java.lang.Object.

    /**
     * Returns the name of the Link.
     *
     * @return a String with the name.
     */

    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns the unique ID.
     *
     * @return long - the unique id.
     */
    @Override
    public long getUniqueId() {
        return uniqueId;
    }

    /**
     * Sets the unique ID.
     *
     * @param uniqueId
     *            - A long containing the uniqueId.
     */

    public void setUniqueId(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Returns a deep copy of this Link.
     *
     * @return a Link.
     */

    public Object clone(IDGenerator idGenerator, boolean issueNewIds) {

        // With issueNewIds false, the copy keeps the same uniqueId as this Link.
        long newId = issueNewIds ? idGenerator.getNewId() : this.uniqueId;
        Link newLink = new Link(newId);

        newLink.listeners = new EventListenerList();
        // The copy has no owner Company or Task until one is set.
        newLink.owner = null;
        newLink.ownerProject = null;
        newLink.name = name;
        newLink.description = description;
        newLink.type = type;
        newLink.ownerUserId = ownerUserId;
        newLink.documentUniqueId = documentUniqueId;
        return newLink;
    }

    /**
     * Sets the owner Task of this Link.
     *
     * @param ownerProject
     *            - A Task.
     */

    public void setOwnerProject(Task ownerProject) {
        this.ownerProject = ownerProject;
        // Keeps the owner Company in step with the Task; a null Task throws NullPointerException.
        this.owner = ownerProject.getCompany();
    }

    /**
     * Gets the owner Task of this Link.
     *
     * @return a Task.
     */

    public Task getOwnerProject() {
        return ownerProject;
    }
}
