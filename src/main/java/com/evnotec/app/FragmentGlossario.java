/*
 * Downloads an XML feed, reads every "trasmissione" element under the "trasmissioni" elements, and
 * lists their trimmed titles. LoadData parses off the UI thread, filling podcastList and the
 * parallel lists item, desc and link. It then sets the adapter and dismisses the progress dialog
 * that onCreateView showed. Tapping a row opens SegliRegione with that row's id and title.
 */
package com.evnotec.app;

import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FragmentGlossario extends ListFragment implements
AdapterView.OnItemClickListener {
	/**
	 * item, desc and link are filled in the same order as podcastList, so a list position indexes
	 * all of them.
	 */
	public List<String> item = new ArrayList<String>();
	public List<String> desc = new ArrayList<String>();
	public List<String> link = new ArrayList<String>();
	public ProgressDialog dialog;
	public String mynewTitle;

	/**
	 * Each entry is {trimmed title, podcast value}. Only entry[0] is displayed.
	 */
	final List<String[]> podcastList = new LinkedList<String[]>();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The load starts once the view exists. The dialog from onCreateView remains until
		// onPostExecute dismisses it.
		new LoadData().execute((Void) null);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_glossario, container, false);

		dialog = ProgressDialog.show(getActivity(), "Carico lista podcast",
				"Attendere....", true);
		return view;
	}

	public void onBackPressed() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Log.w("POSIZ", Integer.toString(position));
		Bundle bundle = new Bundle();

		// Because link and item share podcastList's row order, position selects the tapped row's
		// id and its untrimmed title.
		bundle.putString("product", link.get(position));
		bundle.putString("podtitle", item.get(position));
		Intent myIntent = new Intent(getActivity(), SegliRegione.class);
		myIntent.putExtras(bundle);

		// If no activity is found, the error is only logged and the tap has no effect.
		try {
			startActivityForResult(myIntent, 0);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	class LoadData extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {

				URL url = new URL(
						"http://www.podcast-feed.example/public/podcast_list/podcast_list.xml");
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Entity references are kept as nodes rather than replaced by their text.
				factory.setExpandEntityReferences(false);
				DocumentBuilder db = factory.newDocumentBuilder();
				Document doc = db.parse(new InputSource(url.openStream()));
				// normalize merges adjacent text nodes, so getValue's first child holds the whole
				// text of an element.
				doc.getDocumentElement().normalize();

				NodeList trasmissioni = doc.getElementsByTagName("trasmissioni");
				for (int temp = 0; temp < trasmissioni.getLength(); temp++) {
					Log.e("QUANTI TRASM", Integer.toString(temp));
					NodeList nodeList = ((Element) trasmissioni.item(temp))
							.getElementsByTagName("trasmissione");
					for (int count = 0; count < nodeList.getLength(); count++) {
						Log.e("QUANTI TRASMDUE", Integer.toString(count));
						Node node = nodeList.item(count);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							Element e1 = (Element) node;

							// The regex strips leading and trailing whitespace; for example, "
							// News \n" becomes "News".
							podcastList.add(new String[] {
									getValue("title", e1).replaceAll(
											"^\\s+|\\s+$", ""),
									getValue("podcast", e1) });

							item.add(getValue("title", e1));
							desc.add(getValue("podcast", e1));
							link.add(getValue("id", e1));

							Log.e("STAMPO",
									getValue("title", e1).replaceAll(
											"^\\s+|\\s+$", ""));
						}
					}
				}
			} catch (Exception e) {
				// Any failure stops parsing. Rows added before the failure stay in the lists and
				// are still shown.
				e.printStackTrace();
			}
			return null;
		}

		// Text of the first child of the first element with the given tag
		private String getValue(String tag, Element e1) {
			// getElementsByTagName searches all descendants, so the first match is used even if it
			// is nested deeper.
			NodeList nodes = e1.getElementsByTagName(tag).item(0)
					.getChildNodes();
			Node node = nodes.item(0);
			return node.getNodeValue();
		}

		@Override
		protected void onPostExecute(Void result) {

			// The adapter wraps podcastList directly. getView replaces the default text of a
			// String[] with a star prefix in HTML followed by the title at 17sp.
			setListAdapter(new ArrayAdapter<String[]>(getActivity(),
					android.R.layout.simple_list_item_1, android.R.id.text1,
					podcastList) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View view = super.getView(position, convertView, parent);

					final String[] entry = podcastList.get(position);

					final TextView text1 = (TextView) view
							.findViewById(android.R.id.text1);
					text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
					text1.setText(
							Html.fromHtml("<font color='#e20098'>&bigstar; </font> "
									+ entry[0]), TextView.BufferType.SPANNABLE);

					return view;
				}

			});

			super.onPostExecute(result);
			// Dismissed only after the adapter is set, including when parsing failed and the list
			// is empty.
			dialog.dismiss();
		}
	}

}
