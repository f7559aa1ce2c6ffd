/*
 * Modal dialog that collects a JNDI provider URL, a connection factory name and optional
 * credentials, looks the factory up through JNDI and creates a queue connection from it. The
 * values entered are kept in static fields, so the next dialog opened in the same run starts with
 * the last values typed. Callers read isOk, getQueueConnection and getUsername after show returns,
 * then dispose the dialog.
 */
package com.cyvalio.admin.explorer;

import com.cyvalio.tools.awt.GridBagManager;
import com.cyvalio.tools.multiframe.MainFrame;
import com.cyvalio.tools.swing.util.Centerer;
import com.cyvalio.tools.swing.util.ToolTipper;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * Dialog to connect to a Router
 *
 */
public class ConnectDialog extends JDialog
{
  final static String HELP_URL = "/com/cyvalio/admin/explorer/help/exconnect.html";
  /**
   * These defaults fill the form the first time; connectAction overwrites the statics with
   * whatever was typed before it tries the lookup, whether or not the connection then succeeds.
   */
  static String url = "smqp://localhost:4001/timeout=10000";
  static String qcf = "QueueConnectionFactory";
  static String username = null;
  static String password = null;
  
  JTextField urlField = null;
  JTextField qcfField = null;
  JTextField usernameField = null;
  JPasswordField passwordField = null;
  JButton connectButton = null;
  JButton cancelButton = null;
  JButton helpButton = null;
  boolean ok = false;
  QueueConnection queueConnection = null;
  
  public ConnectDialog(JFrame parent, String title)
  {
    // Passing true makes the dialog modal, which lets callers block on show until a button hides
    // it.
    super(parent,title,true);
    createLayout();
    pack();
    Centerer.centerOnScreen(this);
  }
  
  private void createLayout()
  {
    getContentPane().setLayout(new BorderLayout());
    JPanel p = new JPanel();
    p.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
    GridBagManager gbm = new GridBagManager(p);
    gbm.addAt(p,new JLabel("JNDI-Provider-URL: "),0,0);
    urlField = ToolTipper.createMLTextField(url,20);
    urlField.setToolTipText("JNDI-Provider-URL to lookup the\nQueue Connection Factory.\nTry the Help-Button to see the Format.");
    gbm.addAt(p,urlField,1,0);
    gbm.addAt(p,new JLabel("Name Queue Connection Factory: "),0,1);
    qcfField = ToolTipper.createMLTextField(qcf,20);
    qcfField.setToolTipText("Enter the Name of the\nQueue Connection Factory\nto lookup via JNDI");
    gbm.addAt(p,qcfField,1,1);
    // The insets are saved and restored around the username row, so only that row gets the extra
    // 10-pixel top gap that separates the credentials from the lookup fields.
    Insets ins = gbm.getInsets();
    gbm.setInsets(new Insets(10,2,2,2));
    gbm.addAt(p,new JLabel("Username: "),0,2);
    usernameField = new JTextField(username,20);
    gbm.addAt(p,usernameField,1,2);
    gbm.setInsets(ins);
    gbm.addAt(p,new JLabel("Password: "),0,3);
    passwordField = new JPasswordField(password,20);
    gbm.addAt(p,passwordField,1,3);
    gbm.setInsets(ins);
    getContentPane().add(p,BorderLayout.CENTER);
    JPanel bp = new JPanel();
    bp.setLayout(new FlowLayout());
    connectButton = new JButton("Connect ...");
    connectButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { connectAction(); }
    });
    bp.add(connectButton);
    // As the default button, Connect is triggered by pressing Enter in any field.
    getRootPane().setDefaultButton(connectButton);
    cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { cancelAction(); }
    });
    bp.add(cancelButton);
    bp.add(new JSeparator());
    bp.add(new JSeparator());
    helpButton = new JButton("Help ...");
    helpButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) { helpAction(); }
    });
    bp.add(helpButton);
    getContentPane().add(bp,BorderLayout.SOUTH);
  }
  
  private void connectAction()
  {
    url = urlField.getText();
    qcf = qcfField.getText();
    username = usernameField.getText();
    password = passwordField.getText();
    QueueConnectionFactory queueConnectionFactory = null;
    try {
      Hashtable env = new Hashtable();
      // The initial context factory class is fixed; only the provider URL comes from the form.
      env.put(Context.INITIAL_CONTEXT_FACTORY, "com.cyvalio.jndi.InitialContextFactoryImpl");
      env.put(Context.PROVIDER_URL, url);
      InitialContext ctx = new InitialContext(env);
      try
      {
        queueConnectionFactory = (QueueConnectionFactory)ctx.lookup(qcf);
      } finally
      {
        // The context is closed in finally, whether the lookup returned or threw.
        ctx.close();
      }
    } catch (NamingException e) {
      JOptionPane.showMessageDialog(this,e.getMessage(),"NamingException",JOptionPane.ERROR_MESSAGE);
      return;
    }
    // A lookup that returns null without throwing a NamingException is reported to the user as a
    // timeout.
    if (queueConnectionFactory == null) 
    {
      JOptionPane.showMessageDialog(this,"Timeout occurred on lookup '"+qcfField.getText()+"'","Timeout",JOptionPane.ERROR_MESSAGE);
      return;
    }
    try {
      // An empty username or password is passed as null, so a blank form asks for a connection
      // without credentials; for example, username "" and password "x" become (null, "x").
      queueConnection = queueConnectionFactory.createQueueConnection(username.length()>0?username:null,password.length()>0?password:null);
      ok = true;
      // Only a successful create sets ok and hides the dialog; after a naming, timeout or JMS
      // error the dialog stays open for another try.
      setVisible(false);
    } catch (JMSException e)
    {
      JOptionPane.showMessageDialog(this,e.getMessage(),"JMSException",JOptionPane.ERROR_MESSAGE);
    }
  }
  
  private void cancelAction()
  {
    // Cancel only hides the dialog, leaving ok false and queueConnection null for the caller.
    setVisible(false);
  }
  
  private void helpAction()
  {
    // The help page is loaded from the class path and opened through the main frame's browser
    // proxy, with this dialog as the owner.
    MainFrame.getInstance().getBrowserProxy().setPage(this,getClass().getResource(HELP_URL));
  }
  
  public boolean isOk()
  {
    return ok;
  }
  
  public QueueConnection getQueueConnection()
  {
    return queueConnection;
  }
  
  public String getUsername()
  {
    // An empty username is reported as "anonymous", matching the null credentials passed when
    // connecting.
    return username.length() == 0?"anonymous":username;
  }
}
