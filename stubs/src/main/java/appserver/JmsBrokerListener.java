// Stand-in for the application server's JMS service: the ActiveMQ broker behind the names in jndi.properties (SIM mode).
package appserver;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.activemq.broker.BrokerService;

import com.hp.vse.datamgr.datacollector.VsDataImportFactory;
import com.hp.vse.util.prop.VsServerProperty_t;

/**
 * In SIM mode (setting MANAGEMENT_APPLICATION is not "Cleansweep") starts the JMS broker with the program and
 * stops it with the program: not persistent, reached inside the program as vm://localhost (the connection factory
 * of java:/ConnectionFactory) and by other programs at the TCP address of the setting JMS_BROKER_URL. In SMH mode
 * nothing starts.
 */
public class JmsBrokerListener implements ServletContextListener {

    private BrokerService broker;

    /** Starts the broker in SIM mode. */
    public void contextInitialized(ServletContextEvent event) {
        if (VsDataImportFactory.isSmhMode()) {
            return;
        }
        try {
            broker = new BrokerService();
            broker.setPersistent(false);
            broker.setUseJmx(false);
            broker.addConnector("vm://localhost");
            broker.addConnector(VsServerProperty_t.JMS_BROKER_URL.getValue());
            broker.start();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot start the JMS broker", e);
        }
    }

    /** Stops the broker, if started. */
    public void contextDestroyed(ServletContextEvent event) {
        if (broker != null) {
            try {
                broker.stop();
            } catch (Exception e) {
                event.getServletContext().log("Cannot stop the JMS broker", e);
            }
        }
    }
}
