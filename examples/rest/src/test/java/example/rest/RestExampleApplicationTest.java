/*
 * Drives the example application through MockMvc with the Spring Security filter chain in front,
 * so each request goes through authentication, authorization and CSRF checks as it would in a
 * servlet container. setUp builds the MockMvc and logs in as admin. The helpers call, status, read
 * and create then send requests, mostly in that admin session, and assert the expected status
 * before parsing the JSON body with the shared ObjectMapper. KINDS and CREATES are parallel arrays
 * that pair a resource path segment with a create body whose K placeholder each test replaces.
 * Tests share one application context, so data created by one test is visible to later ones; only
 * deleteAllEmptiesEachKind discards the context afterwards.
 */
package example.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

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

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The jobs of the {@code @EnableIdentityRest} start, run against the example as it wires the library.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@SpringApplicationConfiguration(classes = RestExampleApplication.class)
@WebAppConfiguration
public class RestExampleApplicationTest {

    /**
     * CREATES[i] is the create body for KINDS[i]: index 3 pairs permission with a code field, and
     * index 5 pairs user with login and password, so the two arrays must keep the same order.
     */
    private static final String[] KINDS = { "action", "application", "group", "permission", "role", "user" };
    private static final String[] CREATES = { "{\"name\":\"K\"}", "{\"name\":\"K\"}", "{\"name\":\"K\"}",
            "{\"code\":\"K\"}", "{\"name\":\"K\"}", "{\"login\":\"K\",\"password\":\"pw\"}" };
    private static final ObjectMapper JSON = new ObjectMapper();

    /** Sends the session's CSRF token with each request, as the pages do. */
    private static final RequestPostProcessor TOKEN = new RequestPostProcessor() {
        @Override
        public MockHttpServletRequest postProcessRequest(MockHttpServletRequest request) {
            // The repository keeps the token as a session attribute. MockMvc applies
            // post-processors to the built request, so this is the session that request carries
            // (admin for most calls), and a token generated once is loaded again by every later
            // request in that session.
            HttpSessionCsrfTokenRepository tokens = new HttpSessionCsrfTokenRepository();
            CsrfToken token = tokens.loadToken(request);
            // A session that has no token yet gets one generated and saved before the header is
            // added; the response argument is null because the token is only needed in the session
            // here.
            if (token == null) {
                token = tokens.generateToken(request);
                tokens.saveToken(token, request, null);
            }
            // The header name is taken from the token, so it follows whatever name the repository
            // uses.
            request.addHeader(token.getHeaderName(), token.getToken());
            return request;
        }
    };

    @Autowired
    private WebApplicationContext context;
    @Autowired
    private Filter springSecurityFilterChain;

    /**
     * Rebuilt before each test so that the default request, with TOKEN, applies to every request
     * it performs.
     */
    private MockMvc mvc;
    /**
     * Session of the logged-in admin; status, read and create attach it to their requests.
     */
    private MockHttpSession admin;

    @Before
    public void setUp() throws Exception {
        // defaultRequest is merged into every request this MockMvc performs, so each one carries
        // the CSRF header without the tests adding it. addFilters puts the security chain in front
        // of the controllers; without it no 401 or 403 would be produced.
        mvc = MockMvcBuilders.webAppContextSetup(context).addFilters(springSecurityFilterChain).defaultRequest(get("/").with(TOKEN))
                .build();
        admin = login("admin", "admin");
    }

    private MockHttpServletResponse call(RequestBuilder request) throws Exception {
        // Returns the response whatever its status, for tests that assert refusals such as 401,
        // 403 or 404.
        return mvc.perform(request).andReturn().getResponse();
    }

    private int status(MockHttpServletRequestBuilder request) throws Exception {
        // Sets the admin session on the builder itself, so callers never pass a session.
        return call(request.session(admin)).getStatus();
    }

    private MockHttpSession login(String login, String password) throws Exception {
        // Posts the form parameters username and password to the login processing URL; success is
        // expected as 200 with a JSON body rather than as a redirect.
        MvcResult result = mvc.perform(post("/rest/j_spring_security_check").param("username", login).param("password", password))
                .andReturn();
        assertEquals(200, result.getResponse().getStatus());
        // getSession(false) returns the session the request ended with, or null if none was
        // created; that session carries the authentication for later calls.
        return (MockHttpSession) result.getRequest().getSession(false);
    }

