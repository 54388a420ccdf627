// Stand-in for Confluence's History: who created a content, and when.
package com.atlassian.confluence.api.model.content;

import com.atlassian.confluence.api.model.people.Person;

import java.time.OffsetDateTime;

public class History {
    private final OffsetDateTime createdAt;
    private final Person createdBy;

    public History(OffsetDateTime createdAt, Person createdBy) {
        this.createdAt = createdAt;
        this.createdBy = createdBy;
    }

    public OffsetDateTime getCreatedAt() {
        return createdAt;
    }

    public Person getCreatedBy() {
        return createdBy;
    }
}
