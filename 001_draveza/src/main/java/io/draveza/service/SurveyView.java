/*
 * Provides a survey panel as a RelativeLayout that starts invisible. It holds a plugin, a listener
 * and a queue of pending surveys, and has a helper that sizes a ListView so that all of its rows
 * fit.
 */
package io.draveza.service;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import io.draveza.model.DeviceEventLog;
import io.draveza.service.plugin.DravezaPlugin;

import java.util.List;

public class SurveyView extends RelativeLayout {

	private final int viewTypeSurvey = 1;
	private final int viewTypeHeader = 2;
	private Activity activity;
	private Context appContext;
	private LayoutInflater inflater = null;
	private View emptyView = null;
    private boolean surveyDone = true;
    private int state;

    private boolean pending = false;

	public void setPlugin(DravezaPlugin plugin) {
		this.plugin = plugin;
	}

	DravezaPlugin plugin;

	public DravezaPlugin getPlugin() {
		return plugin;
	}

	private SurveyViewListener listener = null;
	private static float popupWidth = 280;
	private static float popupHeight = 500;
	private static int surveyViewId = 990;
	private static int closeButtonId = 991;

	public SurveyView(Activity act) {
		super(act);
		this.state = viewTypeSurvey;

		activity = act;
		appContext = activity.getApplicationContext();

		// INVISIBLE hides the panel but keeps its layout space.
		hide();

	}

	public void hide(){
		this.setVisibility(View.INVISIBLE);
	}

	public void setDravezaViewListner(SurveyViewListener listener) {
		this.listener = listener;
	}


	List<DeviceEventLog> surveys;

	/**
	 * Counts the queued surveys plus one for a survey still in progress: with surveyDone false and
	 * two queued, the result is 3. A null queue counts only the current survey.
	 */
	public int getRemainSurveys() {
		int count = 0;
		if (surveyDone == false)
			count++;

		if (surveys == null) {
			return count;
		}
		return surveys.size() + count;
	}

	/**
	 * Measures each row with UNSPECIFIED specs, adds up the heights, and adds one divider between
	 * each pair of rows. For example, three 40-pixel rows with 2-pixel dividers give 124. A null
	 * adapter leaves the layout unchanged, and an empty adapter sets the height to 0.
	 */
	public static void setTotalHeightofListView(ListView listView) {
		ListAdapter adapter = listView.getAdapter();

		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View rowView = adapter.getView(i, null, listView);

			rowView.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			totalHeight += rowView.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}


}
