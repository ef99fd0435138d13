/*
 * Publishes a VM event as an XML text message on a named JMS topic. propagateEvent gets the topic
 * connection factory and topic from ServiceLocator, opens a non-transacted auto-acknowledge
 * session, and publishes one message whose body comes from getMessage, which marshals the event
 * with JAXB. It then stops and closes the session and connection. Naming, JMS and marshalling
 * failures are logged and not thrown. Calls share no state, and each publish opens and closes its
 * own connection.
 */
package com.hp.vse.vm.ui.tasks;

import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.datamgr.ServiceLocator;
import com.hp.vse.vm.ui.tasks.event.jms.VmEvent;

import java.io.StringWriter;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.NamingException;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

public class VmTaskJMSEventPropagator {
        public VmTaskJMSEventPropagator()
        {
        }

        @Override
        public void finalize() throws Throwable
        {
        }

        public static void propagateEvent(VmEvent event, String topicName)
        {
                // A null event or a null topic name returns at once, before any connection is
                // opened.
                if (event == null || topicName == null) {
                        return;
                }
                // Declared outside the try so the finally block can close it whichever step fails.
                TopicConnection topicConnection = null;
                try
                {
                        // Now that we have a VmEvent initialized, send it to the JMS topic
                        ServiceLocator svcLocator = ServiceLocator.getInstance();
                        // With no service locator there is nothing to publish to, so this is
                        // logged as an error and the method returns.
                        if (svcLocator == null) {
                                VsLog.getInstance(VmTaskJMSEventPropagator.class).error("Error when trying to get the service locator.");
                                return;
                        }

                        topicConnection = svcLocator.getTopicConnectionFactory().createTopicConnection();
                        TopicSession topicSession = topicConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
                        Topic topic = svcLocator.getTopic(topicName);

                        topicConnection.start();

                        TopicPublisher vmEventPublisher = topicSession.createPublisher(topic);

                        // A JAXBException raised while building the body is caught below, before
                        // anything is published.
                        TextMessage message = topicSession.createTextMessage(getMessage(event));
                        vmEventPublisher.publish(message);

                        // Stopped and closed here after a successful publish; on failure the
                        // connection is closed in the finally block.
                        topicConnection.stop();
                        topicSession.close();
                        topicConnection.close();
                }
                catch (NamingException e) {
                                VsLog.getInstance(VmTaskJMSEventPropagator.class).info("Error when trying to get the migration topic "
                                                + "or connection factory from JNDI service .");
                                VsLog.getInstance(VmTaskJMSEventPropagator.class).exception(e);
                                return;
                }
                catch (JMSException e) {
                                VsLog.getInstance(VmTaskJMSEventPropagator.class).info("Error when trying to propagate migration event from vmmgr.");
                                VsLog.getInstance(VmTaskJMSEventPropagator.class).exception(e);
                                return;
                } catch (JAXBException jxbe) {
                                VsLog.getInstance(VmTaskJMSEventPropagator.class).info("Error when marshalling the migration event.");
                                VsLog.getInstance(VmTaskJMSEventPropagator.class).exception(jxbe);
                                return;
                }
                finally {
                                // On success the connection is already closed at this point. JMS
                                // allows close to be called again on a closed connection, so this
                                // close matters only on the failure paths.
                                if (topicConnection != null) {
                                                try {
                                                                topicConnection.close();
                                                } catch (JMSException e) {
                                                                VsLog.getInstance(VmTaskJMSEventPropagator.class).exception(e);
                                                }
                                }
                }

        }


        /**
         * Builds a new JAXBContext from the event package on every call and returns the indented
         * XML as a string. Marshalling failures propagate to the caller.
         */
        public static String getMessage(VmEvent event) throws  JAXBException
        {
                String retVal = "";
                QName qname = new QName("http://www.hp.com/vse/vmmgr", "migration");
                // Create a JAXB context with the event classes' package
                JAXBContext jaxbContext = JAXBContext.newInstance(
                                "com.hp.vse.vm.ui.tasks.event.jms");

                Marshaller marshaller = jaxbContext.createMarshaller();
                marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

                // Wrapping the event in a JAXBElement supplies the root element name. The XML root
                // is always migration in the vmmgr namespace, whatever the event holds.
                JAXBElement<VmEvent> eventElement = new JAXBElement<VmEvent>(qname,
                                VmEvent.class, null, event);

                // Marshal the JAXBElement<VmEvent> to a StringWriter
                StringWriter strW = new StringWriter();

                marshaller.marshal(eventElement, strW);

                retVal = strW.toString();

                return retVal;
        }

}
