package kdw.common.jee.web.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import example.Example;
import kdw.common.jee.LocalContainer;
import kdw.common.jee.LocalContainer.Response;

public class ResourceServletTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void leaveDevelopmentMode() {
		// context sets the development directory as a JVM-wide system property, so it is cleared
		// after each test.
		System.clearProperty(ResourceServlet.SYS_PROP_DEVELOPMENT_DIR);
	}

	@Test
	public void exampleServesJoinedResourcesAnd404() throws Exception {
		try (LocalContainer container = new LocalContainer(Example.createContext())) {
			String cookie = container.get("/app/login?user=ann").cookie();
			Response index = container.get("/app/index.html");
			// Only the first 29 characters, the start of the joined page, are compared.
			assertEquals("<h1>Example</h1>\n\n<p>Welcome.", index.body.substring(0, 29));
			assertEquals("text/html;charset=utf-8", index.header("Content-Type"));
			assertEquals("Notes for signed-in users.\n", container.get("/app/private/notes.txt", cookie).body);
			assertEquals(404, container.get("/app/unknown.html").status);
		}
	}

	@Test
	public void contentLengthCountsBytesAndTheActionSeesLoadedResources() throws Exception {
		write("h.txt", "h");
		write("a.txt", "\u00e7a");
		ServletContextHandler context = context("<resourceConfig defaultContentType='text/plain' actionClass='"
				+ Recorder.class.getName() + "'><resource id='h' file='h.txt'/>"
				+ "<resource path='/a'><resource ref='h'/><resource file='a.txt'/></resource>"
				+ "<resource path='/b'><resource ref='h'/></resource></resourceConfig>");
		try (LocalContainer container = new LocalContainer(context)) {
			assertEquals("5", container.get("/ctx/r/a").header("Content-Length"));
			// Polls for up to 5 seconds (50 times 100 ms) until the action has seen four
			// resources.
			for (int i = 0; i < 50 && Recorder.contents.size() < 4; i++) {
				Thread.sleep(100);
			}
			// The list holds each loaded resource's content: /a appears as the joined text and /b
			// as the single referenced h.
			assertEquals(List.of("h", "h\n\u00e7a", "\u00e7a", "h"), Recorder.contents);
		}
	}

	@Test
	public void initFailsOnBadConfigs() throws Exception {
		ServletContextHandler noParameter = LocalContainer.context();
		noParameter.addServlet(ResourceServlet.class, "/r/*").setInitOrder(0);
		// A servlet without config-files must fail at startup, because init order 0 loads it then.
		assertTrue(LocalContainer.startFailure(noParameter).contains("missing servlet init parameter: config-files"));
		write("a.txt", "a");
		write("empty.txt", "");
		assertFails("duplicate resource ID: x", "<resource id='x' file='a.txt'/><resource id='x' file='a.txt'/>");
		assertFails("cannot resolve resource reference: y", "<resource ref='y'/>");
		assertFails("content type must be set", "<resource path='/a' file='a.txt'/>");
		assertFails("empty resource file: empty.txt", "<resource path='/a' contentType='text/plain' file='empty.txt'/>");
		assertFails("duplicate path: /a", "<resource path='/a' contentType='text/plain' file='a.txt'/>"
				+ "<resource path='/a' contentType='text/plain'><resource file='a.txt'/></resource>");
	}

	@Test
	public void developmentModeServesAChangedFile() throws Exception {
		File file = write("a.txt", "one");
		ServletContextHandler context = context("<resourceConfig><resource path='/a' contentType='text/plain' file='a.txt'/></resourceConfig>");
		try (LocalContainer container = new LocalContainer(context)) {
			assertEquals("one", container.get("/ctx/r/a").body);
			// Moving the time two seconds forward makes the change visible on file systems that
			// store coarse timestamps.
			write("a.txt", "two").setLastModified(file.lastModified() + 2000);
			String body = "";
			// The new content may only show on a later request, so the test retries for up to 5
			// seconds.
			for (int i = 0; i < 50 && !body.equals("two"); i++) {
				Thread.sleep(100);
				body = container.get("/ctx/r/a").body;
			}
			assertEquals("two", body);
		}
	}

	private void assertFails(String message, String resources) throws Exception {
		String failure = LocalContainer.startFailure(context("<resourceConfig>" + resources + "</resourceConfig>"));
		assertTrue(failure, failure.contains(message));
	}

	/**
	 * @return a context whose ResourceServlet reads the given config, in development mode from the
	 *         temporary folder.
	 */
	private ServletContextHandler context(String config) throws Exception {
		// Each call overwrites r.xml in the same temporary folder.
		write("r.xml", config);
		System.setProperty(ResourceServlet.SYS_PROP_DEVELOPMENT_DIR, folder.getRoot().getPath());
		ServletContextHandler context = LocalContainer.context();
		ServletHolder holder = context.addServlet(ResourceServlet.class, "/r/*");
		holder.setInitParameter(ResourceServlet.INIT_PARAM_CONFIG_FILE, "r.xml");
		// Init order 0 makes the servlet read its config when the context starts, so startFailure
		// sees config errors.
		holder.setInitOrder(0);
		return context;
	}

	private File write(String name, String content) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	public static class Recorder extends ResourceAction {
		/**
		 * The action is named by class in the config, so the test reads what it recorded through
		 * this static list. The synchronized list accepts adds from the servlet's threads.
		 */
		static final List<String> contents = Collections.synchronizedList(new ArrayList<>());

		@Override
		public void act(Resource r) {
			contents.add(r.getContent());
		}
	}
}
