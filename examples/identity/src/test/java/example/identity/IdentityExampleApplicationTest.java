/*
 * Drives the identity example through MockMvc with the real security filter chain. It logs in with
 * form parameters, keeps the returned session, and then calls the JSON API and the guarded pages.
 * Every request made through mvc carries the session's CSRF header by way of the TOKEN
 * post-processor, which is set as the default request. Tests that check the token itself build a
 * second MockMvc without it. The helpers share one flow: call performs a request, login and read
 * assert a status and return the session or parsed body, send posts JSON with an expected status,
 * and id finds an entry's id in a list.
 */
package example.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import fr.ixsalix.spring.identity.repository.DefaultPermissionRepository;
import fr.ixsalix.spring.identity.repository.DefaultUserRepository;
import fr.ixsalix.spring.identity.support.data.PermissionInitializer;

import javax.persistence.EntityNotFoundException;
import javax.servlet.Filter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.SpringApplicationConfiguration;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.security.web.csrf.HttpSessionCsrfTokenRepository;
import org.springframework.test.web.servlet.request.RequestPostProcessor;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.util.NestedServletException;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The jobs of the {@code @EnableIdentity} start, run against the example as it wires the library.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@SpringApplicationConfiguration(classes = IdentityExampleApplication.class)
@WebAppConfiguration
public class IdentityExampleApplicationTest {

    /**
     * The six API and page kinds, used as the path segment in /api/{kind} and
     * /views/{kind}/{view}.html.
     */
    private static final String[] KINDS = { "action", "application", "group", "permission", "role", "user" };
    /**
     * One shared mapper, used only to parse response bodies into trees.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /** Sends the session's CSRF token with each request, as the pages do. */
    private static final RequestPostProcessor TOKEN = new RequestPostProcessor() {
        @Override
        public MockHttpServletRequest postProcessRequest(MockHttpServletRequest request) {
            // Keeps its token as an attribute of the request's session, so each request sent with
            // the same session reuses one token.
            HttpSessionCsrfTokenRepository tokens = new HttpSessionCsrfTokenRepository();
            // A first request with no token in its session gets a new one, and it is saved there
            // so later requests in that session find the same value.
            CsrfToken token = tokens.loadToken(request);
            if (token == null) {
                token = tokens.generateToken(request);
                tokens.saveToken(token, request, null);
            }
            // The token goes in as a header, under the header name the token itself carries, not
            // as a form parameter.
            request.addHeader(token.getHeaderName(), token.getToken());
            return request;
        }
    };

    @Autowired
    private WebApplicationContext context;
    @Autowired
    private Filter springSecurityFilterChain;
    @Autowired
    private DefaultUserRepository userRepository;
    @Autowired
    private DefaultPermissionRepository permissionRepository;
    @Autowired
    private PermissionInitializer permissionInitializer;

    private MockMvc mvc;

    @Before
    public void setUp() {
        // Every request built from mvc inherits TOKEN, so the tests below never send a change
        // without a valid CSRF header. The security chain is added so that login, 401 and 403
        // answers come from the real filters.
        mvc = MockMvcBuilders.webAppContextSetup(context).addFilters(springSecurityFilterChain).defaultRequest(get("/").with(TOKEN))
                .build();
    }

    /**
     * Returns only the response. Exceptions thrown by a handler come out of perform, which is what
     * the delete loop in the CRUD test relies on.
     */
    private MockHttpServletResponse call(RequestBuilder request) throws Exception {
        return mvc.perform(request).andReturn().getResponse();
    }

    /**
     * This login answers 200 on success rather than redirecting, so anything else fails the test
     * here.
     */
    private MockHttpSession login(String login, String password) throws Exception {
        MvcResult result = mvc.perform(post("/j_spring_security_check").param("username", login).param("password", password))
                .andReturn();
        assertEquals(200, result.getResponse().getStatus());
        // The session created by the login request, which holds the authenticated context and the
        // CSRF token. Later calls pass it to act as this user.
        return (MockHttpSession) result.getRequest().getSession(false);
    }

