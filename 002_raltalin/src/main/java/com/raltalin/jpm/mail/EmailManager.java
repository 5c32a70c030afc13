/*
 * Sends assignment notification emails to project resources over SMTP with JavaMail, optionally
 * attaching an iCalendar file built with iCal4j. sendEmails reloads the settings, then calls the
 * public sendEmail once per selected resource; that method renders an HTML table row per task,
 * fills the body template's placeholders and assembles the calendar, and the private sendEmail
 * builds the MIME message, writes and attaches the calendar file, sends, and deletes the file.
 * Per-recipient failures are collected in the shared unsentMails list, which is cleared at the
 * start of each batch and reported in a dialog. The settings fields are filled by loadSettings
 * from the email properties file and written back by storeSettings.
 */
package com.raltalin.jpm.mail;

import com.raltalin.jpm.LOGGER;
import com.raltalin.jpm.SwingCommon;
import com.raltalin.jpm.configuration.ConfigurationFilesBased;
import com.raltalin.jpm.configuration.client.ClientConfigurationFileBased;
import com.raltalin.jpm.core.Assignment;
import com.raltalin.jpm.core.HumanResource;
import com.raltalin.jpm.core.Task;
import com.raltalin.jpm.i18n.I18nTexts;
import com.raltalin.jpm.ui.UIManager;
import com.raltalin.jpm.ui.component.JEmailNotificationDialog;
import com.raltalin.jpm.ui.component.util.CompletionFormat;
import com.raltalin.jpm.ui.component.util.TaskWorkDurationFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Security;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JOptionPane;

import net.fortuna.ical4j.data.CalendarOutputter;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.ComponentList;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.component.CalendarComponent;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.component.VToDo;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.Method;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Version;

public class EmailManager {

    /**
     * Written as mail.smtp.socketFactory.class by storeSettings, and only when mailSSL is true.
     */
    private static final String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";

    /**
     * Used both as the file name under the settings directory and as the attachment name, so every
     * send writes to the same path.
     */
    private static final String ATTACHMENT_FILENAME = "assignments.ics";

    /**
     * The localized placeholder tokens below are searched for literally in the body template by
     * sendEmail, and every occurrence is replaced.
     */
    public final static String ASSIGNMENTS_TABLE = I18nTexts.I18N_RP.getString("email.assignmentsTable");

    public final static String START_DATE = I18nTexts.I18N_RP.getString("email.startDate");

    public final static String END_DATE = I18nTexts.I18N_RP.getString("email.endDate");

    public final static String RESOURCE = I18nTexts.I18N_RP.getString("email.resource");

    /**
     * Default body template, copied into mailText by loadSettings before the file is read.
     */
    public static String EMAIL_TEMPLATE = I18nTexts.I18N_RP.getString("email.template");
    
    private String mailText;

    private String mailServer;

    private String mailFrom;

    private String mailPort;

    private String mailUsername;

    private String mailPassword;

    private boolean mailAuthentication;

    /**
     * Controls both whether sendEmail builds calendar components and whether a Calendar is passed
     * on for attaching.
     */
    private boolean needsICalendarAttached;

    /**
     * mailSSL and mailTLS are only written out by storeSettings; the session reads the matching
     * keys from the loaded properties, not from these fields.
     */
    private boolean mailSSL;

    private boolean mailTLS;
    
    /**
     * Chooses VToDo over VEvent; unlike the other flags, loadSettings leaves it unchanged when its
     * key is absent, so it keeps its previous value (false at first).
     */
    private boolean icalendarToDo;

    /**
     * Created on the first getInstance call, with a plain null check.
     */
    private static EmailManager instance;

    /**
     * Raw contents of the email properties file, passed unchanged to Session.getInstance, so every
     * JavaMail key in the file reaches the session directly.
     */
    private Properties properties = new Properties();

    /**
     * One readable line per recipient whose send threw, shown in the batch report.
     */
    private java.util.List<String> unsentMails;

    private EmailManager() {
      unsentMails = new LinkedList<String>();
      // Registers the provider the JCA returns for SunJSSE; addProvider leaves the list unchanged
      // if that provider is already installed.
      Security.addProvider(Security.getProvider("SunJSSE"));
    }

    public final static EmailManager getInstance() {
        if (instance == null)
            instance = new EmailManager();
        return instance;
    }
    
    public String getMailPassword() {
      return mailPassword;
    }

    public void setMailPassword(String mailPassword) {
      this.mailPassword = mailPassword;
    }

    public String getMailPort() {
      return mailPort;
    }

