/*
 * Builds the Tag tree in one forward pass over pull-parser events, keeping a cursor on the
 * innermost open element. A start tag creates a Tag, attaches it to the cursor (or makes it the
 * root) and becomes the cursor. Text is appended to the cursor. An end tag moves the cursor back
 * up through getParentTag.
 */
package com.obletia.icongo.android.model.util;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Turns an XML document into a tree of Tag. Each element becomes a Tag with its parser depth
 * (the root is 1), its attributes and the text it holds directly; text made of white space only
 * is dropped. The stream is read as UTF-8 unless the document declares otherwise.
 */
public class XmlParser {

	/**
	 * Returns the root element, or null for a document without elements.
	 */
	public Tag parse(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);

		Tag root = null;
		Tag current = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				Tag tag = new Tag(parser.getName(), parser.getDepth(), null);
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					tag.addAttrItem(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				if (current == null) {
					root = tag;
				} else {
					current.addChildTag(tag);
				}
				current = tag;
				break;
			case XmlPullParser.TEXT:
				if (current != null && !parser.isWhitespace()) {
					String text = parser.getText();
					// Text that arrives in several events is joined rather than overwritten, e.g.
					// <a>x<b/>y</a> gives a the content xy.
					current.setContent(current.getContent() == null ? text : current.getContent() + text);
				}
				break;
			case XmlPullParser.END_TAG:
				if (current != null) {
					// Stepping back up is what makes the next start tag a sibling of the element
					// just closed, not its child.
					current = current.getParentTag();
				}
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
		return root;
	}
}
