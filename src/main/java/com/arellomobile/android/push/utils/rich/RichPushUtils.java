/*
 * Turns a template into filled views: the parser from getParser, over compiled layout bytes, must
 * be inflated into a View before setRichPush writes the description's texts into it.
 */
package com.arellomobile.android.push.utils.rich;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.widget.TextView;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RichPushUtils {

	// Android inflates compiled XML only: its XmlBlock reads those bytes
	public static XmlResourceParser getParser(byte[] bytes) {
		try {
			// XmlBlock is a hidden platform class, reached by reflection; any failure on the way,
			// inside the constructor or newParser too, becomes the IllegalArgumentException below.
			Class<?> xmlBlock = Class.forName("android.content.res.XmlBlock");
			Object block = xmlBlock.getConstructor(byte[].class).newInstance(
					bytes);
			return (XmlResourceParser) xmlBlock.getMethod("newParser").invoke(
					block);
		} catch (Exception e) {
			throw new IllegalArgumentException("Not a compiled layout", e);
		}
	}

	// pageDesc is a JSON object: the tag of a TextView in the template -> its text
	public static void setRichPush(Activity activity, View view, String pageDesc) {
		try {
			JSONObject desc = new JSONObject(pageDesc);
			// Unmatched tags, and tags on views that are not TextViews, are skipped, so a
			// description may name fields the template lacks.
			for (Iterator<String> tags = desc.keys(); tags.hasNext();) {
				String tag = tags.next();
				View field = view.findViewWithTag(tag);
				if (field instanceof TextView) {
					((TextView) field).setText(desc.getString(tag));
				}
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException("Not a page description", e);
		}
	}
}