    private JsonNode read(String path) throws Exception {
        MockHttpServletResponse response = call(get(path).session(admin));
        // The path is used as the assertion message, so a failing status names the URL.
        assertEquals(path, 200, response.getStatus());
        return JSON.readTree(response.getContentAsString());
    }

    private JsonNode create(String kind, String json) throws Exception {
        MockHttpServletResponse response = call(post("/rest/" + kind).session(admin)
                .contentType(MediaType.APPLICATION_JSON).content(json));
        // 201 is expected for every kind, and the sent JSON is the failure message; the returned
        // body holds at least the generated id that the tests read.
        assertEquals(json, 201, response.getStatus());
        return JSON.readTree(response.getContentAsString());
    }

    /**
     * Joins the given field of every element with single spaces, e.g. two roles named a and b give
     * "a b". An element lacking the field adds an empty string through path(), and trim drops the
     * trailing space, so an empty list gives "".
     */
    private static String names(JsonNode list, String field) {
        StringBuilder names = new StringBuilder();
        for (JsonNode node : list) {
            names.append(node.path(field).asText()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void loginAnswersTheUserAndLogoutGoesToIndex() throws Exception {
        MvcResult result = mvc.perform(post("/rest/j_spring_security_check").param("username", "admin").param("password", "admin"))
                .andReturn();
        assertEquals("admin", JSON.readTree(result.getResponse().getContentAsString()).get("login").asText());
        // A wrong password answers 403, not a redirect.
        assertEquals(403, call(post("/rest/j_spring_security_check").param("username", "admin").param("password", "x")).getStatus());
        // Logout works by GET on the logout URL and redirects to the index page.
        MockHttpServletResponse logout = call(get("/rest/j_spring_security_logout").session(admin));
        assertEquals("/rest/index.html", logout.getRedirectedUrl());
    }

    @Test
    public void pagesAreServedToALoggedInUser() throws Exception {
        // No session here: index.html and the js folder are served to anonymous requests.
        assertTrue(call(get("/rest/index.html")).getContentAsString().contains("js/identity.js"));
        assertTrue(call(get("/rest/js/identity.js")).getContentAsString().contains("j_spring_security_check"));
        for (String kind : KINDS) {
            for (String view : new String[] { "list", "create", "update" }) {
                String path = "/rest/views/" + kind + "/" + view + ".html";
                // Each kind's list, create and update views answer 401 without a session; with the
                // admin session they return markup tagged with that kind and view.
                assertEquals(path, 401, call(get(path)).getStatus());
                assertTrue(path, call(get(path).session(admin)).getContentAsString()
                        .contains("data-kind=\"" + kind + "\" data-view=\"" + view + "\""));
            }
        }
    }

    @Test
    public void changesNeedTheTokenOfTheCookie() throws Exception {
        // A MockMvc without the TOKEN default request, so the only token available is the one the
        // login response sets in its CSRF-TOKEN cookie.
        MockMvc browser = MockMvcBuilders.webAppContextSetup(context).addFilters(springSecurityFilterChain).build();
        MvcResult login = browser.perform(post("/rest/j_spring_security_check").param("username", "admin").param("password", "admin"))
                .andReturn();
        // Login is accepted without any CSRF header and answers JSON.
        assertEquals("application/json;charset=UTF-8", login.getResponse().getContentType());
        MockHttpServletRequestBuilder create = post("/rest/action").session((MockHttpSession) login.getRequest().getSession(false))
                .contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"SIGN\"}");
        // Same session but no header: the change is refused with 403.
        assertEquals(403, browser.perform(create).andReturn().getResponse().getStatus());
        // Copying the cookie value into the X-CSRF-TOKEN header makes the same builder succeed
        // with 201.
        create.header("X-CSRF-TOKEN", login.getResponse().getCookie("CSRF-TOKEN").getValue());
        assertEquals(201, browser.perform(create).andReturn().getResponse().getStatus());
    }

    @Test
    public void callWithoutLoginAnswers401() throws Exception {
        for (String kind : KINDS) {
            // Unauthenticated calls to each list answer 401 rather than redirecting to the login
            // page.
            assertEquals(kind, 401, call(get("/rest/" + kind)).getStatus());
        }
    }

    @Test
    public void crudOfEachKind() throws Exception {
        for (int i = 0; i < KINDS.length; i++) {
            String base = "/rest/" + KINDS[i];
            // For kind action the body becomes {"name":"crudaction"}; the prefix crud is later
            // replaced by edit and again, which tells the two updates apart.
            String json = CREATES[i].replace("K", "crud" + KINDS[i]);
            String id = create(KINDS[i], json).get("id").asText();
            assertEquals(id, read(base + "/" + id).get("id").asText());
            assertEquals(404, status(get(base + "/00000000-0000-0000-0000-000000000000")));
            // Filtering by ids[] answers a JSON array, here holding only the created entity.
            assertEquals(1, read(base + "?ids[]=" + id).size());
            // With page parameters the answer is a page object with totalElements; without them,
            // as on the next line, it is a plain array.
            assertTrue(read(base + "?page=1&size=100").get("totalElements").asInt() >= 1);
            assertTrue(read(base).size() >= 1);
            // Inserts the id as the first property by replacing the opening brace, e.g.
            // {"name":"crudaction"} becomes {"id":"<id>","name":"editaction"}.
            String updated = json.replace("crud", "edit").replace("{", "{\"id\":\"" + id + "\",");
            assertEquals(updated, 200, status(put(base + "/" + id).contentType(MediaType.APPLICATION_JSON).content(updated)));
            assertTrue(read(base + "/" + id).toString().contains("edit" + KINDS[i]));
            // This body carries no id and the update still applies, so the id in the path is what
            // selects the entity.
            String withoutId = json.replace("crud", "again");
            assertEquals(withoutId, 200, status(put(base + "/" + id).contentType(MediaType.APPLICATION_JSON).content(withoutId)));
            assertTrue(read(base + "/" + id).toString().contains("again" + KINDS[i]));
            assertEquals(204, status(delete(base + "/" + id)));
            // After a 204 delete the entity is gone and reading it answers 404.
            assertEquals(404, status(get(base + "/" + id)));
        }
    }

    /**
     * The context is discarded after this test because it removes every entity of every kind,
     * including the admin user that setUp logs in with (the user list reads back empty). Later
     * tests therefore start from fresh data.
     */
    @Test
    @DirtiesContext
    public void deleteAllEmptiesEachKind() throws Exception {
        // users first: the others are held by them
        for (String kind : new String[] { "user", "group", "role", "permission", "application", "action" }) {
            // indexOf finds the kind's position in KINDS so that the matching CREATES body is
            // used; one entity is created first, so each delete has something to remove.
            create(kind, CREATES[java.util.Arrays.asList(KINDS).indexOf(kind)].replace("K", "all" + kind));
            assertEquals(kind, 204, status(delete("/rest/" + kind)));
            assertEquals(kind, 0, read("/rest/" + kind).size());
        }
    }

    @Test
    public void userRoutes() throws Exception {
        create("role", "{\"name\":\"editor\"}");
        create("group", "{\"name\":\"editors\"}");
        create("user", "{\"login\":\"ann\",\"password\":\"pw\"}");
        // Relations are set by names in the path: the user's login, then a role name, group name
        // or permission code. Each PUT answers 204 with no body.
        assertEquals(204, status(put("/rest/user/name/ann/roles/editor")));
        assertEquals(204, status(put("/rest/user/name/ann/groups/editors")));
        assertEquals(204, status(put("/rest/user/name/ann/permissions/PERMISSION_READ_ROLE")));
        assertEquals("editor", names(read("/rest/user/name/ann/roles"), "name"));
        assertEquals("editors", names(read("/rest/user/name/ann/groups"), "name"));
        assertEquals("PERMISSION_READ_ROLE", names(read("/rest/user/name/ann/permissions"), "code"));
        assertEquals("ann", read("/rest/user/login/ann").get("login").asText());
        // The reverse direction: the role lists the users who hold it.
        assertEquals("ann", names(read("/rest/role/editor/users"), "login"));

        // checkuser takes form parameters and answers 204 when the password matches and 404 when
        // it does not.
        assertEquals(204, status(post("/rest/user/checkuser").param("user", "ann").param("password", "pw")));
        assertEquals(404, status(post("/rest/user/checkuser").param("user", "ann").param("password", "bad")));

        assertEquals(204, status(delete("/rest/user/name/ann/permissions/PERMISSION_READ_ROLE")));
        assertEquals(204, status(delete("/rest/user/name/ann/groups/editors")));
        // DELETE without a name clears the whole relation, here every role of ann.
        assertEquals(204, status(delete("/rest/user/name/ann/roles")));
        assertEquals(0, read("/rest/user/name/ann/roles").size());
        assertEquals(0, read("/rest/user/name/ann/groups").size());
        assertEquals(0, read("/rest/user/name/ann/permissions").size());
        // Re-adding the group and then deleting the whole groups relation checks the bulk delete
        // for groups as well.
        assertEquals(204, status(put("/rest/user/name/ann/groups/editors")));
        assertEquals(204, status(delete("/rest/user/name/ann/groups")));
        assertEquals(0, read("/rest/user/name/ann/groups").size());

        // The admin's own permissions, read through /me. The same count is asserted after the
        // update and the new login below, so updating oneself through /me leaves them in place.
        assertEquals(24, read("/rest/user/me").get("permissions").size());
        assertEquals(200, status(put("/rest/user/me").contentType(MediaType.APPLICATION_JSON)
                .content("{\"login\":\"admin\",\"password\":\"\"}")));
        // login asserts 200, so the admin credentials still work after the /me update.
        login("admin", "admin");
        assertEquals(24, read("/rest/user/me").get("permissions").size());
    }

    @Test
    public void groupRoutes() throws Exception {
        create("role", "{\"name\":\"auditor\"}");
        create("group", "{\"name\":\"audit\"}");
        create("group", "{\"name\":\"staff\"}");
        create("user", "{\"login\":\"ben\",\"password\":\"pw\"}");
        assertEquals(204, status(put("/rest/user/name/ben/groups/audit")));
        assertEquals("audit", read("/rest/group/name/audit").get("name").asText());
        // A group can be placed inside another group by name.
        assertEquals(204, status(put("/rest/group/name/audit/groups/staff")));
        assertEquals(204, status(put("/rest/group/name/audit/permissions/PERMISSION_READ_USER")));
        assertEquals(204, status(put("/rest/group/name/audit/roles/auditor")));
        assertEquals("staff", names(read("/rest/group/name/audit/groups"), "name"));
        assertEquals("PERMISSION_READ_USER", names(read("/rest/group/name/audit/permissions"), "code"));
        assertEquals("auditor", names(read("/rest/group/name/audit/roles"), "name"));
        assertEquals("ben", names(read("/rest/group/name/audit/users"), "login"));

        // permissions given to a group reach its users
        assertTrue(names(read("/rest/user/name/ben/permissions"), "code").contains("PERMISSION_READ_USER"));

        assertEquals(204, status(delete("/rest/group/name/audit/groups/staff")));
        assertEquals(204, status(delete("/rest/group/name/audit/permissions/PERMISSION_READ_USER")));
        assertEquals(204, status(delete("/rest/group/name/audit/roles/auditor")));
        // Re-adding the role and then deleting the whole roles relation checks the bulk delete on
        // groups.
        assertEquals(204, status(put("/rest/group/name/audit/roles/auditor")));
        assertEquals(204, status(delete("/rest/group/name/audit/roles")));
        JsonNode audit = read("/rest/group/name/audit");
        // Summing the three sizes asserts that all three relations are empty at once.
        assertEquals(0, audit.get("groups").size() + audit.get("permissions").size() + audit.get("roles").size());
    }

    @Test
    public void routesRefuseAUserWithoutThePermission() throws Exception {
        // A user created without any role, group or permission.
        create("user", "{\"login\":\"nobody\",\"password\":\"pw\"}");
        MockHttpSession nobody = login("nobody", "pw");
        for (String kind : KINDS) {
            // A logged-in user who lacks the permission gets 403, unlike the 401 of anonymous
            // calls; list, delete-all and paged reads are each checked.
            assertEquals(kind, 403, call(get("/rest/" + kind).session(nobody)).getStatus());
            assertEquals(kind, 403, call(delete("/rest/" + kind).session(nobody)).getStatus());
            assertEquals(kind, 403, call(get("/rest/" + kind + "?page=1").session(nobody)).getStatus());
        }
        for (String path : new String[] { "/rest/user/me", "/rest/user/login/admin", "/rest/user/name/admin/roles",
                "/rest/user/name/admin/permissions", "/rest/group/name/x/users", "/rest/role/x/users" }) {
            // Even /me is refused to this user.
            assertEquals(path, 403, call(get(path).session(nobody)).getStatus());
        }
        assertEquals(403, call(put("/rest/user/name/nobody/roles/x").session(nobody)).getStatus());
        assertEquals(403, call(put("/rest/group/name/x/roles/x").session(nobody)).getStatus());
        assertEquals(403, call(delete("/rest/group/name/x/roles").session(nobody)).getStatus());
    }

    @Test
    public void jsonOfUsersAndGroupsDoesNotRecurse() throws Exception {
        create("group", "{\"name\":\"loop\"}");
        create("user", "{\"login\":\"cyc\",\"password\":\"pw\"}");
        assertEquals(204, status(put("/rest/user/name/cyc/groups/loop")));
        // After linking, the user's JSON has no groups property and the group's JSON has no users
        // property, so the link is serialized from neither side and the two never refer to each
        // other endlessly.
        assertFalse(read("/rest/user/login/cyc").has("groups"));
        assertFalse(read("/rest/group/name/loop").has("users"));
    }

    @Test
    public void pagesStartAtOneAndSortByProperties() throws Exception {
        // page is 1-based in the query, but number in the answer is 0-based: page=2 answers number
        // 1.
        JsonNode page = read("/rest/permission?page=2&size=5&direction=DESC&properties=code");
        assertEquals(1, page.get("number").asInt());
        assertEquals(5, page.get("content").size());
        JsonNode all = read("/rest/permission?page=1&size=100&direction=ASC&properties=code");
        int total = all.get("content").size();
        // DESC page 2 holds the 6th to 10th codes from the end
        assertEquals(all.get("content").get(total - 6).get("code").asText(), page.get("content").get(0).get("code").asText());
        // Without direction and properties, a page of size 100 is expected to hold every code.
        assertEquals(total, read("/rest/permission?page=1&size=100").get("content").size());
    }

    @Test
    public void relationsByUnknownNamesChangeNothing() throws Exception {
        create("user", "{\"login\":\"dan\",\"password\":\"pw\"}");
        // An unknown role, group, code or user in a PUT still answers 204; the read below shows
        // that nothing was added.
        assertEquals(204, status(put("/rest/user/name/dan/roles/no-such-role")));
        assertEquals(204, status(put("/rest/user/name/dan/groups/no-such-group")));
        assertEquals(204, status(put("/rest/user/name/dan/permissions/NO_SUCH_CODE")));
        assertEquals(204, status(put("/rest/user/name/no-such-user/roles/x")));
        JsonNode dan = read("/rest/user/login/dan");
        assertEquals(0, dan.get("roles").size() + dan.get("permissions").size());
        // Reads by an unknown name answer 404 instead.
        assertEquals(404, status(get("/rest/user/name/no-such-user/permissions")));
        assertEquals(404, status(get("/rest/group/name/no-such-group")));
        assertEquals(404, status(get("/rest/group/name/no-such-group/users")));
        assertEquals(404, status(get("/rest/role/no-such-role/users")));
    }

    @Test
    public void userPermissionsForOneApplication() throws Exception {
        String billing = create("application", "{\"name\":\"BILLING\"}").get("id").asText();
        create("application", "{\"name\":\"STOCK\"}");
        // The permission is tied to BILLING by the id returned when BILLING was created, nested as
        // an application object.
        create("permission", "{\"code\":\"PAY\",\"application\":{\"id\":\"" + billing + "\"}}");
        create("user", "{\"login\":\"eve\",\"password\":\"pw\"}");
        assertEquals(204, status(put("/rest/user/name/eve/permissions/PAY")));
        assertEquals(204, status(put("/rest/user/name/eve/permissions/PERMISSION_READ_USER")));
        // The trailing path segment filters the user's permissions by application name: only PAY
        // is listed for BILLING, STOCK gives an empty list and an unknown application gives 404.
        assertEquals("PAY", names(read("/rest/user/name/eve/permissions/BILLING"), "code"));
        assertEquals(0, read("/rest/user/name/eve/permissions/STOCK").size());
        assertEquals(404, status(get("/rest/user/name/eve/permissions/NO_SUCH_APP")));
    }
}
