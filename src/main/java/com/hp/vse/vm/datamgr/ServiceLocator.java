/*
 * Resolves JMS topics and the topic connection factory through JNDI and caches each result by name
 * in one shared instance, which the static initializer builds. Repeat calls skip the lookup. If
 * the InitialContext cannot be created, the error is logged and getInstance returns null.
 */
package com.hp.vse.vm.datamgr;

import com.hp.vse.util.log.VsLog;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class ServiceLocator {
	private InitialContext		iniCtx;
	// cache of JNDI lookups by name
	private Map<String, Object> cache;
	private static ServiceLocator myInstance;

	// initialize myInstance
	static {
		try {
			myInstance = new ServiceLocator();
		} catch (NamingException e) {
			VsLog.getInstance(ServiceLocator.class).exception(e);
			e.printStackTrace();
		}
	}

	private ServiceLocator() throws NamingException {
		cache = new HashMap<String, Object>();
		iniCtx = new InitialContext();
	}
	
	@Override
	public void finalize() throws Throwable {

    }

	public static ServiceLocator getInstance() {
		return myInstance;
	}

	/**
	 * The method is synchronized, so the containsKey, lookup and put on the plain HashMap happen
	 * as one step per caller; two threads asking for a new name cause one lookup and share one
	 * cached object.
	 */
	public synchronized Topic getTopic(String topicName) throws NamingException {
		if (cache.containsKey(topicName)) {
			return (Topic) cache.get(topicName);
		}
		Topic topic = (Topic) iniCtx.lookup(topicName);
		cache.put(topicName, topic);
		return topic;
	}

	// return TopicConnectionFactory
	public synchronized TopicConnectionFactory getTopicConnectionFactory() throws NamingException {
		// check to see whether the object
		// is in the cache
		if (cache.containsKey("java:/ConnectionFactory")) {
			return (TopicConnectionFactory) cache
					.get("java:/ConnectionFactory");
		}
		// get the connection factory from JNDI
		Object tmp = iniCtx.lookup("java:/ConnectionFactory");
		TopicConnectionFactory tcf = (TopicConnectionFactory) tmp;
		// save the tcf in cache
		cache.put("java:/ConnectionFactory", tcf);
		return tcf;
	}
	
	/**
	 * This setter is not synchronized and leaves the cache as it is: only names first looked up
	 * after the swap come from the new context, while cached topics and the factory stay as first
	 * resolved.
	 */
	public void setInitialContext(InitialContext context) {
		iniCtx = context;
	}
}