    public void setMailPort(String mailPort) {
      this.mailPort = mailPort;
    }

    public String getMailServer() {
      return mailServer;
    }

    /**
     * Setters change only the fields; sendEmails calls loadSettings first, which overwrites them
     * from the file, so a change survives to the next send only after storeSettings has written
     * it.
     */
    public void setMailServer(String mailServer) {
      this.mailServer = mailServer;
    }

    public void setDefaultText(String str) {
      mailText = str;
    }

    public String getDefaultText() {
      return mailText;
    }

    /**
     * The sent count is the number of selected resources minus the failures, e.g. 5 selected with
     * 2 failures reports 3 sent and 2 unsent.
     */
    public void sendEmails(List<JEmailNotificationDialog.NotificationResource> resources, String bodyTemplate, Task task,
            Date startDate, Date endDate) {
        // Loading first refreshes the fields and fills the properties the session is built from.
        loadSettings();
        // Cleared so the report counts only this batch's failures.
        unsentMails.clear();
        int sentEmails = 0;
        for (JEmailNotificationDialog.NotificationResource notificationResource : resources) {
            if (notificationResource.isSelected()) {
                sentEmails++;
                sendEmail(notificationResource, bodyTemplate, task, startDate, endDate);
            }
        }
        // Wrapped in html tags so JOptionPane renders the br breaks as lines.
        final StringBuffer message = new StringBuffer("<html>");
        message.append(I18nTexts.I18N_MESSAGES.getString("email.sentEmails") + " " + (sentEmails - unsentMails.size())
                + "<br>");
        message.append(I18nTexts.I18N_MESSAGES.getString("email.unsentEmails") + " " + unsentMails.size() + "<br>");

        if (!unsentMails.isEmpty()) {
            message.append(I18nTexts.I18N_MESSAGES.getString("email.report.message") + "<br>");

            for (String s : unsentMails)
                message.append(s + "<br>");
        }
        message.append("</html>");

        JOptionPane.showMessageDialog(SwingCommon.getApplication(), message.toString(), I18nTexts.I18N_MESSAGES
                .getString("email.report.title"), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Builds the subject, HTML body and optional calendar for one resource, then sends; any
     * failure is caught and recorded instead of being thrown to the caller.
     */
    public void sendEmail(JEmailNotificationDialog.NotificationResource notificationResource, String bodyTemplate,
            Task task, Date startDate, Date endDate) {
        String mailSubject = I18nTexts.I18N_RP.getString("email.subject");
        String rp = "RationalPlan";
        // Inserts the application name into the subject pattern's first argument.
        mailSubject = MessageFormat.format(mailSubject, new Object[] { rp });
        // prepare assignments table
        SimpleDateFormat dateFormat = new SimpleDateFormat(UIManager.getInstance().getDateFormat());
        // First the table header
        final StringBuffer bodyTable = new StringBuffer();
        // The header opens the table markup that the closing tags appended after the loop end.
        bodyTable.append(I18nTexts.I18N_RP.getString("email.tableHeader"));
        HumanResource resource = notificationResource.getResource();
        // Prepare iCalendar object
        ComponentList vevents = new ComponentList();
        // Generate an row for each task
        for (final Task assignment : notificationResource.getTasks()) {
            // The project task is removed from the path because its name is written first on its
            // own; e.g. with Phase and Design left, the text is Project/Phase/Design, in the order
            // getPath returns.
            java.util.List<Task> path = assignment.getPath(assignment.getProjectTask());
            path.remove(assignment.getProjectTask());
            final StringBuffer pathBuffer = new StringBuffer();
            pathBuffer.append(assignment.getProjectTask().getName());
            for (Task t : path) {
                pathBuffer.append("/");
                pathBuffer.append(t.getName());
            }
            // Prepare the resources string
            final StringBuffer resourcesBuffer = new StringBuffer();
            for (Assignment a : assignment.getAssignments()) {
                resourcesBuffer.append(a.getResource().getName());
                resourcesBuffer.append(",");
            }
            // Drops the trailing comma, so "Ann,Bob," becomes "Ann,Bob".
            resourcesBuffer.delete(resourcesBuffer.length() - 1, resourcesBuffer.length());
            // Prepare the completion value
            final String completionString = new CompletionFormat().format(assignment.getCompletion());
            final StringBuffer row = new StringBuffer();
            // Columns are name, start, end, this resource's work, completion, deadline (bold red)
            // or a centred dash, this resource's units, all assigned names and the path; the work
            // and units lookups need the resource to be among the task's assignments.
            row.append("<tr>" + "<td>" + assignment.getName() + "</td>" + "<td>" + dateFormat.format(assignment.getStartDate())
                    + "</td>" + "<td>" + dateFormat.format(assignment.getEndDate()) + "</td>" + "<td>"
                    + TaskWorkDurationFormat.formatWork(assignment,
                          resource.getWork(assignment.getAssignmentAt(assignment.getAssignmentIndex(resource)))) + "</td>" + "<td>"
                    + completionString + "</td>" + "<td>"
                    + (assignment.getDeadlineDate() != null ? "<b><FONT COLOR=\"#FF0000\">" + dateFormat.format(assignment.getDeadlineDate())
                            + "</FONT></b>" : "<P ALIGN=\"center\"> - </P>") + "</td>" + "<td>"
                    + assignment.getAssignmentAt(assignment.getAssignmentIndex(notificationResource.getResource())).getUnits()
                    + "</td>" + "<td>" + resourcesBuffer.toString() + "</td>" + "<td>" + pathBuffer.toString() + "</td>"
                    + "</tr>");
            bodyTable.append(row);
            // Add an entry to the Ical Component
            if (needsICalendarAttached) {
                Component v;
                // The same start, end and name feed either a to-do or an event, depending on the
                // loaded setting.
                if (icalendarToDo) {
                    v = new VToDo(new DateTime(assignment.getStartDate()), new DateTime(assignment.getEndDate()), assignment.getName());
                } else {
                    v = new VEvent(new DateTime(assignment.getStartDate()), new DateTime(assignment.getEndDate()), assignment.getName());
                }

                try {
                    Uid uid = new Uid();
                    // The task id becomes the UID, so a calendar client can match later sends for
                    // the same task.
                    uid.setValue(assignment.getId() + "");

                    final StringBuffer description = new StringBuffer();
                    // The description holds the path, start, end and work on separate lines.
                    description.append(pathBuffer.toString() + "\n" + dateFormat.format(assignment.getStartDate()) + "\n"
                            + dateFormat.format(assignment.getEndDate()) + "\n"
                            + TaskWorkDurationFormat.formatWork(assignment,
                                  resource.getWork(assignment.getAssignmentAt(assignment.getAssignmentIndex(resource)))));
                    Description desc = new Description(description.toString());

                    ((CalendarComponent)v).getProperties().add(uid);
                    ((CalendarComponent)v).getProperties().add(desc);
                } catch (Exception e) {
                  // A failure here is only logged; the component is still added, possibly without
                  // its UID or description.
                  LOGGER.logException("Error:", e);
                    e.printStackTrace();
                }
                vevents.add(v);
            }
        }
        // Close the table
        bodyTable.append("</table></strong>");
        // Replace the Email template strings
        String templateTmp = bodyTemplate.replace("\n", "<br>");
        // Newlines are turned into br first, so the inserted table markup is left untouched by
        // that replacement.
        templateTmp = templateTmp.replace(ASSIGNMENTS_TABLE, bodyTable.toString());
        templateTmp = templateTmp.replace(RESOURCE, notificationResource.getResource().getName());
        templateTmp = templateTmp.replace(START_DATE, dateFormat.format(startDate));
        templateTmp = templateTmp.replace(END_DATE, dateFormat.format(endDate));
        final StringBuffer emailBody = new StringBuffer();
        emailBody.append("<html><head></head>" + "<body>");
        emailBody.append(templateTmp);
        emailBody.append("</body>" + "</html>");
        final String mailBody = emailBody.toString();
        // Stays null when no attachment is wanted, which tells the private sendEmail to skip the
        // file.
        Calendar calendar = null;
        if (needsICalendarAttached) {
            calendar = new Calendar(vevents);
            // Sets the standard product id, version 2.0, the PUBLISH method and the Gregorian
            // scale.
            calendar.getProperties().add(new ProdId("-//Ben Fortuna//iCal4j 1.0//EN"));
            calendar.getProperties().add(Version.VERSION_2_0);
            calendar.getProperties().add(Method.PUBLISH);
            calendar.getProperties().add(CalScale.GREGORIAN);
        }

        try {
            sendEmail(mailFrom, notificationResource.getResource().getEmail(), mailSubject, mailBody, calendar);
        } catch (Throwable e) {
          LOGGER.logException("Error:", e);
            unsentMails.add(notificationResource.getResource().getName() + " ("
                    + I18nTexts.I18N_MESSAGES.getString("email.email") + ": " + notificationResource.getResource().getEmail() + "; "
                    + e.getMessage() + ")");
            LOGGER.logException("error while sending email: ", e);
        }
    }

    /**
     * Throws on any failure so the public sendEmail can record the recipient as unsent.
     */
    private void sendEmail(final String fromAddress, final String toAddresses, final String subject, final String body,
                           final Calendar calendar) throws Throwable {
        Session session;
        // With authentication on, the session uses the username and password fields; otherwise it
        // gets no authenticator.
        if (mailAuthentication) {
            SMTPAuthenticator auth = new SMTPAuthenticator(mailUsername, mailPassword);
            session = Session.getInstance(properties, auth);
        } else {
            session = Session.getInstance(properties, null);
        }

        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(fromAddress));

        // Split email ids
        int index = 0;
        int j = 0;
        boolean moreAddr = true;
        // Splits at a semicolon when one follows, else at a comma; e.g. "a@x; b@y,c@z" yields a@x,
        // then b@y after trimming, then c@z, and the last piece ends the loop.
        do {
            String addr;
            if ((index = toAddresses.indexOf(";", j)) > 0) {
                addr = toAddresses.substring(j, index);
                j = index + 1;
            } else {
                if ((index = toAddresses.indexOf(",", j)) > 0) {
                    addr = toAddresses.substring(j, index);
                    j = index + 1;
                } else {
                    addr = toAddresses.substring(j);
                    moreAddr = false;
                }
            }
            addr = addr.trim();
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(addr));
        } while (moreAddr);

        message.setSubject(subject);

        MimeBodyPart mbp1 = new MimeBodyPart();
        // Sends the body as UTF-8 HTML.
        mbp1.setText(body, "utf-8", "html");

        MimeMultipart mp = new MimeMultipart();
        mp.addBodyPart(mbp1);

        // Attach the Ical file
        /**
         * The file is always created in the user settings directory, as the
         * created ical file gets deleted after sending anyway.
         */
        File attachCalendarFile = null;
        // The calendar is written to a file and attached through a FileDataSource that reads it
        // back from that path.
        if (calendar != null) {
            final MimeBodyPart bodyPart = new MimeBodyPart();
            // Write to the temp file.
            String atachmentFile = ((ConfigurationFilesBased) SwingCommon.getConfiguration()).getSettingsDirectory() + ATTACHMENT_FILENAME;
            attachCalendarFile = new File(atachmentFile);
            // A write failure is only logged, and the part is still attached.
            try (FileOutputStream out = new FileOutputStream(attachCalendarFile)) {
                CalendarOutputter outputter = new CalendarOutputter();
                outputter.output(calendar, out);
            } catch (Exception e) {
              LOGGER.logException("Error:", e);
                e.printStackTrace();
            }
            FileDataSource fds = new FileDataSource(atachmentFile);
            bodyPart.setDataHandler(new DataHandler(fds));
            bodyPart.setFileName(ATTACHMENT_FILENAME);
            mp.addBodyPart(bodyPart);
            LOGGER.log("attachment file created, can read: " + attachCalendarFile.canRead());
        }

        message.setContent(mp);
        // Sends with the session built from the loaded properties, so host, port and SSL keys come
        // from the file.
        Transport.send(message);

        // Delete the ATTACHMENT_FILENAME file
        if (attachCalendarFile != null) {
            // Removes the calendar file after the message has been sent.
            attachCalendarFile.delete();
        }
    }

