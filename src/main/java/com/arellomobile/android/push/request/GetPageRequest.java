/*
 * Describes one getPage call: sendRequestSync posts the map from getParams and passes the answer
 * to parseResponse; until then both getters return null.
 */
package com.arellomobile.android.push.request;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// The push service's getPage call: asks for a rich page by its id
public class GetPageRequest {

	private String mPageId;
	private String mPageDesc;
	private String mTemplateId;

	public GetPageRequest(String pageId) {
		this.mPageId = pageId;
	}

	public Map<String, Object> getParams(Context context) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("application", context.getPackageName());
		params.put("page", this.mPageId);
		return params;
	}

	// The service's answer: the page's template id and its description
	public void parseResponse(JSONObject response) throws JSONException {
		// Android's org.json getString also returns a nested object as its JSON text, which is how
		// a description object comes out as the string RichPushUtils.setRichPush parses.
		this.mTemplateId = response.getString("templateId");
		this.mPageDesc = response.getString("description");
	}

	public String getPageDesc() {
		return this.mPageDesc;
	}

	public String getTemplateId() {
		return this.mTemplateId;
	}
}