    /**
     * Fails with the path as message unless the GET answers 200, then parses the body. An empty
     * body would not give a list.
     */
    private JsonNode read(MockHttpSession session, String path) throws Exception {
        MockHttpServletResponse response = call(get(path).session(session));
        assertEquals(path, 200, response.getStatus());
        return JSON.readTree(response.getContentAsString());
    }

    /**
     * The JSON body doubles as the assertion message, so a wrong status shows which payload was
     * refused.
     */
    private JsonNode send(MockHttpServletRequestBuilder request, MockHttpSession session, String json, int status)
            throws Exception {
        MockHttpServletResponse response = call(request.session(session).contentType(MediaType.APPLICATION_JSON).content(json));
        assertEquals(json, status, response.getStatus());
        return JSON.readTree(response.getContentAsString());
    }

    /**
     * A linear search over a JSON array. path() gives a missing node whose text is empty, so
     * entries without the field never match. Example: searching logins for "dave" returns the id
     * of the first node whose login is dave.
     */
    private String id(JsonNode list, String field, String value) {
        for (JsonNode node : list) {
            if (value.equals(node.path(field).asText())) {
                return node.get("id").asText();
            }
        }
        // An absent value fails the test rather than returning null.
        throw new AssertionError(value + " not found");
    }

    @Test
    public void startUpStoresActionsApplicationsThenPermissions() throws Exception {
        // The seeded admin must exist, so the post-initialize step in the application has already
        // run.
        MockHttpSession admin = login("admin", "admin");
        // 4 actions and 6 applications, one per entry of the application's ACTIONS and TARGETS
        // arrays.
        assertEquals(4, read(admin, "/api/action").size());
        assertEquals(6, read(admin, "/api/application").size());
        JsonNode permission = read(admin, "/api/permission/" + id(read(admin, "/api/permission"), "code", "Auto-Created-READ-USER"));
        // the permissions were stored after the actions and applications they point at
        assertEquals("USER", permission.path("application").path("name").asText());
        assertEquals("READ", permission.path("action").path("name").asText());
        // a restart on the same database stores no permission twice
        long count = permissionRepository.count();
        permissionInitializer.initializeData();
        assertEquals(count, permissionRepository.count());
    }

    @Test
    public void loginAnswers200Or403AndLogoutAnswers200() throws Exception {
        // A failed form login answers 403 with an error message, not a redirect.
        MockHttpServletResponse wrong = call(post("/j_spring_security_check").param("username", "admin").param("password", "bad"));
        assertEquals(403, wrong.getStatus());
        assertEquals("Wrong username or password", wrong.getErrorMessage());
        MockHttpSession admin = login("admin", "admin");
        assertEquals(200, call(get("/j_spring_security_logout").session(admin)).getStatus());
        // Once logout has run, the old session no longer authenticates, so the API answers 401.
        assertEquals(401, call(get("/api/user").session(admin)).getStatus());
    }