    /**
     * Resets every field except icalendarToDo to its default, then overrides each one present in
     * the file; if reading fails, the defaults are kept and written back.
     */
    public void loadSettings() {
      File emailPropertiesFile = ((ClientConfigurationFileBased) SwingCommon.getConfiguration()).getEmailPropertiesFile();
      InputStream is = null;
      
      // set up default values, if we encouter a loading problem these default values will be used 
      mailServer = "smtp.gmail.com";
      mailFrom = "sender@mail.example";
      mailPort = "465";
      mailUsername = "sender@mail.example";
      mailText = EMAIL_TEMPLATE;
      mailPassword = "<password>";
      mailAuthentication = true;
      mailSSL = true;
      mailTLS = true;
      needsICalendarAttached = true;
      
      /**
       * reload on every mail to ensure any settings change will be loaded.
       */
      try {
          is = new FileInputStream(emailPropertiesFile);
          // Cleared so that keys removed from the file do not stay in the session properties.
          properties.clear();
          properties.load(is);
          // A missing key keeps its default value.
          mailServer = properties.getProperty("mail.smtp.host", mailServer);
          mailFrom = properties.getProperty("mail.from", mailFrom);
          mailPort = properties.getProperty("mail.smtp.port", mailPort);
          mailUsername = properties.getProperty("mail.user", mailUsername);
          mailText = properties.getProperty("mail.text", mailText);
          // parseBoolean yields true only for "true", in any letter case; every other value gives
          // false.
          mailAuthentication = Boolean.parseBoolean(properties.getProperty("mail.smtp.auth", mailAuthentication + ""));
          
          // The SSL, TLS and attachment flags turn false when their key is missing, so their true
          // defaults hold only when the file cannot be read.
          Object val1 = properties.get("mail.smtp.ssl.enable");
          if(val1 == null) {
            mailSSL = false;
          } else {
            mailSSL = Boolean.parseBoolean(val1.toString());
          }
          
          val1 = properties.get("mail.smtp.starttls.enable");
          
          if(val1 == null) {
            mailTLS = false;
          } else {
            mailTLS = Boolean.parseBoolean(val1.toString());
          }
          
          val1 = properties.get("mail.icalendar.attached");
          
          if(val1 == null) {
            needsICalendarAttached = false;
          } else {
            needsICalendarAttached = Boolean.parseBoolean(val1.toString());
          }
          
          val1 = properties.get("mail.icalendar.todo");
          
          if(val1 != null) {
            icalendarToDo = Boolean.parseBoolean(val1.toString());
          }

          // The password falls back to the default when the key is missing.
          mailPassword = properties.getProperty("mail.password", mailPassword);
      } catch (Exception e) {
        LOGGER.logException("Error:", e);
       
        // Writes the file back so that a missing or unreadable file is rebuilt from the current
        // values. The session still uses the properties as loaded, which may be empty.
        storeSettings();
      } finally {
        try {
          if(is != null) {
            is.close();
          }
        } catch (IOException e) {
          LOGGER.logException("Error:", e);
          e.printStackTrace();
        }
      }
    }

