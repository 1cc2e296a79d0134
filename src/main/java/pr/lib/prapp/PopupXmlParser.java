/*
 * Turns the reply bytes into a RecommendData by DOM-parsing them and reading the marketurl and img
 * children of every Item element under the root. Parse errors are logged and swallowed, so callers
 * always get an object back, possibly unfilled.
 */
package pr.lib.prapp;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class PopupXmlParser
{
	public static RecommendData parseRecommendData(byte[] sXml)
	{
		RecommendData data = new RecommendData();

		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Refuse DOCTYPE declarations where the parser supports it, so no external entities are resolved
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream istream = new ByteArrayInputStream(sXml);
			Document doc = builder.parse(istream);
			// getElementsByTagName searches all descendants in document order; each Item
			// overwrites the fields, so the last Item carrying a marketurl or img wins.
			NodeList items = doc.getDocumentElement().getElementsByTagName("Item");
			for (int i = 0; i < items.getLength(); i++) {
				Node item = items.item(i);
				NodeList itemChildList = item.getChildNodes();
				for(int j = 0; j < itemChildList.getLength(); j++) {
					Node text = itemChildList.item(j);
					String localName = text.getNodeName();
					if(localName != null && localName.equals("marketurl"))
						data.sMarketUrl = text.getTextContent();
					else if (localName != null && localName.equals("img")) 
						data.sImgSrc = text.getTextContent();
				}
				// Marks that at least one Item was seen; with no Item, nId stays as RecommendData
				// sets it.
				data.nId = 1;
			}
		}
		catch (Exception e)
		{
			Log.d("ParseXml", "doc not create", e);
		}
		return data;
	}
}
