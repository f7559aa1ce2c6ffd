/*
 * Drives the explorer's Swing window end to end against a router started in the same JVM: it opens
 * the Connect dialog, fills in its fields, clicks buttons and waits for dialogs, tree nodes and
 * menu states to change. The tests share the router, the frame and the connection registry and run
 * in name order, and test4 stops the router for good, so it must stay last. Clicks go through
 * invokeLater so that a blocking dialog they open cannot hold up the test thread, which then polls
 * for that dialog.
 */
package com.cyvalio.admin.explorer;

import static org.junit.Assert.*;

import com.cyvalio.admin.explorer.navigator.RouterNavigatorNode;
import com.cyvalio.router.Router;
import com.cyvalio.tools.multiframe.MainFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.*;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExplorerTest
{
  static Router router = new Router();
  static MainFrame frame;
  static ConnectionRegistry registry = ConnectionRegistry.getInstance();

  @BeforeClass
  public static void start() throws Exception
  {
    router.start();
    Explorer.main(null);
    // Read on the event thread once the events queued so far have run.
    SwingUtilities.invokeAndWait(() -> frame = MainFrame.getInstance());
  }

  @AfterClass
  public static void stop() throws Exception
  {
    registry.closeConnection();
    frame.dispose();
    // Null when test4 has already stopped the router.
    if (router != null)
      router.stop();
  }

  static void waitFor(BooleanSupplier condition) throws InterruptedException
  {
    // Checks up to 100 times, 50 ms apart, which is about five seconds, then asserts once more so
    // that a timeout fails the test.
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
      Thread.sleep(50);
    assertTrue(condition.getAsBoolean());
  }

  /**
   * Depth-first over all nested containers, adding matches to found in the order they are met.
   */
  static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found)
  {
    for (Component child : c.getComponents())
    {
      if (type.isInstance(child))
        found.add(type.cast(child));
      if (child instanceof Container)
        find((Container)child, type, found);
    }
    return found;
  }

  static JMenuItem item(String name)
  {
    // Looks only at the direct items of each menu in the menu bar; returns null when no item has
    // the name.
    for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
      for (Component c : frame.getJMenuBar().getMenu(i).getMenuComponents())
        if (((JMenuItem)c).getText().equals(name))
          return (JMenuItem)c;
    return null;
  }

  static void click(Container c, String text)
  {
    for (JButton b : find(c, JButton.class, new ArrayList<>()))
      if (text.equals(b.getText()))
        SwingUtilities.invokeLater(b::doClick);
  }

  static JDialog dialog(String title) throws InterruptedException
  {
    // A one-element array because the lambda cannot assign a local; if several dialogs match, the
    // last one in Window.getWindows wins.
    JDialog[] found = new JDialog[1];
    waitFor(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog)w).getTitle()))
          found[0] = (JDialog)w;
      return found[0] != null;
    });
    return found[0];
  }

  /** Closes the message dialog with the title and returns its message. */
  static String dismiss(String title) throws Exception
  {
    JDialog d = dialog(title);
    // The first option pane inside the dialog holds the message.
    Object message = find(d.getContentPane(), JOptionPane.class, new ArrayList<>()).get(0).getMessage();
    SwingUtilities.invokeAndWait(d::dispose);
    return String.valueOf(message);
  }

  static DefaultMutableTreeNode child(DefaultMutableTreeNode node, String name)
  {
    for (Enumeration e = node.children(); e.hasMoreElements();)
    {
      DefaultMutableTreeNode c = (DefaultMutableTreeNode)e.nextElement();
      if (c.toString().equals(name))
        return c;
    }
    return null;
  }

  static DefaultMutableTreeNode routerNode()
  {
    // Null while the registry has no node for router1.
    RouterNavigatorNode node = (RouterNavigatorNode)registry.routerNodes.get("router1");
    return node == null ? null : node.getTreeNode();
  }

  static JDialog connectDialog() throws Exception
  {
    SwingUtilities.invokeLater(item("Connect")::doClick);
    JDialog connect = dialog("Connect");
    List<JTextField> fields = find(connect.getContentPane(), JTextField.class, new ArrayList<>());
    // The first text field takes the URL and the second the connection factory name.
    SwingUtilities.invokeAndWait(() -> { fields.get(0).setText("smqp://localhost:4001/timeout=10000"); fields.get(1).setText("QueueConnectionFactory"); });
    return connect;
  }

  static void connect() throws Exception
  {
    click(connectDialog(), "Connect ...");
    // Five children under the router node count as the tree being filled in.
    waitFor(() -> routerNode() != null && routerNode().getChildCount() == 5);
  }

  @Test
  public void test1StartShowsCommandsAndAbout() throws Exception
  {
    // Before any connection only Connect is enabled, and the tip of the first toolbar button names
    // Connect.
    assertEquals("CyvaLio Explorer", frame.getTitle());
    assertTrue(item("Connect").isEnabled());
    assertFalse(item("Disconnect").isEnabled());
    JToolBar toolBar = find(frame.getContentPane(), JToolBar.class, new ArrayList<>()).get(0);
    assertTrue(((JButton)toolBar.getComponent(0)).getToolTipText().contains("Connect"));
    SwingUtilities.invokeLater(item("About")::doClick);
    JDialog about = dialog("About");
    assertEquals(1, find(about.getContentPane(), AboutPanel.class, new ArrayList<>()).size());
    SwingUtilities.invokeAndWait(about::dispose);
  }

  @Test
  public void test2ConnectErrorsAndHelp() throws Exception
  {
    JDialog connect = connectDialog();
    List<JTextField> fields = find(connect.getContentPane(), JTextField.class, new ArrayList<>());
    // An unknown factory name must end in a Timeout message that names it.
    SwingUtilities.invokeAndWait(() -> fields.get(1).setText("NoSuchFactory"));
    click(connect, "Connect ...");
    assertTrue(dismiss("Timeout").contains("NoSuchFactory"));
    // A URL without its scheme must give a NamingException message, and the dialog stays open
    // after both errors.
    SwingUtilities.invokeAndWait(() -> { fields.get(1).setText("QueueConnectionFactory"); fields.get(0).setText("localhost:4001"); });
    click(connect, "Connect ...");
    assertTrue(dismiss("NamingException").contains("localhost:4001"));
    assertTrue(connect.isShowing());
    click(connect, "Help ...");
    JDialog help = dialog("Help");
    JEditorPane page = find(help.getContentPane(), JEditorPane.class, new ArrayList<>()).get(0);
    assertTrue(page.getPage().toString().endsWith("help/exconnect.html"));
    SwingUtilities.invokeAndWait(help::dispose);
    click(connect, "Cancel");
    waitFor(() -> !connect.isShowing());
    // Cancel closes the dialog without connecting.
    assertFalse(registry.isConnected());
  }

  @Test
  public void test3ConnectFollowsRouterAndDisconnects() throws Exception
  {
    connect();
    assertEquals("CyvaLio Explorer - anonymous", frame.getTitle());
    assertFalse(item("Connect").isEnabled());
    assertTrue(item("Disconnect").isEnabled());
    DefaultMutableTreeNode usage = child(child(routerNode(), "sys$routing"), "usage");
    // A client on port 4002 that sends router2 appears under usage as router2 with its routername
    // entry, and closing the socket at the end of the try removes it.
    try (Socket peer = new Socket("localhost", 4002))
    {
      new PrintWriter(peer.getOutputStream(), true).println("router2");
      waitFor(() -> child(usage, "router2") != null && child(child(usage, "router2"), "routername: router2") != null);
    }
    waitFor(() -> child(usage, "router2") == null);
    SwingUtilities.invokeLater(item("Disconnect")::doClick);
    waitFor(() -> !registry.isConnected() && routerNode() == null);
    assertEquals("CyvaLio Explorer", frame.getTitle());
    assertTrue(item("Connect").isEnabled());
  }

  @Test
  public void test4RouterDeathClosesConnection() throws Exception
  {
    connect();
    boolean[] closedOnEventThread = new boolean[1];
    // Records whether the close event arrives on the event dispatch thread.
    registry.addConnectionListener(evt -> closedOnEventThread[0] = SwingUtilities.isEventDispatchThread());
    router.stop();
    // Null keeps stop from stopping the router a second time.
    router = null;
    assertEquals("Connection lost.", dismiss("Exception Occured"));
    waitFor(() -> routerNode() == null && frame.getTitle().equals("CyvaLio Explorer"));
    assertTrue(closedOnEventThread[0]);
    assertTrue(item("Connect").isEnabled());
    JDialog connect = connectDialog();
    click(connect, "Connect ...");
    // With the router gone, a new connect must fail with a JMSException.
    assertTrue(dismiss("JMSException").contains("Could not connect"));
    click(connect, "Cancel");
  }
}