    /**
     * Builds a new Properties from the current fields and stores it; the properties field used for
     * sessions changes only at the next loadSettings.
     */
    public void storeSettings() {
      Properties properties = new Properties();
      properties.put("mail.smtp.host", mailServer);
      properties.put("mail.smtp.port", mailPort);
      properties.put("mail.smtp.auth", mailAuthentication + "");
      properties.put("mail.icalendar.attached", needsICalendarAttached + "");
      // Written whatever its value, so the next load always finds this key.
      properties.put("mail.icalendar.todo", icalendarToDo + "");
      properties.put("mail.from", mailFrom);
      properties.put("mail.user", mailUsername);
      properties.put("mail.text", mailText);
      properties.put("mail.password", mailPassword);
      // SSL keys are written only when enabled; when absent, the next load reads mailSSL as false.
      if(mailSSL) {
        properties.put("mail.smtp.ssl.enable", mailSSL + "");
        // The socket factory port copies mailPort, so both keys always carry the same value.
        properties.put("mail.smtp.socketFactory.port", mailPort);
        properties.put("mail.smtp.socketFactory.class", SSL_FACTORY);
        properties.put("mail.smtp.socketFactory.fallback", "false");
      }
      // Likewise, omitting the STARTTLS key makes the next load read mailTLS as false.
      if(mailTLS) {        
        properties.put("mail.smtp.starttls.enable",mailTLS + "");
      }
      
      ((ClientConfigurationFileBased)SwingCommon.getConfiguration()).storeEmailProperties(properties);
    }

    public String getMailUsername() {
      return mailUsername;
    }

    public void setMailUsername(String mailUsername) {
      this.mailUsername = mailUsername;
    }

    public String getMailFrom() {
      return mailFrom;
    }

    public void setMailFrom(String mailFrom) {
      this.mailFrom = mailFrom;
    }

    public boolean isMailAuthentication() {
      return mailAuthentication;
    }

    public void setMailAuthentication(boolean mailAuthentication) {
      this.mailAuthentication = mailAuthentication;
    }

    public boolean needsICalendarAttached() {
      return needsICalendarAttached;
    }

    public void setNeedsICalendarAttached(boolean needsICalendarAttached) {
      this.needsICalendarAttached = needsICalendarAttached;
    }

    public boolean isIcalendarToDo() {
      return icalendarToDo;
    }

    public void setIcalendarToDo(boolean icalendarToDo) {
      this.icalendarToDo = icalendarToDo;
    }

    public boolean isMailSSL() {
      return mailSSL;
    }

    public void setMailSSL(boolean mailSSL) {
      this.mailSSL = mailSSL;
    }

    public boolean isMailTLS() {
      return mailTLS;
    }

    public void setMailTLS(boolean mailTLS) {
      this.mailTLS = mailTLS;
    }
}
