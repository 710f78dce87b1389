/*
 * Shows ISO choices in a horizontal scroller. They are kept in the isoButtons map keyed by ISO
 * value, with -1 standing for the automatic button. populate fills the map, highlights the current
 * ISO, hides values outside the camera's range and prepares a scroll to the current button that
 * runs only when runPendingScroll is called. onClick finds the tapped view in the same map, stores
 * its key as the ISO, then dismisses, which first reports onPanelDismissed, and finally calls
 * onChanged.
 */
package ui.settings;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.evbeto.android.cinema.pro.R;
import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.ui.HighlightImageButton;

import java.util.HashMap;
import java.util.Map;


public class IsoSettings extends BaseSettingsPanel
		implements View.OnClickListener {

	/**
	 * Refilled on each populate; onClick depends on populate having filled it.
	 */
	public Map<Integer, HighlightImageButton> isoButtons;
	public IsoSettings clickListener = this;
	/**
	 * Stays null when the current ISO has no button, and runPendingScroll then does nothing.
	 */
	public Runnable pendingScroll = null;

	public IsoSettings(Context context, CameraSettings settings) {
		super(context, settings);
	}

	@Override
	public void dismiss() {
		// Tells the listener the panel is going away before the base class closes it, and skips
		// this when no listener is set.
		if (listener != null)
			listener.onPanelDismissed(this);
		super.dismiss();
	}

	@Override
	public void runPendingScroll() {
		if (pendingScroll != null)
			pendingScroll.run();
	}

	public void populate() {
		inflate(R.layout.settings_iso, new BaseSettingsPanel.ContentInitializer() {

			@Override
			public void initialize(View v) {
				isoButtons = new HashMap<Integer, HighlightImageButton>();
				isoButtons
						.put(-1, v.findViewById(R.id.cIsoAuto));
				isoButtons
						.put(50, v.findViewById(R.id.cIso50));
				isoButtons
						.put(100, v.findViewById(R.id.cIso100));
				isoButtons
						.put(200, v.findViewById(R.id.cIso200));
				isoButtons
						.put(400, v.findViewById(R.id.cIso400));
				isoButtons
						.put(800, v.findViewById(R.id.cIso800));
				isoButtons.put(1600,
						v.findViewById(R.id.cIso1600));
				isoButtons.put(3200,
						v.findViewById(R.id.cIso3200));
				isoButtons.put(6400,
						v.findViewById(R.id.cIso6400));
				isoButtons.put(10000,
						v.findViewById(R.id.cIso10000));

				// Find controls
				final HorizontalScrollView scroller = v
						.findViewById(R.id.lIsoScroller);
				final int currentIso = settings.iso;

				for (Map.Entry<Integer, HighlightImageButton> entry : isoButtons
						.entrySet()) {
					entry.getValue().setOnClickListener(clickListener);
				}

				if (isoButtons.containsKey(currentIso)) {
					isoButtons.get(currentIso).setHighlighted(true);
					pendingScroll = new Runnable() {
						@Override
						public void run() {
							// Read when the runnable runs rather than at populate time, because a
							// view's left edge comes from layout. Scrolling to that offset brings
							// the current button to the scroller's left edge.
							int left = isoButtons.get(currentIso).getLeft();
							scroller.smoothScrollTo(left, 0);
						}
					};
				}

				int maxIso = settings.getMaxIso();
				int minIso = settings.getMinIso();
				// A reported maximum of 0 is replaced by 3200, so the 6400 and 10000 buttons are
				// then hidden.
				if (maxIso == 0)
					maxIso = 3200;

				for (Map.Entry<Integer, HighlightImageButton> entry : isoButtons
						.entrySet()) {
					// For example, with min 100 and max 1600, the 50, 3200, 6400 and 10000 buttons
					// are hidden and auto (-1) stays visible. HashMap order does not matter
					// because each entry is decided on its own.
					if ((entry.getKey() < minIso || entry.getKey() > maxIso)
							&& entry.getKey() != -1)
						entry.getValue().setVisibility(View.GONE);
				}
			}
		}, R.style.Animations_GrowUp, Gravity.BOTTOM, 0, 0);

	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		for (Map.Entry<Integer, HighlightImageButton> entry : isoButtons.entrySet()) {
			if (vid == entry.getValue().getId()) {
				settings.setIso(entry.getKey());
			}
		}

		// Here dismissal comes before onChanged, so the listener sees onPanelDismissed first. A
		// click that matches no entry still dismisses and notifies.
		dismiss();
		listener.onChanged();

	}
}
