/*
 * Drives the MVC example's server-rendered pages through MockMvc with the security chain and the
 * hidden-method filter, as a browser would submit forms. Every test starts from an admin session
 * made in setUp. Forms are posted as parameters, and submit checks the redirect to the kind's list
 * page and the success flag in the flash map. Ids are scraped out of the rendered HTML by idOf or
 * by slicing list rows, so these helpers depend on the exact markup the pages write.
 */
package example.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import fr.ixsalix.spring.identity.defaults.repository.DefaultGroupRepository;
import fr.ixsalix.spring.identity.defaults.repository.DefaultPermissionRepository;
import fr.ixsalix.spring.identity.defaults.repository.DefaultUserRepository;
import fr.ixsalix.spring.identity.model.impl.DefaultGroup;
import fr.ixsalix.spring.identity.model.impl.DefaultPermission;
import fr.ixsalix.spring.identity.model.impl.DefaultUser;

import javax.servlet.Filter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.SpringApplicationConfiguration;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.security.web.csrf.HttpSessionCsrfTokenRepository;
import org.springframework.test.web.servlet.request.RequestPostProcessor;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The jobs of the {@code @EnableIdentityMvc} start, run against the example as it wires the library.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@SpringApplicationConfiguration(classes = MvcExampleApplication.class)
@WebAppConfiguration
public class MvcExampleApplicationTest {

    /**
     * Each kind with the form field that names it: action is named by name, permission by code,
     * and user by login.
     */
    private static final String[][] KINDS = { { "action", "name" }, { "application", "name" }, { "group", "name" },
            { "permission", "code" }, { "role", "name" }, { "user", "login" } };

    /** Sends the session's CSRF token with each request, as the pages do. */
    private static final RequestPostProcessor TOKEN = new RequestPostProcessor() {
        @Override
        public MockHttpServletRequest postProcessRequest(MockHttpServletRequest request) {
            // Same mechanism as in the identity test: a token stored in the session and sent as a
            // header, so each form post passes the CSRF check without parsing the page.
            HttpSessionCsrfTokenRepository tokens = new HttpSessionCsrfTokenRepository();
            CsrfToken token = tokens.loadToken(request);
            if (token == null) {
                token = tokens.generateToken(request);
                tokens.saveToken(token, request, null);
            }
            request.addHeader(token.getHeaderName(), token.getToken());
            return request;
        }
    };

    @Autowired
    private WebApplicationContext context;
    @Autowired
    private Filter springSecurityFilterChain;
    /**
     * Turns a posted _method parameter into PUT or DELETE, which is how the forms below update and
     * delete.
     */
    @Autowired
    private Filter hiddenHttpMethodFilter;
    @Autowired
    private DefaultUserRepository userRepository;
    @Autowired
    private DefaultGroupRepository groupRepository;
    @Autowired
    private DefaultPermissionRepository permissionRepository;

    private MockMvc mvc;
    private MockHttpSession admin;

    @Before
    public void setUp() throws Exception {
        // The filter order puts security first, and the method override is applied after it.
        mvc = MockMvcBuilders.webAppContextSetup(context).addFilters(springSecurityFilterChain, hiddenHttpMethodFilter)
                .defaultRequest(get("/").with(TOKEN)).build();
        // Logged in once per test, and used by page and submit.
        admin = login("admin", "admin");
    }

