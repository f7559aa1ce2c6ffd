package rentanix;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

/**
 * Message listener that prints the class of each message and, for text
 * messages, their text.
 */
public class TextOutputMessageListener implements MessageListener {

	public void onMessage(Message m){
		System.out.println("message: " + m.getClass());
		// Non-text messages get only their class printed.
		if (m instanceof TextMessage){
			try{
				TextMessage t = (TextMessage) m;
				System.out.println("         " + t.getText());
			} catch (JMSException e){
				// A failed read is printed, not rethrown, so the listener keeps receiving.
				e.printStackTrace();
			}
		}
	}

}