    @Test
    public void changesNeedTheTokenOfTheCookie() throws Exception {
        // Built without the default TOKEN, so requests carry only what the test adds, as a browser
        // would.
        MockMvc browser = MockMvcBuilders.webAppContextSetup(context).addFilters(springSecurityFilterChain).build();
        MvcResult login = browser.perform(post("/j_spring_security_check").param("username", "admin").param("password", "admin"))
                .andReturn();
        MockHttpServletRequestBuilder create = post("/api/action").session((MockHttpSession) login.getRequest().getSession(false))
                .contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"SIGN\"}");
        // The same create with a valid session but no CSRF header is refused.
        assertEquals(403, browser.perform(create).andReturn().getResponse().getStatus());
        // The token that login sent back in the CSRF-TOKEN cookie, replayed as the X-CSRF-TOKEN
        // header, lets the same request through with 201.
        create.header("X-CSRF-TOKEN", login.getResponse().getCookie("CSRF-TOKEN").getValue());
        assertEquals(201, browser.perform(create).andReturn().getResponse().getStatus());
    }

    @Test
    public void apiWithoutLoginAnswers401() throws Exception {
        // No session, so each kind's list is refused with 401 rather than 403.
        for (String kind : KINDS) {
            assertEquals(kind, 401, call(get("/api/" + kind)).getStatus());
        }
    }

    @Test
    public void crudOfEachKindStoresRelations() throws Exception {
        MockHttpSession admin = login("admin", "admin");
        // Creates one of each kind in dependency order. Each later body refers to earlier ones
        // only by id: permission to application and action, role to permission, group to role, and
        // user to group and permission.
        String action = send(post("/api/action"), admin, "{\"name\":\"EXECUTE\"}", 201).get("id").asText();
        String application = send(post("/api/application"), admin, "{\"name\":\"BILLING\"}", 201).get("id").asText();
        String permission = send(post("/api/permission"), admin, "{\"code\":\"EXECUTE_BILLING\",\"application\":{\"id\":\""
                + application + "\"},\"action\":{\"id\":\"" + action + "\"}}", 201).get("id").asText();
        String role = send(post("/api/role"), admin, "{\"name\":\"biller\",\"permissions\":[{\"id\":\"" + permission + "\"}]}", 201)
                .get("id").asText();
        String group = send(post("/api/group"), admin, "{\"name\":\"accounts\",\"roles\":[{\"id\":\"" + role + "\"}]}", 201)
                .get("id").asText();
        String user = send(post("/api/user"), admin, "{\"login\":\"carol\",\"password\":\"pw\",\"groups\":[{\"id\":\"" + group
                + "\"}],\"permissions\":[{\"id\":\"" + permission + "\"}]}", 201).get("id").asText();

        assertEquals("BILLING", read(admin, "/api/permission/" + permission).path("application").path("name").asText());
        assertEquals("EXECUTE", read(admin, "/api/permission/" + permission).path("action").path("name").asText());
        assertEquals("EXECUTE_BILLING", read(admin, "/api/role/" + role).path("permissions").path(0).path("code").asText());
        JsonNode carol = read(admin, "/api/user/" + user);
        assertEquals("biller", carol.path("groups").path(0).path("roles").path(0).path("name").asText());
        assertEquals("EXECUTE_BILLING", carol.path("permissions").path(0).path("code").asText());
        // With an ids[] filter the group list holds just the one asked for.
        assertEquals(1, read(admin, "/api/group?ids[]=" + group).size());
        assertTrue(read(admin, "/api/group").size() >= 1);

        // The update body lists permissions but no roles, and the group afterwards has 0 roles, so
        // an update replaces relation lists rather than merging them.
        send(put("/api/group/" + group), admin, "{\"id\":\"" + group + "\",\"name\":\"accounting\",\"permissions\":[{\"id\":\""
                + permission + "\"}]}", 200);
        JsonNode accounting = read(admin, "/api/group/" + group);
        assertEquals("accounting", accounting.get("name").asText());
        assertEquals(0, accounting.get("roles").size());
        assertEquals(1, accounting.get("permissions").size());
        // The action update body carries no id; the id in the path is what selects the row.
        send(put("/api/action/" + action), admin, "{\"name\":\"RUN\"}", 200);
        assertEquals("RUN", read(admin, "/api/action/" + action).get("name").asText());

        // Deletes in the reverse order of creation, so nothing removed is still held by a
        // remaining entity.
        for (String[] created : new String[][] { { "user", user }, { "group", group }, { "role", role },
                { "permission", permission }, { "application", application }, { "action", action } }) {
            String path = "/api/" + created[0] + "/" + created[1];
            assertEquals(path, 204, call(delete(path).session(admin)).getStatus());
            // A deleted id gives no status. The lookup throws EntityNotFoundException, which
            // MockMvc passes up wrapped in NestedServletException, so reaching fail means the row
            // was still there.
            try {
                call(get(path).session(admin));
                fail(path + " is still found");
            } catch (NestedServletException e) {
                assertTrue(e.getCause() instanceof EntityNotFoundException);
            }
        }
    }

    @Test
    @DirtiesContext
    public void deleteAllEmptiesEachKind() throws Exception {
        MockHttpSession admin = login("admin", "admin");
        // users first: the others are held by them
        for (String kind : new String[] { "user", "group", "role", "permission", "application", "action" }) {
            assertEquals(kind, 204, call(delete("/api/" + kind).session(admin)).getStatus());
            assertEquals(kind, 0, read(admin, "/api/" + kind).size());
        }
    }

    @Test
    public void permissionGrantsTheCallAndThePage() throws Exception {
        MockHttpSession admin = login("admin", "admin");
        // A user created with no permissions at all.
        send(post("/api/user"), admin, "{\"login\":\"dave\",\"password\":\"pw\"}", 201);
        MockHttpSession dave = login("dave", "pw");
        // Logged in but lacking permission gives 403 on both the API and the matching page.
        assertEquals(403, call(get("/api/role").session(dave)).getStatus());
        assertEquals(403, call(get("/views/role/list.html").session(dave)).getStatus());

        // The seeded permission that the role list and its list page check.
        String readRoles = id(read(admin, "/api/permission"), "code", "AUTHORITY_READ_ROLE");
        String daveId = id(read(admin, "/api/user"), "login", "dave");
        // An empty password in the update keeps the stored one, so dave can still log in with pw.
        send(put("/api/user/" + daveId), admin, "{\"id\":\"" + daveId + "\",\"login\":\"dave\",\"password\":\"\","
                + "\"permissions\":[{\"id\":\"" + readRoles + "\"}]}", 200);
        // Logs in again so the new session is built from the updated permissions.
        dave = login("dave", "pw");
        assertEquals(200, call(get("/api/role").session(dave)).getStatus());
        assertEquals(200, call(get("/views/role/list.html").session(dave)).getStatus());
        // Reading roles does not open the create page, nor other kinds' API.
        assertEquals(403, call(get("/views/role/create.html").session(dave)).getStatus());
        assertEquals(403, call(get("/api/user").session(dave)).getStatus());
    }

    @Test
    public void pagesAreServedAndGuardedByTheirPermission() throws Exception {
        // Index and script are served with no session.
        assertTrue(call(get("/index.html")).getContentAsString().contains("js/identity.js"));
        assertTrue(call(get("/js/identity.js")).getContentAsString().contains("j_spring_security_check"));
        MockHttpSession admin = login("admin", "admin");
        for (String kind : KINDS) {
            for (String view : new String[] { "list", "create", "update" }) {
                String path = "/views/" + kind + "/" + view + ".html";
                // Every view answers 401 without a session, and with the admin session it serves
                // the page marked with its own kind and view.
                assertEquals(path, 401, call(get(path)).getStatus());
                MockHttpServletResponse page = call(get(path).session(admin));
                assertTrue(path, page.getContentAsString().contains("data-kind=\"" + kind + "\" data-view=\"" + view + "\""));
            }
        }
    }

    @Test
    public void createdPasswordIsEncodedAndKeptOnEmptyUpdate() throws Exception {
        MockHttpSession admin = login("admin", "admin");
        String erin = send(post("/api/user"), admin, "{\"login\":\"erin\",\"password\":\"secret\"}", 201).get("id").asText();
        // The repository gives back what was stored, which must differ from the plain text sent.
        String stored = userRepository.findByLogin("erin").get(0).getPassword();
        assertNotEquals("secret", stored);
        login("erin", "secret");
        // An update with an empty password keeps the stored hash unchanged, and the old password
        // still logs in.
        send(put("/api/user/" + erin), admin, "{\"id\":\"" + erin + "\",\"login\":\"erin\",\"password\":\"\"}", 200);
        assertEquals(stored, userRepository.findByLogin("erin").get(0).getPassword());
        login("erin", "secret");
        // An empty password does not log in, so the empty value is never stored as a password.
        assertEquals(403, call(post("/j_spring_security_check").param("username", "erin").param("password", "")).getStatus());
    }
}
