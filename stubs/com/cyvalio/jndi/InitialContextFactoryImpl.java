/*
 * Stand-in for the router's JNDI client: it hands on to ActiveMQ's JNDI context and client.
 * A URL smqp://host:port/... gives the connection factories QueueConnectionFactory and
 * TopicConnectionFactory for tcp://host:port; a name that is not bound gives null.
 */
package com.cyvalio.jndi;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.jndi.ActiveMQInitialContextFactory;
import org.apache.activemq.jndi.ReadOnlyContext;
import org.apache.activemq.management.JMSStatsImpl;
import org.apache.activemq.transport.Transport;

public class InitialContextFactoryImpl extends ActiveMQInitialContextFactory
{
  static final Pattern URL = Pattern.compile("smqp://([^:/]+):(\\d+)(/.*)?");

  public Context getInitialContext(Hashtable environment) throws NamingException
  {
    String url = (String)environment.get(Context.PROVIDER_URL);
    Matcher m = URL.matcher(url == null ? "" : url);
    if (!m.matches())
      throw new NamingException("Malformed JNDI-Provider-URL '"+url+"', expected smqp://host:port/");
    Hashtable env = new Hashtable(environment);
    env.put(Context.PROVIDER_URL, "tcp://"+m.group(1)+":"+m.group(2));
    env.put("connectionFactoryNames", "QueueConnectionFactory,TopicConnectionFactory");
    return super.getInitialContext(env);
  }

  protected ReadOnlyContext createContext(Hashtable environment, Map<String, Object> data)
  {
    return new ReadOnlyContext(environment, data) {
      public Object lookup(String name) throws NamingException
      {
        try
        {
          return super.lookup(name);
        } catch (NameNotFoundException e)
        {
          // An unbound name gives null in this stub, whereas ActiveMQ's ReadOnlyContext throws
          // NameNotFoundException.
          return null;
        }
      }
    };
  }

  protected ActiveMQConnectionFactory createConnectionFactory(Hashtable environment) throws URISyntaxException
  {
    ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory() {
      protected ActiveMQConnection createActiveMQConnection(Transport transport, JMSStatsImpl stats) throws Exception
      {
        return new ActiveMQConnection(transport, getClientIdGenerator(), getConnectionIdGenerator(), stats) {
          // A lost connection is reported without a message, as the router's own client does.
          public void setExceptionListener(final ExceptionListener l) throws JMSException
          {
            super.setExceptionListener(l == null ? null : e -> l.onException(e.getCause() instanceof IOException ? new JMSException(null) : e));
          }
        };
      }
    };
    Properties properties = new Properties();
    properties.putAll(environment);
    factory.setProperties(properties);
    factory.setTrustedPackages(Arrays.asList("com.cyvalio", "java.lang", "java.util", "org.apache.activemq"));
    return factory;
  }
}
