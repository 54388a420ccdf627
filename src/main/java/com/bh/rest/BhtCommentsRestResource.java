/*
 * Groups the comment REST endpoints under one path. Space and user comment lists go to
 * BhtCommentsService, four counters go to CommentsStatsService, and panel locations go to
 * AoModelsService. Each endpoint answers 200 with the service result as JSON. The counter
 * endpoints write their small JSON body by hand rather than serialising an object.
 */
package com.bh.rest;

import com.bh.models.dto.BhtCommentWebModel;
import com.bh.models.dto.SpaceBannerModelDto;
import com.bh.services.AoModelsService;
import com.bh.services.BhtCommentsService;
import com.bh.services.CommentsStatsService;

import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/bht-comments")
public class BhtCommentsRestResource {

    private final BhtCommentsService bhtCommentsService;
    private final CommentsStatsService statsService;
    private final AoModelsService aoModelsService;

    public BhtCommentsRestResource(final BhtCommentsService bhtCommentsService,
                                   final CommentsStatsService statsService,
                                   final AoModelsService aoModelsService) {
        this.bhtCommentsService = bhtCommentsService;
        this.statsService = statsService;
        this.aoModelsService = aoModelsService;
    }

    /**
     * spaceKeys is a comma-separated list. A missing or empty list, or a date that fails to parse,
     * yields an empty array rather than an error.
     */
    @Path("/spaces")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSpacesComments(@QueryParam("spaceKeys") final String spaceKeys, @QueryParam("commentType") final String commentType, @QueryParam("dateFrom") final String dateFrom, @QueryParam("dateTo") final String dateTo) {
        return Response.ok(bhtCommentsService.getSpaceComments(spaceKeys, commentType, dateFrom, dateTo)).build();
    }

    @Path("/user")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getUserComments(@QueryParam("userName") final String userName) {
        final List<BhtCommentWebModel> userComments = bhtCommentsService.getUserBhtComments(userName);
        // Adds a vendor header with the value BHT; the explicit OK status is the same one ok()
        // already sets.
        return Response.ok(userComments).status(Response.Status.OK).header("vendor", "BHT").build();
    }

    @Path("/stats/footer-comments")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getFooterComments() {
        // The body is literal JSON text built with %d, so a count of 12 is sent as {"size": 12}.
        // The stats method must return an integral number, or String.format throws.
        return Response.ok(String.format("{\"size\": %d}", statsService.getFooterCommentsSize())).status(Response.Status.OK).build();
    }

    @Path("/stats/inline-comments")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getInlineComments() {
        return Response.ok(String.format("{\"size\": %d}", statsService.getInlineCommentsSize())).status(Response.Status.OK).build();
    }

    @Path("/stats/unres-comments")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getUnresComments() {
        return Response.ok(String.format("{\"size\": %d}", statsService.getInlineUNRESCommentsSize())).status(Response.Status.OK).build();
    }

    @Path("/stats/res-comments")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getResComments() {
        return Response.ok(String.format("{\"size\": %d}", statsService.getInlineRESCommentsSize())).status(Response.Status.OK).build();
    }

    @Path("/panel/location")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getPanelLocations() {

        // Maps every stored model to a SpaceBannerModelDto holding its space key and display
        // value. Nothing is filtered by the current user's permissions here.
        return Response.ok(aoModelsService.getAllModels().stream().map(s -> new SpaceBannerModelDto(s.getSpaceKey(), s.getDisplayValue())).collect(Collectors.toList())).status(Response.Status.OK).build();
    }
}
