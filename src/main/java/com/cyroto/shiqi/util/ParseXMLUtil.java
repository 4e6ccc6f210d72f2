/*
 * Converts server responses into app entities. Three methods drive an XmlPullParser over a UTF-8
 * stream or a caller's parser, and one maps a JSON array string. parseXML collects the RiseTime
 * and SetTime text of each SunTimesInformation element into IndexTimeEntity objects. paraseString
 * pulls the text of a "string" element, paraseObject builds one WallpaperNewEntity per array
 * element, and parseVersionXML fills a single AppVersionEntity. parseXML lets parse errors reach
 * the caller. The other three print the stack trace and return whatever was built before the
 * failure.
 */
package com.cyroto.shiqi.util;

import com.cyroto.shiqi.databases.entity.WallpaperNewEntity;
import com.cyroto.shiqi.settings.entity.AppVersionEntity;
import com.cyroto.shiqi.weather.entity.IndexTimeEntity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParseXMLUtil {
   
	
	/**
	 * Creates the list at START_DOCUMENT and a new entity at each SunTimesInformation start tag.
	 * RiseTime and SetTime fill that entity, and the SunTimesInformation end tag appends it. Two
	 * SunTimesInformation elements therefore give a list of two entities, and a document without
	 * any gives an empty list.
	 */
	public static List<IndexTimeEntity> parseXML(InputStream inStream) throws Exception{
		
		IndexTimeEntity indexTimeEntity = null;
		// Stays null until the START_DOCUMENT event, which is the parser's first event after
		// setInput, so the list exists before any add.
		List<IndexTimeEntity> indexTimeEntitys = null;

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(inStream, "UTF-8");
		
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			// getName is null for text and document events, which is why each comparison puts the
			// constant first.
			String tagName = parser.getName();
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				indexTimeEntitys = new ArrayList<IndexTimeEntity>();
				break;
			case XmlPullParser.START_TAG:
				if ("SunTimesInformation".equals(tagName)) {
					indexTimeEntity = new IndexTimeEntity();
				} else if ("RiseTime".equals(tagName)) {
					// nextText leaves the parser on this element's END_TAG, and the following
					// next() moves past it, so the END_TAG case never sees RiseTime or SetTime.
					indexTimeEntity.setRiseTime(parser.nextText());
				} else if ("SetTime".equals(tagName)) {
					indexTimeEntity.setSetTime(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("SunTimesInformation".equals(parser.getName())) {
					indexTimeEntitys.add(indexTimeEntity);
				}
				break;
			default:
				break;
			}
			eventType = parser.next(); // 开始下一个节点
		}
		
		return indexTimeEntitys;
		
	}
	
	/**
	 * Does not call setInput, so the caller must pass a parser that already has its input. It
	 * scans to END_DOCUMENT and keeps the text of the last "string" element. It returns null if
	 * there is none or if parsing fails first.
	 */
	public static String paraseString(XmlPullParser parser) {
		String infoText = null;
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("string".equals(tagName)) {
						infoText = parser.nextText();
					}
					break;

				default:
					break;
				}
				eventType = parser.next(); // 开始下一个节点
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infoText;
	}

	/**
	 * Each array element becomes one entity. A key that is missing or holds JSON null leaves that
	 * field unset. If an element throws, the loop stops and only the entities before it are
	 * returned; unparsable input gives an empty list.
	 */
	public static List<WallpaperNewEntity> paraseObject(String result) {
		List<WallpaperNewEntity> list = new ArrayList<WallpaperNewEntity>();
		try {
			JSONArray array = new JSONArray(result);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonOblect = array.getJSONObject(i);
				WallpaperNewEntity wallpaperNewEntity = new WallpaperNewEntity();
				if (jsonOblect.has("Categories")
						&& !jsonOblect.isNull("Categories")) {
					// Keeps only digits and commas, so "[3, 12]" becomes "3,12".
					wallpaperNewEntity.setCategories(jsonOblect.getString(
							"Categories").replaceAll("[^0-9,]", ""));
				}
				if (jsonOblect.has("CreateDateUtc")
						&& !jsonOblect.isNull("CreateDateUtc")) {
					String CreateDateUtc = jsonOblect
							.getString("CreateDateUtc");
					wallpaperNewEntity.setCreateDateUtc(CreateDateUtc);
				}
				if (jsonOblect.has("Description")
						&& !jsonOblect.isNull("Description")) {
					wallpaperNewEntity.setDescription(jsonOblect
							.getString("Description"));
				}
				if (jsonOblect.has("Height") && !jsonOblect.isNull("Height")) {
					wallpaperNewEntity.setHeight(jsonOblect.getInt("Height"));
				}
				if (jsonOblect.has("ID") && !jsonOblect.isNull("ID")) {
					wallpaperNewEntity.setID(jsonOblect.getInt("ID"));
				}
				if (jsonOblect.has("IsPortrait")
						&& !jsonOblect.isNull("IsPortrait")) {
					wallpaperNewEntity.setPortrait(jsonOblect
							.getBoolean("IsPortrait"));
				}
				if (jsonOblect.has("Labels") && !jsonOblect.isNull("Labels")) {
					wallpaperNewEntity.setLabels(jsonOblect.getString("Labels"));
				}
				if (jsonOblect.has("Description")
						&& !jsonOblect.isNull("Description")) {
					wallpaperNewEntity.setDescription(jsonOblect
							.getString("Description"));
				}
				if (jsonOblect.has("Name") && !jsonOblect.isNull("Name")) {
					wallpaperNewEntity.setName(jsonOblect.getString("Name"));
				}
				if (jsonOblect.has("NameHash")
						&& !jsonOblect.isNull("NameHash")) {
					wallpaperNewEntity.setNameHash(jsonOblect
							.getInt("NameHash"));
				}
				if (jsonOblect.has("PublishDateUtc")
						&& !jsonOblect.isNull("PublishDateUtc")) {
					String PublishDateUtc = jsonOblect
							.getString("PublishDateUtc");
					wallpaperNewEntity.setPublishDateUtc(PublishDateUtc);
				}
				if (jsonOblect.has("ThumbUrl")
						&& !jsonOblect.isNull("ThumbUrl")) {
					wallpaperNewEntity.setThumbUrl(jsonOblect
							.getString("ThumbUrl"));
				}
				if (jsonOblect.has("Url") && !jsonOblect.isNull("Url")) {
					wallpaperNewEntity.setUrl(jsonOblect.getString("Url"));
				}
				if (jsonOblect.has("Width") && !jsonOblect.isNull("Width")) {
					wallpaperNewEntity.setWidth(jsonOblect.getInt("Width"));
				}
				if (jsonOblect.has("FullPath")
						&& !jsonOblect.isNull("FullPath")) {
					wallpaperNewEntity.setFullPath(jsonOblect
							.getString("FullPath"));
				}
				if (jsonOblect.has("imageContentsType")
						&& !jsonOblect.isNull("imageContentsType")) {
					wallpaperNewEntity.setImageContentsType(jsonOblect
							.getInt("imageContentsType"));
				}
				// From here on jsonOblect refers to the nested Stat object, so any top-level key
				// must be read above this line. A missing Stat becomes an empty object, and the
				// three checks below are skipped.
				jsonOblect = jsonOblect.optJSONObject("Stat") != null ? jsonOblect.optJSONObject("Stat") : new JSONObject();
				if (jsonOblect.has("Download") && !jsonOblect.isNull("Download")) {
					wallpaperNewEntity.setDownload(jsonOblect
							.getInt("Download"));
				}
				
				
				if (jsonOblect.has("Rate") && !jsonOblect.isNull("Rate")) {
					wallpaperNewEntity.setRate(jsonOblect.getInt("Rate"));
				}
				
				if (jsonOblect.has("Vote") && !jsonOblect.isNull("Vote")) {
					wallpaperNewEntity.setVote(jsonOblect.getInt("Vote"));
				}
				list.add(wallpaperNewEntity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Creates the entity at START_DOCUMENT, then matches tag names anywhere in the document. A
	 * later tag with the same name overwrites the earlier value. Returns null if setup fails
	 * before the first event, or a partly filled entity if parsing fails later.
	 */
	public static AppVersionEntity parseVersionXML(InputStream inStream) {
		AppVersionEntity entity = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(inStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					entity = new AppVersionEntity();
					break;
				case XmlPullParser.START_TAG:
					if ("Name".equals(tagName)) {
						entity.setName(parser.nextText());
					} else if ("Version".equals(tagName)) {
						entity.setVersion(parser.nextText());
					} else if ("Path".equals(tagName)) {
						entity.setPath(parser.nextText());
					} else if ("Size".equals(tagName)) {
						entity.setSize(parser.nextText());
					} else if ("Md5".equals(tagName)) {
						entity.setMd5(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				eventType = parser.next(); // 开始下一个节点
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return entity;
	}

}
