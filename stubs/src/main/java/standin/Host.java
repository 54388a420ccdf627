// The stand-in Confluence host: loads the plugin from its atlassian-plugin.xml as Confluence does, holds the in-memory
// site of a JSON site file, and serves the plugin on 127.0.0.1. Usage: Host SITE_FILE PORT.
package standin;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.service.PageService;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.pages.CommentManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.confluence.web.context.HttpContext;
import com.atlassian.plugin.web.Condition;
import com.atlassian.plugin.web.ContextProvider;
import com.atlassian.upm.api.license.PluginLicenseManager;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Path;
import javax.xml.parsers.DocumentBuilderFactory;

import net.java.ao.EntityManager;
import net.java.ao.RawEntity;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Host {
    private static final Pattern MACRO = Pattern.compile(
            "<ac:structured-macro ac:name=\"([^\"]+)\"[^>]*>(.*?)</ac:structured-macro>", Pattern.DOTALL);
    private static final Pattern PARAMETER = Pattern.compile("<ac:parameter ac:name=\"([^\"]+)\">(.*?)</ac:parameter>");

    private final Site site;
    private final Element descriptor;
    private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
    private final Map<String, Object> modules = new ConcurrentHashMap<>();
    private final Server server;

    public static void main(String[] args) throws Exception {
        Host host = new Host(Site.read(new File(args[0])), Integer.parseInt(args[1]));
        System.out.println("Stand-in Confluence serving on http://127.0.0.1:" + host.getPort());
        host.server.join();
    }

    public Host(Site site, int port) throws Exception {
        this.site = site;
        descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(getClass().getResourceAsStream("/atlassian-plugin.xml")).getDocumentElement();
        context.registerBean(Site.class, () -> site);
        context.registerBean(ActiveObjects.class, this::activeObjects);
        for (Class<?> service : List.of(PageManager.class, PageService.class, SpaceManager.class, CommentManager.class,
                PermissionManager.class, SpacePermissionManager.class, UserAccessor.class, CQLSearchService.class,
                HttpContext.class, PluginLicenseManager.class)) {
            context.registerBean(service);
        }
        context.scan(pluginPackage());
        context.refresh();

        ServletContextHandler handler = new ServletContextHandler();
        Filter userFilter = (request, response, chain) -> {
            AuthenticatedUserThreadLocal.set(site.user(userName(((HttpServletRequest) request).getHeader("Authorization"))));
            getBean(HttpContext.class).setRequest((HttpServletRequest) request);
            chain.doFilter(request, response);
        };
        handler.addFilter(new FilterHolder(userFilter), "/*", EnumSet.of(DispatcherType.REQUEST));
        for (Element rest : elements(descriptor, "rest")) {
            ResourceConfig config = new ResourceConfig();
            ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
            scanner.addIncludeFilter(new AnnotationTypeFilter(Path.class));
            for (BeanDefinition resource : scanner.findCandidateComponents(elements(rest, "package").get(0).getTextContent())) {
                config.registerInstances(module(resource.getBeanClassName()));
            }
            handler.addServlet(new ServletHolder(new ServletContainer(config)),
                    "/rest" + rest.getAttribute("path") + "/" + rest.getAttribute("version") + "/*");
        }
        handler.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
                viewPage(request, response);
            }
        }), "/pages/viewpage.action");
        server = new Server(new InetSocketAddress("127.0.0.1", port));
        server.setHandler(handler);
        server.start();
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public <T> T getBean(Class<T> type) {
        return context.getBean(type);
    }

    public void stop() throws Exception {
        server.stop();
        context.close();
    }

    private ActiveObjects activeObjects() {
        try {
            // Each Host gets its own in-memory HSQLDB database, named after System.nanoTime, so it
            // starts with only the site file's rows, while Confluence keeps ActiveObjects tables
            // in its own database across restarts.
            EntityManager entityManager = new EntityManager("jdbc:hsqldb:mem:ao" + System.nanoTime(), "sa", "");
            List<Class<? extends RawEntity<?>>> entities = new ArrayList<>();
            for (Element entity : elements(descriptor, "entity")) {
                entities.add(pluginClass(entity.getTextContent().trim()));
            }
            entityManager.migrate(entities.toArray(new Class[0]));
            ActiveObjects activeObjects = new ActiveObjects(entityManager);
            for (Map.Entry<String, List<Map<String, Object>>> rows : site.entities.entrySet()) {
                Class<? extends RawEntity<Integer>> type = pluginClass(rows.getKey());
                for (Map<String, Object> row : rows.getValue()) {
                    RawEntity<Integer> entity = activeObjects.create(type);
                    for (Map.Entry<String, Object> property : row.entrySet()) {
                        for (java.lang.reflect.Method setter : type.getMethods()) {
                            if (setter.getName().equals("set" + StringUtils.capitalize(property.getKey()))) {
                                setter.invoke(entity, property.getValue());
                            }
                        }
                    }
                    entity.save();
                }
            }
            return activeObjects;
        } catch (Exception e) {
            throw new IllegalStateException("ActiveObjects could not start", e);
        }
    }

    // The package that holds every class that the descriptor names, scanned as Atlassian Spring Scanner does.
    private String pluginPackage() {
        String prefix = null;
        for (Element element : elements(descriptor, "*")) {
            String name = element.getAttribute("class");
            if (!name.isEmpty()) {
                prefix = prefix == null ? name : StringUtils.getCommonPrefix(prefix, name);
            }
        }
        return prefix.substring(0, prefix.lastIndexOf('.'));
    }

    private void viewPage(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String pageId = request.getParameter("pageId");
        Page page = pageId != null ? site.page(Long.parseLong(pageId))
                : getBean(PageManager.class).getPage(request.getParameter("spaceKey"), request.getParameter("title"));
        if (!getBean(PermissionManager.class).hasPermission(AuthenticatedUserThreadLocal.get(), Permission.VIEW, page)) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // The web context holds just these two entries, while Confluence gives web panels and
        // conditions a larger context, with the page among others.
        Map<String, Object> webContext = Map.of("webInterfaceContext", new WebInterfaceContext(page.space), "space", page.space);
        StringBuilder html = new StringBuilder("<html><body><h1>").append(page.getTitle()).append("</h1>\n");
        for (Element panel : elements(descriptor, "web-panel")) {
            // Only panels at atl.page.metadata.banner are drawn, and every web-item is drawn
            // whatever its section, as a plain link after the panels, while Confluence places each
            // item in its own section.
            if (panel.getAttribute("location").equals("atl.page.metadata.banner") && conditionsPass(panel, webContext)) {
                html.append(render(() -> {
                    // The provider's init is not called here, while Confluence calls it with the
                    // panel's parameters before getContextMap.
                    ContextProvider provider = (ContextProvider) module(elements(panel, "context-provider").get(0).getAttribute("class"));
                    return VelocityUtils.getRenderedTemplate(elements(panel, "resource").get(0).getAttribute("location"),
                            provider.getContextMap(new HashMap<>(webContext)));
                })).append('\n');
            }
        }
        for (Element item : elements(descriptor, "web-item")) {
            if (conditionsPass(item, webContext)) {
                // The label's text content is written as is, while Confluence looks labels up by
                // their i18n key.
                html.append("<a href=\"").append(VelocityUtils.getRenderedContent(elements(item, "link").get(0).getTextContent(), webContext))
                        .append("\">").append(elements(item, "label").get(0).getTextContent()).append("</a>\n");
            }
        }
        // Only structured macros are replaced and the rest of the storage body is sent
        // unconverted, while Confluence turns the whole storage format into view HTML.
        Matcher macro = MACRO.matcher(page.getBodyAsString());
        StringBuilder body = new StringBuilder();
        while (macro.find()) {
            Map<String, String> params = new HashMap<>();
            Matcher parameter = PARAMETER.matcher(macro.group(2));
            while (parameter.find()) {
                params.put(parameter.group(1), parameter.group(2));
            }
            String name = macro.group(1);
            // Every macro gets an empty body here, whatever its storage markup holds, while
            // Confluence passes the macro its body.
            macro.appendReplacement(body, Matcher.quoteReplacement(render(
                    () -> ((Macro) module(xhtmlMacro(name).getAttribute("class"))).execute(params, "", new ConversionContext(page)))));
        }
        macro.appendTail(body);
        html.append(body).append("</body></html>");
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().write(html.toString());
    }

    private Element xhtmlMacro(String name) {
        return elements(descriptor, "xhtml-macro").stream().filter(m -> m.getAttribute("name").equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown macro: " + name));
    }

    private boolean conditionsPass(Element module, Map<String, Object> webContext) {
        return elements(module, "condition").stream()
                .allMatch(c -> ((Condition) module(c.getAttribute("class"))).shouldDisplay(new HashMap<>(webContext)));
    }

    // A macro or panel that throws shows its error in place.
    private static String render(Rendering rendering) {
        try {
            return rendering.render();
        } catch (Exception e) {
            return "<div class=\"error\">" + e + "</div>";
        }
    }

    private Object module(String className) {
        return modules.computeIfAbsent(className, name -> context.getAutowireCapableBeanFactory()
                .createBean(pluginClass(name), AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false));
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> pluginClass(String name) {
        try {
            return (Class<T>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String userName(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
        return credentials.split(":", 2)[0];
    }

    private static List<Element> elements(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        List<Element> elements = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }

    private interface Rendering {
        String render() throws Exception;
    }
}
