// Stand-in for Atlassian's ActiveObjects: hands on to net.java.ao's EntityManager, whose SQL errors it throws unchecked.
package com.atlassian.activeobjects.external;

import java.sql.SQLException;

import net.java.ao.DBParam;
import net.java.ao.EntityManager;
import net.java.ao.RawEntity;

public class ActiveObjects {
    private final EntityManager entityManager;

    /**
     * Confluence supplies ActiveObjects as an interface; this stub is a class over an
     * EntityManager.
     */
    public ActiveObjects(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    public <T extends RawEntity<K>, K> T[] find(Class<T> type) {
        try {
            return entityManager.find(type);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params) {
        try {
            return entityManager.create(type, params);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
