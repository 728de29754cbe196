/*
 * Reads a KML file, or a zip whose entries hold KML, and turns its placemarks into point and line
 * records carrying the style each one refers to. parseKml picks plain XML or zip handling,
 * parseXmlWithDom4j builds a dom4j tree with external entities switched off, and listNodes walks
 * that tree depth first. Style and StyleMap elements fill the instance's style list and id map as
 * they are met, and Placemark elements read those collections, so a style is found only if it
 * comes earlier in document order. Results collect in coordinateList across every parse on the
 * same instance and are read back through getCoordinateList.
 */
package com.mirezo.freemeso.util.kml;

import com.mirezo.freemeso.ApplicationEx;
import com.mirezo.freemeso.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 读取kml文件
 *
 */
public class ReadML {
	/**
	 * Shared by every instance; parsing only ever sets it to true, so once one document has parsed
	 * it stays true for later calls.
	 */
	public static boolean addSampleSuccess = false;
	/**
	 * Point and line records, in the order their placemarks were reached.
	 */
	private List<KmlData> coordinateList = new ArrayList<KmlData>();
	private List<KmlStyle> kmlStyles = new ArrayList<KmlStyle>(); // 样式集合
	/**
	 * Maps a StyleMap id to the style id named in its first Pair, with '#' removed.
	 */
	private Map<String, String> styleMap = new HashMap<String, String>();

