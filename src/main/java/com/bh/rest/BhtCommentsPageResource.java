/*
 * Exposes a GET endpoint that returns one page's comments as JSON. It passes the page id, comment
 * type and date bounds unchanged to BhtCommentsService.getPageComments.
 */
package com.bh.rest;

import com.bh.models.dto.BhtCommentWebModel;
import com.bh.services.BhtCommentsService;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/bht-comments-pages/")
public class BhtCommentsPageResource {

    private final BhtCommentsService bhtCommentsService;

    public BhtCommentsPageResource(
            final BhtCommentsService bhtCommentsService) {
        this.bhtCommentsService = bhtCommentsService;

    }
    /**
     * A missing id query parameter binds to 0, because the parameter is a primitive long. The date
     * parameters here are named fromDate and toDate, unlike the dateFrom and dateTo of the spaces
     * endpoint.
     */
    @GET
    @Path("/page")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getPageComments(@QueryParam("id") final long id, @QueryParam("commentType") final String commentType, @QueryParam("fromDate") final String fromDate, @QueryParam("toDate") final String toDate) {

        List<BhtCommentWebModel> pageComments = bhtCommentsService.getPageComments(id, commentType, fromDate, toDate);

        if (pageComments != null && !pageComments.isEmpty())
        {
            return Response.ok(pageComments).build();
        }

        // A null result and an empty result both produce 200 with an empty JSON array, so clients
        // never receive a null body.
        return Response.ok(List.of()).build();
    }
}
