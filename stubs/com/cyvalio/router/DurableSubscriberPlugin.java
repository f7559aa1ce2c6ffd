/*
 * Stand-in for the router's own durable subscriber handling: a plug-in of the embedded broker
 * that hands each durable subscriber created or unsubscribed by a JMS client to the topic manager
 * (sys$topicmanager), which stores it.
 */
package com.cyvalio.router;

import com.cyvalio.swiftlet.SwiftletManager;
import com.cyvalio.swiftlet.topic.TopicManager;

import javax.jms.InvalidDestinationException;

import org.apache.activemq.broker.Broker;
import org.apache.activemq.broker.BrokerFilter;
import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.ConnectionContext;
import org.apache.activemq.broker.region.Subscription;
import org.apache.activemq.command.ConsumerInfo;
import org.apache.activemq.command.RemoveSubscriptionInfo;

public class DurableSubscriberPlugin implements BrokerPlugin
{
  static TopicManager topicManager()
  {
    return (TopicManager)SwiftletManager.getInstance().getSwiftlet("sys$topicmanager");
  }

  public Broker installPlugin(Broker next)
  {
    return new BrokerFilter(next) {
      public Subscription addConsumer(ConnectionContext context, ConsumerInfo info) throws Exception
      {
        Subscription subscription = super.addConsumer(context, info);
        if (info.isDurable() && info.getDestination().isTopic())
          topicManager().addDurable(context.getClientId(), info.getSubscriptionName(), info.getDestination().getPhysicalName(), info.getSelector(), info.isNoLocal());
        return subscription;
      }

      public void removeSubscription(ConnectionContext context, RemoveSubscriptionInfo info) throws Exception
      {
        boolean stored = topicManager().removeDurable(info.getClientId(), info.getSubscriptionName());
        try
        {
          super.removeSubscription(context, info);
        } catch (InvalidDestinationException e)
        {
          // The broker forgets its subscribers at a restart; the topic manager's store keeps them.
          if (!stored)
            throw e;
        }
      }
    };
  }
}
