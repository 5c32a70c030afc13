/*
 * Converts a task's user comments between XML DOM nodes and UserComment objects. loadCommentList
 * scans a node's element children and hands each "comment" element to loadComment, which fills a
 * new UserComment from the child elements it recognises. storeCommentList does the reverse: it
 * builds a "comment-list" element holding one "comment" child per entry, made by storeComment.
 * Both directions use the same tag constants, so renaming one stops files written earlier from
 * being read back. Unique and user IDs are written only when BuildFlags.SAVE_UID is set, and the
 * reader leaves those fields as they are when the elements are missing.
 */
package com.raltalin.jpm.dB.xml;

import com.raltalin.jpm.common.gwt.BuildFlags;
import com.raltalin.jpm.core.Company;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.core.UserComment;
import com.raltalin.util.XmlUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CommentsLoader
{
    private static final String COMMENT_UNIQUE_ID = "comment-unique-id";
    private static final String COMMENT_TEXT = "comment-description";
    private static final String COMMENT_USER_UNIQUE_ID = "comment-user-uid";
    private static final String COMMENT_USER_NAME = "comment-user-name";
    private static final String COMMENT_TIMESTAMP = "comment-timestamp";
    public static final String COMMENT = "comment";
    public static final String COMMENT_LIST = "comment-list";
    
    /**
     * Only direct element children named exactly "comment" are read, and the result keeps their
     * document order. Text nodes, whitespace and other tags are skipped. The task argument reaches
     * loadComment as its project parameter.
     */
    public static List<UserComment> loadCommentList(Company company, Task task, Node node)
    {
        List<UserComment> commentList = new LinkedList<UserComment>();
        NodeList nodesList = node.getChildNodes();
        for (int i = 0; i < nodesList.getLength(); i++) {
            Node child = nodesList.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if (child.getNodeName().compareTo(COMMENT) == 0) {
                    commentList.add(loadComment(company, task, child));
                }
            }
        }
        return commentList;
    }
    
    /**
     * Child order does not matter, unknown tags are ignored, and if a tag repeats, the last one
     * wins. Id or timestamp text that is not a valid long makes Long.parseLong throw
     * NumberFormatException. A timestamp element with no text throws RuntimeException. Either
     * error aborts the whole list load. A comment with no timestamp element at all is accepted.
     */
    private static UserComment loadComment(Company company, Task project, Node node)
    {
        company.getIdGenerator();
        // Long.MIN_VALUE is also the unique id set below when a comment-unique-id element yields
        // no text.
        UserComment comment = new UserComment(Long.MIN_VALUE);
        NodeList nodesList = node.getChildNodes();
        for (int i = 0; i < nodesList.getLength(); i++) {
            Node child = nodesList.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if (child.getNodeName().compareTo(COMMENT_TEXT) == 0) {
                    String commentDescription = XmlUtil.getTextFromNode(child);
                    if (commentDescription != null) {
                        comment.setText(commentDescription);
                    }
                } else if (child.getNodeName().compareTo(COMMENT_UNIQUE_ID) == 0) {
                    String commentUniqueID = XmlUtil.getTextFromNode(child);
                    if (commentUniqueID != null) {
                        comment.setUniqueId(Long.parseLong(commentUniqueID));
                    } else {
                        comment.setUniqueId(Long.MIN_VALUE);
                    }
                } else if (child.getNodeName().compareTo(COMMENT_TIMESTAMP) == 0) {
                    String sTimestamp = XmlUtil.getTextFromNode(child);
                    if (sTimestamp == null) {
                        throw new RuntimeException("Invalid comment timestamp");
                    }
                    comment.setTimestamp(Long.parseLong(sTimestamp));
                } else if (child.getNodeName().compareTo(COMMENT_USER_NAME) == 0) {
                    String userName = XmlUtil.getTextFromNode(child);
                    if (userName != null) {
                        comment.setUsername(userName);
                    }
                } else if (child.getNodeName().compareTo(COMMENT_USER_UNIQUE_ID) == 0) {
                    String userUniqueID = XmlUtil.getTextFromNode(child);
                    if (userUniqueID != null) {
                        comment.setUserUniqueID(Long.parseLong(userUniqueID));
                    } else {
                        comment.setUserUniqueID(Long.MIN_VALUE);
                    }
                }
            }
        }
        return comment;
    }
    
    /**
     * comments is a raw List whose entries are cast to UserComment, so any other entry type throws
     * ClassCastException. An empty list gives an empty comment-list element. The returned element
     * is created by the document but not attached to it, so the caller must append it.
     */
    public static Element storeCommentList(Document document, List comments)
    {
        Element commentListElement = document.createElement(COMMENT_LIST);
        Iterator i = comments.iterator();
        while (i.hasNext()) {
            UserComment comment = (UserComment) i.next();
            commentListElement.appendChild(storeComment(document, comment));
        }
        return commentListElement;
    }
    
    /**
     * All five child elements are built first, but the two id elements are attached only when the
     * flag allows. The resulting child order is unique id, user id, text, timestamp, user name.
     */
    private static Element storeComment(Document document, UserComment comment)
    {
        Element commentElement = document.createElement(COMMENT);
        Element uniqueIdElement = XmlUtil.createTextElement(document, COMMENT_UNIQUE_ID, Long
                .toString(comment.getUniqueId()));
        
        Element actualTextElement = XmlUtil.createTextElement(document, COMMENT_TEXT, comment.getText());
        
        Element timestampElement = XmlUtil.createTextElement(document, COMMENT_TIMESTAMP, Long
                .toString(comment.getTimestamp()));
        
        Element userIdElement = XmlUtil.createTextElement(document, COMMENT_USER_UNIQUE_ID, Long
                .toString(comment.getUserID()));
        
        Element userNameElement = XmlUtil.createTextElement(document, COMMENT_USER_NAME, comment.getUserName());
        
        // With the flag off, the id elements are never written, so on reload loadComment keeps the
        // constructor's unique id and does not set a user id.
        if (BuildFlags.SAVE_UID) {
            commentElement.appendChild(uniqueIdElement);
            commentElement.appendChild(userIdElement);
        }
        
        commentElement.appendChild(actualTextElement);
        commentElement.appendChild(timestampElement);
        commentElement.appendChild(userNameElement);
        return commentElement;
    }
}
