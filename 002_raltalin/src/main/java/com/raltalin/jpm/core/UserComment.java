/*
 * Holds one user's comment: the author's id and name, the text, a timestamp and an arbitrary
 * target object, keyed by a unique id that must not be zero. Every constructor goes through the
 * id-only constructor, so each one rejects zero. The copy constructor and clone build copies, and
 * clone can swap in a fresh id taken from an IDGenerator.
 */
package com.raltalin.jpm.core;

import com.raltalin.jpm.common.gwt.IDsGenerator.IDGenerator;

import java.io.Serializable;

public class UserComment implements Serializable, UniqueId
{
   private static final long serialVersionUID = 1L;
   
   private long uniqueID;
   private long userUniqueID;
   private String userName;
   private String text;
   private long timestamp;
   private Object target;

   
   /**
    * Each other constructor delegates here, so no instance can be built with id zero.
    */
   public UserComment(long uniqueID)
   {
      this.uniqueID=uniqueID;
      if(uniqueID==0) throw new RuntimeException("Invalid Id ... ");
   }
   
   public UserComment(long uniqueID, long userID, String userName, String text, long timestamp)
   {
      this(uniqueID);
      this.userUniqueID=userID;
      this.userName=userName;
      this.text=text;
      this.timestamp=timestamp;
   }
   
   /**
    * Copies the id, user id, name, text and timestamp; target is not copied and stays null in the
    * copy.
    */
   public UserComment(UserComment comment)
   {
      this(comment.getUniqueId());
      this.userUniqueID=comment.getUserID();
      this.userName=comment.getUserName();
      this.text=comment.getText();
      this.timestamp=comment.getTimestamp();
   }

   public long getUniqueId()
   {
      return uniqueID;
   }

	public void setUniqueId(long uniqueID)
   {
		this.uniqueID = uniqueID;
	   if(uniqueID==0) throw new RuntimeException("Invalid Id ... ");
	}
   
	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}
	
	public long getUserID()
	{
		return userUniqueID;
	}
	
	public String getUserName()
	{
	   return userName;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

   /**
    * When generateNewUniqueId is false the generator is never called, and the copy keeps this
    * comment's id.
    */
   public Object clone(IDGenerator idGenerator,boolean generateNewUniqueId)
   {
		long cloneUniqueId;
		
		if(generateNewUniqueId) cloneUniqueId = idGenerator.getNewId();
		else cloneUniqueId = uniqueID;
		
		UserComment clone=new UserComment(this);
		// This overwrites the id copied by the constructor, and the direct assignment skips the
		// zero check.
		clone.uniqueID=cloneUniqueId;
		return clone;
   }
   
	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}
	
	public void setUsername(String userName)
	{
	   this.userName=userName;
	}

   public Object getTarget()
   {
      return target;
   }

   public void setTarget(Object target)
   {
      this.target = target;
   }

   /**
    * Reads the same field as getUserID.
    */
   public long getUserUniqueID()
   {
      return userUniqueID;
   }

   public void setUserUniqueID(long userUniqueID)
   {
      this.userUniqueID = userUniqueID;
   }
}
