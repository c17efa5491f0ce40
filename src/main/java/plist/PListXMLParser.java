/*
 * Walks a plist with a pull parser. parse skips to the first element other than plist and hands it
 * to readObject, which recurses into dict and array children. Each readObject call leaves the
 * parser on its element's end tag, so the loops in its callers can advance with nextTag.
 */
package plist;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

import plist.domain.Array;
import plist.domain.Date;
import plist.domain.Dict;
import plist.domain.False;
import plist.domain.Integer;
import plist.domain.PList;
import plist.domain.PListObject;
import plist.domain.String;
import plist.domain.True;

/**
 * Reads an XML plist (dict, array, string, integer, date, true and false, nested) into the
 * plist.domain types.
 */
public class PListXMLParser {

	public static PList parse(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		PList plist = new PList();
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			// If the document has no element besides plist, the root stays null.
			if (event == XmlPullParser.START_TAG && !"plist".equals(parser.getName())) {
				plist.setRootElement(readObject(parser));
				break;
			}
			event = parser.next();
		}
		return plist;
	}

	/** Reads the element the parser stands on, leaving it on that element's end tag. */
	private static PListObject readObject(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		java.lang.String tag = parser.getName();
		if ("dict".equals(tag)) {
			Dict dict = new Dict();
			java.lang.String key = null;
			// nextTag returns END_TAG at the closing dict, which ends the loop.
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				if ("key".equals(parser.getName())) {
					// The key is kept until the next value element, which is stored under it.
					key = parser.nextText();
				} else {
					dict.putConfig(key, readObject(parser));
				}
			}
			return dict;
		}
		if ("array".equals(tag)) {
			Array array = new Array();
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				array.add(readObject(parser));
			}
			return array;
		}
		if ("true".equals(tag) || "false".equals(tag)) {
			// Steps from the empty element's start tag to its end tag.
			parser.nextTag();
			return "true".equals(tag) ? new True() : new False();
		}
		if ("string".equals(tag)) {
			String string = new String();
			string.setValue(parser.nextText());
			return string;
		}
		if ("integer".equals(tag)) {
			Integer integer = new Integer();
			integer.setValue(parser.nextText());
			return integer;
		}
		if ("date".equals(tag)) {
			Date date = new Date();
			date.setValue(parser.nextText());
			return date;
		}
		// Other plist types, such as real or data, stop the parse.
		throw new XmlPullParserException("unsupported plist element " + tag);
	}
}