    private MvcResult perform(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request).andReturn();
    }

    private MockHttpSession login(String login, String password) throws Exception {
        // A good login redirects to the MVC index; a failed one would redirect elsewhere and fail
        // here.
        MvcResult result = perform(post("/mvc/j_spring_security_check").param("username", login).param("password", password));
        assertEquals("/mvc/index.html", result.getResponse().getRedirectedUrl());
        return (MockHttpSession) result.getRequest().getSession(false);
    }

    /**
     * Fetches as admin and insists on 200, so a redirect to login fails with the path as message.
     */
    private String page(String path) throws Exception {
        MvcResult result = perform(get(path).session(admin));
        assertEquals(path, 200, result.getResponse().getStatus());
        return result.getResponse().getContentAsString();
    }

    /** Submits a form of the pages and checks it lands on the list with a good outcome. */
    private void submit(String kind, String path, String... params) throws Exception {
        MockHttpServletRequestBuilder request = post(path).session(admin);
        // Parameters come as name, value pairs; an odd count throws on the last index.
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        MvcResult result = perform(request);
        // Every handled form redirects to its kind's list. The success flag is put in the flash
        // map, and the error entry becomes the assertion message when it is not TRUE.
        assertEquals("/mvc/" + kind + "/list.html", result.getResponse().getRedirectedUrl());
        assertEquals(path + " " + result.getFlashMap().get("error"), Boolean.TRUE, result.getFlashMap().get("success"));
    }

    /**
     * Searches the whole page, so with the same label twice the first match wins. A missing label
     * makes end -1 and the substring throws.
     */
    private String idOf(String html, String label) {
        // each choice list shows <option value="id">label</option>
        int end = html.indexOf("\">" + label + "</option>");
        // Example: for <option value="7">EXEC</option>, end points at the quote after 7, and the
        // last value=" before it (7 characters long) starts 7 characters earlier, so the result is
        // 7.
        return html.substring(html.lastIndexOf("value=\"", end) + 7, end);
    }

    @Test
    public void loginSendsToIndexOrBackToLoginPage() throws Exception {
        // Without a session a page redirects to the absolute login URL.
        assertEquals("http://localhost/mvc/login.html", perform(get("/mvc/user/list.html")).getResponse().getRedirectedUrl());
        assertTrue(perform(get("/mvc/login.html")).getResponse().getContentAsString().contains("j_spring_security_check"));
        // A wrong password goes back to the login page with ?error.
        assertEquals("/mvc/login.html?error",
                perform(post("/mvc/j_spring_security_check").param("username", "admin").param("password", "x"))
                        .getResponse().getRedirectedUrl());
        assertTrue(page("/mvc/index.html").contains("user/list.html"));
        // Logout sends back to the index, and the old session then redirects to login again.
        assertEquals("/mvc/index.html", perform(get("/mvc/j_spring_security_logout").session(admin)).getResponse().getRedirectedUrl());
        assertEquals("http://localhost/mvc/login.html", perform(get("/mvc/user/list.html").session(admin)).getResponse().getRedirectedUrl());
    }

    @Test
    @DirtiesContext
    public void pagesCreateUpdateAndDeleteEachKind() throws Exception {
        for (String[] kind : KINDS) {
            String base = "/mvc/" + kind[0];
            assertTrue(page(base + "/create.html").contains("<form"));
            // The password parameter goes to every kind; only the user form is shown binding it.
            submit(kind[0], base + "/", kind[1], "page" + kind[0], "password", "pw");
            String list = page(base + "/list.html");
            assertTrue(list.contains("create: done"));
            int cell = list.indexOf(">page" + kind[0] + "<");
            // The id is taken between update.html?id= (15 characters) and the Update link text,
            // looked for after the row's own name, so the new row's link is used.
            String id = list.substring(list.indexOf("update.html?id=", cell) + 15, list.indexOf("\">Update", cell));
            assertTrue(page(base + "/update.html?id=" + id).contains("page" + kind[0]));
            // An empty password on the update; for users the stored one is kept.
            submit(kind[0], base + "/" + id, "_method", "put", "id", id, kind[1], "edited" + kind[0], "password", "");
            assertTrue(page(base + "/list.html").contains("edited" + kind[0]));
            // Posting _method=delete to one id removes only that row.
            submit(kind[0], base + "/" + id, "_method", "delete");
            assertTrue(!page(base + "/list.html").contains("edited" + kind[0]));
        }
        // users first: the others are held by them
        for (String kind : new String[] { "user", "group", "role", "permission", "application", "action" }) {
            // The delete posted to the kind path without an id empties the whole kind, and the
            // list shows deleteAll: done.
            submit(kind, "/mvc/" + kind, "_method", "delete");
            assertTrue(page("/mvc/" + kind + "/list.html").contains("deleteAll: done"));
        }
    }

    @Test
    public void formsCarryTheTokenThatChangesNeed() throws Exception {
        // No default token here, so only what the page's form carries is sent.
        MockMvc browser = MockMvcBuilders.webAppContextSetup(context).addFilters(springSecurityFilterChain, hiddenHttpMethodFilter).build();
        MvcResult login = browser.perform(post("/mvc/j_spring_security_check").param("username", "admin").param("password", "admin"))
                .andReturn();
        MockHttpSession session = (MockHttpSession) login.getRequest().getSession(false);
        String form = browser.perform(get("/mvc/action/create.html").session(session)).andReturn().getResponse().getContentAsString();
        // The offset of 20 skips the text name="_csrf" value=" to reach the token's first
        // character; the token runs up to the next quote.
        int token = form.indexOf("name=\"_csrf\" value=\"") + 20;
        MockHttpServletRequestBuilder create = post("/mvc/action/").session(session).param("name", "SIGN");
        // Refused with 403 without the hidden field, then accepted once the scraped token is
        // added.
        assertEquals(403, browser.perform(create).andReturn().getResponse().getStatus());
        create.param("_csrf", form.substring(token, form.indexOf('"', token)));
        assertEquals("/mvc/action/list.html", browser.perform(create).andReturn().getResponse().getRedirectedUrl());
    }

    @Test
    public void formsStoreTheRelationsChosen() throws Exception {
        submit("action", "/mvc/action/", "name", "EXEC");
        submit("application", "/mvc/application/", "name", "BILL");
        String form = page("/mvc/permission/create.html");
        // The permission's action and application are picked by the option ids its create form
        // lists.
        submit("permission", "/mvc/permission/", "code", "EXEC_BILL", "action", idOf(form, "EXEC"), "application", idOf(form, "BILL"));
        DefaultPermission permission = permissionRepository.findByCode("EXEC_BILL");
        assertEquals("EXEC", permission.getAction().getName());
        assertEquals("BILL", permission.getApplication().getName());

        form = page("/mvc/role/create.html");
        submit("role", "/mvc/role/", "name", "biller", "permissions", idOf(form, "EXEC_BILL"));
        submit("group", "/mvc/group/", "name", "finance");
        form = page("/mvc/user/create.html");
        // The user gets a role and a seeded permission directly, while its group comes from the
        // group form below.
        submit("user", "/mvc/user/", "login", "zed", "password", "pw", "roles", idOf(form, "biller"),
                "permissions", idOf(form, "PERMISSION_READ_ROLE"));
        form = page("/mvc/group/create.html");
        // The group form also takes users, so zed's group membership is set from the group side.
        submit("group", "/mvc/group/", "name", "billing", "users", idOf(form, "zed"), "roles", idOf(form, "biller"),
                "permissions", idOf(form, "EXEC_BILL"), "groups", idOf(form, "finance"));

        DefaultUser zed = userRepository.findByLogin("zed").get(0);
        assertEquals("biller", zed.getRoles().get(0).getName());
        assertEquals("PERMISSION_READ_ROLE", zed.getPermissions().get(0).getCode());
        // zed now belongs to billing, though billing was never named on zed's own form.
        assertEquals("billing", zed.getGroups().get(0).getName());
        DefaultGroup billing = groupRepository.findByName("billing");
        assertEquals("biller", billing.getRoles().get(0).getName());
        assertEquals("EXEC_BILL", billing.getPermissions().get(0).getCode());
        assertEquals("finance", billing.getGroups().get(0).getName());
        // The update form marks zed as selected, so resubmitting it unchanged keeps the
        // membership.
        assertTrue(page("/mvc/group/update.html?id=" + billing.getId()).contains("selected=\"selected\" value=\"" + zed.getId()));

        // a create that fails on the group's unique name leaves the group's users as they were
        assertEquals(Boolean.FALSE, perform(post("/mvc/group/").session(admin).param("name", "billing")).getFlashMap().get("success"));
        assertEquals("billing", userRepository.findByLogin("zed").get(0).getGroups().get(0).getName());

        // the group's update form without users takes zed out of it
        submit("group", "/mvc/group/" + billing.getId(), "_method", "put", "id", billing.getId().toString(), "name", "billing");
        assertEquals(0, userRepository.findByLogin("zed").get(0).getGroups().size());
    }

    @Test
    public void pageRefusedWithoutItsPermission() throws Exception {
        // A user holding only the role-read permission.
        submit("user", "/mvc/user/", "login", "reader", "password", "pw",
                "permissions", idOf(page("/mvc/user/create.html"), "PERMISSION_READ_ROLE"));
        MockHttpSession reader = login("reader", "pw");
        MvcResult refused = perform(get("/mvc/user/list.html").session(reader));
        assertEquals(403, refused.getResponse().getStatus());
        // A page outside reader's permissions answers 403 and forwards to the login page with
        // ?denied, while the role list opens.
        assertEquals("/mvc/login.html?denied", refused.getResponse().getForwardedUrl());
        assertEquals(200, perform(get("/mvc/role/list.html").session(reader)).getResponse().getStatus());
    }
}
