package rentanix;

import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * This is a basic example of a standalone JMS consumer configured through a
 * Spring application context.
 */
public class Consumer {

    /**
     * Start the consumer.
     * 
     * @param args n/a.
     * @throws Exception the exception that caused this method to fail.
     */
    public static void main(String args[]) throws Exception {

    	// create an application context and register a shutdown hook to close it
    	AbstractApplicationContext applicationContext = 
    		new FileSystemXmlApplicationContext("config/beans.xml");
    	
        // The hook closes the context on JVM exit, so the listener container stops and releases
        // its JMS resources before the process ends.
        applicationContext.registerShutdownHook();

        // get the message listener container bean
        applicationContext.getBean("MessageListenerContainer");
        
        // The main thread only keeps the process alive; messages arrive on the container's own
        // threads.
        try{
        	System.out.println("waiting for messages...");
            // keep running until the process is stopped
            while (true){
            	Thread.sleep(1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exits with status 0 even on failure, so callers cannot tell an interrupted wait from
            // a normal stop.
            System.exit(0);
        }
    }

}
