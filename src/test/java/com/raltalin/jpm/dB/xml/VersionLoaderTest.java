/*
 * Writes a one-product version file to a temporary file and loads it through an anonymous
 * VersionLoader. It then checks that the version and the four download links, full and viewer for
 * Windows and Mac, each land in their own Product field.
 */
package com.raltalin.jpm.dB.xml;

import static org.junit.Assert.assertEquals;

import com.raltalin.util.Product;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class VersionLoaderTest {

    @Test
    public void fullAndViewerDownloadLinksAreKeptApart() throws Exception {
        File versions = File.createTempFile("version", ".xml");
        versions.deleteOnExit();
        // Each of the four link tags carries a different file name, so a field filled from the
        // wrong tag fails its own assertion.
        Files.write(versions.toPath(), ("<products><product><name>Multi</name><version>4.2.1</version>"
                + "<full-link-windows>full.exe</full-link-windows><viewer-link-windows>viewer.exe</viewer-link-windows>"
                + "<full-link-mac>full.dmg</full-link-mac><viewer-link-mac>viewer.dmg</viewer-link-mac>"
                + "</product></products>").getBytes(StandardCharsets.UTF_8));
        // getApplicationVersion and getInstallDates are given fixed results here, so loading does
        // not depend on their real implementations.
        VersionLoader loader = new VersionLoader() {
            @Override
            public String getApplicationVersion() {
                return "4.0.0";
            }

            @Override
            public String getInstallDates(Object installDates) {
                return "";
            }
        };

        List<Product> products = loader.loadProducts(versions.toURI().toURL(), null);

        assertEquals(1, products.size());
        Product product = products.get(0);
        // Version is compared with compareTo, where 0 means the same version, 4.2.1.
        assertEquals(0, product.getVersion().compareTo(new com.raltalin.util.Version("4.2.1")));
        assertEquals("full.exe", product.getFullLinkWindows());
        assertEquals("viewer.exe", product.getViewerLinkWindows());
        assertEquals("full.dmg", product.getFullLinkMac());
        assertEquals("viewer.dmg", product.getViewerLinkMac());
    }
}
