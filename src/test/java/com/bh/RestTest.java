package com.bh;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RestTest extends HostTest {
    private static final String REST = "/rest/bht-comments/1.0";

    @Test
    void countsFooterCommentsOfTheLastTwelveMonths() throws Exception {
        assertEquals("{\"size\": 6}", get("bob", REST + "/bht-comments/stats/footer-comments"));
    }
}
