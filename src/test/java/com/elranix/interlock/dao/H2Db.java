/*
 * Builds a fresh Hibernate SessionFactory over a private H2 in-memory database for every JUnit
 * test. openDb runs before each test and names the database from a counter, so no two tests share
 * rows; the create schema mode builds tables from the fixed entity list plus any extraEntities a
 * subclass adds. closeDb releases the factory afterwards. Subclasses use save to commit fixtures
 * in their own session and dao to wire a DAO to the same factory, so its queries see those rows.
 */
package com.elranix.interlock.dao;

import com.elranix.interlock.dbo.*;

import java.util.concurrent.atomic.AtomicInteger;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;
import org.junit.After;
import org.junit.Before;

/** Each test gets its own empty H2 in-memory database, schema made from the entity mappings. */
public abstract class H2Db {

    /**
     * Shared by all subclasses; each incrementAndGet yields a new number, so database names t1,
     * t2, ... are never reused within one JVM.
     */
    private static final AtomicInteger DB = new AtomicInteger();

    protected SessionFactory sf;

    public static SessionFactory open(String url, Class<?>... extra) {
        Configuration cfg = new Configuration()
                .setProperty("hibernate.connection.driver_class", "org.h2.Driver")
                .setProperty("hibernate.connection.url", url)
                .setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
                .setProperty("hibernate.hbm2ddl.auto", "create");
        for (Class<?> c : new Class<?>[] { InterlockRequest.class, InterlockRequestAccessPoint.class,
                InterlockRequestSchedule.class, InterlockRole.class, InterlockSchedule.class,
                InterlockSettings.class, InterlockSmsIncoming.class, InterlockSmsOutgoing.class,
                InterlockSmsStatus.class, InterlockSmsSync.class, InterlockTicket.class,
                InterlockUser.class, InterlockUserRole.class, InterlockVersion.class }) {
            cfg.addAnnotatedClass(c);
        }
        for (Class<?> c : extra) {
            cfg.addAnnotatedClass(c);
        }
        return cfg.buildSessionFactory(new StandardServiceRegistryBuilder().applySettings(cfg.getProperties()).build());
    }

    /**
     * Returns none by default; a subclass overrides this to map more classes before openDb builds
     * the factory.
     */
    protected Class<?>[] extraEntities() {
        return new Class<?>[0];
    }

    @Before
    public void openDb() {
        sf = open("jdbc:h2:mem:t" + DB.incrementAndGet(), extraEntities());
    }

    @After
    public void closeDb() {
        sf.close();
    }

    /** Saves the given entities in one committed transaction. */
    protected void save(Object... entities) {
        Session s = sf.openSession();
        s.beginTransaction();
        for (Object e : entities) {
            s.save(e);
        }
        // The commit makes the rows visible to the DAO's own sessions, which are separate from
        // this one.
        s.getTransaction().commit();
        s.close();
    }

    protected <D extends DaoBase> D dao(D dao) {
        dao.setSessionFactory(sf);
        return dao;
    }
}
