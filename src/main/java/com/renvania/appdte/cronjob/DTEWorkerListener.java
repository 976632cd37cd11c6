package com.renvania.appdte.cronjob;

import jakarta.servlet.ServletContextEvent;
import jakarta.servlet.ServletContextListener;

/**
 * Inicia DTEWorker con la aplicación y lo detiene al cerrarla.
 */
public class DTEWorkerListener implements ServletContextListener {

    private final DTEWorker worker = new DTEWorker();

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        worker.start();
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        worker.stop();
    }
}
