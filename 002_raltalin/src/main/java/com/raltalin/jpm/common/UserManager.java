/*
 * Keeps the application's user accounts in an in-memory list that is persisted as an XML file at a
 * given path. The constructor loads the file and, if no users result, seeds a built-in admin
 * account and writes the file. Each successful add, update or remove runs under one lock and
 * rewrites the whole file through saveUsers, which serialises every user with saveUser; loadUsers
 * reads them back through loadUser. Lookups scan the list linearly by id or by username and
 * password.
 */
package com.raltalin.jpm.common;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.Common;
import com.raltalin.jpm.common.gwt.User;
import com.raltalin.xml.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserManager {
    /**
     * Guards the user list for every public method except getUser and the load and save helpers.
     */
    private final Object userManagerlock = new Object();
    private static final String USERS = "users";
    private static final String USER = "user";
    private static final String UNIQUEID = "uniqueid";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String FIRST_NAME = "first-name";
    private static final String LAST_NAME = "last-name";
    private static final String EMAIL = "email";
    private static final String RIGHT_ADMIN = "right-admin";
    private static final String RIGHT_VIEW = "right-view";
    private static final String RIGHT_WRITE = "right-write";
    /**
     * Default account with id 0, added only when loading yields no users; removeUser refuses id 0.
     */
    private static final User ADMIN = new User();

    static {
        ADMIN.setUniqueId(0);
        ADMIN.setUsername("admin");
        ADMIN.setPassword("admin");
        ADMIN.setAdmin(true);
        ADMIN.setView(true);
        ADMIN.setWrite(true);
    }

    private List<User> users;
    private String userFilePath;

    /**
     * Hands out the list object itself, so callers see and can change the same list this class
     * saves; the lock covers only reading the reference.
     */
    public List<User> getUsers() {
        synchronized (userManagerlock) {
            return users;
        }
    }

    public UserManager(String filePath) {
        userFilePath = filePath;

        // Must exist before loadUsers runs, since loading appends into it.
        users = new LinkedList<User>();

        loadUsers();
        // The list is empty after a missing file, an empty new file or a failed parse, because
        // loadUsers swallows errors; saving then writes a file holding only the admin.
        if (users.size() == 0) {
            users.add(ADMIN);
            saveUsers();
        }
    }

    /**
     * Returns the first user with that id, or null; runs without taking the lock.
     */
    public User getUser(long uniqueId) {
        for (User u : users) {
            if (u.getUniqueId() == uniqueId) {
                return u;
            }
        }
        return null;
    }

    /**
     * Rejects a username already present (exact, case-sensitive match) and returns false without
     * saving.
     */
    public boolean addUser(User user) {
        synchronized (userManagerlock) {
            for(User user1:users){
                if(user1.getUsername().equals(user.getUsername()))
                    return false;
            }

            //get a unique id for current user
            long id = System.currentTimeMillis();
            // Starts from the current time in milliseconds and bumps it until no user has it; with
            // ids 1000 and 1001 taken and a start of 1000, the scan restarts after each bump and
            // settles on 1002.
            boolean overlapped = true;
            while (overlapped) {
                overlapped = false;
                for (User u : users) {
                    if (u.getUniqueId() == id) {
                        overlapped = true;
                        id++;
                        break;
                    }
                }
            }
            user.setUniqueId(id);
            users.add(user);

            saveUsers();
            return true;
        }
    }

    /**
     * Matches on unique id and copies only password, names and email; username and rights stay as
     * stored. Returns false, without saving, when no id matches.
     */
    public boolean updateUser(User user) {
        synchronized (userManagerlock) {
            for (User u : users) {
                if (u.getUniqueId() == user.getUniqueId()) {
                    u.setPassword(user.getPassword());
                    u.setFirstName(user.getFirstName());
                    u.setLastName(user.getLastName());
                    u.setEmail(user.getEmail());
                    saveUsers();
                    return true;
                }
            }
            return false;
        }
    }

    public boolean removeUser(long id) {
        synchronized (userManagerlock) {
            // Refuses id 0 whichever user holds it.
            if (id == ADMIN.getUniqueId()) {
                return false;
            }
            User user = null;
            for (User u : users) {
                if (u.getUniqueId() == id) {
                    user = u;
                    break;
                }
            }
            if (user != null) {
                users.remove(user);
                saveUsers();
                return true;
            }
            else return false;
        }
    }

    /**
     * Returns the first user whose username and password both equal the given strings, or null.
     */
    public User authenticateUser(String username, String password) {
        synchronized (userManagerlock) {
            for (User user : users) {
                if (user.getUsername().equals(username)
                    && user.getPassword().equals(password)) {
                    return user;
                }
            }
            return null;
        }
    }

    /**
     * Appends to the current list without clearing it, so a second call adds each stored user
     * again.
     */
    public void loadUsers() {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // refuse DOCTYPEs so no external entities get resolved
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            File f = new File(this.userFilePath);
            // A missing file is created empty and nothing is loaded.
            if (!f.exists()) {
                f.createNewFile();
                return;
            }
            FileInputStream fis = new FileInputStream(f);
            //the first node is the users node
            Document doc = db.parse(fis);
            // Children of the root other than user elements, including whitespace text, are
            // skipped.
            Node userListNode = doc.getChildNodes().item(0);
            NodeList nl = userListNode.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                Node n = nl.item(i);
                if (n.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                if (n.getNodeName().compareTo(USER) == 0) {
                    users.add(loadUser(n));
                }
            }

        } catch (Throwable t) {
            // Any failure, parse errors included, is printed and logged, then swallowed; users
            // added before the failure stay in the list.
            t.printStackTrace();
            Common.logException("Error loading users:", t);
        }
    }

    /**
     * Builds one user from the element children of a user node; unknown elements are ignored and
     * absent ones leave the new User's defaults. A non-numeric id makes Long.parseLong throw,
     * which ends the whole load in loadUsers' catch.
     */
    private User loadUser(Node node) {
        User user = new User();
        NodeList nl = node.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if (n.getNodeName().compareTo(UNIQUEID) == 0) {
                user.setUniqueId(Long.parseLong(XmlUtil.getTextFromNode(n)));
            }
            else if (n.getNodeName().compareTo(USERNAME) == 0) {
                user.setUsername(XmlUtil.getTextFromNode(n));
            }
            else if (n.getNodeName().compareTo(PASSWORD) == 0) {
                user.setPassword(XmlUtil.getTextFromNode(n));
            }
            else if (n.getNodeName().compareTo(FIRST_NAME) == 0) {
                user.setFirstName(XmlUtil.getTextFromNode(n));
            }
            else if (n.getNodeName().compareTo(LAST_NAME) == 0) {
                user.setLastName(XmlUtil.getTextFromNode(n));
            }
            else if (n.getNodeName().compareTo(EMAIL) == 0) {
                user.setEmail(XmlUtil.getTextFromNode(n));
            }

            else if (n.getNodeName().compareTo(RIGHT_ADMIN) == 0) {
                // Boolean.parseBoolean gives true only for "true" in any case; any other text
                // gives false.
                user.setAdmin(Boolean.parseBoolean(XmlUtil.getTextFromNode(n)));
            }
            else if (n.getNodeName().compareTo(RIGHT_VIEW) == 0) {
                user.setView(Boolean.parseBoolean(XmlUtil.getTextFromNode(n)));
            }
            else if (n.getNodeName().compareTo(RIGHT_WRITE) == 0) {
                user.setWrite(Boolean.parseBoolean(XmlUtil.getTextFromNode(n)));
            }

        }
        return user;
    }

    /**
     * Rebuilds the entire file from the list; opening the stream truncates the file first, so a
     * failure later on can leave it partly written or empty. It takes no lock itself; the mutating
     * callers hold it.
     */
    public void saveUsers() {
        try {
            FileOutputStream fos = new FileOutputStream(new File(this.userFilePath));

            DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance()
                .newDocumentBuilder();
            // Creates the root element, named users with no namespace, which saveUser finds as the
            // document's first child.
            Document doc = docBuilder.getDOMImplementation().createDocument(
                null, USERS, null);

            for (User user : users) {
                saveUser(doc, user);
            }

            Transformer transformer = TransformerFactory.newInstance()
                .newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            // This key is the Apache serializer's indent width, giving two-space nesting alongside
            // INDENT.
            transformer
                .setOutputProperty("{http://xml.apache.org/xslt}indent-amount",
                "2");
            transformer.transform(new DOMSource(doc), new StreamResult(
                fos));

            fos.close();

        } catch (Throwable t) {
            t.printStackTrace();
            LOGGER.severe("Unable to save users: " + t.getMessage());
            // Captures the stack trace as text so it reaches the logger, not just standard error.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            t.printStackTrace(ps);
            ps.flush();

            LOGGER.severe("Exception: " + baos.toString());
        }
    }

    /**
     * Appends one user element with a child per field; the id and rights are written through
     * string concatenation, so rights come out as "true" or "false", which loadUser parses back.
     */
    private void saveUser(Document doc, User user) {
        Node users = doc.getFirstChild();
        Element userNode = doc.createElement(USER);
        users.appendChild(userNode);
        Element id = XmlUtil.createTextElement(doc, UNIQUEID,
            user.getUniqueId() + "");
        Element username = XmlUtil.createTextElement(doc, USERNAME, user
            .getUsername());
        Element password = XmlUtil.createTextElement(doc, PASSWORD, user
            .getPassword());
        Element firstName = XmlUtil.createTextElement(doc, FIRST_NAME, user
            .getFirstName());
        Element lastName = XmlUtil.createTextElement(doc, LAST_NAME, user
            .getLastName());
        Element email = XmlUtil.createTextElement(doc, EMAIL, user
            .getEmail());
        Element admin = XmlUtil.createTextElement(doc, RIGHT_ADMIN, user
            .isAdmin()
            + "");
        Element view = XmlUtil.createTextElement(doc, RIGHT_VIEW, user
            .isView()
            + "");
        Element write = XmlUtil.createTextElement(doc, RIGHT_WRITE, user
            .isWrite()
            + "");
        userNode.appendChild(id);
        userNode.appendChild(username);
        userNode.appendChild(password);
        userNode.appendChild(firstName);
        userNode.appendChild(lastName);
        userNode.appendChild(email);
        userNode.appendChild(admin);
        userNode.appendChild(view);
        userNode.appendChild(write);

    }

}
