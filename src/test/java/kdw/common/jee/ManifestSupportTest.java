/*
 * Checks ManifestSupport against the servlet context of a running container. With a
 * META-INF/MANIFEST.MF under the context's resource base, it expects the main attributes as a map,
 * single values by name, and the implementation version. Without one, it expects the manifest to
 * be reported as unreadable.
 */
package kdw.common.jee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.servlet.ServletContext;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ManifestSupportTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final ManifestSupport manifestSupport = new ManifestSupport();

	@Test
	public void readsTheWebApplicationsManifest() throws Exception {
		File manifest = new File(folder.newFolder("META-INF"), "MANIFEST.MF");
		Files.write(manifest.toPath(), "Manifest-Version: 1.0\nImplementation-Version: 2.1\nBuilt-By: kdw\n".getBytes());
		ServletContextHandler context = LocalContainer.context();
		// Pointing the resource base at the temporary folder makes the written file the context's
		// /META-INF/MANIFEST.MF.
		context.setResourceBase(folder.getRoot().getPath());
		try (LocalContainer container = new LocalContainer(context)) {
			ServletContext servletContext = context.getServletContext();
			assertTrue(manifestSupport.isManifestReadable(servletContext));
			assertEquals(Map.of("Manifest-Version", "1.0", "Implementation-Version", "2.1", "Built-By", "kdw"),
					manifestSupport.getAttributes(servletContext));
			assertEquals("kdw", manifestSupport.getAttribute(servletContext, "Built-By"));
			assertEquals("2.1", manifestSupport.getImplementationVersion(servletContext));
			// The map goes from manifest attribute name to context attribute name, so the Built-By
			// value is expected under builder.
			manifestSupport.placeAttributesInApplicationContext(servletContext, Map.of("Built-By", "builder"));
			assertEquals("kdw", servletContext.getAttribute("builder"));
		}
	}

	@Test
	public void notReadableWithoutManifest() throws Exception {
		ServletContextHandler context = LocalContainer.context();
		// No resource base is set here, so the context has no manifest to find.
		try (LocalContainer container = new LocalContainer(context)) {
			assertFalse(manifestSupport.isManifestReadable(context.getServletContext()));
		}
	}
}