	public void parseKml(String kmlUrl) throws Exception {
		File file = new File(kmlUrl);
		// 判断文件是kmz还是kml
		int index = file.getName().toLowerCase().lastIndexOf(".kml");
		// A file name containing ".kml" after its first character is read as plain XML; any other
		// file is opened as a zip archive, whatever its folder is called. Open errors on the XML
		// path propagate, while zip errors are only printed.
		if (index > 0) {
			try (InputStream is = new FileInputStream(file)) {
				parseXmlWithDom4j(is);
			}
		} else {
			// Entry names come from the ZipInputStream, while each entry's bytes are read through
			// the ZipFile, so the same file is opened twice.
			try (ZipFile zf = new ZipFile(file);
				 ZipInputStream zin = new ZipInputStream(new FileInputStream(
						file))) {
				InputStream in = null;
				ZipEntry ze;
				while ((ze = zin.getNextEntry()) != null) {
					String name = ze.getName();
					// Names ending in kml and in kmz are both parsed as XML, each into the same
					// collections.
					if (name.endsWith("kml") || name.endsWith("kmz")) {
						in = zf.getInputStream(ze);
						parseXmlWithDom4j(in);
						in.close();
					} else if (name.endsWith("png") || name.endsWith("gif")) {
						// Image entries are copied into the app's files directory under their path
						// inside the archive.
						File baseDir = ApplicationEx.instance.getFilesDir();
						File newFile = new File(baseDir, name);
						String basePath = baseDir.getCanonicalPath() + File.separator;
						// Canonical paths resolve any '..' in the entry name; an entry that would
						// land outside the files directory is skipped.
						if (!newFile.getCanonicalPath().startsWith(basePath)) {
							continue;
						}
						// An image already on disk is kept and not overwritten.
						if (!newFile.exists()) {
							File parent = newFile.getParentFile();
							if (!parent.exists()) {
								parent.mkdirs();
							}
							try {
								newFile.createNewFile();

								FileOutputStream out = new FileOutputStream(
										newFile);
								BufferedInputStream bis = new BufferedInputStream(
										zf.getInputStream(ze));
								byte[] buf = new byte[1024 * 4];
								int len;
								while ((len = bis.read(buf)) != -1) {
									out.write(buf, 0, len);
									out.flush();
								}
								out.close();
								bis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				zin.close();
				// 压缩包内可能没有kml文件
				if (in != null) {
					in.close();
				}
			} catch (ZipException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	@SuppressWarnings("rawtypes")
	public Boolean parseXmlWithDom4j(InputStream in) throws Exception {


		SAXReader reader = new SAXReader();
		// 不解析外部实体
		try {
			// These two features stop the SAX parser from loading external general and parameter
			// entities; if the parser rejects them, the error is only printed and reading goes on.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		Document document;
		try {
			document = reader.read(in);
			Element element = document.getRootElement();
			listNodes(element);
			addSampleSuccess = true;

		} catch (DocumentException e) {
			e.printStackTrace();
		}
		// On a DocumentException the error is printed and the static flag is returned as it was,
		// which can be true from an earlier document.
		return addSampleSuccess;

	}

	/**
	 * Handles one element, then recurses into every child, so each element of the tree is visited
	 * once, parents before children; an exception while handling an element is printed and its
	 * children are still visited.
	 */
	@SuppressWarnings("unchecked")
	public void listNodes(Element element) {
		try {
			/*
			 * 读取样式
			 */
			if ("Style".equals(element.getName())) {
				KmlStyle style = new KmlStyle();
				// Inline styles have no id; they stay in the list with a null id.
				style.setId(element.attributeValue("id"));
				for (Iterator iterator1 = element.elements().iterator(); iterator1
						.hasNext();) {
					Element el1 = (Element) iterator1.next();
					if ("LineStyle".equals(el1.getName())) {
						// 线的宽度和颜色
						String color = el1.elementText("color");
						String width = el1.elementText("width");
						style.setColor(color);
						// Width is parsed as a float and truncated, so "2.5" becomes 2; a missing
						// width throws, the outer catch prints it, and this style is not added.
						style.setWidth((int) Float.parseFloat(width));
					}
					if ("IconStyle".equals(el1.getName())) {
						// The Icon element's own text is used when it has some; an Icon holding
						// only an href child has blank own text, so the href is taken instead.
						String icon = el1.elementText("Icon").trim();
						if (StringUtil.isNull(icon)) {
							Element element2 = el1.element("Icon");
							if (element2 != null
									&& StringUtil.notNull(element2
											.elementText("href"))) {
								style.setIcon(element2.elementText("href"));
							}
						} else {
							style.setIcon(icon);
						}

					}
				}
				kmlStyles.add(style);
			}
			if ("StyleMap".equals(element.getName())) {
				List<Element> styleMapEle = element.elements();
				if (element.attribute("id") != null) {
					for (Iterator iterator1 = styleMapEle.iterator(); iterator1
							.hasNext();) {
						Element el1 = (Element) iterator1.next();
						if ("Pair".equals(el1.getName())) {
							// Only the first Pair is kept, with '#' stripped: a Pair "#s1" under
							// StyleMap "m1" stores m1 -> s1.
							String styleUrl = el1.elementText("styleUrl")
									.replaceAll("#", "");
							styleMap.put(
									element.attribute("id")
											.getValue(), styleUrl);
							break;
						}
					}
				}

			}
			// A Placemark can yield several records: one per Point child and one per Track or
			// LineString child met while looping over its children.
			if ("Placemark".equals(element.getName())) {
				// 定义名称
				String name = "";
				for (Iterator iterator = element.elements().iterator(); iterator
						.hasNext();) {
					Element el = (Element) iterator.next();
					if ("name".equals(el.getName())) {
						// name holds the text only if the name element comes before the geometry;
						// geometry read earlier gets an empty name in its Coordinates.
						name = el.getText();
					}
					if ("Point".equals(el.getName())) {
						// 拿到kml对象
						KmlPointData kmlCoordinate = new KmlPointData();
						Iterator<Element> coor = element
								.elementIterator("Point");
						// 拿到所有经纬度信息
						while (coor.hasNext()) {
							// All Point children of the placemark are read again each time a Point
							// child is met.
							String coordinate = coor.next()
									.elementText("coordinates");
							// A tuple such as "113.8,22.7,0" gives x=113.8 and y=22.7; any
							// altitude is ignored.
							String[] pointCor = coordinate.split(",");
							// 经度
							String x = pointCor[0];
							// 纬度
							String y = pointCor[1];

							double xx = Double.valueOf(x.trim());
							double yy = Double.valueOf(y.trim());
							kmlCoordinate.setPoint(new Coordinate(xx, yy, name));
						}
						kmlCoordinate.setName(element.elementText("name"));
						// 点，线多种数据的使用的style
						if (element.elementText("styleUrl") != null) {
							String styleUrl = element.elementText("styleUrl")
									.replaceAll("#", "");
							// A StyleMap id is first swapped for the style id it points to.
							if (styleMap.get(styleUrl) != null) {
								styleUrl = styleMap.get(styleUrl);
							}
							for (Iterator iterator1 = kmlStyles.iterator(); iterator1
									.hasNext();) {
								KmlStyle kmlStyle = (KmlStyle) iterator1.next();
								// Matching uses contains, so the first listed style whose id is a
								// substring wins: with styles s1 then s10 read, a styleUrl of s10
								// takes s1.
								if (StringUtil.notNull(styleUrl) && kmlStyle.getId() != null
										&& styleUrl.contains(kmlStyle.getId())) {
									kmlCoordinate.setIcon(kmlStyle.getIcon());
									kmlCoordinate.setColor(kmlStyle.getColor());
									kmlCoordinate.setWidth(kmlStyle.getWidth());
									break;
								}
							}
						}
						Element style = element
								.element("Style");
						// An inline Style is applied after the referenced one, so its LineStyle
						// and IconStyle values override those.
						if (style != null) {
							for (Iterator iterator1 = style.elements()
									.iterator(); iterator1.hasNext();) {
								Element elementStyle = (Element) iterator1
										.next(); // 找线
								if ("LineStyle".equals(elementStyle.getName())) {
									// 线的宽度和颜色
									String color = elementStyle
											.elementText("color");
									String width = elementStyle
											.elementText("width");
									kmlCoordinate.setColor(color);
									if (StringUtil.notNull(width)) {
										// Any width with a decimal point becomes 1, so "2.0" gives
										// 1, while "3" gives 3.
										if ("0.0".equals(width)
												|| width.contains(".")) {
											kmlCoordinate
													.setWidth(1);
										} else {
											kmlCoordinate
													.setWidth(Integer
															.parseInt(width));
										}
									}
								}
								// 找点
								if ("IconStyle".equals(elementStyle.getName())) {
									// 拿到placemark下的图标地址
									Element element2 = elementStyle
											.element("Icon");
									if (element2 != null
											&& StringUtil.notNull(element2
													.elementText("href"))) {
										kmlCoordinate.setIcon(element2
												.elementText("href"));
									}
								}
							}

						}
						List<String> description = new ArrayList<String>();
						Iterator<Element> description2 = element
								.elementIterator("description");
						// Only the text of div children inside description is kept, one list entry
						// per div.
						while (description2.hasNext()) {
							Iterator<Element> descriptionIt = description2.next()
									.elementIterator("div");
							while (descriptionIt.hasNext()) {
								description.add(descriptionIt.next().getText());
							}
						}
						kmlCoordinate.setDescription(description);
						// 将坐标对象添加到坐标集合中
						coordinateList
								.add(kmlCoordinate);
					}
					if ("Track".equals(el.getName()) || "LineString".equals(el.getName())) {
						KmlLineData kmlCoordinate = new KmlLineData();
						// Reads the coord children of every Track under the placemark; this also
						// runs for a LineString and adds nothing there unless the placemark has a
						// Track too.
						Iterator<Element> coor = element.elementIterator("Track");
						while (coor.hasNext()) {
							List<Coordinate> coordinates = kmlCoordinate
									.getPoints();
							// 拿到所有经纬度信息
							Iterator<Element> coordIt = coor.next()
									.elementIterator("coord");
							while (coordIt.hasNext()) {
								String co = coordIt.next().getText();
								String[] coor2;
								// Comma-separated coords are split on commas, others on
								// whitespace, as in "lon lat alt".
								if (co.contains(",")) {
									// 拿到单个经纬度例如：113.800074,22.740122 这种
									coor2 = co.split(",");
								} else {
									// 拿到单个经纬度例如：113.800074 22.740122 这种
									coor2 = co.trim().split("\\s+");
								}
								// 经度
								String x = coor2[0];
								// 纬度
								String y = coor2[1];
								// 经度转换
								double xx =  Double.valueOf(x.trim());
								double yy = Double.valueOf(y.trim());
								Coordinate c = new Coordinate(xx, yy, name);
								coordinates.add(c);
							}
						}
						if ("LineString".equals(el.getName())) {
							String coordinate = el.elementText("coordinates");
							if(StringUtil.notNull(coordinate)) {
								// Tuples are separated by any run of spaces, tabs or newlines.
								String[] coorStr = coordinate.trim().split("\\s+");
								for (int i = 0; i < coorStr.length; i++) {
									String[] s = coorStr[i].split(",");
									// 经度
									String x = s[0];
									// 纬度
									String y = s[1];
									// 经度转换
									double xx =  Double.valueOf(x.trim());
									double yy = Double.valueOf(y.trim());
									Coordinate c = new Coordinate(xx, yy, name);
									kmlCoordinate.getPoints().add(c);
								}
							}
						}

						kmlCoordinate.setName(element.elementText("name"));
						// Lines match a style id exactly and skip the styleMap lookup that points
						// use.
						if (element.elementText("styleUrl") != null) {
							String styleUrl = element.elementText("styleUrl")
									.replaceAll("#", "");
							boolean flag = false;
							for (Iterator iterator1 = kmlStyles.iterator(); iterator1
									.hasNext();) {
								KmlStyle kmlStyle = (KmlStyle) iterator1.next();
								if (StringUtil.notNull(styleUrl)
										&& styleUrl.equals(kmlStyle.getId())) {
									kmlCoordinate.setIcon(kmlStyle.getIcon());
									kmlCoordinate.setColor(kmlStyle.getColor());
									kmlCoordinate.setWidth(kmlStyle.getWidth());
									flag = true;
									break;
								}
							}
							// With no exact match, the first style read is used; if no style has
							// been read yet, get(0) throws and the outer catch drops this line.
							if (!flag) {
								kmlCoordinate.setIcon(kmlStyles.get(0)
										.getIcon());
								kmlCoordinate
										.setColor(kmlStyles.get(0).getColor());
								kmlCoordinate
										.setWidth(kmlStyles.get(0).getWidth());
							}
						}
						List<String> description = new ArrayList<String>();
						Iterator<Element> description2 = element
								.elementIterator("description");
						while (description2.hasNext()) {
							Iterator<Element> descriptionIt = description2.next()
									.elementIterator("div");
							while (descriptionIt.hasNext()) {
								description.add(descriptionIt.next().getText());
							}
						}
						kmlCoordinate.setDescription(description);
						// 将坐标对象添加到坐标集合中
						coordinateList
								.add(kmlCoordinate);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// 迭代当前元素下面的所有元素
		Iterator<Element> iterator = element.elementIterator();
		// Children of a Placemark are visited here too, so an inline Style is added to kmlStyles
		// only after the placemark holding it has been built.
		while (iterator.hasNext()) {
			Element nextElement = iterator.next();
			listNodes(nextElement);
		}
	}

	public List<KmlData> getCoordinateList() {
		// Returns the live list rather than a copy; it keeps growing with each parse on this
		// instance.
		return coordinateList;
	}

}
