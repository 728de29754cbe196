/*
 * Writes KML and a KMZ archive to app storage and reads them back through ReadML.parseKml and
 * getCoordinateList. The checks cover placemark order, point, line and gx:Track geometry, inline
 * and shared styles resolved through a StyleMap, loose whitespace in coordinates, and image
 * entries unpacked from the archive into the files directory.
 */
package com.mirezo.freemeso.util.kml;

import com.mirezo.freemeso.ApplicationEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReadMLTest {

    /**
     * The gx prefix is declared because the Track placemark uses gx elements.
     */
    private static final String HEAD = "<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\"><Document>";

    @Test
    public void readsPointsLinesTracksAndStyleMaps() throws Exception {
        // P1's inline style has no id and comes before the styles that P2 names; P3's vertices
        // are on separate lines.
        String kml = HEAD
                + "<Placemark><name>P1</name><Style><IconStyle><Icon><href>inline.png</href></Icon></IconStyle></Style>"
                + "<Point><coordinates>116.1,39.1,0</coordinates></Point></Placemark>"
                + "<Style id=\"line\"><LineStyle><color>ff0000ff</color><width>3.5</width></LineStyle></Style>"
                + "<Style id=\"pin\"><IconStyle><Icon><href>pin.png</href></Icon></IconStyle></Style>"
                + "<StyleMap id=\"pinMap\"><Pair><key>normal</key><styleUrl>#pin</styleUrl></Pair></StyleMap>"
                + "<Placemark><name>P2</name><styleUrl>#pinMap</styleUrl><Point><coordinates>116.2,39.2</coordinates></Point></Placemark>"
                + "<Placemark><name>P3</name><styleUrl>#line</styleUrl><LineString><coordinates>\n"
                + "  116.1,39.1,0\n  116.2,39.2,0\n\t116.3,39.3,0\n</coordinates></LineString></Placemark>"
                + "<Placemark><name>P4</name><gx:Track><when>2024-01-01T00:00:00Z</when><when>2024-01-01T00:00:05Z</when>"
                + "<gx:coord>116.4 39.4 10</gx:coord><gx:coord>116.5  39.5  10</gx:coord></gx:Track></Placemark>"
                + "</Document></kml>";
        // parseKml takes a file path, so the text is first written into the app's cache directory.
        File file = new File(ApplicationEx.instance.getCacheDir(), "plan.kml");
        Files.write(file.toPath(), kml.getBytes(StandardCharsets.UTF_8));
        ReadML readML = new ReadML();
        readML.parseKml(file.getPath());
        List<KmlData> data = readML.getCoordinateList();

        // Only the four placemarks become entries, in document order; Style and StyleMap elements
        // add none.
        assertEquals(4, data.size());
        KmlPointData p1 = (KmlPointData) data.get(0);
        assertEquals(116.1, p1.getPoint().getX(), 0);
        assertEquals(39.1, p1.getPoint().getY(), 0);
        // The inline style has no id, yet its icon still reaches P1.
        assertEquals("inline.png", p1.getIcon());
        KmlPointData p2 = (KmlPointData) data.get(1);
        assertEquals("P2", p2.getName());
        // #pinMap resolves through the StyleMap's normal pair to #pin and its icon.
        assertEquals("pin.png", p2.getIcon());
        KmlLineData p3 = (KmlLineData) data.get(2);
        // Newlines, spaces and a tab between the tuples all separate vertices.
        assertEquals(3, p3.getPoints().size());
        assertEquals(39.3, p3.getPoints().get(2).getY(), 0);
        assertEquals("ff0000ff", p3.getColor());
        // The width of 3.5 is read back as 3.
        assertEquals(3, p3.getWidth());
        KmlLineData p4 = (KmlLineData) data.get(3);
        // gx:coord values are space-separated longitude, latitude and altitude, and doubled spaces
        // are tolerated. The when elements are not checked.
        assertEquals(2, p4.getPoints().size());
        assertEquals(116.5, p4.getPoints().get(1).getX(), 0);
    }

    @Test
    public void readsAKmzArchiveAndUnpacksItsImages() throws Exception {
        // The archive lies in a folder whose name holds "kml".
        File kmz = new File(ApplicationEx.instance.getCacheDir(), "kml/plan.kmz");
        // The cache directory has no kml subfolder to begin with, so it is created before the zip
        // is written.
        kmz.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(kmz))) {
            zip.putNextEntry(new ZipEntry("doc.kml"));
            zip.write((HEAD + "<Placemark><name>A</name><Point><coordinates>116.3,39.9</coordinates></Point></Placemark>"
                    + "</Document></kml>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("files/a.png"));
            // The image bytes are arbitrary, because only the file's presence is checked.
            zip.write(new byte[]{1, 2, 3});
        }
        ReadML readML = new ReadML();
        readML.parseKml(kmz.getPath());
        assertEquals(1, readML.getCoordinateList().size());
        assertEquals(39.9, ((KmlPointData) readML.getCoordinateList().get(0)).getPoint().getY(), 0);
        // The entry keeps its relative path "files/a.png" under the app's files directory.
        assertTrue(new File(ApplicationEx.instance.getFilesDir(), "files/a.png").exists());
    }
}
