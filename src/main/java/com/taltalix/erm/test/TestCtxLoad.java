/*
 * Command-line check that the Hibernate Spring context starts. It raises Spring's
 * java.util.logging level to INFO, builds the context from the classpath, looks up the
 * sessionFactory bean and opens one session.
 */
package com.taltalix.erm.test;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class TestCtxLoad {
    public static void main(String[] args) {
        /*
         **********************
         * Turn on spring logging.
         **********************
         */
        Logger loggerSpring = Logger.getLogger("org.springframework");
        loggerSpring.setLevel(Level.INFO);

        try {
            BeanFactory bFact = new ClassPathXmlApplicationContext("config/applicationContext-hibernate.xml");
            SessionFactory hFact = (SessionFactory) bFact.getBean("sessionFactory");
            hFact.openSession();

        } catch (Exception exc) {
            System.err.println(exc.getMessage());
            // Any failure in these steps prints its message to stderr and ends the process with
            // status 1, so a calling script can detect it.
            System.exit(1);
        }

    }
}
